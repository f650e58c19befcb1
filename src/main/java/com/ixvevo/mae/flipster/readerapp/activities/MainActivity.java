/*
 * Hosts the three bottom tabs (read, explore, my shelf) in one fragment container, and keeps the
 * side drawer, banner, toolbar and tab bar in step with whichever fragment is shown. Tab taps,
 * drawer clicks and holdings-service callbacks look up the fragment in R.id.fragment_container and
 * cast it to the type that currentlySelectedTab or the menu group implies. Explore sort and
 * category choices are kept both in fields and in AppPreferencesHelper, and are re-read in
 * onResume and onNewIntent. The selected tab, scroll position, pending checkout ANs, library
 * picker state and full-screen flag are carried across recreation in the saved instance bundle.
 */
package com.ixvevo.mae.flipster.readerapp.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.ixvevo.mae.flipster.readerapp.OnReaderInteractionListener;
import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.HoldingsEditionSummaryRepository;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.LibraryRepository;
import com.ixvevo.mae.flipster.readerapp.data.prefs.AppPreferencesHelper;
import com.ixvevo.mae.flipster.readerapp.fragments.ExploreFragment;
import com.ixvevo.mae.flipster.readerapp.fragments.MyShelfFragment;
import com.ixvevo.mae.flipster.readerapp.fragments.ReadFragment;
import com.ixvevo.mae.flipster.readerapp.models.EditorialSummary;
import com.ixvevo.mae.flipster.readerapp.models.ExploreSortType;
import com.ixvevo.mae.flipster.readerapp.models.HoldingsEditionSummary;
import com.ixvevo.mae.flipster.readerapp.models.Library;
import com.ixvevo.mae.flipster.readerapp.models.MyShelfSortType;
import com.ixvevo.mae.flipster.readerapp.utilities.FlipsterTab;
import com.ixvevo.mae.flipster.readerapp.utilities.HoldingsUtility;
import com.ixvevo.mae.flipster.readerapp.utilities.NavDrawerHelper;
import com.ixvevo.mae.flipster.readerapp.utilities.NavDrawerHelperListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.ArrayList;

/**
 * Implements the callback interfaces of both list fragments, the reader and the drawer helper, so
 * each of them reports back to this one activity instance.
 */
