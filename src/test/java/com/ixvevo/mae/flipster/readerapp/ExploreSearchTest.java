/*
 * Tests the search screen opened from Explore's toolbar. The test types queries into the search
 * box and checks the order of results and the text shown for no results. It also downloads and
 * reads from a result row, then opens that row's details. It relies on ExploreTest to open Explore
 * and on DetailsTest.readerOpened to check the reader.
 */
package com.ixvevo.mae.flipster.readerapp;

import android.content.Intent;
import android.view.View;

import com.ixvevo.mae.flipster.readerapp.activities.ExploreSearchActivity;
import com.ixvevo.mae.flipster.readerapp.activities.MainActivity;
import com.ixvevo.mae.flipster.readerapp.fragments.ExploreSearchFragment;
import com.ixvevo.mae.flipster.readerapp.views.extensions.ExploreSearchResultViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Host;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExploreSearchTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        StubServer.start();
    }

    @Test
    public void searchRanksTheHoldingsAndItsRowsDownloadReadAndOpenDetails() {
        Given.signedIn("ns103");
        // The toolbar's search action starts the search activity, which Host.next returns.
        ExploreTest.open().toolbar.getMenu().performIdentifierAction(R.id.explore_search, 0);
        ExploreSearchActivity search = (ExploreSearchActivity) Host.next();
        ExploreSearchFragment fragment = search.fragExploreSearch;
        // The search box exists only once the fragment has built its view.
        Host.waitFor("the search box", () -> fragment.searchView != null);

        // "garden" is in Garden Monthly's name and a category, "recipes" in Coastal Kitchen's description.
        fragment.searchView.setQuery("garden recipes", false);
        // The assertion fixes the ranking: Garden Monthly, with two terms, comes before Coastal
        // Kitchen.
        assertEquals(Arrays.asList("Garden Monthly", "Coastal Kitchen"), titles(fragment));
        fragment.searchView.setQuery("zebra", false);
        assertTrue(Host.describe(search).contains("No results found.\n  Try a different search term.\n"
                + "  Still can't find it? Your library may not offer this magazine.\n"));

        fragment.searchView.setQuery("trail", false);
        assertEquals(Arrays.asList("Trail Runner"), titles(fragment));
        row(fragment).imgDownload.performClick();
        // Each poll runs the pending edition work, then reads the first row again, since its
        // holder can be replaced while the list updates.
        Host.waitFor("the download", () -> Host.runEditionWork() >= 0
                && row(fragment) != null && row(fragment).imgRead.getVisibility() == View.VISIBLE);
        row(fragment).imgRead.performClick();
        assertEquals("Trail Runner - Spring 2024", DetailsTest.readerOpened());

        // Last: the shared-element transition to the details hides this screen.
        row(fragment).itemView.performClick();
        Intent details = ExploreTest.started();
        assertTrue(details.getComponent().getClassName().endsWith(".DetailsActivity"));
        // The details intent carries the row's accession number under the app's extra key.
        assertEquals("TR-2024-SPRING", details.getStringExtra("accesssion_number"));
    }

    private static List<String> titles(ExploreSearchFragment fragment) {
        // The condition already holds; the wait gives the list a turn to show the results of the
        // last query.
        Host.waitFor("the results", () -> true);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < fragment.mSearchAdapter.getItemCount(); i++) {
            // Each position must be laid out; otherwise findViewHolderForAdapterPosition returns
            // null and the cast holder throws.
            titles.add(((ExploreSearchResultViewHolder) fragment.rcyvwSearchResults.findViewHolderForAdapterPosition(i)).txtTitle.getText().toString());
        }
        return titles;
    }

    private static ExploreSearchResultViewHolder row(ExploreSearchFragment fragment) {
        // The first result, or null while the list has no row laid out there.
        return (ExploreSearchResultViewHolder) fragment.rcyvwSearchResults.findViewHolderForAdapterPosition(0);
    }
}
