package com.ixvevo.mae.flipster.readerapp.fragments;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.activities.TextViewActivity;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.models.Editorial;
import com.ixvevo.mae.flipster.readerapp.models.IssueLocationIndex;
import com.ixvevo.mae.flipster.readerapp.models.Page;
import com.ixvevo.mae.flipster.readerapp.utilities.FileStore;
import com.ixvevo.mae.flipster.readerapp.utilities.SnippetHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * {@link android.app.Fragment} subclass for displaying a UI for Text-To-Speech functionality
 * allowing a user to click buttons and traverse a page's content in a desired manner
 */
public class TextToSpeechFragment extends Fragment {

    // Unique key for arguments
    public static final String ARG_EDITORIAL_ID = "editorialid";
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String ARG_EDITION_ID = "editionid";
    public static final String ARG_SPEECH_INDEX = "speechIndex";

    private TextView textView;
    private ImageView thumbnail;
    public ImageView playPauseButton;
    public ImageView skipNextButton;
    public ImageView skipPreviousButton;
    public ImageView startOverButton;
    private long _editionId;
    public ArrayList<String> speechUtterances;
    public TextToSpeech speech;
    public UtteranceProgressListener progressListener;

    public MozaicReaderDAO mozaicReaderDAO;
    public Editorial _editorial;
    private Page lastReadPage;
    public FileStore fileStore;

    public int speechIndex = 0;


    /**
     * Instantiate an instance of the fragment
     * @param editionId id of the edition
     * @param editorialId id of the editorial
     * @param speechIndex current index of speech
     * @return A new instance of fragment TextToSpeechFragment.
     */
    public static TextToSpeechFragment newInstance(long editionId, long editorialId, int speechIndex) {

        // Values go into the arguments Bundle rather than fields so they are restored if the
        // system recreates the fragment.
        TextToSpeechFragment fragment = new TextToSpeechFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_EDITORIAL_ID, editorialId);
        args.putLong(ARG_EDITION_ID, editionId);
        args.putInt(ARG_SPEECH_INDEX, speechIndex);

