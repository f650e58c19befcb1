/*
 * Lets a user find a library either by a typed query or by the device's last known location, then
 * opens sign-in for a new library or the main screen for one already added. A submitted query
 * arrives as an ACTION_SEARCH intent and goes through executeSearch and LibraryDownloadCommand. A
 * near-me search posts coordinates through Volley. Both share one response listener, which trims
 * the list, marks libraries already saved and hands it to updateView. updateView sorts the list
 * and chooses which panel shows: the welcome screen, the empty-search prompt, the no-results
 * message, the list or the spinner. Panel visibility, the list, the query, focus, the sort choice
 * and the open sort popup are saved and restored across recreation. Each invalidateOptionsMenu
 * call rebuilds the menu, which reruns the search view setup and the location check.
 */
package com.ixvevo.mae.flipster.readerapp.activities;

import android.Manifest;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.adapters.LibrariesAdapter;
import com.ixvevo.mae.flipster.readerapp.adapters.LibrariesAdapterListener;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.LibraryRepository;
import com.ixvevo.mae.flipster.readerapp.data.prefs.AppPreferencesHelper;
import com.ixvevo.mae.flipster.readerapp.editionLoading.commands.LibraryDownloadCommand;
import com.ixvevo.mae.flipster.readerapp.mappings.FindMyLibraryResponseMapper;
import com.ixvevo.mae.flipster.readerapp.models.Library;
import com.ixvevo.mae.flipster.readerapp.services.VolleyHelper;
import com.ixvevo.mae.flipster.readerapp.utilities.Connectivity;
import com.ixvevo.mae.flipster.readerapp.utilities.FlipsterTab;
import com.ixvevo.mae.flipster.readerapp.utilities.GeolocationUtility;
import com.ixvevo.mae.flipster.readerapp.utilities.UriBuilder;
import com.ixvevo.mae.flipster.readerapp.utilities.VolleyErrorHelper;
import com.ixvevo.mae.flipster.readerapp.utilities.sortOrder.LibrarySort;
import com.ixvevo.mae.flipster.readerapp.views.AutofitRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class FindMyLibraryActivity extends FlipsterActivity implements LibrariesAdapterListener {

    /**
     * Bundle keys used only by onSaveInstanceState and the restore branch of onCreate;
     * visibilities are stored as View constants and compared with View.VISIBLE on restore.
     */
    private static final String RESTORE_EMPTY_SEARCH_VISIBILITY = "restore_empty_search";
    private static final String RESTORE_NO_RESULTS_FOUND_VISIBILITY = "restore_no_results_found_search";
    private static final String RESTORE_FAB_VISIBILITY = "shouldShowFab";
    private static final String RESTORE_SEARCH_BAR_FOCUS = "restoreSearchBarFocus";
    private static final String WELCOME_SCREEN_VISIBILITY = "shouldShowWelcome";
    private static final String LIBRARIES_KEY = "libraries_key";
    private static final String SEARCH_KEY = "search_key";
    private static final String HELP_MESSAGE = "help_message";
    private static final String ACTIVE_SORT_BY_ID = "active_sort_by_id";
    private static final String SORT_POPUP_MENU_SHOWN = "SORT_POPUP_MENU_SHOWN";
    private static final String SHOULD_ASK_FOR_GEOLOCATION_PERMISSIONS = "should_ask_for_geolocation_permissions";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 12;
    /**
     * Responses longer than this are cut to their first entries by getTrimmedLibraryList.
     */
    private static final int LIBRARIES_DISPLAY_LIMIT = 50;
    /**
     * Read both as a launch-intent extra and as a saved-state key, so the welcome screen survives
     * rotation.
     */
    public static final String SHOW_WELCOME = "show_welcome";

    /**
     * Taken from saved state and applied in onCreateOptionsMenu, because the search view exists
     * only after the menu is inflated.
     */
    private String restoredSearchQuery = "";
    private boolean restoredSearchBarFocus = false;

    public LibraryRepository libraryRepository = new LibraryRepository();

    public RelativeLayout welcomeScreen;
    public LinearLayout noResultsFoundMessage;
    public LinearLayout emptySearchMessage;
    public AutofitRecyclerView recyclerView;
    public SearchView searchView;
    public LibrariesAdapter librariesAdapter;
    /**
     * The list currently backing the adapter; a fresh list from each response replaces it, so
     * nothing else should keep a reference to it.
     */
    public ArrayList<Library> libraries = new ArrayList<>();
    /**
     * Libraries already saved in the repository, loaded once in onCreate and used to flag matching
     * search results as already added.
     */
    ArrayList<Library> savedLibraries;
    public Button getStartedButton;
    public LibraryDownloadCommand libraryDownloadCommand = new LibraryDownloadCommand();
    public String fmlEndpoint;
    public Connectivity connectivity = new Connectivity();
    public ProgressBar loadingSpinner;
    public FloatingActionButton fab;
    public LocationManager locationManager;
    public TextView helpMessage;
    public GeolocationUtility geolocationUtility = new GeolocationUtility();
    public String helpMessageString = "";
    public AppPreferencesHelper preferencesHelper;
    public PopupMenu sortPopup;
    public MenuItem searchMenuItem;
    /**
     * Cleared once the user denies the location permission and carried through saved state, so the
     * prompt is not repeated on every menu rebuild.
     */
    public boolean shouldAskForLocationPermissions = true;
    public int activeSortById = R.id.fml_sort_relevancy;
    private boolean sortPopupMenuShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferencesHelper = AppPreferencesHelper.getInstance(getApplicationContext());
        helpMessage = findViewById(R.id.help_message);
        noResultsFoundMessage = findViewById(R.id.no_results_found_root_layout);
        emptySearchMessage = findViewById(R.id.empty_search_root_layout);
        welcomeScreen = findViewById(R.id.welcome_message_viewgroup);
        recyclerView = findViewById(R.id.recycler_view);
        loadingSpinner = findViewById(R.id.loading_spinner);
        fab = findViewById(R.id.fab);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        getStartedButton = findViewById(R.id.get_started_button);

        boolean shouldShowWelcome = false;
        if (getIntent() != null) {
            try {
                // getExtras returns null when the launch intent has no extras, and the resulting
                // exception falls back to no welcome screen.
                shouldShowWelcome = getIntent().getExtras().getBoolean(SHOW_WELCOME);

            } catch (Exception e) {
                shouldShowWelcome = false;
            }
        }

        // On recreation the saved flag replaces the intent value, and the restored panels are
        // shown without running a new search.
        if (savedInstanceState != null) {
            shouldShowWelcome = savedInstanceState.getBoolean(SHOW_WELCOME);
            shouldAskForLocationPermissions = savedInstanceState.getBoolean(SHOULD_ASK_FOR_GEOLOCATION_PERMISSIONS);
            welcomeScreen.setVisibility(shouldShowWelcome ? View.VISIBLE : View.GONE);
            restoredSearchQuery = savedInstanceState.getString(SEARCH_KEY);
            libraries = savedInstanceState.getParcelableArrayList(LIBRARIES_KEY);
            emptySearchMessage.setVisibility(savedInstanceState.getInt(RESTORE_EMPTY_SEARCH_VISIBILITY) == View.VISIBLE
                    ? View.VISIBLE : View.GONE);
            noResultsFoundMessage.setVisibility(savedInstanceState.getInt(RESTORE_NO_RESULTS_FOUND_VISIBILITY) == View.VISIBLE
                    ? View.VISIBLE : View.GONE);
            activeSortById = savedInstanceState.getInt(ACTIVE_SORT_BY_ID);
            sortPopupMenuShown = savedInstanceState.getBoolean(SORT_POPUP_MENU_SHOWN);
            restoredSearchBarFocus = savedInstanceState.getBoolean(RESTORE_SEARCH_BAR_FOCUS);
            fab.setVisibility(savedInstanceState.getInt(RESTORE_FAB_VISIBILITY) == View.VISIBLE ? View.VISIBLE : View.GONE);
            helpMessageString = savedInstanceState.getString(HELP_MESSAGE);
            if (helpMessageString != null) {
                if (!helpMessageString.equals("")) {
                    helpMessage.setText(helpMessageString);
                    helpMessage.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A fresh start hides the list until results arrive, and any search intent that
            // launched the activity runs at once.
            recyclerView.setVisibility(View.GONE);
            handleIntent(getIntent());
        }

        if (shouldShowWelcome) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            setupCopyrightLinks();
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.VISIBLE);
            // With no welcome screen, the empty-search prompt fills the screen unless a list or a
            // no-results message is already showing.
            if (noResultsFoundMessage.getVisibility() != View.VISIBLE && recyclerView.getVisibility() != View.VISIBLE) {
                emptySearchMessage.setVisibility(View.VISIBLE);
            }
            welcomeScreen.setVisibility(View.GONE);
        }

        // The adapter is given the current list, which after a restore is the saved one, so
        // results reappear without a network call.
        librariesAdapter = LibrariesAdapter.create(getLayoutInflater(), libraries, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(librariesAdapter);

        fmlEndpoint = UriBuilder.getFindMyLibraryUrl(getApplicationContext());
        // The near-me button clears the prompt panels and collapses the search bar before starting
        // a location search.
        fab.setOnClickListener(v -> {
            noResultsFoundMessage.setVisibility(View.GONE);
            emptySearchMessage.setVisibility(View.GONE);
            getSupportActionBar().collapseActionView();
            findLibrariesNearMe();
        });

        getStartedButton.setOnClickListener(getGetStartedOnClickListener());
        savedLibraries = libraryRepository.getLibraries();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupCopyrightLinks();
        // The receiver is registered here and unregistered in onPause, so connection-lost
        // broadcasts are handled only while the screen is in the foreground.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver,
                new IntentFilter("connection_lost"));
        // Reopens a sort popup that was open before recreation; it is posted 100 ms later so the
        // sort item is looked up after the current pass. Dismissing the popup clears the flag.
        if (sortPopupMenuShown) {
            new Handler().postDelayed(() -> {
                showSortPopup(findViewById(R.id.sort_fml));
            }, 100);
        }
        checkConnectivityAllowedAndHandleBanner();
        dismissConnectToWifiBanner();
        invalidateOptionsMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If the search view was never created, the query restored earlier is carried forward
        // unchanged.
        if (searchView != null) {
            restoredSearchQuery = searchView.getQuery().toString();
            outState.putBoolean(RESTORE_SEARCH_BAR_FOCUS, searchView.hasFocus());
        }
        outState.putBoolean(SHOULD_ASK_FOR_GEOLOCATION_PERMISSIONS, shouldAskForLocationPermissions);
        outState.putString(SEARCH_KEY, restoredSearchQuery);
        outState.putParcelableArrayList(LIBRARIES_KEY, libraries);
        outState.putInt(RESTORE_EMPTY_SEARCH_VISIBILITY, emptySearchMessage.getVisibility());
        outState.putInt(RESTORE_NO_RESULTS_FOUND_VISIBILITY, noResultsFoundMessage.getVisibility());
        outState.putInt(WELCOME_SCREEN_VISIBILITY, welcomeScreen.getVisibility());
        outState.putInt(RESTORE_FAB_VISIBILITY, fab.getVisibility());
        outState.putString(HELP_MESSAGE, helpMessageString);
        // Saved under SHOW_WELCOME, which is the key onCreate reads back.
        outState.putBoolean(SHOW_WELCOME, welcomeScreen.getVisibility() == View.VISIBLE);
        outState.putInt(ACTIVE_SORT_BY_ID, activeSortById);
        outState.putBoolean(SORT_POPUP_MENU_SHOWN, sortPopupMenuShown);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getApplicationContext()).
                unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.skip_fml:
                goToMyShelf();
                break;
            case R.id.sort_fml:
                showSortPopup(findViewById(R.id.sort_fml));
                break;
        }

        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_find_my_library, menu);

        searchMenuItem = menu.findItem(R.id.search);
        setupSearchView();

        // The welcome screen hides search and sort; otherwise the location check runs and may
        // start a near-me search.
        if (welcomeScreen.getVisibility() == View.VISIBLE) {
            menu.findItem(R.id.sort_fml).setVisible(false);
            searchMenuItem.setVisible(false);
        } else {
            menu.findItem(R.id.sort_fml).setVisible(true);
            searchMenuItem.setVisible(true);
            setupGeolocationIfEnabled();
        }

        // These restore steps come after setupGeolocationIfEnabled, which collapses the bar and
        // clears focus, so the restored focus and query take precedence. restoredSearchQuery is
        // never cleared, so each later rebuild expands the bar with that text again.
        if (restoredSearchBarFocus) {
            searchView.requestFocus();
            searchMenuItem.expandActionView();
            searchMenuItem.setVisible(true);
        }

        if (!TextUtils.isEmpty(restoredSearchQuery)) {
            searchMenuItem.expandActionView();
            searchView.setQuery(restoredSearchQuery, false);
            searchView.clearFocus();
        }

        return true;
    }

    public void setupCopyrightLinks() {
        if (welcomeScreen.getVisibility() == View.VISIBLE) {
            // Replaces the "[year]" placeholder with the current year, then renders the string as
            // HTML with clickable links; nothing happens while the welcome screen is hidden.
            int year = Calendar.getInstance().get(Calendar.YEAR);
            String copyrightInfo = getString(R.string.copyright_info).replace("[year]", String.valueOf(year));
            TextView textView = findViewById(R.id.copyright_link);
            textView.setText(Html.fromHtml(copyrightInfo));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setupGeolocationIfEnabled() {

        // The near-me button starts hidden and is shown again only when location services are
        // enabled.
        fab.setVisibility(View.GONE);
        searchMenuItem.collapseActionView();
        searchView.clearFocus();

        // The prompt is raised only when location mode is on, the fine-location permission is
        // missing and the user has not already refused; the answer comes back asynchronously to
        // onRequestPermissionsResult.
        if (geolocationUtility.isLocationModeOn(this) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) && shouldAskForLocationPermissions) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION);
        }

        if (geolocationUtility.isLocationServiceEnabled(this)) {
            fab.setVisibility(View.VISIBLE);
            // Searches only when the list is empty and no search has found nothing. This method
            // runs on every menu rebuild, including the one updateView triggers, so a restored or
            // freshly loaded list, or the no-results message, is not replaced by a new near-me
            // search.
            if (libraries.size() == 0 && noResultsFoundMessage.getVisibility() != View.VISIBLE) {
                findLibrariesNearMe();
            }
        } else {
            // With location off, the search bar is expanded and focused so the user can type a
            // query instead.
            if (searchView != null) {
                searchView.requestFocus();
                searchMenuItem.expandActionView();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION:
                loadingSpinner.setVisibility(View.GONE);
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fab.setVisibility(View.VISIBLE);
                    searchView.clearFocus();
                    searchMenuItem.collapseActionView();
                    findLibrariesNearMe();
                } else {
                    // A denial stops later prompts and falls back to typed search.
                    shouldAskForLocationPermissions = false;
                    fab.setVisibility(View.GONE);
                    if (searchView != null) {
                        searchView.requestFocus();
                        searchMenuItem.expandActionView();
                    }
                }
                break;
        }
    }

    /**
     * Flags each new library whose id matches a saved one, ignoring case; the break ends the inner
     * loop at the first match. For example, saved id "ABC" flags the first result with id "abc"
     * and no other. Flags are only set to true, never cleared.
     */
    private void setLibrariesAlreadyAdded(ArrayList<Library> savedLibraries, ArrayList<Library> newLibraries) {
        for (Library saved : savedLibraries) {
            for (Library newLibrary : newLibraries) {
                if (newLibrary.libraryId.equalsIgnoreCase(saved.libraryId)) {
                    newLibrary.alreadyAdded = true;
                    break;
                }
            }
        }
    }

    public void setupSearchView() {
        // The search view comes from the menu item, so this must run after the menu is inflated
        // and again whenever it is rebuilt.
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.fml_search_query_hint));
        searchView.setContentDescription(getString(R.string.fml_search_content_description));
        // Gives the built-in clear button an accessible label.
        searchView.findViewById(R.id.search_close_btn).setContentDescription("Clear");
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        ComponentName componentName = getComponentName();
        // Uses this activity's searchable info, so a submitted query returns as an ACTION_SEARCH
        // intent handled by handleIntent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName));
    }

    public View.OnClickListener getGetStartedOnClickListener() {
        // Switches from the welcome screen to the empty-search prompt. The menu rebuild then shows
        // search and sort and runs the location check, which may collapse the bar and start a
        // near-me search.
        return v -> {
            searchMenuItem.expandActionView();
            searchView.requestFocus();
            welcomeScreen.setVisibility(View.GONE);
            emptySearchMessage.setVisibility(View.VISIBLE);
            invalidateOptionsMenu();
        };
    }

    public void onSortPopupMenuItemSelected(int itemId) {
        // Stored so the choice survives recreation and is applied again by updateView to later
        // results.
        activeSortById = itemId;
        sortLibrariesBy(activeSortById);
        if (searchView != null) {
            searchView.clearFocus();
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void showSortPopup(View v) {
        // Builds a new popup on every call and checks the item for the active sort. The flag is
        // set before show so that onSaveInstanceState records an open popup.
        sortPopup = new PopupMenu(this, v);
        sortPopup.getMenuInflater().inflate(R.menu.menu_sort_fml, sortPopup.getMenu());

        sortPopup.getMenu().findItem(activeSortById).setChecked(true);

        sortPopup.setOnMenuItemClickListener(item -> {
            onSortPopupMenuItemSelected(item.getItemId());
            return false;
        });

        sortPopup.setOnDismissListener(menu -> sortPopupMenuShown = false);

        sortPopupMenuShown = true;
        sortPopup.show();
    }


    @Override
    public void onLibrarySelected(Library library) {
        // Libraries already added go to the main screen; others go to sign-in.
        if (library.alreadyAdded) {
            goToExplore(library);
        } else {
            gotoWebAuth(library);
        }
    }

    private void goToExplore(Library library) {

        // The explore sort and category are reset to their defaults only when the selection
        // changes to a different library.
        if (!libraryRepository.getCurrentlySelectedLibrary().libraryId.equals(library.libraryId)) {
            preferencesHelper.setExploreSortAndCategoryToDefaults();
        }
        libraryRepository.updateSelectedLibrary(library.libraryId);
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    public void goToMyShelf() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Opens the main screen with the My Shelf tab chosen through the "current_tab" extra.
        intent.putExtra("current_tab", FlipsterTab.MY_SHELF);
        startActivity(intent);
    }

    private void gotoWebAuth(Library library) {
        // Offline, only the banner is shown and sign-in is not started.
        if (!connectivity.isConnected(getApplicationContext())) {
            showNoNetworkBanner();
            return;
        }

        Intent intent = new Intent(this, LogInActivity.class);
        intent.putExtra("key_library", library);
        startActivity(intent);
    }


    @Override
    public void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls return it rather than the launching one.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            executeSearch(query);
        }
    }

    public void executeSearch(String query) {

        // Offline, the banner is shown and the visible panels are left as they were.
        if (!connectivity.isConnected(getApplicationContext())) {
            showNoNetworkBanner();
            return;
        }

        // Every other panel is hidden and the spinner shown until the response or error listener
        // runs.
        if (searchView != null) {
            searchView.clearFocus();
        }
        recyclerView.scrollToPosition(0);
        noResultsFoundMessage.setVisibility(View.GONE);
        welcomeScreen.setVisibility(View.GONE);
        emptySearchMessage.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadingSpinner.setVisibility(View.VISIBLE);
        // Handlers and the endpoint are set again before each start, so every search reports to
        // this activity's listeners.
        libraryDownloadCommand.setupUrlAndHandlers(getResponseListener(), getErrorListener(), fmlEndpoint);
        libraryDownloadCommand.setParameters(query);
        libraryDownloadCommand.start();
    }

    public void updateView(ArrayList<Library> libraries, String helpMessage) {

        // An empty message is stored as "", which the restore branch of onCreate skips, so no
        // blank help text comes back after rotation.
        if (TextUtils.isEmpty(helpMessage)) {
            this.helpMessage.setVisibility(View.GONE);
            helpMessageString = "";
        } else {
            helpMessageString = helpMessage;
            this.helpMessage.setVisibility(View.VISIBLE);
            this.helpMessage.setText(helpMessageString);
        }
        // The already-added flags must be set before the list is installed and sorted, so that the
        // adapter shows them.
        setLibrariesAlreadyAdded(savedLibraries, libraries);
        this.libraries = libraries;
        // sortLibrariesBy also pushes the list to the adapter and refreshes it, so no separate
        // adapter update follows.
        sortLibrariesBy(activeSortById);
        loadingSpinner.setVisibility(View.GONE);
        emptySearchMessage.setVisibility(View.GONE);
        welcomeScreen.setVisibility(View.GONE);

        // An empty result shows the no-results message, which also stops setupGeolocationIfEnabled
        // from starting a near-me search on the rebuild below.
        if (libraries.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            noResultsFoundMessage.setVisibility(View.VISIBLE);
            this.fab = findViewById(R.id.fab);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noResultsFoundMessage.setVisibility(View.GONE);
        }
        invalidateOptionsMenu();
    }

    public void sortLibrariesBy(int sortById) {
        // Sorts the libraries field in place; an unknown id returns early and leaves the adapter
        // as it was.
        switch (sortById) {
            case R.id.fml_sort_name:
                LibrarySort.byName(libraries);
                break;
            case R.id.fml_sort_city:
                LibrarySort.byCityThenName(libraries);
                break;
            case R.id.fml_sort_state:
                LibrarySort.byStateThenCityThenName(libraries);
                break;
            case R.id.fml_sort_relevancy:
                LibrarySort.byRelevancy(libraries);
                break;
            default:
                return;
        }

        librariesAdapter.setData(libraries);
        librariesAdapter.notifyDataSetChanged();
    }

    public void executeNearMeSearch(double latitude, double longitude) {
        // The coordinates are joined as the request tag, for example "40.5, -3.25".
        String tag = latitude + ", " + longitude;
        try {
            // For latitude 40.5 and longitude -3.25 the body is {"Latitude":"40.5",
            // "Longitude":"-3.25","DistanceRadius":30}, with the coordinates sent as strings and
            // the radius as a number.
            JSONObject json = new JSONObject("{\"Latitude\":\"" + latitude + "\", \"Longitude\":\"" + longitude + "\",\"DistanceRadius\":30}");

            final String FIND_MY_LIBRARY_URL = "https://library-finder.example/api/libraries/search/location";
            // Uses the same response and error listeners as a typed search, so near-me results go
            // through the same mapping, trimming and updateView steps.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, FIND_MY_LIBRARY_URL, json,
                    getResponseListener(), getErrorListener());
            VolleyHelper.getInstance().addToRequestQueue(jsonObjectRequest, tag);
        } catch (Exception e) {
            // A failure while building the request is only logged.
            Log.d("FindMyLibraryActivity", e.getMessage());
        }
    }

    public Response.Listener<JSONObject> getResponseListener() {
        return response -> {
            FindMyLibraryResponseMapper jsonMapper;
            try {
                // Maps the JSON into libraries and an optional message, trims the list to the
                // display limit and hands both to updateView.
                jsonMapper = new FindMyLibraryResponseMapper(response);
                libraries = jsonMapper.libraries;
                libraries = getTrimmedLibraryList(libraries);
                updateView(libraries, jsonMapper.message);
            } catch (Exception e) {
                Log.d("FindMyLibraryActivity", String.valueOf(e.getMessage()));
                // Reported as a failed request, which hides the spinner.
                onVolleyError(new VolleyError(e));
            }
        };
    }

    public ArrayList<Library> getTrimmedLibraryList(ArrayList<Library> list) {
        // For a list of 73 entries, the first 50 are copied into a new ArrayList, so the result
        // does not stay a view onto the larger list. A list of 50 or fewer is returned as the same
        // instance.
        if (list.size() > LIBRARIES_DISPLAY_LIMIT) {
            return new ArrayList<>(list.subList(0, LIBRARIES_DISPLAY_LIMIT));
        } else {
            return list;
        }
    }

    public void onVolleyError(VolleyError error) {
        // The spinner, list and help text are hidden for any error; the no-results and
        // empty-search panels keep their current state.
        loadingSpinner.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        helpMessage.setVisibility(View.GONE);

        // 1: service unavailable alert, 2: no network banner
        switch (VolleyErrorHelper.getErrorAction(error, getApplicationContext())) {
            case VolleyErrorHelper.SERVICE_UNAVAILABLE_ACTION:
                showServiceUnavailableAlert();
                break;
            case VolleyErrorHelper.NO_INTERNET_CONNECTION_ACTION:
                showNoNetworkBanner();
                break;
        }
    }

    public Response.ErrorListener getErrorListener() {
        // Returns a new listener on each call, bound to this activity's onVolleyError.
        return this::onVolleyError;
    }

    public void findLibrariesNearMe() {

        // Offline, only the banner is shown and the spinner is never started.
        if (!connectivity.isConnected(getApplicationContext())) {
            showNoNetworkBanner();
            return;
        }
        emptySearchMessage.setVisibility(View.GONE);
        loadingSpinner.setVisibility(View.VISIBLE);
        try {
            // Uses the last location known to the network provider. If none is known the result is
            // null, and if permission is missing a SecurityException is thrown; either one lands
            // in the catch block, which hides the spinner and the near-me button.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            executeNearMeSearch(location.getLatitude(), location.getLongitude());
        } catch (Exception e) {
            loadingSpinner.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Reacts only while a request is in flight, shown by the visible spinner; it shows the
     * no-network banner and leaves the spinner as it is.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("connection_lost")) {
                if (loadingSpinner.getVisibility() == View.VISIBLE) {
                    showNoNetworkBanner();
                }
            }
        }
    };

    @Override
    public int getView() {
        return R.layout.activity_find_my_library;
    }
}
