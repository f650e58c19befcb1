/*
 * Searches the current library's holdings, which are loaded from a local repository, and lists the
 * matches as the user types. Each query is split into terms, and every holding is scored by
 * SearchRelevancy. Holdings scoring above zero are sorted by score and handed to the RecyclerView
 * adapter; when nothing matches, a no-results view is shown and announced. Field state survives
 * configuration changes because the instance is retained and the query, focus and scroll values
 * are saved in the Bundle. onResume reloads holdings and registers a broadcast receiver for
 * download progress and connectivity, and onPause unregisters it. The host activity must implement
 * OnFragmentInteractionListener, which supplies checkout, banner and download decisions.
 */
package com.ixvevo.mae.flipster.readerapp.fragments;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.activities.DetailsActivity;
import com.ixvevo.mae.flipster.readerapp.activities.ExploreSearchActivity;
import com.ixvevo.mae.flipster.readerapp.activities.MainActivity;
import com.ixvevo.mae.flipster.readerapp.adapters.ExploreSearchAdapter;
import com.ixvevo.mae.flipster.readerapp.adapters.ExploreSearchAdapterListener;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.EditionRepository;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.HoldingsEditionSummaryRepository;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.LibraryRepository;
import com.ixvevo.mae.flipster.readerapp.models.DownloadStatus;
import com.ixvevo.mae.flipster.readerapp.models.HoldingsEditionSummary;
import com.ixvevo.mae.flipster.readerapp.models.Library;
import com.ixvevo.mae.flipster.readerapp.utilities.Connectivity;
import com.ixvevo.mae.flipster.readerapp.utilities.FlipsterTab;
import com.ixvevo.mae.flipster.readerapp.utilities.HoldingsUtility;
import com.ixvevo.mae.flipster.readerapp.utilities.SearchRelevancy;
import com.ixvevo.mae.flipster.readerapp.utilities.VolleyErrorHelper;
import com.ixvevo.mae.flipster.readerapp.views.extensions.ExploreSearchResultViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Implements the adapter's row callbacks: a row tap opens details, the download button starts a
 * checkout, and the read button opens the reader.
 */
public class ExploreSearchFragment extends Fragment implements ExploreSearchAdapterListener {

    /**
     * Keys for the saved-instance Bundle. onSaveInstanceState writes them and onCreateView reads
     * them back.
     */
    public static final String HAS_BEEN_SCROLLED = "HasBeenScrolled";
    public static final String NO_RESULTS_DISPLAYED = "NoResultsDisplayed";
    public static final String SCROLL_POSITION = "ScrollPosition";
    public static final String SEARCH_TEXT = "SearchText";
    public static final String SEARCH_VIEW_HAS_FOCUS = "SearchViewHasFocus";

    public Library currentLibrary;

    public ExploreSearchAdapter mSearchAdapter;

    public RecyclerView rcyvwSearchResults;

    public MozaicReaderDAO mozaicReaderDAO;
    public MenuItem searchMenuItem;
    public SearchView searchView;
    public String searchText;

    /**
     * Unfiltered holdings for the current library. getHoldingsFromDb replaces the whole list.
     * filterHoldings writes relevancy into these same objects, so the scores from the latest
     * search stay on them.
     */
    public ArrayList<HoldingsEditionSummary> holdings = new ArrayList<>();
    public SearchRelevancy searchRelevancy = new SearchRelevancy();

    public EditionRepository editionRepository = new EditionRepository();
    public LibraryRepository libraryRepository = new LibraryRepository();
    public HoldingsEditionSummaryRepository holdingsRepository = new HoldingsEditionSummaryRepository();

    public View vwNoResultsMessage;
    /**
     * Starts true so the first menu build leaves the keyboard focus in the search field. A
     * restored false value makes onCreateOptionsMenu clear it.
     */
    public boolean searchViewHasFocus = true;

    /**
     * Set only when the user drags the list. onPause captures the position while it is set, and
     * the next filter scrolls back once and clears it.
     */
    public boolean hasBeenScrolled = false;
    public int lastScrollPosition = 0;

    /**
     * Set in onAttach and nulled in onDetach, so callbacks that use it expect the fragment to be
     * attached.
     */
    public OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps holdings and searchText across rotation; only the views are
        // rebuilt in onCreateView.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        mozaicReaderDAO = MozaicReaderDAO.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explore_search, container, false);