        fragment.setArguments(args);
        return fragment;
    }

    public TextToSpeechFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mozaicReaderDAO = MozaicReaderDAO.getInstance();

        this.setHasOptionsMenu(false);

        // An existing FileStore is kept; one is created only when none is set.
        if (fileStore == null) {
            fileStore = new FileStore(getActivity().getApplicationContext());
        }

        // newInstance always sets these arguments; setupSpeech below reads _editorial, which is
        // only assigned here.
        if (getArguments() != null) {
            // Fetch the editorial that was passed into this fragment on creation
            long editorialId = getArguments().getLong(ARG_EDITORIAL_ID);
            _editionId = getArguments().getLong(ARG_EDITION_ID);
            speechIndex = getArguments().getInt(ARG_SPEECH_INDEX);

            _editorial = mozaicReaderDAO.getEditorialByEditorialId(editorialId);
        }

        // The thumbnail shows the edition's last-read page, found by its page-set ordinal and page
        // ordinal.
        IssueLocationIndex lastReadPageIndex = mozaicReaderDAO.getLastReadPageSetIndexPageIndexByEditionId(_editionId);
        int pageId = mozaicReaderDAO.getPageId(_editionId, lastReadPageIndex.pageSetOrdinal, lastReadPageIndex.pageOrdinal);
        lastReadPage = mozaicReaderDAO.getPage(pageId);

        // Force portrait layout for TextToSpeech
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Utterances are built in onCreate because onCreateView reads them to set the first label.
        setupSpeech();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.layout_text_to_speech, container, false);
        playPauseButton = view.findViewById(R.id.startStopSpeech);
        skipPreviousButton = view.findViewById(R.id.skipPrevious);
        skipNextButton = view.findViewById(R.id.skipNext);
        startOverButton = view.findViewById(R.id.restartSpeech);
        textView = view.findViewById(R.id.tts_label);
        thumbnail = view.findViewById(R.id.editorialThumbnail);

        // Modify the contentDescription to be read to user
        thumbnail.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        thumbnail.setContentDescription("Cover image");

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playOrPauseSpeech(speechIndex, false);
            }
        });

        skipPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToPreviousSection();
            }
        });

        skipNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToNextSection();
            }
        });

        startOverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeakingAtBeginning();
            }
        });

        // Initialize speech engine
        speech = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // If TTS engine initializes successfully then set speech language
                if (status == TextToSpeech.SUCCESS) {
                    speech.setLanguage(Locale.US);
                } else {
                    Toast.makeText(getActivity(), "TextToSpeech Initialization failed!", Toast.LENGTH_SHORT).show();
                }
            }
        }, "com.google.android.tts");

        progressListener = new UtteranceProgressListener(){
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    // The engine reports from its own thread; the views change on the main thread.
                    playPauseButton.post(() -> {
                        // Speech has finished on this section, so increase index to iterate through ArrayList
                        speechIndex++;

                        // If no more sections left, reset the speech to beginning and stop playing
                        if (speechIndex == speechUtterances.size()) {
                            speechIndex = 0;
                            playPauseButton.setImageResource(R.drawable.baseline_play_arrow_white_24);
                        } else {
                            // Play next section
                            playOrPauseSpeech(speechIndex, true);
                        }
                    });
                }

                @Override
                public void onError(String utteranceId) {
                }
            };

        // Set before any speak call so every utterance reports its completion to onDone.
        speech.setOnUtteranceProgressListener(progressListener);

        // Requires at least one utterance and a speechIndex within range, since the index comes
        // from the fragment arguments.
        textView.setText(speechUtterances.get(speechIndex));

        Drawable[] layers = new Drawable[2];
        // Background then foreground file of the last-read page, stacked in that order into one
        // drawable.
        layers[0] = Drawable.createFromPath(lastReadPage.backgroundLocalUri);
        layers[1] = Drawable.createFromPath(lastReadPage.foregroundLocalUri);
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        thumbnail.setImageDrawable(layerDrawable);


        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Keeps speechIndex integer from returning to 0 when user navigates away
        ((TextViewActivity) getActivity()).setSpeechUtteranceIndex(speechIndex);

        // Stop any ongoing text-to-speech when leaving this view; the engine is kept for coming
        // back and released in onDestroy
        if (speech != null) {
            speech.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTextToSpeech();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (speechIndex > 0) {
            // Keeps speech going when user navigates back to fragment
            playOrPauseSpeech(speechIndex, true);
        }
    }

    /**
     * Called when play / pause button is clicked and depending on state, iterates through the ArrayList for Strings of text
     * sending each String or section to speech to be converted to audio
     */
    private void playOrPauseSpeech(int index, boolean keepPlaying){
        // The section index is used as the utterance id.
        String sectionKey = Integer.toString(index);
        String text;
        boolean isSpeaking;
        int speechResult;

        isSpeaking = speech.isSpeaking();

        text = speechUtterances.get(index);

        // Pause or stop speech or playing and change button to play image on tap
        if (isSpeaking && !keepPlaying) {
            speech.stop();
            playPauseButton.setImageResource(R.drawable.baseline_play_arrow_white_24);

        } else {
            // If not playing or pause from tap, start speech and change button to pause image on tap
            speechResult = speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, sectionKey);
            // The play icon stays if speak returns ERROR; it becomes pause only on success.
            playPauseButton.setImageResource(R.drawable.baseline_play_arrow_white_24);

            if (speechResult == TextToSpeech.ERROR)
                Log.e("TTS", "Error in converting Text to Speech!");
            else {
                playPauseButton.setImageResource(R.drawable.baseline_pause_white_24);
                textView.setText(speechUtterances.get(index));
            }
        }
    }

    /**
     * Skip to the previous section of text, if at the beginning then remain on first section of text
     */
    private void skipToPreviousSection() {
        speechIndex--;

        // Clamps at the first section instead of wrapping.
        if (speechIndex < 0)
            speechIndex = 0;

        // Play after the speechIndex count integer has changed
        playOrPauseSpeech(speechIndex, true);
    }

    /**
     * Skip to the next section of text, if at the end go back to the first section
     */
    private void skipToNextSection() {
        speechIndex++;

        // Wraps past the last section back to the first.
        if (speechIndex == speechUtterances.size())
            speechIndex = 0;

        // Play after the speechIndex count integer has changed
        playOrPauseSpeech(speechIndex, true);
    }

    /**
     * Start the speech at beginning of text, the first section
     */
    private void startSpeakingAtBeginning() {
        speechIndex = 0;
        // Keep playing if user is already listening
        playOrPauseSpeech(speechIndex, true);
    }

    /**
     * Cancel text to speech when user is no longer in this view and stop any ongoing speech
     */
    public void cancelTextToSpeech() {
        if (speech != null) {
            speech.stop();
            // shutdown releases the engine; nulling the field makes repeated calls do nothing.
            speech.shutdown();
            speech = null;
        }
    }

    /**
     * Get the String version of the Editorial's text, and convert it to an ArrayList of utterances
     */
    private void setupSpeech() {
        String editorialFileAsString = fileStore.getEditorialFileAsString(_editorial.FullTextLocalUri);
        // The editorial's full text file is split into utterances that speechIndex walks through.
        speechUtterances = SnippetHelper.getSpeechUtterances(editorialFileAsString);
    }

}
