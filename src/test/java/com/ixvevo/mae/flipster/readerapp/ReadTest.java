/*
 * Robolectric tests of the Read tab. Before each test, setUp calls Host.newProcess and then
 * StubServer.start. Most tests then call open(), which signs in, downloads an issue with Given,
 * launches MainActivity and opens the issue from My Shelf, leaving main and read set. The tests
 * drive the pager, touch events, the toolbar menu and the drawers, calling Reader.idle to let
 * frames and animations run. They assert on item counts and positions, view transforms, what was
 * drawn into page bitmaps, and the intents that were started.
 */
package com.ixvevo.mae.flipster.readerapp;

import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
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

    /**
     * Set by open() or by the test itself; read stays null in tests that never open an issue.
     */
    private MainActivity main;
    private ReadFragment read;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        StubServer.start();
    }

    /**
     * The order matters: the issue must be downloaded before MainActivity launches, and
     * openFromMyShelf taps the shelf's first row, so the test relies on that row being this issue.
     */
    private void open(String accessionNumber) {
        Given.downloaded(Given.signedIn("ns101"), accessionNumber);
        main = Reader.start();
        read = Reader.openFromMyShelf(main);
    }

    @Test
    public void pagesShowOneAtATimeAndTheTabReopensWhereTheReaderLeftOff() {
        open("GM-2024-03");
        ViewPager pager = Reader.pager(read);
        // In portrait each pager item is one page, so this issue has five items.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The shadow bitmap's description lists its draw calls in order; ending on the foreground
        // line means the foreground layer is drawn last, over the background.
        assertTrue(drawn(0).matches("(?s).*1003200_background.*1003200_foreground[^\n]*"));

        // Dragging 200 px left brings item 1 partly into view, which lets the page transformer's
        // scale be read mid-swipe.
        pager.beginFakeDrag();
        pager.fakeDragBy(-200);
        float incoming = Reader.page(read, 1).getScaleX();
        assertTrue("the next page rises from underneath: " + incoming, incoming > 0.75f && incoming < 1f);
        pager.endFakeDrag();
        // endFakeDrag only starts the settle, and the 500 ms of frames let it finish on item 1.
        Reader.idle(main, 500);
        assertEquals(1, pager.getCurrentItem());

        Reader.tab(main, R.id.my_shelf_tab);
        RecyclerView shelf = main.findViewById(R.id.recycler_view);
        Host.waitFor("My Shelf", () -> shelf.getChildCount() > 0);
        // The expected 40% is two of the five pages, items 0 and 1.
        assertEquals("40%", ((TextView) shelf.getChildAt(0).findViewById(R.id.percentage_read_label)).getText().toString());
        // Opening the issue again lands on item 1, because shown() waits for the image of whatever
        // item is current.
        assertEquals(1, Reader.pager(Reader.openFromMyShelf(main)).getCurrentItem());
    }

    @Test
    public void inLandscapeAPageSetIsDrawnSideBySide() {
        // Set before open() so that the activity and its pager are created in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        open("GM-2024-03");
        // In landscape the cover stands alone and the other four pages pair up, giving 1 + 2 = 3
        // items.
        assertEquals(3, Reader.pager(read).getAdapter().getCount());
        Reader.pager(read).setCurrentItem(1);
        // setCurrentItem returns before the spread's bitmap exists, so the test polls until
        // Reader.image finds it.
        Host.waitFor("the spread", () -> Reader.image(read, 1) != null);
        // The 600 px width holds two pages, which is why the second page's layers are drawn at x =
        // 300.
        assertEquals(600, Reader.image(read, 1).getWidth());
        assertTrue(drawn(1).matches("(?s).*1003201_background.*1003201_foreground.*1003202_background.*at \\(300,0\\)\n"
                + ".*1003202_foreground.*at \\(300,0\\)"));
    }

    /**
     * Only signs in, with no download and no open(), so the Read tab has nothing to show and read
     * stays null.
     */
    @Test
    public void withNothingOpenedTheReadTabSaysSo() {
        Given.signedIn("ns101");
        main = Reader.start();
        Reader.tab(main, R.id.read_tab);
        assertEquals(View.VISIBLE, main.findViewById(R.id.not_reading_anything_viewgroup).getVisibility());
    }

    @Test
    public void pinchOrDoubleTapZoomsAPageThatPansAndIsResetWhenLeft() {
        open("GM-2024-03");
        // The page is the view tagged "Zoom0", and its first child is the content whose scale and
        // translation the gestures change.
        ViewGroup cover = Reader.page(read, 0);
        View content = cover.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Built with fingers(), so even the DOWN event carries both pointers, at x = 70 and x =
        // 250.
        cover.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 90));
        for (int i = 0; i <= 5; i++) { // a second finger comes down, then both spread
            // Pointer index 1 is shifted into the action so that the second finger goes down.
            // After that, half grows by 13 per move, from 90 to 155, and the span grows from 180
            // to 310, about 1.7 times.
            cover.dispatchTouchEvent(fingers(t, t + 20 + i * 20, i == 0 ? MotionEvent.ACTION_POINTER_DOWN
                    | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE, 90 + 13 * i));
        }
        assertTrue("pinched to " + content.getScaleX(), content.getScaleX() > 1.2f);

        // A one-finger drag from (100,100) in steps of (30,20) that ends at (160,140).
        t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 2; i++) {
            cover.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    100 + 30 * i, 100 + 20 * i, 0));
        }
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 160, 140, 0));
        // The translation equals the finger's total movement of (60,40), so the pan follows the
        // finger one to one at the pinched scale.
        assertEquals(60f, content.getTranslationX(), 0.01f);
        assertEquals(40f, content.getTranslationY(), 0.01f);

        // Leaving the page and letting 300 ms of frames run resets the zoomed cover. content still
        // refers to the cover's child.
        Reader.pager(read).setCurrentItem(1);
        Reader.idle(main, 300);
        assertEquals(1f, content.getScaleX(), 0f);
        assertEquals(0f, content.getX(), 0f);
        assertEquals(0f, content.getY(), 0f);

        // Two taps 100 ms apart count as a double tap. The 1000 ms afterwards let the zoom
        // animation reach about 3x, and the delta of 0.11 allows for it not landing exactly.
        ViewGroup next = Reader.page(read, 1);
        Reader.tap(next, 100, 100);
        Reader.idle(main, 100);
        Reader.tap(next, 100, 100);
        Reader.idle(main, 1000);
        assertEquals(3f, next.getChildAt(0).getScaleX(), 0.11f);
    }

    @Test
    public void aTapShowsTheHotspotsWhoseLinksGoToTheirPageOrAddress() {
        open("GM-2024-03");
        ViewGroup hotspots = showHotspots(0);
        assertEquals(View.VISIBLE, hotspots.getVisibility());
        assertEquals("Go to Page 4", hotspots.getChildAt(0).getContentDescription());
        hotspots.getChildAt(0).performClick(); // page 4 is in the last page set
        Reader.idle(main, 300);
        // In portrait, page "4" is the fourth single page, which is item 3.
        assertEquals(3, Reader.pager(read).getCurrentItem());

        // Item 2 is shown because its hotspot carries an address, not a page.
        Reader.pager(read).setCurrentItem(2);
        Host.waitFor("page 3", () -> Reader.image(read, 2) != null);
        showHotspots(2).getChildAt(0).performClick();
        Reader.idle(main, 300);
        // getNextStartedActivity takes the intent Robolectric recorded when the link was followed.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/seeds", web.getDataString());
    }

    @Test
    public void contentsGoToAnArticleTheArticleListOpensFullTextAndFullScreenHidesTheBars() {
        open("CK-2024-04");
        // The drawer belongs to the fragment's layout, not the activity's, so it is looked up from
        // read.getView().
        DrawerLayout drawer = read.getView().findViewById(R.id.drawer_layout);
        Reader.menu(main, R.id.toc_button);
        Reader.idle(main, 500);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        // In the contents text a section title is followed by its articles, indented by two
        // spaces.
        assertTrue(Host.describe(main).contains("Recipes\n  Spring Herb Salad\n"));
        ((ListView) read.getView().findViewById(R.id.left_drawer)).performItemClick(null, 3, 0); // Pea Shoot Pesto
        // The idle lets the pager move and the drawer close.
        Reader.idle(main, 500);
        assertEquals(1, Reader.pager(read).getCurrentItem());
        assertFalse(drawer.isDrawerOpen(Gravity.END));

        // The article spinner is the action view of a toolbar menu item.
        ActionBarSpinner articles = (ActionBarSpinner) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.text_view_spinner).getActionView();
        assertEquals(2, articles.getCount());
        EditorialSummary pesto = (EditorialSummary) articles.getItemAtPosition(1);
        assertEquals("Pea Shoot Pesto", pesto.title);
        // setSelection only takes effect after the spinner has been clicked. The selection then
        // starts TextViewActivity for that article.
        articles.performClick();
        articles.setSelection(1);
        Reader.idle(main, 100);
        Intent fullText = shadowOf(main).getNextStartedActivity();
        assertEquals(TextViewActivity.class.getName(), fullText.getComponent().getClassName());
        // getLongExtra gives 0 when the extra is missing, so this also fails if no id was passed.
        assertEquals(pesto.editorialId, fullText.getLongExtra(MainActivity.EDITORIAL_ID, 0));

        // Looked up before entering full screen, because the test later checks that it hides
        // again.
        View exit = read.getView().findViewById(R.id.exit_full_screen_button);
        Reader.menu(main, R.id.full_screen_button);
        assertEquals(View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tab_menu).getVisibility());
        exit.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_menu).getVisibility());
        assertEquals(View.GONE, exit.getVisibility());
    }

    /**
     * Idles first so that the page has settled, taps its centre, and waits 400 ms for the hotspot
     * layer to appear. It then looks the page up again instead of holding an older view.
     */
    private ViewGroup showHotspots(int item) {
        Reader.idle(main, 100);
        Reader.tap(Reader.page(read, item), 160, 160);
        Reader.idle(main, 400);
        return Reader.page(read, item).findViewById(R.id.HotspotLayout);
    }

    /**
     * Reader.image returns null while the pager does not hold the item, so callers make sure the
     * item is loaded first.
     */
    private String drawn(int item) {
        return shadowOf(Reader.image(read, item)).getDescription();
    }

    /** Two fingers either side of (160, 160). */
    private static MotionEvent fingers(long down, long time, int action, float half) {
        // Pointer 0 keeps the default id 0 and pointer 1 gets id 1, which keeps the two fingers
        // apart across events. Both sit at y = 160, at x = 160 ± half; a half of 90 gives 70 and
        // 250.
        PointerProperties[] properties = {new PointerProperties(), new PointerProperties()};
        properties[1].id = 1;
        PointerCoords[] coords = {new PointerCoords(), new PointerCoords()};
        coords[0].x = 160 - half;
        coords[1].x = 160 + half;
        coords[0].y = coords[1].y = 160;
        // Two pointers, with no meta or button state, a precision of 1 and zero for device, edge
        // flags, source and flags.
        return MotionEvent.obtain(down, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
