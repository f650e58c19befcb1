/*
 * Robolectric tests of TextViewActivity, the full-text screen for an article. openText reads an
 * issue's first article on a page from MozaicReaderDAO, marks the edition as last read, and builds
 * the activity through setup, which runs it up to resumed. Each call builds a new activity, so a
 * test can open the screen several times. One test checks the HTML, the contents drawer and the
 * ways out. The other makes StubServer fail one article so that the edition's work stays pending,
 * then checks that the open screen's contents fill in once that work succeeds.
 */
package com.ixvevo.mae.flipster.readerapp;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.ixvevo.mae.flipster.readerapp.activities.MainActivity;
import com.ixvevo.mae.flipster.readerapp.activities.TextViewActivity;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.models.EditorialSummary;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import stubs.Host;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextViewTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        StubServer.start();
    }

    /**
     * The full text of the first article on a page of an issue open in the reader (My Shelf stores it as
     * the last read), started with the intent MainActivity.changeToFullTextMode builds for the reader.
     */
    static ActivityController<TextViewActivity> openText(long editionId, int pageSet, int page) {
        // The edition must be stored as last read before the activity starts.
        MozaicReaderDAO dao = MozaicReaderDAO.getInstance();
        dao.setLastReadEdition(editionId);
        // get(0) throws if the page has no articles, so callers pass a page that has at least one.
        EditorialSummary article = dao.getEditorialSummariesByPageId(dao.getPageId(editionId, pageSet, page)).get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextViewActivity.class)
                .putExtra(MainActivity.EDITION_ID, article.editionId).putExtra(MainActivity.EDITORIAL_ID, article.editorialId);
        return Robolectric.buildActivity(TextViewActivity.class, intent).setup();
    }

    @Test
    public void showsTheArticleAndItsContentsAndLeaves() throws Exception {
        // Given.downloaded returns the edition id that openText needs.
        long editionId = Given.downloaded(Given.signedIn("ns101"), "CK-2024-05");
        TextViewActivity screen = openText(editionId, 1, 1).get();

        // The screen loads its HTML with loadDataWithBaseURL. The shadow keeps the data and the
        // base URL, so both can be checked.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL();
        Document html = Jsoup.parse(page.data);
        assertEquals("Mussels with Crème Fraîche", html.select("h1").text());
        assertTrue(html.body().text().endsWith("then stir in a spoon of crème fraîche. Serve with crusty bread."));
        // The stylesheet resolves into the app's assets, typed so that a WebView applies it.
        Element css = html.selectFirst("link[rel=stylesheet]");
        // With the asset root as the base URL, the stylesheet's relative href resolves into the
        // app's assets.
        assertEquals("file:///android_asset/", page.baseUrl);
        // open throws if the asset is missing, which fails the test.
        screen.getAssets().open(css.attr("href")).close();
        assertEquals("text/css", css.attr("type"));

        shadowOf(screen).clickMenuItem(R.id.toc_button);
        DrawerLayout drawer = screen.findViewById(R.id.text_drawer_layout);
        // A second of main-looper time lets the drawer's open animation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame that draws the drawer slid in
        assertTrue(drawer.isDrawerVisible(Gravity.END));
        assertTrue(Host.describe(screen).contains("  Cover\n  Recipes\n  Mussels with Crème Fraîche\n"));
        ListView contents = screen.findViewById(R.id.text_left_drawer);
        // Position 2 opens the reader at pager item 2.
        shadowOf(contents).performItemClick(2);
        MainActivity reader = (MainActivity) Host.next();
        assertEquals("Read", reader.getTitle());
        assertEquals(2, ((ViewPager) reader.findViewById(R.id.pager)).getCurrentItem()); // page "3"

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // recreate rebuilds the activity as a configuration change does. The container must then
        // hold one fragment, not a second one added on top.
        ActivityController<TextViewActivity> turned = openText(editionId, 1, 1).recreate(); // the device turns
        assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.textview_fragment_container)).getChildCount());
        TextViewActivity again = openText(editionId, 1, 1).get();
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
    }

    @Test
    public void contentsOfAnIssueStillProcessingFillInWhenItCompletes() throws Exception {
        // Only checked out, not downloaded, so the edition's processing still has to run through
        // Host.runEditionWork.
        long editionId = Given.checkedOut(Given.signedIn("ns101"), "GM-2024-03");
        // The second article's text fails: the first one is saved, the edition's processing is not complete.
        StubServer.serverError("/editorial/1003601");
        Host.runEditionWork();
        // A pending count above zero shows that the failed work was kept to run again.
        Host.waitFor("the failed attempt", () -> Host.pendingEditionWork() > 0);
        TextViewActivity screen = openText(editionId, 1, 0).get();
        ListView contents = screen.findViewById(R.id.text_left_drawer);
        assertEquals(1, contents.getAdapter().getCount()); // "Still loading Table of Contents"

        // Passing null clears the error, so the second run can save the missing article's text.
        StubServer.serverError(null);
        Host.runEditionWork();
        // The same ListView fills to four rows without the screen being reopened.
        Host.waitFor("the contents", () -> contents.getAdapter().getCount() == 4);
    }
}
