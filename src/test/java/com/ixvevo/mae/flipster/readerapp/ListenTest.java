/*
 * Robolectric tests of Listen mode in TextViewActivity, which reads an article aloud one sentence
 * at a time, with play, skip, previous and restart controls. They also cover a one-sentence
 * article and pausing across stop and restart, as well as Back. The Engine shadow stands in for
 * TextToSpeech: speak marks an utterance as in progress, and done() reports it finished, which
 * moves the app to the next sentence. listen() downloads an issue, opens an article's text, taps
 * Listen, and picks up the shadow of the newest TextToSpeech instance. The tests then advance
 * speech through engine.done() and check the engine's spoken list.
 */
package com.ixvevo.mae.flipster.readerapp;

import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevo.mae.flipster.readerapp.activities.TextViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.List;

import stubs.Catalog;
import stubs.Host;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ListenTest.Engine.class)
public class ListenTest {

    /** The device's speech engine, which Robolectric leaves out: it speaks an utterance until the test reports it done. */
    @Implements(TextToSpeech.class)
    public static class Engine extends ShadowTextToSpeech {
        /**
         * Holds the id of the utterance in progress, or null when idle; isSpeaking() derives from
         * it.
         */
        private String speaking;

        @Implementation
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            // The parent records the spoken text, while this shadow keeps the utterance id itself.
            int result = super.speak(text, queueMode, params, null);
            // A failed speak leaves the engine idle.
            speaking = result == TextToSpeech.SUCCESS ? utteranceId : null;
            return result;
        }

        @Implementation
        protected boolean isSpeaking() {
            return speaking != null;
        }

        @Implementation
        protected int stop() {
            speaking = null;
            return super.stop();
        }

        /** Reports the utterance done from the engine's own thread, as the device's engine does. */
        void done() {
            // The id is taken and cleared before onDone fires. If the app speaks the next sentence
            // from that callback, the new id is then kept, not wiped.
            String utterance = speaking;
            speaking = null;
            Thread engine = new Thread(() -> getUtteranceProgressListener().onDone(utterance));
            engine.start();
            try {
                // Joining makes sure the callback has finished before the screen is allowed to
                // handle anything it posted.
                engine.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            Host.waitFor("the screen", () -> true);
        }
    }

    /**
     * S1 to S4 are the four sentences of the article under test, each but the last ending in a
     * space as spoken.
     */
    private static final String S1 = "Fresh mussels cook in five minutes. ",
            S2 = "Scrub them well and throw away any that stay open when tapped. ",
            S3 = "Steam them with white wine and garlic, then stir in a spoon of crème fraîche. ",
            S4 = "Serve with crusty bread.";

    private ActivityController<TextViewActivity> screen;
    private Engine engine;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        StubServer.start();
    }

    /** Opens the full text of an article of a downloaded issue and taps Listen. */
    private void listen(String accessionNumber, int pageSet, int page) {
        long editionId = Given.downloaded(Given.signedIn("ns101"), accessionNumber);
        screen = TextViewTest.openText(editionId, pageSet, page);
        shadowOf(screen.get()).clickMenuItem(R.id.tts_button);
        // Idling lets the menu click and the TextToSpeech setup finish before the newest instance
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Shadow.extract returns this test's Engine, since the class config registers it as the
        // shadow.
        engine = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private void tap(int button) {
        screen.get().findViewById(button).performClick();
    }

    private String label() {
        return ((TextView) screen.get().findViewById(R.id.tts_label)).getText().toString();
    }

    private boolean showsPlay() {
        ImageView button = screen.get().findViewById(R.id.startStopSpeech);
        // The button shows play when its drawable was created from the play icon resource.
        return shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.baseline_play_arrow_white_24;
    }

    @Test
    public void speaksTheArticleSentenceBySentenceWithItsControls() {
        listen("CK-2024-05", 1, 1);
        LayerDrawable pageImage = (LayerDrawable) ((ImageView) screen.get().findViewById(R.id.editorialThumbnail)).getDrawable();
        assertNotNull(pageImage.getDrawable(0)); // background and foreground of the page
        assertNotNull(pageImage.getDrawable(1));
        assertEquals(S1, label());

        // Tapping play speaks S1, and each of the three done() calls moves one sentence on,
        // reaching S4.
        tap(R.id.startStopSpeech);
        assertFalse(showsPlay());
        engine.done();
        engine.done();
        engine.done();
        assertEquals(S4, label());
        engine.done(); // the last sentence: listening stops
        assertEquals(Arrays.asList(S1, S2, S3, S4), engine.getSpokenTextList());
        assertFalse(engine.isSpeaking());
        assertTrue(showsPlay());

        tap(R.id.startStopSpeech);
        tap(R.id.skipNext);
        tap(R.id.skipNext);
        tap(R.id.skipNext);
        tap(R.id.skipNext); // past the last: back to the first
        tap(R.id.skipPrevious); // before the first: stays
        tap(R.id.skipNext);
        tap(R.id.restartSpeech);
        // After the first run's four sentences: play speaks S1; three skips give S2, S3 and S4;
        // skipping past the last gives S1; previous at the first repeats S1; skip gives S2;
        // restart gives S1.
        assertEquals(Arrays.asList(S1, S2, S3, S4, S1, S1, S2, S1), engine.getSpokenTextList().subList(4, 12));
        tap(R.id.startStopSpeech); // pause
        assertTrue(engine.isStopped());
        assertTrue(showsPlay());
    }

    @Test
    public void anArticleOfOneSentenceStopsAfterIt() {
        // The catalog's first article of this issue is cut to one sentence for the download, and
        // restored in finally so later tests see the original text.
        Catalog.Article salad = StubServer.catalog().issue("CK-2024-04").articles.get(0);
        List<String> text = salad.paragraphs;
        salad.paragraphs = Arrays.asList("Young herbs need little dressing.");
        try {
            listen("CK-2024-04", 1, 0);
        } finally {
            salad.paragraphs = text;
        }
        tap(R.id.startStopSpeech);
        engine.done();
        assertEquals(Arrays.asList("Young herbs need little dressing."), engine.getSpokenTextList());
        assertTrue(showsPlay());
    }

    @Test
    public void leavingAndComingBackWhileListeningGoesOn() {
        listen("CK-2024-05", 1, 1);
        tap(R.id.startStopSpeech);
        engine.done();
        // Stopping the activity stops the engine.
        screen.pause().stop();
        assertTrue(engine.isStopped());
        screen.restart().resume();
        // S1 was spoken, done moved on to S2, and the resume speaks the interrupted S2 again.
        assertEquals(Arrays.asList(S1, S2, S2), engine.getSpokenTextList());

        screen.get().onBackPressed(); // back from listening to the text
        shadowOf(Looper.getMainLooper()).idle();
        // Back shuts the engine down but keeps the activity open, showing the text's web view
        // again.
        assertTrue(engine.isShutdown());
        assertFalse(screen.get().isFinishing());
        assertNotNull(screen.get().findViewById(R.id.web_view));
    }
}