        // Re-read each time the view is built. getHoldingsFromDb dereferences its libraryId, so it
        // must be non-null before onResume runs.
        currentLibrary = libraryRepository.getCurrentlySelectedLibrary();
        vwNoResultsMessage = view.findViewById(R.id.vwNoResults);
        // The adapter starts empty and is only filled by setData in filterHoldingsBySearchText.
        mSearchAdapter = new ExploreSearchAdapter(this, new ArrayList<HoldingsEditionSummary>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rcyvwSearchResults = view.findViewById(R.id.rcyvwSearchResults);
        rcyvwSearchResults.setLayoutManager(layoutManager);
        rcyvwSearchResults.setAdapter(mSearchAdapter);
        rcyvwSearchResults.addItemDecoration(new DividerItemDecoration(rcyvwSearchResults.getContext(),
                layoutManager.getOrientation()));
        ((SimpleItemAnimator) rcyvwSearchResults.getItemAnimator()).setSupportsChangeAnimations(false);

        // Restores state from a recreated view; on a first creation the field defaults stay in
        // effect.
        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString(SEARCH_TEXT);
            searchViewHasFocus = savedInstanceState.getBoolean(SEARCH_VIEW_HAS_FOCUS);

            // Shows the no-results view immediately so the screen matches its saved state before
            // the menu is rebuilt and the search re-runs.
            if (savedInstanceState.getBoolean(NO_RESULTS_DISPLAYED)) {
                rcyvwSearchResults.setVisibility(View.GONE);
                vwNoResultsMessage.setVisibility(View.VISIBLE);
            }

            lastScrollPosition = savedInstanceState.getInt(SCROLL_POSITION);
            hasBeenScrolled = savedInstanceState.getBoolean(HAS_BEEN_SCROLLED);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is only captured after a drag, so an unscrolled list keeps the value
        // restored from the Bundle.
        if (hasBeenScrolled) {
            lastScrollPosition = ((LinearLayoutManager) rcyvwSearchResults.getLayoutManager()).findFirstVisibleItemPosition();
        }
        // A single unregister removes this receiver for every action registered in onResume.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Holdings are reloaded on every resume because downloads may have changed while paused,
        // and then the current query is re-applied.
        getHoldingsFromDb();

        if (searchText != null) {
            filterHoldingsBySearchText();
        }

        mListener.handleBannerSync();

        // Replaces the listener an earlier resume added.
        rcyvwSearchResults.clearOnScrollListeners();
        rcyvwSearchResults.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    hasBeenScrolled = true;
                }
            }
        });

        // One receiver is registered for all of these actions, and onReceive dispatches on the
        // action string. The registrations must stay matched by the unregister in onPause.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver,
                new IntentFilter("noConnectivity"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver,
                new IntentFilter("errorBroadcast"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                broadcastReceiver, new IntentFilter("connection_requires_approval"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                broadcastReceiver, new IntentFilter("connection_requires_wifi_to_download"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                broadcastReceiver, new IntentFilter("connection_invalid"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                broadcastReceiver, new IntentFilter("connection_valid"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                broadcastReceiver, new IntentFilter("connection_lost"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                broadcastReceiver, new IntentFilter("insufficientAccess"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver
                (broadcastReceiver, new IntentFilter("statusimageprocess"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver
                (broadcastReceiver, new IntentFilter("pageimagescomplete"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver
                (broadcastReceiver, new IntentFilter("statusthumbnailcomplete"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_explore_search, menu);

        searchMenuItem = menu.findItem(R.id.search);

        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.explore_search_query_hint));
        searchView.setContentDescription(getString(R.string.explore_search_content_description));
        searchView.findViewById(R.id.search_close_btn).setContentDescription("Clear");

        // The search field is expanded and focused first, and focus is then dropped if the saved
        // state says it did not have focus.
        searchMenuItem.expandActionView();
        searchView.requestFocus();

        if (!searchViewHasFocus) {
            searchView.clearFocus();
        }

        // Puts the restored query back without submitting it and re-runs the filter so the list is
        // repopulated after recreation.
        if (!TextUtils.isEmpty(searchText)) {
            searchView.setQuery(searchText, false);
            searchHoldings(searchText);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering already happens as the user types; on submit, re-run it and hide the keyboard.
                searchHoldings(searchText);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every keystroke re-filters. An empty query returns early in searchHoldings, so
                // clearing the field leaves the previous results on screen.
                searchHoldings(query);
                return true;
            }
        });
    }

    /**
     * Counts as connected when either Wi-Fi or mobile data is connected.
     */
    public boolean isNetworkConnected() {
        return Connectivity.isConnectedWiFi(getContext()) || Connectivity.isConnectedMobile(getContext());
    }

    public void showNoNetworkBanner() {
        ((ExploreSearchActivity) getActivity()).showNoNetworkBanner();
    }

    /**
     * Scores each holding against the query and returns only those whose total score is positive.
     * The phrase is trimmed, and an empty or one-character phrase returns an empty list. Terms
     * come from splitting on single spaces, and terms of one character, including empty strings
     * from double spaces, are skipped. For example, "vogue uk" makes two getRelevancy calls per
     * holding. "a b" passes the length check, but both of its terms are skipped, so nothing scores
     * and the list is empty.
     */
    public ArrayList<HoldingsEditionSummary> filterHoldings(ArrayList<HoldingsEditionSummary> holdings,
                                                            String query) {
        ArrayList<HoldingsEditionSummary> filteredHoldingsEditionSummaries = new ArrayList<>();

        String searchPhrase = query.trim();

        if (TextUtils.isEmpty(searchPhrase) || searchPhrase.length() == 1) {
            return filteredHoldingsEditionSummaries;
        }

        ArrayList<String> terms = new ArrayList<>(Arrays.asList(searchPhrase.split(" ")));

        for (HoldingsEditionSummary h : holdings) {
            // The reset is needed because the same holding objects are scored again on every
            // search; without it, scores would add up across queries.
            h.relevancy = 0;

            for (String t : terms) {
                if (t.length() > 1) {
                    h.relevancy = h.relevancy + searchRelevancy.getRelevancy(h, t.toLowerCase(), searchPhrase.toLowerCase());
                }
            }

            if (h.relevancy > 0) {
                filteredHoldingsEditionSummaries.add(h);
            }
        }
        return filteredHoldingsEditionSummaries;
    }

    public void getHoldingsFromDb() {
        // Replacing the list drops downloadStatus and editionId set on the old objects, so
        // setHoldingsDownloadStatus has to run before the next display.
        holdings = holdingsRepository.getHoldingsByLibraryId(currentLibrary.libraryId);
    }

    /**
     * Stores the edition id on the first holding whose accession number matches and tells the
     * adapter to update that row.
     */
    public void appendEditionIdToHolding(Long editionId, String accessionNumber) {
        for (HoldingsEditionSummary h : holdings) {
            if (h.accessionNumber.equals(accessionNumber)) {
                h.editionId = editionId;
                break;
            }
        }
        mSearchAdapter.updateEditionIdForItem(editionId, accessionNumber);
    }

    public void searchHoldings(String query) {
        // An empty query is ignored, so searchText keeps the last non-empty value.
        if (query.isEmpty()) {
            return;
        }
        searchText = query;
        filterHoldingsBySearchText();
    }

    public void filterHoldingsBySearchText() {
        // Download status is applied before filtering so the rows the adapter receives carry the
        // current status and edition id.
        setHoldingsDownloadStatus();

        ArrayList<HoldingsEditionSummary> results = filterHoldings(holdings, searchText);
        sortHoldingsByRelevancy(results);
        mSearchAdapter.setData(results);

        // The message only appears when searchText is longer than one character. A one-character
        // query shows an empty list without the message.
        boolean toggleMessage = results.size() == 0 && searchText.length() > 1;
        toggleNoResultsMessage(toggleMessage);

        // Restores the saved scroll position once, on the first filter after a pause or restore,
        // and then clears the flag.
        if (hasBeenScrolled) {
            hasBeenScrolled = false;
            rcyvwSearchResults.getLayoutManager().scrollToPosition(lastScrollPosition);
        }
    }

    public void sortHoldingsByRelevancy(ArrayList<HoldingsEditionSummary> holdings) {
        // Sorts from highest to lowest relevancy: if lhs scores 3 and rhs scores 5, the comparator
        // returns 2, which places rhs first.
        Collections.sort(holdings, (lhs, rhs) -> rhs.relevancy - lhs.relevancy);
    }

    public void setHoldingsDownloadStatus() {
        // Maps accession numbers to download status. For each entry, the first matching holding
        // gets the status and its edition id; holdings with no entry keep their current values.
        Map<String, DownloadStatus> downloadedAccNum = editionRepository.getDownloadedAccessionNumbersWithDownloadStatus();
        for (Map.Entry<String, DownloadStatus> entry : downloadedAccNum.entrySet()) {
            for (HoldingsEditionSummary h : holdings) {
                if (h.accessionNumber.equals(entry.getKey())) {
                    h.downloadStatus = entry.getValue();
                    h.editionId = editionRepository.getEditionIdByAccessionNumber(h.accessionNumber);
                    break;
                }
            }
        }
    }

    public void toggleNoResultsMessage(boolean show) {
        if (show) {
            rcyvwSearchResults.setVisibility(View.GONE);
            vwNoResultsMessage.setVisibility(View.VISIBLE);

            // Screen readers get an announcement because swapping the views alone may not be read
            // out.
            AccessibilityManager accessibilityManager = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
            if(accessibilityManager.isEnabled()){
                AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                e.setContentDescription(getString(R.string.explore_search_no_results_found) + ' ' +
                        getString(R.string.explore_search_try_a_different_search_term) + ' ' +
                        getString (R.string.explore_search_still_cant_find));
                accessibilityManager.sendAccessibilityEvent(e);
            }
        } else {
            rcyvwSearchResults.setVisibility(View.VISIBLE);
            vwNoResultsMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SEARCH_TEXT, searchText);
        // Uses searchView, which is set in onCreateOptionsMenu, so the menu must be built before
        // state is saved.
        outState.putBoolean(SEARCH_VIEW_HAS_FOCUS, searchView.hasFocus());
        // Records whether the no-results view is showing so onCreateView can restore it without
        // waiting for a new search.
        outState.putBoolean(NO_RESULTS_DISPLAYED, vwNoResultsMessage.getVisibility() == View.VISIBLE);
        outState.putInt(SCROLL_POSITION, lastScrollPosition);
        outState.putBoolean(HAS_BEEN_SCROLLED, hasBeenScrolled);
    }

    @Override
    public void onItemClicked(HoldingsEditionSummary holdingsEditionSummary, ImageView imageView) {
        // Opening details requires Wi-Fi or mobile data; otherwise only the no-network banner is
        // shown.
        if (isNetworkConnected()) {
            Intent intent = new Intent(getContext(), DetailsActivity.class);
            // These extra keys must match the ones DetailsActivity reads.
            intent.putExtra("accesssion_number", holdingsEditionSummary.accessionNumber);
            intent.putExtra("library_id", holdingsEditionSummary.libraryId);
            intent.putExtra("summary_download_status", holdingsEditionSummary.downloadStatus);
            // Animates the tapped cover into the details screen as the shared element named
            // "cover_thumbnail".
            ActivityOptions options = ActivityOptions
                    .makeSceneTransitionAnimation(getActivity(), imageView,
                            "cover_thumbnail");
            startActivity(intent, options.toBundle());
        } else {
            showNoNetworkBanner();
        }
    }

    @Override
    public void onDownloadButtonClicked(HoldingsEditionSummary holdingsEditionSummary, ExploreSearchResultViewHolder holder) {
        // The row's buttons are replaced by a spinner while the checkout request runs. Its outcome
        // arrives through the callbacks from getListener.
        if (mListener.areDownloadsAllowed()) {
            holder.imgDownload.setVisibility(View.INVISIBLE);
            holder.imgRead.setVisibility(View.INVISIBLE);
            holder.donutProgress.setVisibility(View.INVISIBLE);
            holder.spinner.setVisibility(View.VISIBLE);
            mListener.getHoldingsUtility().getCheckoutInformation(holdingsEditionSummary.accessionNumber, currentLibrary, getListener());
        }
    }

    @Override
    public void onReadButtonClicked(HoldingsEditionSummary holdingsEditionSummary, ExploreSearchResultViewHolder holder) {
        // Marks this edition as the last read. If that edition has expired, the mark is reset to 0
        // before the reader opens on the read tab.
        mozaicReaderDAO.setLastReadEdition(editionRepository.getEditionIdByAccessionNumber(holdingsEditionSummary.accessionNumber));

        if (mozaicReaderDAO.getLastReadEdition().isExpired()) {
            mozaicReaderDAO.setLastReadEdition(0L);
        }

        Intent i = new Intent(getActivity(), MainActivity.class);
        i.putExtra("current_tab", FlipsterTab.fromResourceId(R.id.read_tab));
        startActivity(i);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other host fails at attach time.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Each call returns a new listener. Most of its callbacks reload holdings, and several then
     * re-filter so the list reflects the server's answer.
     */
    public HoldingsUtility.HoldingsListener getListener() {
        return new HoldingsUtility.HoldingsListener() {

            @Override
            public void onGetCheckoutInformation(String libraryId, Long editionId, int status, String accessionNumber) {
                // The reload comes first so that the edition id is written onto the fresh holding
                // objects rather than the discarded ones.
                getHoldingsFromDb();
                appendEditionIdToHolding(editionId, accessionNumber);
            }

            @Override
            public void onHoldingsDownloadComplete(String libraryId) {
                // Reloads holdings without refreshing the list; the new data shows on the next
                // filter.
                getHoldingsFromDb();
            }

            @Override
            public void onTurnaway(String libraryId, String libraryName, String title) {
                mListener.displayTurnaway(libraryName, title);
                getHoldingsFromDb();
                filterHoldingsBySearchText();
            }

            @Override
            public void onExpiredAuth(Library library) {
                // An expired login shows the no-results view in place of the list.
                toggleNoResultsMessage(true);
            }

            @Override
            public void onLibraryDoesNotOfferFlipster(Library library) {
                // A library without this service also shows the no-results view.
                toggleNoResultsMessage(true);
            }

            @Override
            public void onServiceUnavailable() {
                // Reloads and re-filters after the error so the rows reflect the stored state
                // again.
                mListener.displayServiceUnavailable();
                getHoldingsFromDb();
                filterHoldingsBySearchText();
            }

            @Override
            public void onCheckoutServiceUnavailable(String editionAccessionNumber) {
                // Same handling as a general service outage.
                mListener.displayServiceUnavailable();
                getHoldingsFromDb();
                filterHoldingsBySearchText();
            }

            @Override
            public void onNoNetworkConnection() {
                showNoNetworkBanner();
            }

            @Override
            public void onGetBackIssuesForEditionDownloadComplete(String libraryId, ArrayList<HoldingsEditionSummary> backIssues) {

            }
        };
    }

    /**
     * Receives download progress and connectivity broadcasts while resumed. For
     * "statusimageprocess", page processing maps onto 0–50 percent: 10 of 40 pages gives 10 * 50 /
     * 40 = 12 after integer division. The long cast keeps pageDone * 50 from overflowing an int.
     * "pageimagescomplete" reloads holdings and sets the row to 100.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("statusimageprocess")) {
                long editionId = intent.getLongExtra("serviceresult", 0);
                int pageDone = intent.getIntExtra("serviceresult_param1", 0);
                int totalPages = intent.getIntExtra("serviceresult_pagecount", 0);
                long percentProgress = (long) pageDone * 50 / totalPages;
                mSearchAdapter.updateProgressForItem(editionId, (int) percentProgress);
            } else if (intent.getAction().equals("pageimagescomplete")) {
                getHoldingsFromDb();
                long editionId = intent.getLongExtra("serviceresult", 0);
                mSearchAdapter.updateProgressForItem(editionId, 100);
            } else if (intent.getAction().equals("connection_requires_wifi_to_download")) {
                // These three connectivity actions only ask the host to update its banners.
                mListener.handleBannerSync();
            } else if (intent.getAction().equals("connection_lost")) {
                mListener.handleBannerSync();
            } else if (intent.getAction().equals("connection_valid")) {
                mListener.handleBannerSync();
            }  else if (intent.getAction().equals("errorBroadcast")) {
                // Only the no-internet and temporary-network codes trigger a response; any other
                // code is ignored.
                if (intent.hasExtra("error_broadcast_action_result")) {
                    switch (intent.getExtras().getInt("error_broadcast_action_result")) {
                        case VolleyErrorHelper.NO_INTERNET_CONNECTION_ACTION:
                            mListener.displayNoNetworkBanner();
                            break;
                        case VolleyErrorHelper.TEMPORARY_NETWORK_ISSUE_ACTION:
                            mListener.resumeDownloads();
                            break;
                    }
                }
            }
        }
    };

    /**
     * Contract the host activity must fulfil. It controls the banners and download permission, and
     * it supplies the HoldingsUtility that performs checkouts.
     */
    public interface OnFragmentInteractionListener {
        void resumeDownloads();
        void handleBannerSync();
        void displayTurnaway(String libraryName, String title);
        void displayServiceUnavailable();
        void displayNoNetworkBanner();
        HoldingsUtility getHoldingsUtility();
        boolean areDownloadsAllowed();
    }
}
