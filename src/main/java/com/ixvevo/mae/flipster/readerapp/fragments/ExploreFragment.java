package com.ixvevo.mae.flipster.readerapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.activities.AlertListener;
import com.ixvevo.mae.flipster.readerapp.activities.DetailsActivity;
import com.ixvevo.mae.flipster.readerapp.activities.ExploreSearchActivity;
import com.ixvevo.mae.flipster.readerapp.activities.FindMyLibraryActivity;
import com.ixvevo.mae.flipster.readerapp.activities.MainActivity;
import com.ixvevo.mae.flipster.readerapp.adapters.HoldingCollectionAdapter;
import com.ixvevo.mae.flipster.readerapp.adapters.HoldingCollectionAdapterListener;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.EditionRepository;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.HoldingsEditionSummaryRepository;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.LibraryRepository;
import com.ixvevo.mae.flipster.readerapp.models.DownloadStatus;
import com.ixvevo.mae.flipster.readerapp.models.Edition;
import com.ixvevo.mae.flipster.readerapp.models.ExploreSortType;
import com.ixvevo.mae.flipster.readerapp.models.HoldingsEditionSummary;
import com.ixvevo.mae.flipster.readerapp.models.Library;
import com.ixvevo.mae.flipster.readerapp.utilities.Connectivity;
import com.ixvevo.mae.flipster.readerapp.utilities.FlipsterTab;
import com.ixvevo.mae.flipster.readerapp.utilities.HoldingsUtility;
import com.ixvevo.mae.flipster.readerapp.utilities.VolleyErrorHelper;
import com.ixvevo.mae.flipster.readerapp.views.AutofitRecyclerView;
import com.ixvevo.mae.flipster.readerapp.views.extensions.HoldingViewHolder;
import com.ixvevo.mae.flipster.readerapp.views.extensions.ItemOffsetDecoration;

import java.util.ArrayList;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Class that houses the Explore Holdings page
 */
public class ExploreFragment extends Fragment implements HoldingCollectionAdapterListener
{
    /**
     * This is set in onAttach from the host context and null after onDetach.
     */
    public OnFragmentInteractionListener mListener; // parent activity listener
    public AlertListener mAlertListener; // alert listener for offline and service unavailable alerts

    public DrawerLayout drawerLayout; // nav drawer
    public TextView drawerLibraryName; // name of library to display in nav drawer
    public Button findLibrary; // button to search for library from welcome screen
    public LinearLayout noLibrariesView; // layout if no libraries are added to favorites
    public AutofitRecyclerView recyclerView; // layout that displays holdings in Collection
    public TextView categoriesLabel; // label showing the category the holdings are filtered by

    public LinearLayout loginExpiredViewGroup;

    public Library currentLibrary; // selected library from nav drawer
    /**
     * This is set only by a user drag or by resetScroll, and cleared on every resume. While it is
     * false, onPause and onSaveInstanceState leave the stored position alone, so a visit without
     * scrolling keeps the earlier position.
     */
    public boolean hasBeenScrolled = false; // boolean for scrolling listner

    public Connectivity connectivity = new Connectivity(); // for connectivity checks

    // Used to determine whether to re-pull the holdings from the server
    // (i.e. whether the holding cached in the database has become stale)
    public int HOLDINGS_CACHE_TIMEOUT_SECONDS = 3 * 3600;

    public MozaicReaderDAO mozaicReaderDAO; // abstract database
    /**
     * Filtering, sorting and downloading replace this list rather than mutating it, and each new
     * list is passed to the adapter.
     */
    public ArrayList<HoldingsEditionSummary> holdings = new ArrayList<>();
    public LibraryRepository libraryRepository = new LibraryRepository();
    public EditionRepository editionRepository = new EditionRepository();
    public HoldingsEditionSummaryRepository holdingsEditionSummaryRepository = new HoldingsEditionSummaryRepository();

    public HoldingCollectionAdapter holdingCollectionAdapter;

    private MenuItem searchMenuItem; // search icon that searches the library's catalog

    /**
     * Required empty constructor
     */
    public ExploreFragment()
    {
    }

