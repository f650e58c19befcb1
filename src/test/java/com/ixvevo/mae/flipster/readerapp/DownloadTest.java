package com.ixvevo.mae.flipster.readerapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixvevo.mae.flipster.readerapp.activities.MainActivity;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.EditionRepository;
import com.ixvevo.mae.flipster.readerapp.models.DownloadStatus;
import com.ixvevo.mae.flipster.readerapp.models.Edition;
import com.ixvevo.mae.flipster.readerapp.models.Editorial;
import com.ixvevo.mae.flipster.readerapp.models.Page;
import com.ixvevo.mae.flipster.readerapp.models.PageSet;
import com.ixvevo.mae.flipster.readerapp.models.TOCSection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import stubs.Host;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    static final NetworkInfo MOBILE = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        StubServer.start();
        StubServer.serverError(null);
        Given.signedIn("ns101");
        main = (MainActivity) Host.launch(null);
        Host.waitFor("the holdings", () -> cell(main, R.id.display_name, "Garden Monthly") != null);
    }

    @Test
    public void downloadFromExploreStoresTheIssueAndShowsItsProgress() {
        checkOut();
        assertEquals(View.VISIBLE, cell(main, R.id.display_name, "Garden Monthly").findViewById(R.id.progress_bar).getVisibility());

        tab(main, R.id.my_shelf_tab);
        Host.runEditionWork();
        Host.waitFor("the download", () -> status() == DownloadStatus.DOWNLOAD_COMPLETE);
        assertEquals(100, ((ProgressBar) cell(main, R.id.layout_edition_id, "1003").findViewById(R.id.progress_bar)).getProgress());

        Edition edition = MozaicReaderDAO.getInstance().getEditionFull(1003);
        assertEquals(3, edition.pageSets.size());
        int hotspots = 0, articles = 0;
        for (PageSet set : edition.pageSets) {
            for (Page page : set.pages) {
                assertTrue(new File(page.backgroundLocalUri).isFile() && new File(page.foregroundLocalUri).isFile());
                hotspots += page.hotspots.size();
                for (Editorial editorial : page.editorials) {
                    assertTrue(new File(editorial.FullTextLocalUri).isFile() && editorial.Snippet.startsWith("Tomatoes started") || editorial.Snippet.startsWith("Even a small pond"));
                    articles++;
                }
            }
        }
        assertEquals(5, edition.pageCount);
        assertEquals(2, hotspots);
        assertEquals(2, articles);
        int thumbnails = 0;
        for (TOCSection section : edition.tableOfContents.Sections) {
            thumbnails += section.thumbnailImageUri != null && new File(section.thumbnailImageUri).isFile() ? 1 : 0;
        }
        assertEquals(2, thumbnails);
        assertTrue(new File(MozaicReaderDAO.getInstance().getIssueMetaData(1003).thumbnailLocalUri.getPath()).isFile());

        tab(main, R.id.explore_tab);
        assertEquals(View.VISIBLE, cell(main, R.id.display_name, "Garden Monthly").findViewById(R.id.read_button).getVisibility());
    }

    @Test
    public void issueOpenedWhileItsArticlesLoadGetsItsContentsWhenTheyHave() {
        checkOut();
        // The articles fail after the pages came: the issue can be read, its processing is not complete.
        StubServer.serverError("/editorial/");
        Host.runEditionWork();
        Host.waitFor("the failure", main::isServiceUnavailableAlertShowing);
        cell(main, R.id.display_name, "Garden Monthly").findViewById(R.id.read_button).performClick();
        Host.waitFor("the Read tab", () -> main.findViewById(R.id.left_drawer) != null);
        ListView contents = main.findViewById(R.id.left_drawer);
        assertEquals(1, contents.getAdapter().getCount());

        StubServer.serverError(null);
        Host.runEditionWork();
        Host.waitFor("the contents", () -> contents.getAdapter().getCount() > 1);
        assertEquals("Sowing Early Tomatoes", ((TOCSection) contents.getAdapter().getItem(2)).Title);
    }

    @Test
    public void serverErrorShowsServiceUnavailable() {
        StubServer.serverError("MetadataWithTokenAuth");
        checkOut();
        Host.runEditionWork();

        Host.waitFor("the alert", main::isServiceUnavailableAlertShowing);
        assertEquals(0, new EditionRepository().getEditionIdByAccessionNumber("GM-2024-03"));
        assertEquals(View.VISIBLE, cell(main, R.id.display_name, "Garden Monthly").findViewById(R.id.download_button).getVisibility());
    }

    @Test
    public void noNetworkShowsTheBannerAndTheDownloadResumesWhenTheConnectionIsBack() {
        checkOut();
        tab(main, R.id.my_shelf_tab);

        // Offline: the system reports no network, and what the app asks for fails.
        connect(null);
        StubServer.serverError("");
        Host.runEditionWork();
        Host.waitFor("the no-network banner", () -> main.getBanner().isShown() && main.getBanner().bannerType == 1);
        assertEquals(DownloadStatus.CHECKOUT_COMPLETE, status());

        StubServer.serverError(null);
        connect(MOBILE);
        Host.waitFor("the banner to go", () -> !main.getBanner().isShown());
        Host.runEditionWork();
        Host.waitFor("the download", () -> status() == DownloadStatus.DOWNLOAD_COMPLETE);
    }

    private void checkOut() {
        cell(main, R.id.display_name, "Garden Monthly").findViewById(R.id.download_button).performClick();
        Host.waitFor("the checkout", () -> status() != null);
    }

    private static DownloadStatus status() {
        return new EditionRepository().getDownloadedAccessionNumbersWithDownloadStatus().get("GM-2024-03");
    }

    /** The device's connection changes to that network (null: none), and the system says so. */
    static void connect(NetworkInfo network) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Taps the tab and waits until its list shows. */
    static void tab(MainActivity main, int tab) {
        ((BottomNavigationView) main.findViewById(R.id.tab_menu)).setSelectedItemId(tab);
        Host.waitFor("the tab", () -> {
            RecyclerView list = main.findViewById(R.id.recycler_view);
            return list != null && list.getChildCount() > 0;
        });
    }

    /** The cell of the screen's list whose view of that id shows the text, or null. */
    static View cell(MainActivity main, int id, String text) {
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
