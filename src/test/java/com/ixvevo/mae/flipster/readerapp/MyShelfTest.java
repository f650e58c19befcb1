/*
 * Robolectric tests of MainActivity's My Shelf tab. They cover the issue cells, drawer sorting,
 * opening an issue in the Read tab, deleting with a confirmation, leaving during a delete, a
 * delete while another download is pending, a server error mid-download, expired loans, and the
 * Wi-Fi-only download setting. setUp signs in ns101 and downloads GM-2024-03, edition 1003, so
 * every test starts with one issue on the shelf. tearDown puts the Joda clock back and clears any
 * failing server path. cell, files and tab come from DownloadTest; drawer() searches the menu
 * recursively, and deleting() looks for the shelf's ProgressDialog.
 */
package com.ixvevo.mae.flipster.readerapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixvevo.mae.flipster.readerapp.activities.MainActivity;
import com.ixvevo.mae.flipster.readerapp.activities.SettingsActivity;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.models.Library;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.Host;
import stubs.StubServer;

import static com.ixvevo.mae.flipster.readerapp.DownloadTest.cell;
import static com.ixvevo.mae.flipster.readerapp.DownloadTest.files;
import static com.ixvevo.mae.flipster.readerapp.DownloadTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyShelfTest {

    /**
     * Each test launches and sets this itself.
     */
    private MainActivity main;
    private Library library;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        StubServer.start();
        // Signed in before each test and used to download further issues.
        library = Given.signedIn("ns101");
        Given.downloaded(library, "GM-2024-03");
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        // Passing null clears a failing path that a test set with serverError.
        StubServer.serverError(null);
    }

    @Test
    public void shelfListsIssuesSortsThemAndOpensOneInTheReadTab() {
        // The second issue becomes edition 3002, so the shelf holds 1003 and 3002.
        Given.downloaded(library, "CK-2024-05");
        main = (MainActivity) Host.launch(null);
        tab(main, R.id.my_shelf_tab);
        View garden = cell(main, R.id.layout_edition_id, "1003");
        assertEquals("Cover image. Garden Monthly. March 2024 button. Read this edition", garden.findViewById(R.id.root_layout).getContentDescription());
        assertEquals("March 2024", ((TextView) garden.findViewById(R.id.thumbnail_chronology)).getText().toString());
        assertEquals("thumbnail_image 1003", garden.findViewById(R.id.thumbnail_image).getTag());
        assertEquals("Garden Monthly, March 2024", garden.findViewById(R.id.thumbnail_image).getContentDescription());
        // An issue not yet opened shows the new badge; after reading it is INVISIBLE.
        assertEquals(View.VISIBLE, garden.findViewById(R.id.new_badge).getVisibility());

        drawer("Z to A");
        // Z to A puts Garden Monthly (1003) before Coastal Kitchen (3002); A to Z reverses that;
        // Recently Downloaded puts 3002 first, since it was downloaded last.
        assertEquals("1003 3002", order());
        drawer("A to Z");
        assertEquals("3002 1003", order());
        drawer("Recently Downloaded");
        assertEquals("3002 1003", order());

        cell(main, R.id.layout_edition_id, "1003").findViewById(R.id.thumbnail_image).performClick();
        // This step waits for the reader to show, before going back to the shelf to read the
        // progress label.
        Reader.shown(main);
        tab(main, R.id.my_shelf_tab);
        garden = cell(main, R.id.layout_edition_id, "1003");
        assertEquals("20%", ((TextView) garden.findViewById(R.id.percentage_read_label)).getText().toString());
        assertEquals(View.INVISIBLE, garden.findViewById(R.id.new_badge).getVisibility());
    }

    @Test
    public void deleteAsksThenStopsTheDownloadAndRemovesTheIssue() throws Exception {
        main = (MainActivity) Host.launch(null);
        downloadCoastalKitchen();
        Host.waitFor("the checkout", () -> MozaicReaderDAO.getInstance().isEditionInDatabase(3002));
        tab(main, R.id.my_shelf_tab);
        // Running the queued edition work fetches the cover, and the wait ends once its local URI
        // is stored.
        Host.runEditionWork();
        Host.waitFor("the cover", () -> MozaicReaderDAO.getInstance().getIssueMetaData(3002L).thumbnailLocalUri != null);

        cell(main, R.id.layout_edition_id, "3002").findViewById(R.id.delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor("the delete", () -> "1003".equals(order()));

        assertFalse(MozaicReaderDAO.getInstance().isEditionInDatabase(3002));
        // No file of the deleted edition may remain.
        assertEquals(0, files(3002));
    }

    @Test
    public void leavingTheShelfWhileAnIssueIsDeletedCrashesNothing() {
        main = (MainActivity) Host.launch(null);
        tab(main, R.id.my_shelf_tab);
        delete("1003");
        // The tab switches only once the progress dialog shows, so the shelf is left while the
        // delete is still running.
        Host.waitFor("the delete to start", MyShelfTest::deleting);
        tab(main, R.id.explore_tab);
        Host.waitFor("the delete", () -> !deleting());
        assertFalse(MozaicReaderDAO.getInstance().isEditionInDatabase(1003));
    }

    @Test
    public void deletingAnotherIssueLeavesTheDownloadGoingOnce() {
        Given.downloaded(library, "GM-2024-02");
        main = (MainActivity) Host.launch(null);
        downloadCoastalKitchen();
        // Exactly one piece of edition work is queued, the Coastal Kitchen download, and it is not
        // yet run.
        Host.waitFor("the checkout", () -> Host.pendingEditionWork() == 1);
        tab(main, R.id.my_shelf_tab);
        delete("1002");
        Host.waitFor("the delete", () -> !MozaicReaderDAO.getInstance().isEditionInDatabase(1002)
                && !deleting());
        // Deleting 1002 neither cancelled the queued download nor added a second one.
        assertEquals(1, Host.pendingEditionWork());
    }

    @Test
    public void serverErrorDuringADownloadShowsTheAlertAndRemovesTheIssue() throws Exception {
        main = (MainActivity) Host.launch(null);
        downloadCoastalKitchen();
        Host.waitFor("the checkout", () -> MozaicReaderDAO.getInstance().isEditionInDatabase(3002));
        tab(main, R.id.my_shelf_tab);
        // Only requests to the metadata path now fail.
        StubServer.serverError("/MetadataWithTokenAuth/");
        // As on a device, the work the loader hands back after an error runs again at once, until the issue is gone.
        Host.waitFor("the delete", () -> Host.runEditionWork() >= 0 && !MozaicReaderDAO.getInstance().isEditionInDatabase(3002)
                && !deleting());
        assertTrue(main.isServiceUnavailableAlertShowing());
        assertEquals("1003", order());
        assertEquals(0, files(3002));
    }

    @Test
    public void expiredIssueShowsAsExpiredAndCanBeRemoved() throws Exception {
        // Three weeks later: the two-week loan is over.
        DateTimeUtils.setCurrentMillisOffset(Duration.ofDays(21).toMillis());
        // The launch happens with the clock offset three weeks ahead.
        main = (MainActivity) Host.launch(null);
        tab(main, R.id.my_shelf_tab);
        View garden = cell(main, R.id.layout_edition_id, "1003");
        assertEquals(View.VISIBLE, garden.findViewById(R.id.expired_layout).getVisibility());

        garden.findViewById(R.id.expired_button).performClick();
        // Idling 250 ms lets the delayed work after the tap run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // With the shelf empty, Explore shows.
        Host.waitFor("the delete", () -> cell(main, R.id.display_name, "Garden Monthly") != null);
        assertFalse(MozaicReaderDAO.getInstance().isEditionInDatabase(1003));
        assertEquals(0, files(1003));
    }

    @Test
    public void wifiOnlySettingKeepsADownloadFromStartingOnMobileData() {
        main = (MainActivity) Host.launch(null);
        // The device is on mobile data only (Robolectric's default network).
        downloadOverWifiOnly(true);
        downloadCoastalKitchen();
        // The banner shows instead of a checkout, and nothing is saved for 3002.
        Host.waitFor("the banner", () -> main.getBanner().isShown());
        assertEquals(2, main.getBanner().bannerType);
        assertFalse(MozaicReaderDAO.getInstance().isEditionInDatabase(3002));

        downloadOverWifiOnly(false);
        downloadCoastalKitchen();
        Host.waitFor("the checkout", () -> MozaicReaderDAO.getInstance().isEditionInDatabase(3002));
        // With the setting off, the checkout queues exactly one piece of edition work, which this
        // call runs.
        assertEquals(1, Host.runEditionWork());
    }

    private void downloadCoastalKitchen() {
        // Explore lists holdings asynchronously, so the tap waits until the Coastal Kitchen cell
        // exists.
        Host.waitFor("the holdings", () -> cell(main, R.id.display_name, "Coastal Kitchen") != null);
        cell(main, R.id.display_name, "Coastal Kitchen").findViewById(R.id.download_button).performClick();
    }

    /** Opens Settings from My Shelf's drawer, sets the switch and goes back to Explore. */
    private void downloadOverWifiOnly(boolean on) {
        tab(main, R.id.my_shelf_tab);
        drawer("Settings");
        SettingsActivity settings = (SettingsActivity) Host.next();
        SwitchCompat wifiOnly = settings.findViewById(R.id.download_over_wifi_only_switch);
        // A click toggles the switch, so it is clicked only when its state differs from the one
        // wanted.
        if (wifiOnly.isChecked() != on) {
            wifiOnly.performClick();
        }
        settings.finish();
        tab(main, R.id.explore_tab);
    }

    /** Taps the delete button of that issue's cell and confirms. */
    private void delete(String editionId) {
        cell(main, R.id.layout_edition_id, editionId).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Whether the shelf's "Deleting now" progress dialog shows. */
    private static boolean deleting() {
        // Any ProgressDialog still showing counts as a delete in progress.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing());
    }

    /** Taps the navigation drawer's item of that title. */
    private void drawer(String title) {
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        ((MenuBuilder) menu).performItemAction(find(menu, title), 0);
        // The condition is already true, so this only lets the drawer action's queued work run.
        Host.waitFor(title, () -> true);
    }

    private static MenuItem find(Menu menu, String title) {
        MenuItem found = null;
        // The search is depth-first and stops at the first match; each item is checked before its
        // sub-menu, and the result is null when no title matches.
        for (int i = 0; found == null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            found = title.contentEquals(item.getTitle()) ? item : item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
        }
        return found;
    }

    /** The edition ids of the shelf's cells, in order. */
    private String order() {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads each laid-out cell's edition id text, joined by single spaces, such as "3002
            // 1003".
            ids.append(i > 0 ? " " : "").append(((TextView) list.getChildAt(i).findViewById(R.id.layout_edition_id)).getText());
        }
        return ids.toString();
    }
}
