package com.ixvevo.mae.flipster.readerapp;

import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixvevo.mae.flipster.readerapp.activities.MainActivity;
import com.ixvevo.mae.flipster.readerapp.activities.TextViewActivity;
import com.ixvevo.mae.flipster.readerapp.fragments.ReadFragment;
import com.ixvevo.mae.flipster.readerapp.models.EditorialSummary;
import com.ixvevo.mae.flipster.readerapp.utilities.ActionBarSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        StubServer.start();
    }

    @Test
    public void readTabShowsOnePageAtATimeAndReopensWhereTheReaderLeftOff() {
        Given.downloaded(Given.signedIn("ns101"), "GM-2024-03");
        MainActivity main = Reader.start();
        ReadFragment read = Reader.openFromMyShelf(main);
        ViewPager pager = Reader.pager(read);

        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(drawn(read, 0).matches("(?s).*1003200_background.*1003200_foreground.*"));

        pager.beginFakeDrag();
        pager.fakeDragBy(-200);
        float incoming = Reader.page(read, 1).getScaleX();
        assertTrue("the next page grows from underneath: " + incoming, incoming > 0.75f && incoming < 1f);
        pager.endFakeDrag();
        Reader.idle(main, 500);
        assertEquals(1, pager.getCurrentItem());

        Reader.tab(main, R.id.my_shelf_tab);
        RecyclerView shelf = main.findViewById(R.id.recycler_view);
        Host.waitFor("My Shelf", () -> shelf.getChildCount() > 0);
        assertEquals("40%", ((TextView) shelf.getChildAt(0).findViewById(R.id.percentage_read_label)).getText().toString());
        assertEquals(1, Reader.pager(Reader.openFromMyShelf(main)).getCurrentItem());
    }

    @Test
    public void inLandscapeEachItemIsAPageSetDrawnSideBySide() {
        RuntimeEnvironment.setQualifiers("+land");
        Given.downloaded(Given.signedIn("ns101"), "GM-2024-03");
        MainActivity main = Reader.start();
        ReadFragment read = Reader.openFromMyShelf(main);
        ViewPager pager = Reader.pager(read);
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(1);
        Host.waitFor("the spread", () -> Reader.image(read, 1) != null);
        assertEquals(600, Reader.image(read, 1).getWidth());
        assertTrue(drawn(read, 1).matches("(?s).*1003201_background.*1003201_foreground"
                + ".*1003202_background[^\n]* at \\(300,0\\).*1003202_foreground[^\n]* at \\(300,0\\).*"));
    }

    @Test
    public void withNothingOpenedTheReadTabSaysSo() {
        Given.signedIn("ns101");
        MainActivity main = Reader.start();
        Reader.tab(main, R.id.read_tab);
        assertEquals(View.VISIBLE, main.findViewById(R.id.not_reading_anything_viewgroup).getVisibility());
    }

    @Test
    public void pinchAndDoubleTapZoomAPageThatPansAndIsResetWhenLeft() {
        Given.downloaded(Given.signedIn("ns101"), "GM-2024-03");
        MainActivity main = Reader.start();
        ReadFragment read = Reader.openFromMyShelf(main);
        ViewGroup cover = Reader.page(read, 0);
        View content = cover.getChildAt(0);

        pinch(cover, 90, 155);
        assertTrue("pinched to " + content.getScaleX(), content.getScaleX() > 1.2f);
        drag(cover, 60, 40);
        assertEquals(60f, content.getTranslationX(), 0.01f);
        assertEquals(40f, content.getTranslationY(), 0.01f);

        Reader.pager(read).setCurrentItem(1);
        Reader.idle(main, 300);
        assertEquals(1f, content.getScaleX(), 0f);
        assertEquals(0f, content.getX(), 0f);
        assertEquals(0f, content.getY(), 0f);

        ViewGroup next = Reader.page(read, 1);
        Reader.tap(next, 100, 100);
        Reader.idle(main, 100);
        Reader.tap(next, 100, 100);
        Reader.idle(main, 1000);
        assertEquals(3f, next.getChildAt(0).getScaleX(), 0.11f);
    }

    @Test
    public void aTapShowsTheHotspotsWhoseLinksGoToTheirPageOrAddress() {
        Given.downloaded(Given.signedIn("ns101"), "GM-2024-03");
        MainActivity main = Reader.start();
        ReadFragment read = Reader.openFromMyShelf(main);
        ViewGroup cover = Reader.page(read, 0);
        Reader.tap(cover, 160, 160);
        Reader.idle(main, 400);
        ViewGroup hotspots = cover.findViewById(R.id.HotspotLayout);
        assertEquals(View.VISIBLE, hotspots.getVisibility());
        assertEquals("Go to Page 4", hotspots.getChildAt(0).getContentDescription());

        // Page 4 is in the last page set.
        hotspots.getChildAt(0).performClick();
        Reader.idle(main, 300);
        assertEquals(3, Reader.pager(read).getCurrentItem());

        Reader.pager(read).setCurrentItem(2);
        Host.waitFor("page 3", () -> Reader.image(read, 2) != null);
        Reader.idle(main, 100);
        Reader.tap(Reader.page(read, 2), 160, 160);
        Reader.idle(main, 400);
        ((ViewGroup) Reader.page(read, 2).findViewById(R.id.HotspotLayout)).getChildAt(0).performClick();
        Reader.idle(main, 300);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/seeds", web.getDataString());
    }

    @Test
    public void contentsGoToASectionTheArticleListOpensFullTextAndFullScreenHidesTheBars() {
        Given.downloaded(Given.signedIn("ns101"), "CK-2024-04");
        MainActivity main = Reader.start();
        ReadFragment read = Reader.openFromMyShelf(main);
        DrawerLayout drawer = read.getView().findViewById(R.id.drawer_layout);
        Reader.menu(main, R.id.toc_button);
        Reader.idle(main, 500);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        assertTrue(Host.describe(main).contains("Recipes\n  Spring Herb Salad\n"));

        ListView contents = read.getView().findViewById(R.id.left_drawer);
        contents.performItemClick(null, 3, 0);
        Reader.idle(main, 500);
        assertEquals(1, Reader.pager(read).getCurrentItem());
        assertFalse(drawer.isDrawerOpen(Gravity.END));

        ActionBarSpinner articles = (ActionBarSpinner) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.text_view_spinner).getActionView();
        assertEquals(2, articles.getCount());
        EditorialSummary pesto = (EditorialSummary) articles.getItemAtPosition(1);
        assertEquals("Pea Shoot Pesto", pesto.title);
        articles.performClick();
        articles.setSelection(1);
        Reader.idle(main, 100);
        Intent fullText = shadowOf(main).getNextStartedActivity();
        assertEquals(TextViewActivity.class.getName(), fullText.getComponent().getClassName());
        assertEquals(pesto.editorialId, fullText.getLongExtra(MainActivity.EDITORIAL_ID, 0));

        View exit = read.getView().findViewById(R.id.exit_full_screen_button);
        Reader.menu(main, R.id.full_screen_button);
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tab_menu).getVisibility());
        exit.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_menu).getVisibility());
        assertEquals(View.GONE, exit.getVisibility());
    }

    private static String drawn(ReadFragment read, int item) {
        return shadowOf(Reader.image(read, item)).getDescription();
    }

    private static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100 + dx * i / 4, 100 + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    /** Two fingers about the middle of the view spreading from the first half-distance to the second. */
    private static void pinch(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, from, 1));
        view.dispatchTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, from, 2));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(fingers(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, 2));
        }
        view.dispatchTouchEvent(fingers(t, t + 130, MotionEvent.ACTION_POINTER_UP | second, to, 2));
        view.dispatchTouchEvent(fingers(t, t + 140, MotionEvent.ACTION_UP, to, 1));
    }

    private static MotionEvent fingers(long down, long time, int action, float half, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -half : half);
            coords[i].y = 160;
        }
        return MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