public class MainActivity extends FlipsterActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener,
        MyShelfFragment.OnFragmentInteractionListener, OnReaderInteractionListener,
        ExploreFragment.OnFragmentInteractionListener, NavDrawerHelperListener {
    /**
     * Key used both in the saved instance bundle and as an intent extra (read in onCreate and
     * onNewIntent) to carry the FlipsterTab to show.
     */
    public static final String CURRENT_TAB = "current_tab";
    public static final String EXPLORE_FRAGMENT_SCROLL_POSITION = "scroll_position";
    /**
     * Bundle key for the list of ANs whose checkout was requested but has not yet reported back.
     */
    public static final String ATTEMPTED_CHECKOUT_ANS = "attempted_checkout_ans";
    public static final String LIBRARY_MENU_GROUP_ACTIVE = "library_menu_group_active";
    public static final String READER_FULL_SCREEN = "reader_full_screen";
    /**
     * Used when neither a saved bundle nor an intent extra names a tab.
     */
    FlipsterTab currentlySelectedTab = FlipsterTab.EXPLORE;
    /**
     * ANs with a checkout in flight. Entries are added through addAttemptedCheckoutAn, and one
     * matching entry is removed when the holdings listener reports checkout info or a turnaway.
     */
    public ArrayList<String> attemptedCheckoutAns;
    public String exploreCategory;
    BottomNavigationView tabBar;
    public NavDrawerHelper navDrawerHelper;
    public Toolbar toolbar;
    public ProgressBar mainSpinner;
    public HoldingsUtility holdingsUtility;
    /**
     * Filled by setLibrariesList from the repository; while it is empty, lookups by library name
     * find nothing.
     */
    public ArrayList<Library> libraries = new ArrayList<>();
    public ExploreSortType exploreSortType = ExploreSortType.CHRONOLOGY;
    /**
     * True while the drawer shows the library picker in place of categories and sort; it is
     * flipped by tapping the drawer header.
     */
    public boolean libraryMenuGroupActive = false;
    /**
     * Set by the expired-auth and no-Flipster callbacks to hide categories and sort in the drawer;
     * cleared on resume and when a library is picked.
     */
    public boolean libraryAuthExpired;
    public AppPreferencesHelper preferencesHelper;
    /**
     * Kept across recreation so that onResume can re-enter full-screen read mode.
     */
    public boolean readerIsFullScreen;
    public LibraryRepository libraryRepository = new LibraryRepository();

    /**
     * Intent extra keys read by TextViewActivity, filled in changeToFullTextMode.
     */
    public static final String EDITORIAL_ID = "editorial_id";
    public static final String EDITION_ID = "edition_id";

    public HoldingsEditionSummaryRepository holdingsEditionSummaryRepository = new HoldingsEditionSummaryRepository();

    /**
     * Saved on save-instance and reset to 0 on resume when preferences request it.
     */
    public int exploreScrollPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        holdingsUtility = HoldingsUtility.getInstance();

        preferencesHelper = AppPreferencesHelper.getInstance(this);

        mainSpinner = findViewById(R.id.main_loading_spinner);

        navDrawerHelper = new NavDrawerHelper();
        // Drawer item clicks, header clicks and drawer closes come back through the
        // NavDrawerHelperListener methods on this activity.
        navDrawerHelper.setNavDrawerItemSelectedListener(this);
        navDrawerHelper.init(this);

        tabBar = findViewById(R.id.tab_menu);
        tabBar.setOnNavigationItemSelectedListener(this);

        //  Set listener that handles applying insets to the tab bar
        ViewCompat.setOnApplyWindowInsetsListener(tabBar, (v, insets) -> {
            try {
                int bottomInset;

                // On API 30 and up the larger of the two insets is used; for example, a gesture
                // inset of 48 and a navigation bar inset of 24 give a bottom padding of 48.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    //  Use the larger of the gesture and navigation bar insets
                    bottomInset = Math.max(
                            insets.getInsets(WindowInsetsCompat.Type.systemGestures()).bottom,
                            insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
                } else {
                    try {
                        bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
                    } catch (Exception innerEx) {
                        //  Fall back to the deprecated system window inset
                        //noinspection deprecation
                        bottomInset = insets.getSystemWindowInsetBottom();
                    }
                }

                //  Apply the insets
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomInset);
            } catch (Exception ignored) { }

            // The insets are returned as received, so they are not consumed here.
            return insets;
        });

        toolbar = findViewById(R.id.toolbar);

        // A non-null bundle means the activity is being recreated, so state comes from the bundle
        // and intent extras are not consulted.
        if (savedInstanceState != null) {
            //  Restore state bundle values
            libraryMenuGroupActive = savedInstanceState.getBoolean(LIBRARY_MENU_GROUP_ACTIVE);
            attemptedCheckoutAns = savedInstanceState.getStringArrayList(ATTEMPTED_CHECKOUT_ANS);
            exploreScrollPosition = savedInstanceState.getInt(EXPLORE_FRAGMENT_SCROLL_POSITION, 0);

            // Reads back the value that onSaveInstanceState stored under the same key.
            currentlySelectedTab = (FlipsterTab)savedInstanceState.getSerializable(CURRENT_TAB);

            readerIsFullScreen = savedInstanceState.getBoolean(READER_FULL_SCREEN);
        } else {
            //  Check for a selected tab as an intent extra, and if found, set that as
            //  the selected tab
            if (getIntent() != null) {
                try {
                    // When the intent carries no extras, getExtras() is null and the resulting
                    // exception falls back to the explore tab.
                    currentlySelectedTab = (FlipsterTab)getIntent().getExtras().getSerializable(CURRENT_TAB);
                } catch (Exception ignored) {
                    //  There was no extra tab info in the intent or something else went wrong,
                    //  go with the default
                    currentlySelectedTab = FlipsterTab.EXPLORE;
                }
            }
            // A fresh launch starts with no checkouts in flight.
            attemptedCheckoutAns = new ArrayList<>();
        }

        // Starts analytics and crash reporting for the whole application.
        AppCenter.start(getApplication(), "YOUR_APP_CENTER_SECRET",
                Analytics.class, Crashes.class);


        // Builds and commits the fragment for the chosen tab, then syncs the drawer and banner for
        // it.
        setSelectedTab(currentlySelectedTab);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared on each resume; a holdings callback sets it again if the library's login is
        // still expired.
        libraryAuthExpired = false;

        // Other screens can change these preferences, so the explore settings are reloaded each
        // time the activity comes back.
        exploreSortType = preferencesHelper.getExploreSortType();
        exploreCategory = preferencesHelper.getExploreCategory();
        boolean shouldResetExploreScroll = preferencesHelper.getShouldResetExploreScroll();

        // One-shot flag: it is consumed and cleared so the scroll position resets only once per
        // request.
        if (shouldResetExploreScroll) {
            exploreScrollPosition = 0;
            preferencesHelper.setShouldResetExploreScroll(false);
        }

        // Re-enters full-screen mode when the reader was full screen before the pause or the
        // recreation.
        if (readerIsFullScreen) {
            changeToFullScreenReadMode();
        }

        // Both syncs read the fragment currently in the container, so they see the tab chosen in
        // onCreate or onNewIntent.
        syncNavDrawerMenuState();
        syncBannerState();
    }

    @Override
    public void setContentView(int layoutResId) {
        // Every layout set on this activity is wrapped by the drawer helper, so the drawer always
        // surrounds the content.
        super.setContentView(NavDrawerHelper.addNavDrawerToContentView(this, layoutResId));
    }

    @Override
    public void setContentView(View v) {
        super.setContentView(NavDrawerHelper.addNavDrawerToContentView(this, v));
    }

    @Override
    public boolean onNavDrawerItemSelected(MenuItem item) {
        return selectDrawerItem(item);
    }

    @Override
    public void onNavDrawerHeaderClicked(View header) {
        // Tapping the drawer header opens or closes the library picker.
        toggleLibraryMenu();
    }

    @Override
    public void onNavDrawerClosed(View drawer) {
        // Re-syncs when the drawer closes so the menu matches the current fragment and flags.
        syncNavDrawerMenuState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //  Save data to restore any dynamic changes to the UI
        outState.putSerializable(CURRENT_TAB, currentlySelectedTab);
        outState.putSerializable(EXPLORE_FRAGMENT_SCROLL_POSITION, exploreScrollPosition);
        outState.putStringArrayList(ATTEMPTED_CHECKOUT_ANS, attemptedCheckoutAns);
        outState.putBoolean(LIBRARY_MENU_GROUP_ACTIVE, libraryMenuGroupActive);
        outState.putBoolean(READER_FULL_SCREEN, readerIsFullScreen);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Gives the drawer helper the first chance at toolbar item clicks; unhandled items fall
        // through to the base class.
        if (navDrawerHelper.handleOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        selectTabFragment(item);
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        navDrawerHelper.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        navDrawerHelper.handleOnConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        //  Reload the explore settings, which may have changed while this activity was in the back stack
        super.onNewIntent(intent);

        exploreSortType = preferencesHelper.getExploreSortType();
        exploreCategory = preferencesHelper.getExploreCategory();

        // The tab changes only when the new intent names one; otherwise the current tab and
        // fragment stay.
        FlipsterTab tabExtra = (FlipsterTab)intent.getSerializableExtra(CURRENT_TAB);

        if (tabExtra != null) {
            setSelectedTab(tabExtra);
        }
    }

    /**
     * Flips the picker state and redraws the drawer so the arrow, library list and menu visibility
     * follow.
     */
    public void toggleLibraryMenu() {
        libraryMenuGroupActive = !libraryMenuGroupActive;
        syncNavDrawerMenuState();
    }

    /**
     * Valid only while ExploreFragment is in the container. The item id is mapped to a sort type,
     * stored in the field and in preferences, then the list is resorted and scrolled to the top.
     */
    public void handleExploreSort(int itemId) {
        navDrawerHelper.setSelectedSubMenuItem(R.id.sort, itemId);
        exploreSortType = ExploreSortType.fromResourceId(itemId);
        preferencesHelper.setExploreSortType(exploreSortType);
        ExploreFragment fragmentToReceiveNotification = (ExploreFragment)getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        fragmentToReceiveNotification.sortHoldings(exploreSortType);
        fragmentToReceiveNotification.resetScroll();
    }

    /**
     * The category name is the menu item's title text; it is stored as-is and matched by
     * setSelectedSubMenuItem to check that item.
     */
    public void handleExploreCategory(String itemCategory) {
        navDrawerHelper.setSelectedSubMenuItem(R.id.categories, itemCategory);
        exploreCategory = itemCategory;
        preferencesHelper.setExploreCategory(itemCategory);
        ExploreFragment fragmentToReceiveNotification = (ExploreFragment)getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        fragmentToReceiveNotification.filterAndShowHoldingsByCategory();
        fragmentToReceiveNotification.resetScroll();
    }

    public void handleExploreLibraries(int itemId, String itemTitle) {
        // Closes the picker first, so the next drawer sync shows categories and sort again.
        libraryMenuGroupActive = false;

        switch (itemId) {
            case R.id.add_library: {
                Intent intent = new Intent(getApplicationContext(), FindMyLibraryActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.manage_libraries: {
                Intent intent = new Intent(getApplicationContext(), ManageLibrariesActivity.class);
                startActivity(intent);
                break;
            }
            // Any other id in the library groups is a library entry, and its title is the library
            // name.
            default:
                //  We're selecting a library other than the active library
                ExploreFragment fragmentToReceiveNotification = (ExploreFragment)getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_container);
                setSelectedLibrary(itemTitle, fragmentToReceiveNotification);
        }
    }

    public void handleMyShelfSettings() {
        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
        // CLEAR_TOP brings back an existing SettingsActivity in the task and clears activities
        // above it instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Valid only while MyShelfFragment is in the container; the item id is mapped to a
     * MyShelfSortType.
     */
    public void handleMyShelfSort(int itemId) {
        navDrawerHelper.setSelectedSubMenuItem(R.id.sort, itemId);
        MyShelfFragment fragment = (MyShelfFragment)getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        fragment.setSortType(MyShelfSortType.fromResourceId(itemId));
    }

    public void handleContactUs() {
        // Opens the support page in whatever app handles ACTION_VIEW for that address.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://support.example/s/article/contact-support?language=en_US"));
        startActivity(intent);
    }

    /**
     * Routes by title first and then by menu group id. It returns true for every item, so the
     * drawer treats every click as handled.
     */
    public boolean selectDrawerItem(MenuItem item) {

        int id = item.getItemId();
        String title = item.getTitle().toString();
        int groupId = item.getGroupId();

        //Bookmark menu item
        if (item.getTitle().toString().equals("Bookmarks")) {
            Intent intent = new Intent(getApplicationContext(), BookmarksActivity.class);
            startActivity(intent);
            return true;
        }

        //all other items that are separated by groups
        switch (groupId) {
            case R.id.explore_categories_group_items:
                handleExploreCategory(title);
                break;
            case R.id.explore_sort_group_items:
                handleExploreSort(id);
                break;
            case R.id.my_shelf_sort_group_items:
                handleMyShelfSort(id);
                break;
            case R.id.my_shelf_settings_group:
                handleMyShelfSettings();
                break;
            case R.id.libraries_group:
            // The picker's fixed entries and the generated library entries share one handler,
            // which tells them apart by item id.
            case R.id.libraries_group_items:
                handleExploreLibraries(id, title);
                break;
            case R.id.contact_group:
                // Only the contact_us item in this group acts; other items in it do nothing.
                if(id == R.id.contact_us) {
                    handleContactUs();
                }
                break;
            default:
                // Items in any unknown group just show a short toast naming the item.
                Toast.makeText(getApplicationContext(),
                        title + " was selected but not handled", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    public void syncExploreNavDrawerMenuState() {
        // The activity title doubles as the current library name: it sets the drawer title and is
        // left out of the library list.
        String navDrawerTitle = "";
        if(getTitle() != null) {
            navDrawerTitle = getTitle().toString();
        }
        // The drawer icon is hidden while the title equals the find-my-library screen title.
        if (navDrawerTitle.equals(getResources().getString(R.string.find_my_library_title))) {
            navDrawerHelper.hideNavDrawerIcon();
        } else {
            navDrawerHelper.showNavDrawerIcon();
        }

        navDrawerHelper.setTitle(navDrawerTitle);

        //Showing the correct up/down carat
        int iconResId = R.drawable.ic_up_arrow;
        if (libraryMenuGroupActive) {
            iconResId = R.drawable.ic_down_arrow;
        }

        ImageView librarySelectorToggle = (ImageView)navDrawerHelper.getViewInHeader(R.id.library_toggle);
        librarySelectorToggle.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), iconResId));

        navDrawerHelper.setGroupVisible(R.id.libraries_group, libraryMenuGroupActive);

        // For example, libraries A, B and C with title B give [A, C].
        ArrayList<String> nonSelectedLibraries = getNonSelectedLibraries(navDrawerTitle);

        navDrawerHelper.populateSubMenu(R.id.library_menu, R.id.libraries_group_items, nonSelectedLibraries, R.drawable.ic_read_black);

        //Availability Depending on Library Options
        navDrawerHelper.setNavMenuVisibility(R.id.categories, !libraryAuthExpired && !libraryMenuGroupActive);
        navDrawerHelper.setNavMenuVisibility(R.id.sort, !libraryAuthExpired && !libraryMenuGroupActive);

        //Explorer currently selected categories
        navDrawerHelper.setSelectedSubMenuItem(R.id.sort, ExploreSortType.toResourceId(exploreSortType));
        navDrawerHelper.setSelectedSubMenuItem(R.id.categories, exploreCategory);
    }

    public void syncMyShelfNavDrawerMenuState() {
        navDrawerHelper.resetTopLevelMenuItems();
        // My Shelf sort is read from preferences each time rather than from a field.
        MyShelfSortType currentlySelectedMyShelfSort = preferencesHelper.getMyShelfSortType();
        navDrawerHelper.setSelectedSubMenuItem(R.id.sort, MyShelfSortType.toResourceId(currentlySelectedMyShelfSort));

    }

    /**
     * Compares by name, so every library whose name equals the current title is dropped; the rest
     * keep the order of libraries.
     */
    public ArrayList<String> getNonSelectedLibraries(String currentLibraryTitle) {
        ArrayList<String> libraryNamesResult = new ArrayList<>();

        for (Library library : libraries) {
            if (!currentLibraryTitle.equals(library.name)) {
                libraryNamesResult.add(library.name);
            }
        }

        return libraryNamesResult;
    }

    /**
     * Any other fragment, including ReadFragment or null, leaves the drawer as it is.
     */
    public void syncNavDrawerMenuState(Fragment fragment) {
        if (fragment instanceof ExploreFragment) {
            syncExploreNavDrawerMenuState();
        } else if (fragment instanceof MyShelfFragment) {
            syncMyShelfNavDrawerMenuState();
        }

    }

    /**
     * Explore and My Shelf both sync the banner; any other fragment, or null, dismisses it.
     */
    public void syncBannerState(Fragment fragment) {
        if (fragment instanceof ExploreFragment) {
            handleBannerStateSync();
        } else if (fragment instanceof MyShelfFragment) {
            handleBannerStateSync();
        } else {
            dismissBanner();
        }
    }

    public void syncBannerState() {
        // Looks up whatever fragment is currently committed in the container.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        syncBannerState(fragment);
    }

    public void syncNavDrawerMenuState() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        syncNavDrawerMenuState(fragment);
    }

    /**
     * Switches to the first library whose name equals itemTitle; when none matches, nothing
     * changes and true is still returned.
     */
    public boolean setSelectedLibrary(String itemTitle, ExploreFragment explore) {
        for (Library library: libraries) {
            if(itemTitle.equals(library.name)) {
                return setSelectedLibrary(library, explore);
            }
        }

        return true;
    }

    /**
     * The library is stored as selected and its categories loaded into the drawer before the title
     * and defaults are set, because syncNavDrawerMenuState later reads the title and
     * exploreCategory.
     */
    public boolean setSelectedLibrary(Library library, ExploreFragment explore) {
        libraryAuthExpired = false;
        explore.hideAuthExpiredMessage();
        libraryRepository.updateSelectedLibrary(library.libraryId);

        ArrayList<String> categories = holdingsEditionSummaryRepository.getHoldingsCategoriesByLibraryId(library.libraryId);
        onHoldingsCategoriesLoaded(categories);

        // Category and sort go back to their defaults, in preferences too, so that onResume does
        // not bring back a category the new library may not have.
        exploreCategory = "All Magazines";
        exploreSortType = ExploreSortType.CHRONOLOGY;
        preferencesHelper.setExploreSortAndCategoryToDefaults();

        // The title is how syncExploreNavDrawerMenuState knows which library is current.
        setTitle(library.name);

        // Assigned before setHoldingsData is called on the fragment.
        explore.currentLibrary = library;

        explore.setHoldingsData();
        syncNavDrawerMenuState();
        syncBannerState(explore);
        explore.resetScroll();
        return true;
    }

    /**
     * Each call creates a fresh fragment; no fragment instance is reused between tab switches.
     */
    private void selectTabFragment(MenuItem item) {
        mainSpinner.setVisibility(View.GONE);
        Fragment fragment = null;
        switch (item.getItemId()) {
            case R.id.read_tab:
                fragment = new ReadFragment();
                // The read tab shows no drawer icon.
                navDrawerHelper.hideNavDrawerIcon();
                break;
            case R.id.explore_tab:
                fragment = new ExploreFragment();
                //For the Library selector
                navDrawerHelper.setClickableNavHeader(R.layout.explore_drawer_header);
                navDrawerHelper.setNavMenu(R.menu.menu_drawer_explore);
                navDrawerHelper.showNavDrawerIcon();
                break;
            case R.id.my_shelf_tab:
                fragment = new MyShelfFragment();
                navDrawerHelper.setNavHeader(R.layout.nav_drawer_header_default);
                navDrawerHelper.setNavMenu(R.menu.menu_drawer_my_shelf);
                navDrawerHelper.setTitle(getResources().getString(R.string.my_shelf_tab_title));
                navDrawerHelper.showNavDrawerIcon();
                break;
        }

        // Recorded even when the id matches none of the cases, in which case no fragment is
        // swapped.
        currentlySelectedTab = FlipsterTab.fromResourceId(item.getItemId());
        // Sets the checked item by hand, since this path also runs from setSelectedTab where no
        // tap happened.
        checkTab(item.getItemId());

        if (fragment != null) {
            // Committed at once, so a callback already waiting finds the new tab's fragment in
            // the container.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commitNow();

            // Syncs against the new instance directly.
            syncNavDrawerMenuState(fragment);
            syncBannerState(fragment);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Re-applies the full-screen flag whenever the window regains focus on the read tab in
        // full-screen mode.
        if (currentlySelectedTab == FlipsterTab.READ && hasFocus && readerIsFullScreen) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void changeToFullScreenReadMode() {
        // Does nothing until both views have been found; readerIsFullScreen then keeps its value.
        if (tabBar != null && toolbar != null) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            tabBar.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);

            readerIsFullScreen = true;
        }
    }

    @Override
    public void changeToRegularReadMode() {
        if (tabBar != null && toolbar != null) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            tabBar.setVisibility(View.VISIBLE);
            // Asks for insets again so the listener set in onCreate re-pads the tab bar once it is
            // visible.
            ViewCompat.requestApplyInsets(tabBar);
            toolbar.setVisibility(View.VISIBLE);

            readerIsFullScreen = false;
        }
    }

    @Override
    public int getView() {
        // Supplies the main layout resource through the FlipsterActivity override.
        return R.layout.activity_main;
    }

    /**
     * Checks the one item whose id matches and unchecks the rest; if no item matches, all are
     * unchecked.
     */
    private void checkTab(int tabID) {
        for (int i = 0; i < tabBar.getMenu().size(); i ++) {
            if (tabBar.getMenu().getItem(i).getItemId() == tabID) {
                tabBar.getMenu().getItem(i).setChecked(true);
            } else {
                tabBar.getMenu().getItem(i).setChecked(false);
            }
        }
    }

    @Override
    public void changeToFullTextMode(EditorialSummary editorialSummary) {
        // Passes the edition and editorial ids under the keys declared above.
        Intent intent = new Intent(this, TextViewActivity.class);
        intent.putExtra(EDITION_ID, editorialSummary.editionId);
        intent.putExtra(EDITORIAL_ID, editorialSummary.editorialId);
        startActivity(intent);
    }

    @Override
    public void setSelectedTab(FlipsterTab tab) {
        selectTabFragment(tabBar.getMenu().findItem(FlipsterTab.toResourceId(tab)));
    }

    @Override
    public void addAttemptedCheckoutAn(String an) {
        attemptedCheckoutAns.add(an);
    }

    @Override
    public ArrayList<String> getAttemptedCheckoutAns() {
        return attemptedCheckoutAns;
    }

    @Override
    public void setLibrariesList(String itemTitle) {
        // Replaces the whole list with what the repository holds now.
        libraries = libraryRepository.getLibraries();
    }

    @Override
    public void onHoldingsCategoriesLoaded(ArrayList<String> categories) {
        // Fills the categories submenu with one entry per category name.
        navDrawerHelper.populateSubMenu(R.id.categories,
                R.id.explore_categories_group_items, categories);
    }

    @Override
    public ProgressBar getSpinner() {
        return mainSpinner;
    }

    @Override
    public HoldingsUtility getHoldingsUtility() {
        return holdingsUtility;
    }

    @Override
    public ExploreSortType getSortType() {
        return exploreSortType;
    }

    @Override
    public String getCategory() {
        return exploreCategory;
    }

    /**
     * Each call returns a new listener. Every callback that touches a fragment casts the
     * container's fragment to the type currentlySelectedTab implies.
     */
    public HoldingsUtility.HoldingsListener getListener() {
        return new HoldingsUtility.HoldingsListener() {
            @Override
            public void onGetCheckoutInformation(String libraryId, Long editionId,
                                                 int status, String an) {
                // Drops one matching AN so the item no longer counts as a checkout in flight, then
                // refreshes the visible list.
                removeAnFromAttemptedCheckouts(attemptedCheckoutAns, an);

                if (currentlySelectedTab == FlipsterTab.EXPLORE) {
                    ExploreFragment fragmentToReceiveNotification = (ExploreFragment)
                            getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    fragmentToReceiveNotification.getHoldings();
                } else if (currentlySelectedTab == FlipsterTab.MY_SHELF) {
                    MyShelfFragment fragmentToReceiveNotification = (MyShelfFragment)
                            getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    fragmentToReceiveNotification.refresh();
                    // On My Shelf, downloads left unfinished are resumed after the refresh.
                    resumeIncompleteDownloads();
                }
            }

            @Override
            public void onHoldingsDownloadComplete(String libraryId) {
                // The spinner is hidden on every tab once holdings finish downloading.
                getSpinner().setVisibility(View.GONE);

                if (currentlySelectedTab == FlipsterTab.EXPLORE) {
                    ExploreFragment fragmentToReceiveNotification = (ExploreFragment)
                            getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    fragmentToReceiveNotification.getHoldings();

                    ArrayList<String> categories = holdingsEditionSummaryRepository
                            .getHoldingsCategoriesByLibraryId(libraryId);

                    onHoldingsCategoriesLoaded(categories);
                    // Re-reads the library from the repository by id, so the fragment holds the
                    // stored record after the download.
                    fragmentToReceiveNotification.currentLibrary =
                            fragmentToReceiveNotification.libraryRepository.getLibraryById(fragmentToReceiveNotification.currentLibrary.libraryId);
                    syncNavDrawerMenuState();
                }
            }

            @Override
            public void onTurnaway(String an, String title, String message) {
                // The dialog shows on every tab; only the explore list is reloaded afterwards.
                showTurnawayDialog(title, message);
                removeAnFromAttemptedCheckouts(attemptedCheckoutAns, an);

                if (currentlySelectedTab == FlipsterTab.EXPLORE) {
                    ExploreFragment fragmentToReceiveNotification = (ExploreFragment)
                            getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    fragmentToReceiveNotification.getHoldings();
                }
            }

            @Override
            public void onGetBackIssuesForEditionDownloadComplete(String an,
                                                                  ArrayList<HoldingsEditionSummary> editions) {}

            @Override
            public void onExpiredAuth(Library library) {
                getSpinner().setVisibility(View.GONE);

                if (currentlySelectedTab == FlipsterTab.EXPLORE) {
                    ExploreFragment fragmentToReceiveNotification = (ExploreFragment)
                            getSupportFragmentManager().findFragmentById(R.id.fragment_container);

                    mainSpinner.setVisibility(View.INVISIBLE);
                    fragmentToReceiveNotification.categoriesLabel.setVisibility(View.INVISIBLE);

                    libraryAuthExpired = true;

                    // Puts the library name in place of the placeholder text in the string
                    // resource.
                    String loginMessage = getResources().getString(R.string.login_expired).replace("[Library Name]", library.name);

                    TextView loginExpiredMessage = (TextView)fragmentToReceiveNotification
                            .loginExpiredViewGroup.findViewById(R.id.login_expired_message);
                    loginExpiredMessage.setText(loginMessage);

                    fragmentToReceiveNotification.recyclerView.setVisibility(View.GONE);

                    Button loginExpireButton = (Button) fragmentToReceiveNotification
                            .loginExpiredViewGroup.findViewById(R.id.login_expired_button);
                    loginExpireButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a network connection the banner shows instead of opening the
                            // login screen.
                            if (!connectivity.isConnected(getApplicationContext())) {
                                showNoNetworkBanner();
                            } else {
                                Intent intent = new Intent(getApplicationContext(), LogInActivity.class);
                                intent.putExtra("key_library", library);
                                startActivity(intent);
                            }
                        }
                    });

                    // Runs after libraryAuthExpired is set, so the drawer hides categories and
                    // sort.
                    syncNavDrawerMenuState();

                    // Removes the stored holdings for that library.
                    holdingsEditionSummaryRepository.deleteAllHoldingsByLibraryId(library.libraryId);

                    fragmentToReceiveNotification.showAuthExpiredMessage();
                }
            }

            @Override
            public void onLibraryDoesNotOfferFlipster(Library library) {
                if (currentlySelectedTab == FlipsterTab.EXPLORE) {
                    // Reuses libraryAuthExpired so the drawer hides categories and sort for a
                    // library that has nothing to browse.
                    libraryAuthExpired = true;

                    syncNavDrawerMenuState();
                    ExploreFragment fragmentToReceiveNotification = (ExploreFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.fragment_container);
                    fragmentToReceiveNotification.showNoHoldings();
                }
            }

            @Override
            public void onServiceUnavailable() {
                if (currentlySelectedTab == FlipsterTab.EXPLORE) {
                    ExploreFragment fragmentToReceiveNotification = (ExploreFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.fragment_container);
                    fragmentToReceiveNotification.onServiceUnavailable();
                }

                // The alert shows on every tab; only the explore fragment is notified as well.
                showServiceUnavailableAlert();
            }

            @Override
            public void onCheckoutServiceUnavailable(String an) {
                if (currentlySelectedTab == FlipsterTab.EXPLORE) {
                    ExploreFragment fragmentToReceiveNotification = (ExploreFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.fragment_container);
                    fragmentToReceiveNotification.onCheckoutServiceUnavailable(an);
                }

                // As above, but the explore fragment is told which AN's checkout failed.
                showServiceUnavailableAlert();
            }

            @Override
            public void onNoNetworkConnection() {
                showNoNetworkBanner();
            }
        };
    }

    /**
     * Removes only the first entry equal to checkedoutAn and stops; for example, [a, b, a] with a
     * gives [b, a]. An AN that is not in the list leaves it unchanged.
     */
    public void removeAnFromAttemptedCheckouts(ArrayList<String> attemptedCheckouts, String checkedoutAn) {
        for (int i = 0; i < attemptedCheckouts.size(); i ++) {
            if (attemptedCheckouts != null && i >= 0 && i < attemptedCheckouts.size()) {
                if (attemptedCheckouts.get(i).equals(checkedoutAn)) {
                    attemptedCheckouts.remove(i);
                    return;
                }
            }
        }
    }
}
