package com.ixvevo.mae.flipster.readerapp;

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

import java.io.File;

import stubs.Host;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final EditionRepository editions = new EditionRepository();

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        StubServer.start();
    }

    @Test
    public void downloadFromExploreStoresTheIssueAndShowsItsProgress() {
        Given.signedIn("ns101");
        MainActivity main = (MainActivity) Host.launch(null);
        Host.waitFor("the holdings", () -> cell(main, R.id.display_name, "Garden Monthly") != null);

        cell(main, R.id.display_name, "Garden Monthly").findViewById(R.id.download_button).performClick();
        Host.waitFor("the checkout", () -> editions.getEditionIdByAccessionNumber("GM-2024-03") > 0);
        assertEquals(View.VISIBLE, cell(main, R.id.display_name, "Garden Monthly").findViewById(R.id.progress_bar).getVisibility());

        ((BottomNavigationView) main.findViewById(R.id.tab_menu)).setSelectedItemId(R.id.my_shelf_tab);
        Host.waitFor("My Shelf", () -> cell(main, R.id.layout_edition_id, "1003") != null);
        Host.runEditionWork();
        Host.waitFor("the download", () -> status("GM-2024-03") == DownloadStatus.DOWNLOAD_COMPLETE);
        View shelfCell = cell(main, R.id.layout_edition_id, "1003");
        System.out.println(((ProgressBar) shelfCell.findViewById(R.id.progress_bar)).getProgress());
        System.out.println(Host.describe(main));

        Edition edition = MozaicReaderDAO.getInstance().getEditionFull(1003);
        int hotspots = 0;
        for (PageSet set : edition.pageSets) {
            for (Page page : set.pages) {
                hotspots += page.hotspots.size();
                assertTrue(new File(page.backgroundLocalUri).isFile() && new File(page.foregroundLocalUri).isFile());
                for (Editorial editorial : page.editorials) {
                    System.out.println(editorial.Title + " " + editorial.Snippet + " " + editorial.FullTextLocalUri);
                }
            }
        }
        System.out.println(edition.pageSets.size() + " sets, pages " + edition.pageCount + " hotspots " + hotspots);
        for (TOCSection section : edition.tableOfContents.Sections) {
            System.out.println(section.HeaderDescription + " | " + section.Title + " | " + section.Snippet + " | " + section.thumbnailImageUri);
        }
        System.out.println(MozaicReaderDAO.getInstance().getIssueMetaData(1003).thumbnailLocalUri);

        ((BottomNavigationView) main.findViewById(R.id.tab_menu)).setSelectedItemId(R.id.explore_tab);
        Host.waitFor("Explore", () -> cell(main, R.id.display_name, "Garden Monthly") != null);
        assertEquals(View.VISIBLE, cell(main, R.id.display_name, "Garden Monthly").findViewById(R.id.read_button).getVisibility());
    }

    @Test
    public void issueOpenedWhileItsArticlesAreLoadingGetsItsContentsWhenTheyAre() {
        Given.signedIn("ns101");
        MainActivity main = (MainActivity) Host.launch(null);
        Host.waitFor("the holdings", () -> cell(main, R.id.display_name, "Garden Monthly") != null);
        cell(main, R.id.display_name, "Garden Monthly").findViewById(R.id.download_button).performClick();
        Host.waitFor("the checkout", () -> editions.getEditionIdByAccessionNumber("GM-2024-03") > 0);

        // The articles fail to download, after the pages have: the issue can be read, its processing is not complete.
        StubServer.serverError("/editorial/");
        Host.runEditionWork();
        Host.waitFor("the failed download", main::isServiceUnavailableAlertShowing);
        cell(main, R.id.display_name, "Garden Monthly").findViewById(R.id.read_button).performClick();
        Host.waitFor("the Read tab", () -> main.findViewById(R.id.left_drawer) != null);
        ListView contents = main.findViewById(R.id.left_drawer);
        assertEquals(1, contents.getAdapter().getCount());

        StubServer.serverError(null);
        Host.runEditionWork();
        Host.waitFor("the contents", () -> contents.getAdapter().getCount() > 1);
        System.out.println(Host.describe(main));
    }

    private DownloadStatus status(String accessionNumber) {
        return editions.getDownloadedAccessionNumbersWithDownloadStatus().get(accessionNumber);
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
