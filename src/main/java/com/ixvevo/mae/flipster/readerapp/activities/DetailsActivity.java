/*
 * Shows one publication's latest issue as a grid header with its back issues below, and lets the
 * user check out, download or read them. onCreate reads the accession number and library id from
 * the intent, loads the latest summary, then either restores the back issues from saved state or
 * requests them through HoldingsUtility. Results return through the HoldingsListener built by
 * getListener. setHoldingsDownloadStatus merges repository download statuses into backIssues and
 * latestEditionSummary, and then the adapter is given the list and redrawn. The same refresh
 * follows broadcasts received between onResume and onPause. attemptedCheckoutAns holds accession
 * numbers whose checkout is in flight.
 */
package com.ixvevo.mae.flipster.readerapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.adapters.DetailsScreenAdapter;
import com.ixvevo.mae.flipster.readerapp.adapters.HoldingCollectionAdapterListener;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.EditionRepository;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.HoldingsEditionSummaryRepository;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.LibraryRepository;
import com.ixvevo.mae.flipster.readerapp.models.DownloadStatus;
import com.ixvevo.mae.flipster.readerapp.models.HoldingsEditionSummary;
import com.ixvevo.mae.flipster.readerapp.models.Library;
import com.ixvevo.mae.flipster.readerapp.utilities.FlipsterTab;
import com.ixvevo.mae.flipster.readerapp.utilities.HeaderSpanSizeLookup;
import com.ixvevo.mae.flipster.readerapp.utilities.HoldingsUtility;
import com.ixvevo.mae.flipster.readerapp.utilities.VolleyErrorHelper;
import com.ixvevo.mae.flipster.readerapp.views.AutofitRecyclerView;
import com.ixvevo.mae.flipster.readerapp.views.extensions.HoldingViewHolder;
import com.ixvevo.mae.flipster.readerapp.views.extensions.HoldingViewHolderHeader;
import com.ixvevo.mae.flipster.readerapp.views.extensions.ItemOffsetDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class DetailsActivity extends FlipsterActivity implements HoldingCollectionAdapterListener {

    /**
     * Bundle keys that callers must use for the starting intent's extras; onCreate reads both as
     * strings.
     */
    public static final String ACCESSION_NUMBER_KEY = "accesssion_number";
    public static final String LIBRARY_ID_KEY = "library_id";
    /**
     * Keys for saved instance state, written in onSaveInstanceState and read back in onCreate.
     */
    public static final String ATTEMPTED_CHECKOUT_ANS = "attempted_checkout_ans";
    public static final String LATEST_ISSUE_DOWNLOAD_PROGRESS = "latest_issue_download_progress";
    public static final String BACK_ISSUES = "back_issues";

    /**
     * Intent extra holding the latest issue's DownloadStatus as a Serializable; it replaces the
     * status loaded from the repository.
     */
    public static final String SUMMARY_DOWNLOAD_STATUS = "summary_download_status";
    public AutofitRecyclerView recyclerView;
    public DetailsScreenAdapter holdingCollectionAdapter;
    public HoldingsUtility.HoldingsListener holdingsListener;
    /**
     * Back-issue accession numbers with a checkout request in flight; an entry is dropped when
     * checkout information or a service-unavailable result returns, or when the repository lists
     * it as downloaded.
     */
    public ArrayList<String> attemptedCheckoutAns;
    /**
     * Compared with incoming accession numbers to decide whether a status, turnaway or result
     * concerns the header issue.
     */
    public String latestIssueAccessionNumber;
    /**
     * The header's data object; the adapter holds this same reference as latestEdition, so status
     * changes written here appear whenever the header is bound.
     */
    public HoldingsEditionSummary latestEditionSummary;

    public EditionRepository editionRepository = new EditionRepository();
    public HoldingsEditionSummaryRepository holdingsEditionSummaryRepository = new HoldingsEditionSummaryRepository();

    public HoldingsUtility holdingsUtility;
    /**
     * Replaced wholesale when back issues arrive; after removeLatestIssueFromBackIssues it no
     * longer contains the header issue.
     */
    public ArrayList<HoldingsEditionSummary> backIssues;

    public MozaicReaderDAO mozaicReaderDAO;
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts sent while paused are not
     * seen here.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Dispatches on the action; the registered filters limit actions to these six strings.
            if (intent.getAction().equals("pageimagescomplete"))
            {
                // Reloads statuses from the repository, hands the same list to the adapter and
                // redraws every item.
                setHoldingsDownloadStatus();
                holdingCollectionAdapter.setData(backIssues);
                holdingCollectionAdapter.notifyDataSetChanged();
            }
            else if (intent.getAction().equals("connection_requires_wifi_to_download") || intent.getAction().equals("connection_valid") || intent.getAction().equals("connection_lost"))
            {
                handleBannerStateSync();

            }
            else if (intent.getAction().equals("errorBroadcast"))
            {
                if(intent.hasExtra("error_broadcast_action_result"))
                {
                    int actionResult = intent.getExtras().getInt("error_broadcast_action_result");
                    if(actionResult == VolleyErrorHelper.SERVICE_UNAVAILABLE_ACTION)
                    {
                        // The extra carries an edition id; when it is absent, -1 is used, which
                        // manageServiceUnavailable treats as no edition.
                        final Long serviceResultEditionId = intent.getLongExtra("serviceresult", -1L);
                        // Passes an empty accession number; manageServiceUnavailable replaces it
                        // with the number of the back issue whose editionId matches.
                        manageServiceUnavailable("", serviceResultEditionId);
                    }
                    else if (actionResult == VolleyErrorHelper.NO_INTERNET_CONNECTION_ACTION)
                    {
                        showNoNetworkBanner();
                    }
                    else if (actionResult == VolleyErrorHelper.TEMPORARY_NETWORK_ISSUE_ACTION)
                    {
                        // A temporary network issue restarts unfinished downloads instead of
                        // showing an error.
                        resumeIncompleteDownloads();
                    }
                }
            }
            else if(intent.getAction().equals("bootstrapcomplete"))
            {
                setHoldingsDownloadStatus();
                holdingCollectionAdapter.setData(backIssues);
                holdingCollectionAdapter.notifyDataSetChanged();
            }

        }
    };

    private Library currentLibrary;

    @Override
    protected int getView() {
        return R.layout.activity_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The up arrow is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before setupRecyclerView, which uses recyclerView.
        findViews();

        mozaicReaderDAO = MozaicReaderDAO.getInstance();
        holdingsListener = getListener();
        holdingsUtility = HoldingsUtility.getInstance();

        // An empty list lets the adapter be built at the end of onCreate before any back issues
        // have arrived.
        backIssues = new ArrayList<>();

        if (getIntent() != null){
            latestIssueAccessionNumber = getIntent().getExtras().getString(ACCESSION_NUMBER_KEY);
            String libraryId = getIntent().getExtras().getString(LIBRARY_ID_KEY);

           currentLibrary = new LibraryRepository().getLibraryById(libraryId);

            latestEditionSummary = holdingsEditionSummaryRepository.getHoldingByAccessionNumber(latestIssueAccessionNumber, libraryId);
            // The status passed by the caller overrides whatever the repository summary held.
            latestEditionSummary.downloadStatus = (DownloadStatus) getIntent().getExtras().getSerializable(SUMMARY_DOWNLOAD_STATUS);
            getSupportActionBar().setTitle(latestEditionSummary.publicationName);
        }

        // Restored path: the back-issue list comes from the bundle instead of the network. A
        // restored empty list is requested again, with no connectivity check on this path.
        if (savedInstanceState != null) {

            attemptedCheckoutAns = savedInstanceState.getStringArrayList(ATTEMPTED_CHECKOUT_ANS);
            backIssues = savedInstanceState.getParcelableArrayList(BACK_ISSUES);
            latestEditionSummary.downloadStatus = (DownloadStatus) savedInstanceState.getSerializable(LATEST_ISSUE_DOWNLOAD_PROGRESS);

            if(backIssues.size() == 0){
                holdingsUtility.downloadBackIssuesForEdition(latestIssueAccessionNumber, getListener());
            }
        } else {
            attemptedCheckoutAns = new ArrayList<>();

            // Fresh start: back issues are fetched only when connected. Otherwise the grid shows
            // just the header under a no-network banner.
            if(isNetworkConnected()){
                holdingsUtility.downloadBackIssuesForEdition(latestIssueAccessionNumber, getListener());
            } else {
                showNoNetworkBanner();
            }
        }

        // Builds the grid with the current list, which may be empty. showBackIssues builds a new
        // adapter when the fetch completes.
        setupRecyclerView(backIssues);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(ATTEMPTED_CHECKOUT_ANS, attemptedCheckoutAns);
        outState.putParcelableArrayList(BACK_ISSUES, backIssues);
        // The header status is saved separately because latestEditionSummary is rebuilt from the
        // repository and the intent on recreation.
        outState.putSerializable(LATEST_ISSUE_DOWNLOAD_PROGRESS, latestEditionSummary.downloadStatus);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Unregisters the receiver registered in onResume, so it never runs while the activity is
        // paused.
        LocalBroadcastManager.getInstance(FlipsterApp.getContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // One receiver is registered under six separate filters; onReceive tells them apart by
        // action.
        LocalBroadcastManager.getInstance(FlipsterApp.getContext()).registerReceiver(broadcastReceiver, new IntentFilter("pageimagescomplete"));
        LocalBroadcastManager.getInstance(FlipsterApp.getContext()).registerReceiver(broadcastReceiver, new IntentFilter("connection_requires_wifi_to_download"));
        LocalBroadcastManager.getInstance(FlipsterApp.getContext()).registerReceiver(broadcastReceiver, new IntentFilter("connection_valid"));
        LocalBroadcastManager.getInstance(FlipsterApp.getContext()).registerReceiver(broadcastReceiver, new IntentFilter("connection_lost"));
        LocalBroadcastManager.getInstance(FlipsterApp.getContext()).registerReceiver(broadcastReceiver, new IntentFilter("errorBroadcast"));
        LocalBroadcastManager.getInstance(FlipsterApp.getContext()).registerReceiver(broadcastReceiver, new IntentFilter("bootstrapcomplete"));
        // Brings the banner up to date, because connection broadcasts sent while paused were
        // missed.
        handleBannerStateSync();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so all menu selections are consumed; only home triggers an
        // action.
        return true;
    }

    // Finds views from activity_details.xml and attempts to inset recyclerView under
    // the action bar
    private void findViews() {
        recyclerView = (AutofitRecyclerView) findViewById(R.id.recycler_view);

        try {

            // Getting padding to inset recycler view under the action bar
            int actionBarHeight = 0;
            TypedValue tv = new TypedValue();
            // When the theme has no action bar size, actionBarHeight stays 0 and the top padding
            // is unchanged.
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                // Converts the theme dimension to pixels; for example, 56dp on a 3.0-density
                // screen gives 168 pixels added to the top padding.
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }

            // Adding padding top
            int paddingTop = recyclerView.getPaddingTop();

            // Updating padding
            recyclerView.setPadding(recyclerView.getPaddingLeft(),
                    paddingTop+actionBarHeight,
                    recyclerView.getPaddingRight(),
                    recyclerView.getPaddingBottom());
            // Lets items scroll through the top padding area behind the action bar while the first
            // row still starts below it.
            recyclerView.setClipToPadding(false);

        } catch (Exception e) {
            // Inset failed so just carry on with a recycler view that covers the whole screen
        }
    }

    @Override
    public void onLatestIssueDownloadButtonClicked() {
        // The header button reads when the issue is fully downloaded or its page images are
        // complete; otherwise it starts a download.
        if (latestEditionSummary.downloadStatus == DownloadStatus.DOWNLOAD_COMPLETE ||
                latestEditionSummary.downloadStatus == DownloadStatus.PAGE_IMAGE_DOWNLOAD_COMPLETE) {

            // User has clicked the 'read' button to read the latest issue
            mozaicReaderDAO.setLastReadEdition(editionRepository
                    .getEditionIdByAccessionNumber(latestEditionSummary.accessionNumber));

            // An expired edition is not kept as the last read; the value is reset to 0L.
            if (mozaicReaderDAO.getLastReadEdition().isExpired()) {
                mozaicReaderDAO.setLastReadEdition(0L);
            }

            // Opens MainActivity on the READ tab.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("current_tab", FlipsterTab.READ);
            startActivity(intent);
        } else if (checkDownloadsAllowed()){

            // If downloads allowed, start downloading


            HoldingViewHolderHeader viewHolder = getLatestIssueView();

            // Swaps the button for a progress bar until a checkout result, turnaway or service
            // error restores it.
            viewHolder.latestIssueProgressBar.setVisibility(View.VISIBLE);
            viewHolder.downloadButton.setVisibility(View.GONE);

            // Marked before the request; manageServiceUnavailable checks for CHECKOUT_ATTEMPTED to
            // put the download button back. The header issue is not added to attemptedCheckoutAns.
            latestEditionSummary.downloadStatus = DownloadStatus.CHECKOUT_ATTEMPTED;
            holdingsUtility.getCheckoutInformation(latestEditionSummary.accessionNumber, currentLibrary, getListener());

        }
    }

    @Override
    public void onDownloadButtonClicked(HoldingsEditionSummary edition, HoldingViewHolder viewHolder) {
        // When downloads are not allowed, nothing changes and no request is sent.
        if(checkDownloadsAllowed()) {
            viewHolder.downloadButton.setVisibility(View.INVISIBLE);
            viewHolder.readButton.setVisibility(View.INVISIBLE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);

            // Records the pending checkout; the listener or a service-unavailable result removes
            // it again.
            attemptedCheckoutAns.add(edition.accessionNumber);
            holdingsUtility.getCheckoutInformation(edition.accessionNumber, currentLibrary, getListener());
        }

    }

    @Override
    public void onReadButtonClicked(HoldingsEditionSummary edition, HoldingViewHolder viewHolder) {
        // Same read path as the header's read button, without the download-status check.
        mozaicReaderDAO.setLastReadEdition(editionRepository.getEditionIdByAccessionNumber(edition.accessionNumber));

        if (mozaicReaderDAO.getLastReadEdition().isExpired()) {
            mozaicReaderDAO.setLastReadEdition(0L);
        }

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("current_tab", FlipsterTab.READ);
        startActivity(intent);
    }

    @Override
    public void onInfoButtonClicked(HoldingsEditionSummary edition, ImageView infoButton) {
        //  user has clicked the info button
    }


    public void sortBackIssuesByPublicationDate() {
        // this sorts the back issues by date in reverse chronological order, then by publication name
        Collections.sort(backIssues, new Comparator<HoldingsEditionSummary>() {
            @Override
            public int compare(HoldingsEditionSummary o1, HoldingsEditionSummary o2) {
                // Compares o2 to o1 so newer chronology comes first; ties fall back to lowercase
                // publication name in ascending order. Back issues from the listener all carry the
                // latest issue's name, so ties there compare equal, and Collections.sort keeps
                // their existing order.
                int ret = o2.chronology.compareTo(o1.chronology);
                if(ret != 0)
                {
                    return ret;
                }
                return o1.publicationName.toLowerCase().compareTo(o2.publicationName.toLowerCase());
            }
        });
    }


    public void removeAnFromAttemptedCheckouts(ArrayList<String> accessionNumbersList, String accessionNumber) {
        // remove the accession number from the attemptedCheckoutAns list if it currently exists
        for (int i = 0; i < accessionNumbersList.size(); i++) {
            // Each entry compared must be non-null, since equals is called on it.
            if(accessionNumbersList != null && i >= 0 && i < accessionNumbersList.size()) {
                if(accessionNumbersList.get(i).equals(accessionNumber)) {
                    accessionNumbersList.remove(i);
                    // Stops after the first match, so a duplicated accession number leaves its
                    // later copies in the list.
                    break;
                }
            }
        }
    }

    /**
     * Entries missing from the repository map keep their current status. Matches update the back
     * issues, the header summary and, if bound, the header views. Each map entry also clears its
     * accession number from attemptedCheckoutAns.
     */
    public void setHoldingsDownloadStatus() {
        Map<String, DownloadStatus> downloadedAccessionsNumbers = editionRepository.getDownloadedAccessionNumbersWithDownloadStatus();
        // Fetched once before the loop; it is null when the header is not currently bound.
        HoldingViewHolderHeader latestIssueViewHolder = getLatestIssueView();
        for (Map.Entry<String, DownloadStatus> entry : downloadedAccessionsNumbers.entrySet()) {
            String accessionNumber = entry.getKey();
            DownloadStatus downloadStatus = entry.getValue();

            // go through the items and update any items that have been downloaded with the download status
            for(HoldingsEditionSummary edition : backIssues) {
                // Every back issue with a matching accession number is updated, including
                // duplicates.
                if (edition.accessionNumber.equals(accessionNumber)) {
                    edition.downloadStatus = downloadStatus;
                }
            }

            // The header's views are only updated while its view holder is bound. When the header
            // is off screen, it shows latestEditionSummary's status when it is bound again.
            if(latestIssueAccessionNumber.equals(accessionNumber)
                    || latestEditionSummary.accessionNumber.equals(accessionNumber)) {
                latestEditionSummary.downloadStatus = downloadStatus;
                if (latestIssueViewHolder != null) {
                    // A complete download switches the header to its read button. NOT_CHECKED_OUT
                    // leaves the views alone, and any other status shows the progress bar.
                    if (latestEditionSummary.downloadStatus == DownloadStatus.PAGE_IMAGE_DOWNLOAD_COMPLETE || latestEditionSummary.downloadStatus == DownloadStatus.DOWNLOAD_COMPLETE) {
                        latestIssueViewHolder.setupReadButton();
                    } else if (latestEditionSummary.downloadStatus != DownloadStatus.NOT_CHECKED_OUT){
                        latestIssueViewHolder.latestIssueProgressBar.setVisibility(View.VISIBLE);
                        latestIssueViewHolder.downloadButton.setVisibility(View.GONE);
                    }
                }
            }

            // A downloaded edition is no longer a pending checkout.
            removeAnFromAttemptedCheckouts(attemptedCheckoutAns, accessionNumber);
        }
    }

    public HoldingViewHolderHeader getLatestIssueView() {
        // Adapter position 0 is the header; the result is null when that position is not laid out,
        // and the cast requires the header's view holder type there.
        return (HoldingViewHolderHeader)recyclerView.findViewHolderForAdapterPosition(0);
    }

    public void resetRecyclerView(){
        // Only the header issue's accession number is cleared here; the status merge below clears
        // any downloaded ones.
        removeAnFromAttemptedCheckouts(attemptedCheckoutAns, latestIssueAccessionNumber);
        setHoldingsDownloadStatus();
        holdingCollectionAdapter.setData(backIssues);
        holdingCollectionAdapter.notifyDataSetChanged();
    }

    public HoldingsUtility.HoldingsListener getListener() {
        // A new listener is built on each call. Every instance reads and writes the activity's
        // current fields, so results from older requests still update the current list.
        return new HoldingsUtility.HoldingsListener() {
            @Override
            public void onGetCheckoutInformation(String libraryId, Long editionId, int status, String accession) {
                // The pending mark is cleared before the merge, whether or not the checkout
                // succeeded.
                removeAnFromAttemptedCheckouts(attemptedCheckoutAns, accession);

                setHoldingsDownloadStatus();

                holdingCollectionAdapter.setData(backIssues);
                holdingCollectionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onServiceUnavailable() {
                showServiceUnavailableAlert();
            }

            @Override
            public void onNoNetworkConnection() {
                showNoNetworkBanner();
            }

            @Override
            public void onLibraryDoesNotOfferFlipster(Library library) {
                // ignore
            }

            @Override
            public void onExpiredAuth(Library library) {
                // ignore
            }

            @Override
            public void onTurnaway(String accessionNumber, String turnawayTitle, String turnawayMessage) {

                // Only a turnaway for the header issue resets the header. For a back issue, the
                // refresh below re-reads statuses from the repository.
                if(latestIssueAccessionNumber.equals(accessionNumber)) {
                    latestEditionSummary.downloadStatus = DownloadStatus.NOT_CHECKED_OUT;
                    HoldingViewHolderHeader latestIssueViewHolder = getLatestIssueView();
                    // A header scrolled off screen shows the status when it is bound again.
                    if (latestIssueViewHolder != null) {
                        latestIssueViewHolder.latestIssueProgressBar.setVisibility(View.GONE);
                        latestIssueViewHolder.downloadButton.setVisibility(View.VISIBLE);
                    }
                }

                showTurnawayDialog(turnawayTitle, turnawayMessage);
                // Clears the header's pending mark and redraws the grid with repository statuses.
                resetRecyclerView();
            }

            @Override
            public void onHoldingsDownloadComplete(String libraryId) {
                //ignore

            }

            @Override
            public void onGetBackIssuesForEditionDownloadComplete(final String latestEditionAccessionNumber, final ArrayList<HoldingsEditionSummary> editionsList) {
                for(HoldingsEditionSummary edition : editionsList) {
                    // Back issues take the latest issue's publication name, so the sort's name
                    // tie-break never separates them.
                    edition.publicationName = latestEditionSummary.publicationName;
                }
                // backIssues now refers to the incoming list. The removal and sort act on it, and
                // showBackIssues receives the same list, so the adapter shows it sorted without
                // the header issue.
                backIssues = editionsList;
                removeLatestIssueFromBackIssues();
                showBackIssues(editionsList);
            }
            @Override
            public void onCheckoutServiceUnavailable(String accessionNumber) {
                // -1L skips the edition lookup, so the given accession number is used as it
                // stands.
                manageServiceUnavailable(accessionNumber, -1L);
            }
        };
    }

    public void manageServiceUnavailable(String accessionNumber, Long editionId)
    {
        // Any id of 0 or above counts as an edition. -1 means only the accession number is known.
        if(editionId >-1)
        {
            // Removes the stored edition when its bootstrap never finished downloading.
            if(!editionRepository.isBootstrapDownloaded(editionId))
            {
                mozaicReaderDAO.deleteEditionById(editionId);
            }
            for(HoldingsEditionSummary edition : backIssues)
            {
                if(edition.editionId ==editionId)
                {
                    // Overwrites the parameter with the matching edition's number; if several back
                    // issues match, the last one wins.
                    accessionNumber = edition.accessionNumber;
                    edition.downloadStatus = DownloadStatus.NOT_CHECKED_OUT;
                }
            }
        }

        removeAnFromAttemptedCheckouts(attemptedCheckoutAns, accessionNumber);

        // The header is reset only while its checkout is attempted or complete; later download
        // stages keep their views.
        if (latestEditionSummary.downloadStatus == DownloadStatus.CHECKOUT_ATTEMPTED || latestEditionSummary.downloadStatus == DownloadStatus.CHECKOUT_COMPLETE) {
            HoldingViewHolderHeader latestIssueViewHolder = getLatestIssueView();
            latestEditionSummary.downloadStatus = DownloadStatus.NOT_CHECKED_OUT;
            // A header scrolled off screen shows the status when it is bound again.
            if (latestIssueViewHolder != null) {
                latestIssueViewHolder.latestIssueProgressBar.setVisibility(View.GONE);
                latestIssueViewHolder.downloadButton.setVisibility(View.VISIBLE);
            }
        }
        setHoldingsDownloadStatus();

        holdingCollectionAdapter.setData(backIssues);
        holdingCollectionAdapter.notifyDataSetChanged();

        // The alert appears after the grid has been refreshed.
        showServiceUnavailableAlert();
    }

    /**
     * Order matters: sort, merge statuses, then build a new adapter. Sorting and merging act on
     * backIssues, not the parameter, which is the same list when called from the listener.
     */
    public void showBackIssues(ArrayList<HoldingsEditionSummary> editions) {
        sortBackIssuesByPublicationDate();
        setHoldingsDownloadStatus();
        setupRecyclerView(editions);
    }

    public void setupRecyclerView(ArrayList<HoldingsEditionSummary> backIssues) {
        // Each call creates a new adapter; the previous one is dropped when setAdapter replaces
        // it.
        holdingCollectionAdapter = new DetailsScreenAdapter(getLayoutInflater(), this, backIssues);
        holdingCollectionAdapter.latestEdition = latestEditionSummary;
        holdingCollectionAdapter.accentColor = ContextCompat.getColor(getApplicationContext(), R.color.colorAccent);

        // Reuses the layout manager from the layout, which must be a GridLayoutManager. The span
        // lookup is rebuilt to reference the new adapter.
        GridLayoutManager grdLayoutMgr = (GridLayoutManager)recyclerView.getLayoutManager();
        grdLayoutMgr.setSpanSizeLookup(new HeaderSpanSizeLookup(holdingCollectionAdapter, grdLayoutMgr));

        recyclerView.setLayoutManager(grdLayoutMgr);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(holdingCollectionAdapter);
        // The spacing is added once; back issues arriving later only bring a new adapter.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new ItemOffsetDecoration(FlipsterApp.getContext(), R.dimen.library_grid_view_padding_top, R.dimen.library_grid_view_horizontal_spacing));
        }
    }

    /**
     * Drops entries whose accession number equals the header issue's, so the header is not listed
     * twice.
     */
    public void removeLatestIssueFromBackIssues() {
        for(int i=0; i<backIssues.size(); i++) {
            if(backIssues.get(i).accessionNumber.equals(latestEditionSummary.accessionNumber)) {
                backIssues.remove(i);
            }
        }
    }

}