    /**
     * Creates a new fragment for Explore page
     * @return new fragment for Explore page
     */
    public static ExploreFragment newInstance()
    {
        return new ExploreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.explore_tab_title);
        setHasOptionsMenu(true);
        mozaicReaderDAO = MozaicReaderDAO.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_explore, container, false);

        // nav drawer
        drawerLayout = v.findViewById(R.id.drawer_layout);

        // library name in nav drawer header
        drawerLibraryName = v.findViewById(R.id.drawer_header_title);

        findLibrary = v.findViewById(R.id.find_library_button);
        findLibrary.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), FindMyLibraryActivity.class);
                intent.putExtra("show_welcome", false);
                startActivity(intent);
            }
        });

        // alert overlay for expired login
        loginExpiredViewGroup = v.findViewById(R.id.login_expired_viewgroup);

        // label for the selected category
        categoriesLabel = v.findViewById(R.id.categories_label);

        // alert overlay for no libraries
        noLibrariesView = v.findViewById(R.id.no_libraries_viewgroup);

        // grid of holdings
        recyclerView = v.findViewById(R.id.recycler_view);

        // view adaptor to return collection
        holdingCollectionAdapter = new HoldingCollectionAdapter(this.getActivity().getLayoutInflater(), this, holdings);

        // set the spacing and border for collection images
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(holdingCollectionAdapter);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.library_grid_view_padding_top, R.dimen.library_grid_view_horizontal_spacing));

        categoriesLabel.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // A single unregister removes the receiver for all six filters registered in onResume.
        // Registering in onResume and unregistering here keeps the two calls paired.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);

        if (hasBeenScrolled)
        {
            // This stores the index of the first visible adapter item, not a pixel offset. The
            // cast assumes the recycler view uses a GridLayoutManager and throws otherwise.
            int firstVisiblePosition = ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            ((MainActivity) getActivity()).exploreScrollPosition = firstVisiblePosition;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        hasBeenScrolled = false;
        // These action strings must match exactly the ones the senders broadcast.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("pageimagescomplete"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("connection_requires_wifi_to_download"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("connection_valid"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("connection_lost"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("errorBroadcast"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("bootstrapcomplete"));

        mozaicReaderDAO = MozaicReaderDAO.getInstance();
        final MainActivity activity = (MainActivity) getActivity();

        // if there is a currently selected library, display the holdings in recycler view
        // set the title of the page and library that has successfully logged in in nav drawer
        currentLibrary = libraryRepository.getCurrentlySelectedLibrary();

        // This also makes the recycler view visible. The no-library branch below hides it again.
        hideAuthExpiredMessage();

        if (currentLibrary != null)
        {
            setHoldingsData();
            hideFindMyLibraryMessage();
            recyclerView.setVisibility(View.VISIBLE);
            int scrollPosition = activity.exploreScrollPosition;
            // The stored position is restored after setHoldingsData, which may have just emptied
            // the list for a download.
            recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
            activity.setTitle(currentLibrary.name);
            mListener.setLibrariesList(currentLibrary.name);
            mListener.onHoldingsCategoriesLoaded(holdingsEditionSummaryRepository.getHoldingsCategoriesByLibraryId(currentLibrary.libraryId));
        }
        else
        {
            // if no library is selected, display the find my library message
            showFindMyLibraryMessage();
            activity.setTitle(R.string.find_my_library_title);
        }

        activity.syncNavDrawerMenuState();

        // With no library, holdingsAreExpired is false, so the banner is synced as not expired.
        mAlertListener.handleBannerStateSync(holdingsAreExpired());

        // A listener is added on every resume. Only a real drag sets the flag, so programmatic
        // scrolls never set it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                {
                    hasBeenScrolled = true;
                }
            }
        });

        setDefaultMessagingForNoLibraries();
    }

    /**
     * Sets the data for holdings display in collection
     */
    public void setHoldingsData()
    {
        // Holdings are downloaded again only when the cache has expired and the network is up.
        // Offline, stale holdings are still read from the database.
        if (holdingsAreExpired() && mAlertListener.isNetworkConnected())
        {
            // clear the displayed holdings while new ones are downloaded
            holdings = new ArrayList<>();
            // The list is replaced rather than cleared, so the adapter must be handed the new
            // reference through setData.
            holdingCollectionAdapter.setData(holdings);
            holdingCollectionAdapter.notifyDataSetChanged();

            mListener.getSpinner().setVisibility(View.VISIBLE);

            // pull holdings from library
            try
            {
                // This path does not fill holdings itself. The list stays empty until getHoldings
                // runs again.
                mListener.getHoldingsUtility().downloadAndSaveHoldingsForLibrary(currentLibrary, ((MainActivity) getActivity()).getListener());
            }
            catch (Exception e)
            {
                // If the request fails to start, only the spinner is hidden and the list stays
                // empty.
                mListener.getSpinner().setVisibility(View.GONE);
            }
        }
        else
        {
            getHoldings();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The menu is inflated only when empty, which avoids duplicate items if it was already
        // filled.
        if (menu.size() == 0)
        {
            inflater.inflate(R.menu.menu_explore_fragment, menu);
        }

        searchMenuItem = menu.findItem(R.id.explore_search);

        // The search item appears only with a selected library and at least one holding. The
        // invalidateOptionsMenu calls elsewhere rerun this check.
        if (currentLibrary != null && holdings.size() > 0)
        {
            searchMenuItem.setVisible(true);
            searchMenuItem.setTitleCondensed("Search Button");
        }
        else
        {
            searchMenuItem.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.explore_search:
                Intent intent = new Intent(getActivity(), ExploreSearchActivity.class);
                intent.setAction(Intent.ACTION_SEARCH);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (hasBeenScrolled)
        {
            int firstVisiblePosition = ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            ((MainActivity) getActivity()).exploreScrollPosition = firstVisiblePosition;
        }
    }

    /**
     * Shows find my library message
     */
    public void showFindMyLibraryMessage()
    {
        this.getActivity().setTitle(R.string.find_my_library_title);
        // Turning off the options menu hides the search item while no library is selected.
        setHasOptionsMenu(false);
        getActivity().invalidateOptionsMenu();
        noLibrariesView.setVisibility(View.VISIBLE);
        mListener.getSpinner().setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        categoriesLabel.setVisibility(View.GONE);
    }

    /**
     * Hides find my library message
     */
    public void hideFindMyLibraryMessage()
    {
        noLibrariesView.setVisibility(View.GONE);
        setHasOptionsMenu(true);
        getActivity().invalidateOptionsMenu();
        getActivity().setTitle(getString(R.string.explore_tab_title));
    }

    /**
     * Called if auth no longer valid
     */
    public void showAuthExpiredMessage()
    {
        noLibrariesView.setVisibility(View.GONE);
        setHasOptionsMenu(true);
        getActivity().invalidateOptionsMenu();
        loginExpiredViewGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Called when auth valid or expired message needs to be hidden
     */
    public void hideAuthExpiredMessage()
    {
        loginExpiredViewGroup.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) context;
            // The same context is cast to both interfaces. A host implementing only
            // OnFragmentInteractionListener fails here with a ClassCastException.
            mAlertListener = (AlertListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
        mAlertListener = null;
    }

    @Override
    public void onInfoButtonClicked(HoldingsEditionSummary holdingsEditionSummary, ImageView thumbnail)
    {
        if (mAlertListener.checkConnectivityAllowedAndHandleBanner())
        {
            Intent intent = new Intent(getContext(), DetailsActivity.class);
            // These extra keys must match exactly the ones DetailsActivity reads, spelling
            // included.
            intent.putExtra("accesssion_number", holdingsEditionSummary.accessionNumber);
            intent.putExtra("library_id", holdingsEditionSummary.libraryId);
            intent.putExtra("summary_download_status", holdingsEditionSummary.downloadStatus);
            startActivity(intent);
        }
    }

    @Override
    public void onDownloadButtonClicked(HoldingsEditionSummary holdingsEditionSummary, HoldingViewHolder holdingViewHolder)
    {
        if (mAlertListener.checkDownloadsAllowed())
        {
            // Buttons are hidden and progress is shown before the request, so the holding cannot
            // be checked out twice from the same cell.
            holdingViewHolder.downloadButton.setVisibility(View.INVISIBLE);
            holdingViewHolder.readButton.setVisibility(View.INVISIBLE);
            holdingViewHolder.progressBar.setVisibility(View.VISIBLE);

            // The accession number stays in the attempted list until a download is recorded or
            // manageServiceUnavailableAlert removes it.
            mListener.addAttemptedCheckoutAn(holdingsEditionSummary.accessionNumber);
            holdingsEditionSummary.downloadStatus = DownloadStatus.CHECKOUT_ATTEMPTED;

            mListener.getHoldingsUtility().getCheckoutInformation(holdingsEditionSummary.accessionNumber, currentLibrary, ((MainActivity) getActivity()).getListener());
        }
    }

    @Override
    public void onReadButtonClicked(HoldingsEditionSummary holdingsEditionSummary, HoldingViewHolder holdingViewHolder)
    {
        mozaicReaderDAO.setLastReadEdition(editionRepository.getEditionIdByAccessionNumber(holdingsEditionSummary.accessionNumber));

        // An expired edition is not opened: the last read edition is reset to 0, but the tab still
        // switches to READ.
        if (mozaicReaderDAO.getLastReadEdition().isExpired())
        {
            mozaicReaderDAO.setLastReadEdition(0L);
        }

        mListener.setSelectedTab(FlipsterTab.READ);
    }

    @Override
    public void onLatestIssueDownloadButtonClicked()
    {
        // nothing, just overriding
    }

    /**
     * Sort the holdings by a {@link ExploreSortType}. Then notify the adapter, so the data will update.
     * @param exploreSortType the sort type
     */
    public void sortHoldings(ExploreSortType exploreSortType)
    {
        holdings = mListener.getHoldingsUtility().sortHoldings(holdings, exploreSortType);

        // This must run before setData and notifyDataSetChanged so the adapter draws the download
        // status from the repository. It changes the summary objects in place, so running it after
        // the sort does not change the order.
        setHoldingsDownloadStatus();
        this.holdingCollectionAdapter.setData(holdings);
        this.holdingCollectionAdapter.notifyDataSetChanged();
    }

    /**
     * Go through the holdings that are downloaded and set their download status accordingly
     */
    public void setHoldingsDownloadStatus()
    {
        // Every downloaded accession number is removed from the attempted checkouts, even one
        // outside the currently filtered holdings. Only the first holding with a matching
        // accession number gets its status updated.
        Map<String, DownloadStatus> currentlyDownloadedAccessionNumbersWithDownloadStatus = editionRepository.getDownloadedAccessionNumbersWithDownloadStatus();
        for (Map.Entry<String, DownloadStatus> entry : currentlyDownloadedAccessionNumbersWithDownloadStatus.entrySet())
        {
            String currentAccessionNumber = entry.getKey();
            DownloadStatus currentDownloadStatus = entry.getValue();
            for (HoldingsEditionSummary truncatedEdition : holdings)
            {
                if (truncatedEdition.accessionNumber.equals(entry.getKey()))
                {
                    truncatedEdition.downloadStatus = currentDownloadStatus;
                    break;
                }
            }

            removeAnFromAttemptedCheckouts(mListener.getAttemptedCheckoutAns(), currentAccessionNumber);
        }
    }

    /**
     * Reloads the holdings data, which filters them by the selected category
     */
    public void filterAndShowHoldingsByCategory()
    {
        // This does not filter directly. When the cache has expired and the device is online, it
        // downloads again instead of reading by category.
        setHoldingsData();
    }

    /**
     * Gets a list of HoldingsEditionSummary given the specified category
     * Then updates UI
     * @param category the category to filter by
     */
    public void filterHoldingsByCategory(String category)
    {
        // grab holdings by category
        // if category is currently set, filter holdings
        if (!category.equals(getString(R.string.all_magazines)) && !category.equals("All Magazines"))
        {
            holdings = holdingsEditionSummaryRepository.getHoldingsByLibraryIdAndCategory(currentLibrary.libraryId, category);
        }
        else
        {
            holdings = holdingsEditionSummaryRepository.getHoldingsByLibraryId(currentLibrary.libraryId);
        }

        // adjust labels and layout
        categoriesLabel.setVisibility(View.VISIBLE);
        categoriesLabel.setText(category);
    }

    /**
     * Checks whether the cached holdings of the current library are older than the cache timeout
     * @return true if the holdings should be refreshed
     */
    public boolean holdingsAreExpired()
    {
        // With no library selected, holdings never count as expired, so no download is started.
        if (currentLibrary == null)
        {
            return false;
        }

        // HOLDINGS_CACHE_TIMEOUT_SECONDS is 3 * 3600 = 10800 seconds, so a library refreshed at
        // 09:00 counts as expired only after 12:00. At exactly 12:00 isAfter is still false.
        DateTime expirationDate = new DateTime(currentLibrary.lastRefreshDate).plusSeconds(HOLDINGS_CACHE_TIMEOUT_SECONDS);
        return DateTime.now().isAfter(expirationDate);
    }

    /**
     * Get holdings from a user's library
     */
    public void getHoldings()
    {
        // Filtering replaces holdings, and the sort then applies download status and pushes the
        // list to the adapter. Reversing these steps would display an unsorted list.
        filterHoldingsByCategory(mListener.getCategory());
        sortHoldings(mListener.getSortType());
        hideNoHoldings();
    }

    /**
     * Called when a user changes libraries or categories
     */
    public void resetScroll()
    {
        ((MainActivity) getActivity()).exploreScrollPosition = 0;
        // Setting the flag here makes the next onPause store position 0 instead of keeping the old
        // stored value.
        hasBeenScrolled = true;
        recyclerView.getLayoutManager().scrollToPosition(0);
    }

    /**
     * Hides the no holdings messaging and sets text to default
     */
    public void hideNoHoldings()
    {
        setDefaultMessagingForNoLibraries();
        noLibrariesView.setVisibility(View.GONE);
    }

    /**
     * Shows the no holdings messaging and the find a library button
     */
    public void showNoHoldings()
    {
        noLibrariesView.setVisibility(View.VISIBLE);
        // These views are shared with the no-library message. setDefaultMessagingForNoLibraries
        // restores their default texts.
        Button findLibraryButton = noLibrariesView.findViewById(R.id.find_library_button);
        findLibraryButton.setText(R.string.not_offering_flipster_button_text);
        TextView findLibraryMessage = noLibrariesView.findViewById(R.id.find_library_message);
        findLibraryMessage.setText(R.string.not_offering_flipster_message);
        mListener.getSpinner().setVisibility(View.GONE);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Sets default messaging for no libraries message
     */
    public void setDefaultMessagingForNoLibraries()
    {
        TextView findLibraryMessage = noLibrariesView.findViewById(R.id.find_library_message);
        findLibraryMessage.setText(R.string.find_a_library_near_you_that_offers_flipster);
        Button findLibraryButton = noLibrariesView.findViewById(R.id.find_library_button);
        findLibraryButton.setText(R.string.find_a_library);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Called when holdings are selected but checkout service is unavailable
     * @param accessionNumber accession number of the attempted checkout
     */
    public void onCheckoutServiceUnavailable(String accessionNumber)
    {
        // -1 tells manageServiceUnavailableAlert to skip the edition lookup and use the given
        // accession number.
        manageServiceUnavailableAlert(accessionNumber, -1L);
    }

    /**
     * Called when library service responds that service is unavailable
     */
    public void onServiceUnavailable()
    {
        mListener.getSpinner().setVisibility(View.GONE);
    }

    /**
     * Gets index of accession number
     * Then, we remove the accession number from the list
     * @param attemptedCheckoutANs accession numbers of attempted checkouts
     * @param accessionNumber accession number to remove
     */
    public void removeAnFromAttemptedCheckouts(ArrayList<String> attemptedCheckoutANs, String accessionNumber)
    {
        // Only the first matching entry is removed. Without a match, the list is unchanged.
        for (int a = 0; a < attemptedCheckoutANs.size(); a++)
        {
            if (attemptedCheckoutANs != null && a >= 0 && a < attemptedCheckoutANs.size() && attemptedCheckoutANs.get(a).equals(accessionNumber))
            {
                attemptedCheckoutANs.remove(a);
                break;
            }
        }
    }

    /**
     * Broadcast messaging
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts arriving while the fragment is detached are ignored, because both
            // listeners are null after onDetach.
            if (!(mAlertListener == null || mListener == null))
            {
                if (intent.getAction().equals("pageimagescomplete"))
                {
                    // Without a selected library there are no holdings to read.
                    if (currentLibrary != null) getHoldings();
                }
                else if (intent.getAction().equals("connection_requires_wifi_to_download"))
                {
                    mAlertListener.handleBannerStateSync();
                }
                else if (intent.getAction().equals("connection_lost"))
                {
                    // Passing whether the spinner is showing lets the banner reflect that a
                    // download was in progress when the connection dropped.
                    mAlertListener.handleBannerStateSync(mListener.getSpinner().getVisibility() == View.VISIBLE);
                }
                else if (intent.getAction().equals("connection_valid"))
                {
                    mAlertListener.handleBannerStateSync();
                    if (currentLibrary != null) setHoldingsData();
                }
                else if (intent.getAction().equals("errorBroadcast"))
                {
                    if (intent.hasExtra("error_broadcast_action_result"))
                    {
                        int broadcastResult = intent.getExtras().getInt("error_broadcast_action_result");
                        // Only the results 1, 2 and 3 are handled. Any other value is ignored.
                        if (broadcastResult == VolleyErrorHelper.SERVICE_UNAVAILABLE_ACTION)
                        {
                            // The edition id comes from the "serviceresult" extra, with -1 when it
                            // is absent. The accession number then comes from that edition, when
                            // one is found.
                            manageServiceUnavailableAlert("", intent.getLongExtra("serviceresult", -1L));
                            mAlertListener.showServiceUnavailableAlert();
                        }
                        else if (broadcastResult == VolleyErrorHelper.NO_INTERNET_CONNECTION_ACTION)
                        {
                            mAlertListener.showNoNetworkBanner();
                        }
                        else if (broadcastResult == VolleyErrorHelper.TEMPORARY_NETWORK_ISSUE_ACTION)
                        {
                            mAlertListener.handleBannerStateSync();
                        }
                    }
                }
                else if (intent.getAction().equals("bootstrapcomplete"))
                {
                    getHoldings();
                }
            }
        }
    };

    /**
     * Called from broadcastreceiver
     * @param accessionNumber accession number of the affected holding
     * @param editionId id of the affected edition, or -1 if none
     */
    public void manageServiceUnavailableAlert(String accessionNumber, Long editionId)
    {
        // Any edition id of 0 or more triggers a lookup, and -1 skips it, keeping the passed
        // accession number. A null Long throws here when unboxed.
        if (editionId > -1L)
        {
            Edition edition = editionRepository.getEditionOnlyById(editionId);
            if (edition != null)
            {
                accessionNumber = edition.accessionNumber;
                // drop the partially downloaded edition
                if (!editionRepository.isBootstrapDownloaded(editionId))
                {
                    mozaicReaderDAO.deleteEditionById(editionId);
                }
            }
        }

        removeAnFromAttemptedCheckouts(mListener.getAttemptedCheckoutAns(), accessionNumber);
        getHoldings();
    }

    /**
     * OnFragmentInteractionListener for Explore Fragment
     */
    public interface OnFragmentInteractionListener
    {
        /**
         * The host activity implements this. onAttach throws if the context does not.
         */
        void onHoldingsCategoriesLoaded(ArrayList<String> categories);

        void setLibrariesList(String currentLibraryName);

        // spinner shown while holdings are loading
        ProgressBar getSpinner();

        HoldingsUtility getHoldingsUtility();

        ArrayList<String> getAttemptedCheckoutAns();

        void addAttemptedCheckoutAn(String accessionNumber);

        void setSelectedTab(FlipsterTab tab);

        String getCategory();

        ExploreSortType getSortType();
    }
}
