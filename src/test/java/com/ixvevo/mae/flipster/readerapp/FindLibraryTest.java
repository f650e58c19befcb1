/*
 * Robolectric tests of FindMyLibraryActivity: search by name and its sorts, the empty and
 * no-results messages, libraries near the last known location once permission is given, Skip,
 * picking a library already added, and the no-network banner. The screen is configured 1000dp
 * tall, leaving room for every row that shown() reads from the RecyclerView's children. search()
 * submits through the SearchView, checks the ACTION_SEARCH intent Robolectric recorded, and hands
 * it to onNewIntent the way the system does for a singleTop activity. getStarted() brings a first
 * start to the open search that the other tests use.
 */
package com.ixvevo.mae.flipster.readerapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.ixvevo.mae.flipster.readerapp.activities.FindMyLibraryActivity;
import com.ixvevo.mae.flipster.readerapp.activities.MainActivity;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.LibraryRepository;
import com.ixvevo.mae.flipster.readerapp.fragments.ExploreFragment;
import com.ixvevo.mae.flipster.readerapp.fragments.MyShelfFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.Host;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FindLibraryTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        StubServer.start();
    }

    @Test
    public void searchByNameListsLibrariesSortsThemAndShowsEmptyMessages() {
        FindMyLibraryActivity screen = getStarted();
        // Before any search, only the empty-search message shows.
        assertEquals(View.VISIBLE, screen.emptySearchMessage.getVisibility());

        search(screen, "springfield");
        // Results come in name order; sorting by state then puts IL before MA.
        assertEquals("Springfield City Library (Springfield, MA); Springfield Public Library (Springfield, IL); ", shown(screen));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.sort_fml));
        // The sort menu item only shows the popup, so the state entry is run through the popup's
        // own menu.
        screen.sortPopup.getMenu().performIdentifierAction(R.id.fml_sort_state, 0);
        assertEquals("Springfield Public Library (Springfield, IL); Springfield City Library (Springfield, MA); ", shown(screen));

        search(screen, "Atlantis");
        // A search with no match shows the no-results message and hides both the list and the
        // empty-search message.
        assertEquals(View.VISIBLE, screen.noResultsFoundMessage.getVisibility());
        assertEquals(View.GONE, screen.recyclerView.getVisibility());
        assertEquals(View.GONE, screen.emptySearchMessage.getVisibility());
    }

    @Test
    public void nearMeListsTheLibrariesAroundTheLastKnownPosition() {
        Location springfield = new Location(LocationManager.NETWORK_PROVIDER);
        springfield.setLatitude(39.80);
        springfield.setLongitude(-89.64);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The screen reads the network provider's last known position, which only counts once
        // location and that provider are enabled.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, springfield);
        FindMyLibraryActivity screen = getStarted();

        // The user allows the location request that Get Started made.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Granting the permission in the shadow first means any check the screen makes agrees with
        // the granted result delivered next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        screen.onRequestPermissionsResult(12, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.waitFor("the libraries near me", () -> screen.recyclerView.getVisibility() == View.VISIBLE);

        assertEquals("Springfield Public Library (Springfield, IL); Chatham Area Library (Chatham, IL); "
                + "Lincoln Memorial Library (Lincoln, IL); ", shown(screen));
        // Sorting by name reorders the same three rows alphabetically, unlike the near-me order
        // above.
        screen.onSortPopupMenuItemSelected(R.id.fml_sort_name);
        assertEquals("Chatham Area Library (Chatham, IL); Lincoln Memorial Library (Lincoln, IL); "
                + "Springfield Public Library (Springfield, IL); ", shown(screen));

        // A search that finds nothing says so, and starts no new search near me.
        search(screen, "Atlantis");
        // A real second passes, so a near-me search started late would have time to replace the
        // no-results state checked below.
        long later = System.currentTimeMillis() + 1000;
        Host.waitFor("a second", () -> System.currentTimeMillis() > later);
        assertEquals(View.VISIBLE, screen.noResultsFoundMessage.getVisibility());
        assertEquals(View.GONE, screen.recyclerView.getVisibility());
    }

    @Test
    public void skipOpensMyShelf() {
        // With no library stored, a plain launch opens the finder.
        FindMyLibraryActivity screen = (FindMyLibraryActivity) Host.launch(null);

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.skip_fml));

        // Host.next() is the MainActivity that Skip started, and My Shelf is its current tab.
        assertTrue(LaunchTest.tab(Host.next()) instanceof MyShelfFragment);
    }

    @Test
    public void pickingALibraryAlreadyAddedSelectsItAndOpensExplore() {
        Given.signedIn("ns103");
        Given.signedIn("ns101");
        MainActivity main = (MainActivity) Host.launch(null);
        // This is the drawer's Add a Library action, which opens the finder on top of
        // MainActivity.
        main.handleExploreLibraries(R.id.add_library, null);
        FindMyLibraryActivity screen = (FindMyLibraryActivity) Host.next();

        search(screen, "lincoln");
        // This call runs only for its looper idling, so that the rows are laid out before child 0
        // is read.
        shown(screen);
        View row = screen.recyclerView.getChildAt(0);
        // The go icon marks a library that is already added.
        assertEquals(View.VISIBLE, row.findViewById(R.id.go).getVisibility());
        row.findViewById(R.id.root_layout).performClick();

        // Tapping a library already added selects ns103 rather than adding it again, then opens
        // Explore.
        assertEquals("ns103", new LibraryRepository().getCurrentlySelectedLibrary().libraryId);
        assertTrue(LaunchTest.tab(Host.next()) instanceof ExploreFragment);
    }

    @Test
    public void searchWithoutAConnectionShowsTheNoNetworkBanner() {
        FindMyLibraryActivity screen = getStarted();
        ConnectivityManager connections = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connections).setActiveNetworkInfo(null);

        search(screen, "library");

        assertTrue(Host.describe(screen).contains("No network connection"));
    }

    /** First start, then Get Started: the search is open. */
    static FindMyLibraryActivity getStarted() {
        // A first start with no library opens the finder.
        FindMyLibraryActivity screen = (FindMyLibraryActivity) Host.launch(null);
        screen.getStartedButton.performClick();
        // Get Started expands the search action view; waiting for that means the query field is
        // ready.
        Host.waitFor("the search", () -> screen.searchMenuItem.isActionViewExpanded());
        return screen;
    }

    /** Types the query and submits it; the system hands the search to the screen on top, which is singleTop. */
    static void search(FindMyLibraryActivity screen, String query) {
        // Submitting with true makes the SearchView start a search intent, which Robolectric
        // records rather than delivers.
        screen.searchView.setQuery(query, true);
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        try {
            // The manifest's singleTop launch mode is what lets the system deliver the search to
            // the existing screen's onNewIntent, which the next step does by hand.
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, screen.getPackageManager().getActivityInfo(search.getComponent(), 0).launchMode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        screen.onNewIntent(search);
        // The spinner hides once results or a message arrive.
        Host.waitFor("the search results", () -> screen.loadingSpinner.getVisibility() != View.VISIBLE);
    }

    /** The list as the screen shows it once laid out: name (place) of each row. */
    static String shown(FindMyLibraryActivity screen) {
        // Idling 100 ms lets layout passes and posted updates run before the children are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < screen.recyclerView.getChildCount(); i++) {
            View row = screen.recyclerView.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.library_name)).getText()).append(" (")
                    .append(((TextView) row.findViewById(R.id.ic_city_state)).getText()).append("); ");
        }
        return rows.toString();
    }
}
