/*
 * Robolectric tests of MainActivity's Explore tab, run against a stub server. They cover holdings
 * loaded for the selected library, drawer category and sort choices that survive a relaunch, the
 * holdings cache, the expired-login and no-service messages, switching and managing libraries, and
 * the no-library state across connectivity changes. Each test starts a new process and stub
 * server, signs libraries in through Given, then launches. The static helpers read the Explore
 * fragment's holdings list rather than its views, and drive the drawer's menu directly.
 */
package com.ixvevo.mae.flipster.readerapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevo.mae.flipster.readerapp.activities.FindMyLibraryActivity;
import com.ixvevo.mae.flipster.readerapp.activities.MainActivity;
import com.ixvevo.mae.flipster.readerapp.fragments.ExploreFragment;
import com.ixvevo.mae.flipster.readerapp.models.HoldingsEditionSummary;
import com.ixvevo.mae.flipster.readerapp.models.Library;
import com.ixvevo.mae.flipster.readerapp.views.extensions.ManageLibraryViewHolder;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Host;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        StubServer.start();
    }

    @After
    public void tearDown() {
        // One test pins Joda's clock past the holdings cache time; putting it back on the system
        // clock keeps that offset out of later tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void holdingsComeFromTheLibraryAndTheDrawerFiltersAndSortsThem() {
        Given.signedIn("ns103");
        MainActivity main = open();
        assertEquals(Arrays.asList("Coastal Kitchen", "Trail Runner", "Garden Monthly"), shown(main));
        // Host.describe renders the screen as text, and each title is followed by its issue date
        // on the next line, indented two spaces.
        assertTrue(Host.describe(main).contains("Coastal Kitchen\n  May 2024\n"));
        Menu categories = main.navDrawerHelper.getMenuItem(R.id.categories).getSubMenu();
        // Checking the title at index 2 tests the order of the six category entries, not only how
        // many there are.
        assertEquals(6, categories.size());
        assertEquals("Home & Garden", categories.getItem(2).getTitle().toString());

        // Filtering to Lifestyle drops Trail Runner; Z to A then reverses the two titles that
        // remain.
        tap(main, "Lifestyle");
        tap(main, "Z to A");
        assertEquals(Arrays.asList("Garden Monthly", "Coastal Kitchen"), shown(main));

        // A relaunch with no new sign-in must keep both the category and the sort, as the label
        // check below confirms.
        MainActivity restarted = open();
        assertEquals(Arrays.asList("Garden Monthly", "Coastal Kitchen"), shown(restarted));
        assertEquals("Lifestyle", explore(restarted).categoriesLabel.getText().toString());
        // All Magazines clears only the category; the Z to A sort stays, so all three titles
        // return in reverse order.
        tap(restarted, "All Magazines");
        assertEquals(Arrays.asList("Trail Runner", "Garden Monthly", "Coastal Kitchen"), shown(restarted));
    }

    @Test
    public void holdingsAreKeptForTheCacheTimeThenAnExpiredLoginOrAnUnofferedServiceSaySo() {
        Given.signedIn("ns103");
        open();
        StubServer.expireAllTokens();
        assertEquals(3, shown(open()).size()); // the stored ones: the server is not asked again yet

        // The clock is fixed one second past the cache time, which is in seconds, hence the factor
        // of 1000. With a cache of 3600 seconds it moves 3,601,000 ms ahead, so the stored
        // holdings are stale and the launch asks the server, which now rejects the expired token.
        DateTimeUtils.setCurrentMillisFixed(System.currentTimeMillis() + (BuildConfig.HOLDINGS_CACHE + 1) * 1000L);
        // The activity is launched directly rather than through open(), because open() waits for
        // holdings that never arrive here.
        MainActivity later = (MainActivity) Host.launch(null);
        Host.waitFor("the login-expired message", () -> explore(later).loginExpiredViewGroup.getVisibility() == View.VISIBLE);
        assertTrue(Host.describe(later).contains("Your sign-in to Lincoln Memorial Library has expired. Please log in again.\n  Log In\n"));
        later.findViewById(R.id.login_expired_button).performClick();
        // The Log In button starts the login screen with the expired library parcelled under
        // key_library, so the user signs back in to that same library.
        Intent login = started();
        assertTrue(login.getComponent().getClassName().endsWith(".LogInActivity"));
        assertEquals("ns103", ((Library) login.getParcelableExtra("key_library")).libraryId);

        // Signing in to ns301 also selects it, and its Explore tab shows the not-offering message
        // in place of holdings.
        Given.signedIn("ns301");
        MainActivity none = (MainActivity) Host.launch(null);
        Host.waitFor("the not-offering message", () -> explore(none).noLibrariesView.getVisibility() == View.VISIBLE);
        assertTrue(Host.describe(none).contains("Your library does not offer digital magazines yet.\n  Find Another Library\n"));
    }

    @Test
    public void drawerSwitchesLibrariesAndOpensAddLibraryAndContact() {
        Given.signedIn("ns102");
        // The library signed in last, ns103, is the one selected.
        Given.signedIn("ns103");
        MainActivity main = open();
        tap(main, "Lifestyle");
        // Tapping the drawer header puts the library entries in the drawer, where tap() can then
        // find them by title.
        View header = main.navDrawerHelper.mDrawerNavigationView.getHeaderView(0);
        header.performClick();
        tap(main, "Chatham Area Library");
        // Holdings for the newly selected library load asynchronously, so the test waits for them
        // instead of asserting at once.
        Host.waitFor("Chatham's holdings", () -> shown(main).equals(Arrays.asList("Trail Runner")));
        assertEquals("Chatham Area Library", main.getTitle().toString());
        assertEquals(Arrays.asList("Trail Runner"), shown(open())); // all of them again, not Lincoln's category

        header.performClick();
        tap(main, "Add a Library");
        assertTrue(started().getComponent().getClassName().endsWith(".FindMyLibraryActivity"));
        tap(main, "Contact Us");
        // Contact Us starts an activity whose data is the support address; only its prefix is
        // checked.
        assertTrue(started().getData().toString().startsWith("https://support.example/"));
    }

    @Test
    public void manageLibrariesDeletesOneAfterAskingAndSelectsAnother() {
        Given.signedIn("ns102");
        Given.signedIn("ns103");
        MainActivity main = open();
        main.navDrawerHelper.mDrawerNavigationView.getHeaderView(0).performClick();
        tap(main, "Manage Libraries");
        // Host.next() returns the activity that the Manage Libraries tap started.
        RecyclerView list = Host.next().findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Chatham Area Library", "* Lincoln Memorial Library"), rows(list));

        // Cancelling leaves both rows unchanged; confirming removes Lincoln, marks Chatham as
        // selected, and Explore then shows only Chatham's holding.
        deleteLincoln(list, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Chatham Area Library", "* Lincoln Memorial Library"), rows(list));
        deleteLincoln(list, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("* Chatham Area Library"), rows(list));
        assertEquals(Arrays.asList("Trail Runner"), shown(open()));
    }

    @Test
    public void withoutALibraryExploreAsksForOneAndOutlastsTheConnectionComingBack() {
        // With no library stored, the app opens the finder, and Skip leads to MainActivity with no
        // library.
        FindMyLibraryActivity finder = (FindMyLibraryActivity) Host.launch(null);
        finder.onOptionsItemSelected(new RoboMenuItem(R.id.skip_fml));
        MainActivity main = (MainActivity) Host.next();
        Reader.tab(main, R.id.explore_tab);
        ConnectivityManager connections = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connections.getActiveNetworkInfo();
        // The original NetworkInfo is kept so the connection can be restored, and a connectivity
        // broadcast follows each change.
        shadowOf(connections).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(connections).setActiveNetworkInfo(network);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The condition is already true, so the call only lets queued work, here the two
        // broadcasts, run before the check.
        Host.waitFor("the broadcasts", () -> true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_libraries_viewgroup).getVisibility());
    }

    /** Launches the app on a signed-in library and waits for its holdings. */
    static MainActivity open() {
        MainActivity main = (MainActivity) Host.launch(null);
        // The wait ends only once holdings exist, so it suits only a library that offers some.
        Host.waitFor("the holdings", () -> !shown(main).isEmpty());
        return main;
    }

    static ExploreFragment explore(MainActivity main) {
        // The current tab is whatever fragment sits in fragment_container; the cast fails if
        // another tab is showing.
        return (ExploreFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static List<String> shown(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (HoldingsEditionSummary holding : explore(main).holdings) {
            names.add(holding.publicationName);
        }
        return names;
    }

    /** Taps the visible drawer item with that title, at the top or in a sub-menu, as NavigationView does. */
    static void tap(MainActivity main, String title) {
        MenuBuilder menu = (MenuBuilder) main.navDrawerHelper.mDrawerNavigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Menu sub = menu.getItem(i).getSubMenu();
            // Starting j at -1 checks the top-level item itself before its sub-menu items; an item
            // with no sub-menu is checked only at j = -1. For Categories with 6 entries, j runs
            // from -1 to 5.
            for (int j = -1; j < (sub == null ? 0 : sub.size()); j++) {
                MenuItem item = j < 0 ? menu.getItem(i) : sub.getItem(j);
                if (item.isVisible() && item.getTitle().toString().equals(title)) {
                    // performItemAction goes through the menu's callback like a real tap, so the
                    // drawer's selection listener runs.
                    menu.performItemAction(item, 0);
                    return;
                }
            }
        }
        throw new AssertionError("No drawer item " + title);
    }

    static Intent started() {
        // Each call removes one intent from Robolectric's queue of started activities, so calls
        // must follow the order in which activities were started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void deleteLincoln(RecyclerView list, int answer) {
        ((ManageLibraryViewHolder) list.findViewHolderForAdapterPosition(1)).deleteButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove this library?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(answer).performClick();
        // The wait ends once the RecyclerView has no layout pending, so rows() reads the rows
        // after the change.
        Host.waitFor("the list", () -> !list.isLayoutRequested());
    }

    /** The libraries listed, the selected one marked "* ". */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ManageLibraryViewHolder row = (ManageLibraryViewHolder) list.findViewHolderForAdapterPosition(i);
            rows.add((row.selectedIcon.getVisibility() == View.VISIBLE ? "* " : "") + row.libraryName.getText());
        }
        return rows;
    }
}
