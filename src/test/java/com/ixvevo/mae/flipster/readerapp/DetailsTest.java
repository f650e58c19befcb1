/*
 * Tests the details screen of a magazine, reached from the info button of a cover in Explore. By
 * default the screen is 1000dp tall, so the header and a back issue fit. Two tests use a short
 * landscape window and scroll the latest issue's view away while the server's answer is on its
 * way. They check that the view shows the right state once it is scrolled back. Server errors set
 * by a test are cleared in tearDown. readerOpened is shared with the search test.
 */
package com.ixvevo.mae.flipster.readerapp;

import android.app.AlertDialog;
import android.view.View;

import com.ixvevo.mae.flipster.readerapp.activities.DetailsActivity;
import com.ixvevo.mae.flipster.readerapp.activities.MainActivity;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.EditionRepository;
import com.ixvevo.mae.flipster.readerapp.models.DownloadStatus;
import com.ixvevo.mae.flipster.readerapp.views.extensions.HoldingViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubs.Host;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On a screen tall enough for the header and a back issue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DetailsTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        StubServer.start();
    }

    @After
    public void tearDown() {
        // Clears an error injected with serverError, so a failing endpoint does not carry over
        // into the next test.
        StubServer.serverError(null);
    }

    @Test
    public void detailsShowTheIssueAndItsBackIssuesAndBothDownloadAndRead() {
        Given.signedIn("ns103");
        DetailsActivity details = openDetails("Coastal Kitchen");
        // Host.describe gives the screen's texts, one per line and indented. The contains check
        // fixes their order, from the title down to the "More Issues" heading.
        assertTrue(Host.describe(details).contains("Coastal Kitchen\n  May 2024\n  Download\n"
                + "  Seasonal recipes from the seaside, from quick suppers to weekend feasts.\n"
                + "  Publisher\n  Harbor Lane Publishing\n  ISSN\n  3456-7895\n  Categories\n  Food & Cooking, Lifestyle\n"
                + "  More Issues\n"));
        // Adapter position 1 is the first back issue; position 0 is the latest issue.
        assertEquals("April 2024", backIssue(details).displayChronology.getText().toString());
        // Exactly one decoration, so the grid spacing is added once and not again when the screen
        // rebuilds its list.
        assertEquals("one grid spacing", 1, details.recyclerView.getItemDecorationCount());

        details.getLatestIssueView().downloadButton.performClick();
        // The ">= 0" part is there so that each poll runs the pending edition work first, before
        // the button's label is read. A fresh view is taken each time, since the holder can
        // change.
        Host.waitFor("the latest issue", () -> Host.runEditionWork() >= 0 && details.getLatestIssueView() != null
                && details.getLatestIssueView().downloadButton.getText().toString().equals("Read"));
        details.getLatestIssueView().downloadButton.performClick();
        // Once downloaded, the same button reads the issue, and the reader opens on May 2024.
        assertEquals("Coastal Kitchen - May 2024", readerOpened());

        backIssue(details).downloadButton.performClick();
        // A back issue shows a separate read button when its download is done, instead of
        // relabelling the download button.
        Host.waitFor("the back issue", () -> Host.runEditionWork() >= 0
                && backIssue(details).readButton.getVisibility() == View.VISIBLE);
        backIssue(details).readButton.performClick();
        assertEquals("Coastal Kitchen - April 2024", readerOpened());
    }

    /** In a split-screen window, the header scrolled away while the answer comes. */
    @Test
    @Config(qualifiers = "w470dp-h280dp-land")
    public void turnawayShowsTheServersTitleAndMessage() {
        Given.signedIn("ns103");
        DetailsActivity details = openDetails("Trail Runner");
        // The library stops holding the magazine after its holdings were stored.
        List<String> holds = StubServer.catalog().library("ns103").holds;
        // The hold is removed after the details were stored, so the checkout meets a turnaway.
        holds.remove("2345-6787");
        // The finally block puts the hold back even if an assertion fails, so the stub catalog is
        // as it was for later tests.
        try {
            details.getLatestIssueView().downloadButton.performClick();
            details.recyclerView.scrollBy(0, 5000);
            // A null view proves the header is off screen while the answer comes, so the result
            // must be applied when the view is bound again.
            assertEquals(null, details.getLatestIssueView());
            Host.waitFor("the turnaway", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            holds.add("2345-6787");
        }
        details.recyclerView.scrollBy(0, -5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not available", shadowOf(dialog).getTitle().toString());
        assertEquals("Trail Runner - Spring 2024 is not available at Lincoln Memorial Library.", shadowOf(dialog).getMessage().toString());
        // Once scrolled back, the latest issue's download button shows again after the turnaway.
        assertEquals(View.VISIBLE, details.getLatestIssueView().downloadButton.getVisibility());

        details.recreate(); // the device turns
        // Recreating builds a new dialog, so the wait ends only once the latest dialog is a
        // different object from the old one.
        Host.waitFor("the turned screen", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog restored = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(restored.isShowing());
        assertEquals("Not available", shadowOf(restored).getTitle().toString());
    }

    /** In a split-screen window, short enough for the header to scroll away. */
    @Test
    @Config(qualifiers = "w470dp-h280dp-land")
    public void theLatestIssueScrolledAwayShowsDownloadAfterAFailedCheckoutAndReadAfterADownload() {
        Given.signedIn("ns101");
        DetailsActivity details = openDetails("Garden Monthly");
        // The checkout call fails, so the button must return to "Download" even though its view
        // was off screen at the time.
        StubServer.serverError("OfflineCheckoutByCuid");
        details.getLatestIssueView().downloadButton.performClick();
        details.recyclerView.scrollBy(0, 5000);
        assertEquals(null, details.getLatestIssueView());
        Host.waitFor("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        details.recyclerView.scrollBy(0, -5000);
        assertEquals(View.VISIBLE, details.getLatestIssueView().downloadButton.getVisibility());
        assertEquals("Download", details.getLatestIssueView().downloadButton.getText().toString());

        StubServer.serverError(null);
        details.getLatestIssueView().downloadButton.performClick();
        details.recyclerView.scrollBy(0, 5000);
        // The download is done in the background while the view is away. Success is read from the
        // stored status, not from the screen.
        Host.waitFor("the download", () -> Host.runEditionWork() >= 0 && new EditionRepository()
                .getDownloadedAccessionNumbersWithDownloadStatus().get("GM-2024-03") == DownloadStatus.DOWNLOAD_COMPLETE);
        // The condition already holds; the wait just gives the screen a turn after the status
        // change, before it is scrolled back.
        Host.waitFor("the screen", () -> true);
        details.recyclerView.scrollBy(0, -5000);
        assertEquals("Read", details.getLatestIssueView().downloadButton.getText().toString());
    }

    /** Taps the info button of that cover in Explore and waits for the back issues. */
    private static DetailsActivity openDetails(String publication) {
        // The index in Explore's shown titles is used as the adapter position of that cover's
        // cell.
        MainActivity main = ExploreTest.open();
        int position = ExploreTest.shown(main).indexOf(publication);
        ((HoldingViewHolder) ExploreTest.explore(main).recyclerView.findViewHolderForAdapterPosition(position)).infoButton.performClick();
        DetailsActivity details = (DetailsActivity) Host.next();
        // More than one item means the back issues have loaded after the latest issue.
        Host.waitFor("the back issues", () -> details.recyclerView.getAdapter().getItemCount() > 1);
        return details;
    }

    private static HoldingViewHolder backIssue(DetailsActivity details) {
        // The wait lets the list lay out that row, which can come later than the adapter's count.
        Host.waitFor("the back issue row", () -> details.recyclerView.findViewHolderForAdapterPosition(1) != null);
        return (HoldingViewHolder) details.recyclerView.findViewHolderForAdapterPosition(1);
    }

    /** The Read tab the app opened, once its page shows, and the title of the issue it reads. */
    static String readerOpened() {
        // The next started activity is expected to be MainActivity showing the Read tab. The title
        // comes from the last edition read, as stored once the reader's page shows.
        MainActivity main = (MainActivity) Host.next();
        assertEquals("Read", main.getTitle().toString());
        Reader.shown(main);
        return MozaicReaderDAO.getInstance().getLastReadEdition().title;
    }
}
