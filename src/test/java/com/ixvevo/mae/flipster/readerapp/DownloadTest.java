/*
 * Tests checking out and downloading "Garden Monthly" (accession GM-2024-03, edition 1003) from
 * Explore. Each test starts a fresh process and the stub server with no error, signs in, launches
 * the main screen, and waits for that cell. The edition work is run by hand with
 * Host.runEditionWork. Tests read the stored download status, and Host.pendingEditionWork shows an
 * attempt that was handed back. Failures come from server errors, changed metadata answers, files
 * in the way and a lost connection. tearDown undoes any changed answers. tab, cell and files are
 * shared with other tests.
 */
package com.ixvevo.mae.flipster.readerapp;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixvevo.mae.flipster.readerapp.activities.MainActivity;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.EditionRepository;
import com.ixvevo.mae.flipster.readerapp.models.DownloadStatus;
import com.ixvevo.mae.flipster.readerapp.models.Edition;
import com.ixvevo.mae.flipster.readerapp.models.TOCSection;
import com.ixvevo.mae.flipster.readerapp.services.VolleyHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import stubs.Host;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        StubServer.start();
        // Clears any server error left by an earlier test before the first request is made.
        StubServer.serverError(null);
        Given.signedIn("ns101");
        main = (MainActivity) Host.launch(null);
        // cell returns null until Explore's list has laid out the Garden Monthly cell.
        Host.waitFor("the holdings", () -> cell(main, R.id.display_name, "Garden Monthly") != null);
    }

    @After
    public void tearDown() {
        // Gives back the server's unchanged answers after metadata() altered them.
        StubServer.changeAnswers(null, null);
    }

    @Test
    public void downloadFromExploreStoresTheIssueAndShowsItsProgress() throws Exception {
        checkOut();
        // Right after the checkout, the Explore cell already shows a progress bar.
        assertEquals(View.VISIBLE, inExplore(R.id.progress_bar).getVisibility());

        tab(main, R.id.my_shelf_tab);
        Host.runEditionWork();
        Host.waitFor("the download", () -> status() == DownloadStatus.DOWNLOAD_COMPLETE);
        // In My Shelf, the cell is found by the edition id in its hidden id view. A finished
        // download leaves its bar at 100.
        assertEquals(100, ((ProgressBar) cell(main, R.id.layout_edition_id, "1003").findViewById(R.id.progress_bar)).getProgress());

        Edition edition = MozaicReaderDAO.getInstance().getEditionFull(1003);
        assertEquals(1, edition.pageSets.get(0).pages.get(0).hotspots.size());
        assertEquals("Tomatoes started indoors in March give the longest harvest.",
                edition.pageSets.get(1).pages.get(0).editorials.get(0).Snippet);
        assertEquals(4, edition.tableOfContents.Sections.size());
        // 5 pages' background and foreground, the cover thumbnail, 2 articles and their 2 contents thumbnails.
        assertEquals(15, files(1003));

        tab(main, R.id.explore_tab);
        // Back in Explore, the finished issue offers Read in place of Download.
        assertEquals(View.VISIBLE, inExplore(R.id.read_button).getVisibility());
    }

    @Test
    public void myShelfTappedAsTheCheckoutAnswersShowsTheIssue() throws Exception {
        // The answer waits on the main thread when the tab is tapped.
        CountDownLatch answered = new CountDownLatch(1);
        // The request queue is private to VolleyHelper, so reflection reaches it to add a
        // listener.
        Field queue = VolleyHelper.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(VolleyHelper.getInstance())).addRequestEventListener((request, event) -> {
            // This event fires once the network part of the checkout request has finished, before
            // its answer is handed to the main thread.
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && request.getUrl().contains("OfflineCheckoutByCuid")) {
                answered.countDown();
            }
        });
        inExplore(R.id.download_button).performClick();
        // Waits up to 30 seconds; false, meaning the checkout answer never came, fails the test.
        assertTrue(answered.await(30, TimeUnit.SECONDS));

        tab(main, R.id.my_shelf_tab);
        // The issue still shows in My Shelf, though the tab was opened before the answer was
        // handled.
        Host.waitFor("the issue", () -> cell(main, R.id.layout_edition_id, "1003") != null);
    }

    @Test
    public void serverErrorShowsTheAlertAndAnIssueOpenedMeanwhileGetsItsContentsWhenProcessed() {
        checkOut();
        // The articles fail after the pages came: the issue can be read, its processing is not complete.
        StubServer.serverError("/editorial/");
        Host.runEditionWork();
        // The pages are stored before the articles fail, so the read button can open the issue.
        Host.waitFor("the service-unavailable alert", main::isServiceUnavailableAlertShowing);
        inExplore(R.id.read_button).performClick();
        Host.waitFor("the Read tab", () -> main.findViewById(R.id.left_drawer) != null);
        ListView contents = main.findViewById(R.id.left_drawer);
        // With the articles missing, the contents drawer has a single entry.
        assertEquals(1, contents.getAdapter().getCount());

        StubServer.serverError(null);
        Host.runEditionWork();
        // The drawer already open fills in its contents once a later run stores the articles.
        Host.waitFor("the contents", () -> contents.getAdapter().getCount() > 1);
        assertEquals("Sowing Early Tomatoes", ((TOCSection) contents.getAdapter().getItem(2)).Title);
    }

    @Test
    public void noNetworkShowsTheBannerAndTheDownloadResumesWhenTheConnectionIsBack() {
        checkOut();
        tab(main, R.id.my_shelf_tab);
        // The current network is saved so connect can restore it later.
        NetworkInfo mobile = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();

        // Offline: the system reports no network, and what the app asks for fails.
        connect(null);
        StubServer.serverError("");
        Host.runEditionWork();
        // A pending count above zero means the failed attempt was put back for retry.
        Host.waitFor("the failed attempt", () -> Host.pendingEditionWork() > 0);
        // Type 1 is the no-network banner.
        assertEquals(1, main.getBanner().bannerType);
        assertTrue(main.getBanner().isShown());
        // The checkout stays recorded; only the download is left undone.
        assertEquals(DownloadStatus.CHECKOUT_COMPLETE, status());

        StubServer.serverError(null);
        connect(mobile);
        // The connectivity broadcast alone hides the banner, before any edition work is run again.
        Host.waitFor("the banner to go", () -> !main.getBanner().isShown());
        Host.runEditionWork();
        Host.waitFor("the download", () -> status() == DownloadStatus.DOWNLOAD_COMPLETE);
    }

    @Test
    public void contentBoxWithoutItsContentItemIsLeftOutAndTheIssueDownloads() {
        // Page 3's web link comes without its content item.
        metadata(body -> body.replaceFirst(",\"contentItem\":\\{\"id\":\\d+,\"type\":1,[^\\}]*\\}", ""));
        checkOut();
        Host.runEditionWork();
        Host.waitFor("the download", () -> status() == DownloadStatus.DOWNLOAD_COMPLETE);
        // The hotspot whose content item was left out is not stored, yet the download completes.
        assertEquals(0, MozaicReaderDAO.getInstance().getEditionFull(1003).pageSets.get(1).pages.get(1).hotspots.size());
    }

    @Test
    public void bootstrapThatCannotBeStoredFailsTheAttemptAndTheNextOneDownloads() {
        // Without "validTill" the answer maps, but storing the edition fails.
        metadata(body -> body.replaceFirst("\"validTill\":\"[^\"]*\",", ""));
        checkOut();
        Host.runEditionWork();
        Host.waitFor("the failed attempt", () -> Host.pendingEditionWork() > 0);

        // The next attempt gets the full metadata and succeeds.
        StubServer.changeAnswers(null, null);
        Host.runEditionWork();
        Host.waitFor("the download", () -> status() == DownloadStatus.DOWNLOAD_COMPLETE);
    }

    @Test
    public void filesThatCannotBeWrittenFailTheAttemptAndTheNextOneStoresThem() throws Exception {
        // A folder stands where page 2's background is to be written, a file where the articles' folder is.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "editions/1003");
        File page = new File(folder, "pageimages/1003201_background");
        File articles = new File(folder, "editorials");
        assertTrue(page.mkdirs() && articles.createNewFile());
        checkOut();
        // The first attempt stops at the page image, the second at the articles' folder. Each
        // blocker is deleted only after its attempt fails.
        for (File blocked : new File[]{page, articles}) {
            Host.runEditionWork();
            Host.waitFor("the failed attempt", () -> Host.pendingEditionWork() > 0);
            assertTrue(status() != DownloadStatus.DOWNLOAD_COMPLETE);
            assertTrue(blocked.delete());
        }
        Host.runEditionWork();
        Host.waitFor("the download", () -> status() == DownloadStatus.DOWNLOAD_COMPLETE);
        // After the retries, the same 15 files are stored as in a clean download.
        assertEquals(15, files(1003));
    }

    @Test
    public void coverWithEmptyImageAddressesDoesNotStallTheDownload() {
        // The cover page's two image addresses come empty.
        metadata(body -> body.replaceFirst("\"uris\":\\[[^\\]]*\\]", "\"uris\":[\"\",\"\"]"));
        checkOut();
        Host.runEditionWork();
        // The thumbnail step ends; the cover page's images then fail, so the issue is handed back.
        Host.waitFor("the failed attempt", () -> Host.pendingEditionWork() > 0);
    }

    /** The edition metadata the server answers, changed. */
    private static void metadata(UnaryOperator<String> change) {
        // Changes the answers to requests whose path contains the metadata endpoint;
        // changeAnswers(null, null) undoes it.
        StubServer.changeAnswers("/MetadataWithTokenAuth/", change);
    }

    private View inExplore(int id) {
        // Views inside the Garden Monthly cell, looked up again on each call since the list can
        // rebind its cells.
        return cell(main, R.id.display_name, "Garden Monthly").findViewById(id);
    }

    private void checkOut() {
        inExplore(R.id.download_button).performClick();
        // The status stays null until the checkout has stored a row for the accession number.
        Host.waitFor("the checkout", () -> status() != null);
    }

    private static DownloadStatus status() {
        // Download statuses are keyed by accession number; null means this issue has no stored
        // row.
        return new EditionRepository().getDownloadedAccessionNumbersWithDownloadStatus().get("GM-2024-03");
    }

    /** The device's connection changes to that network (null: none), and the system says so. */
    private static void connect(NetworkInfo network) {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the network the shadow connectivity manager reports, then broadcasts the change so
        // the app's receivers react to it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** How many files the edition has on disk. */
    static long files(long editionId) throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "editions/" + editionId);
        // Counts regular files at any depth under the edition's folder; folders are not counted. A
        // missing folder counts as 0.
        return folder.exists() ? Files.walk(folder.toPath()).filter(Files::isRegularFile).count() : 0;
    }

    /** Taps the tab and waits until its list shows, or shows it has nothing. */
    static void tab(MainActivity main, int tab) {
        ((BottomNavigationView) main.findViewById(R.id.tab_menu)).setSelectedItemId(tab);
        // The tab counts as shown once its fragment is resumed and its list has rows, or the list
        // is hidden, as in an empty state.
        Host.waitFor("the tab", () -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            RecyclerView list = shown != null && shown.isResumed() ? shown.getView().findViewById(R.id.recycler_view) : null;
            return list != null && (list.getChildCount() > 0 || !list.isShown());
        });
    }

    /** The cell of the screen's list whose view of that id shows the text, or null. */
    static View cell(MainActivity main, int id, String text) {
        // Only laid-out rows are searched, so a cell scrolled off screen is not found. A screen
        // without the list gives null.
        RecyclerView list = main.findViewById(R.id.recycler_view);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
