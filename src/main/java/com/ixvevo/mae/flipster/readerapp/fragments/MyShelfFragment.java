/*
 * Shows the user's downloaded issues as a grid and keeps that grid in step with downloads,
 * deletions and connection changes. Each refresh asks the DAO for issue summaries in the saved
 * sort order, hands the new list to the adapter, and shows the empty-shelf view when the list is
 * empty. While resumed, one local broadcast receiver turns download, error and connectivity events
 * into refreshes, banner updates, download resumes or progress-bar updates. A delete marks the
 * summary invalid and runs a background task that cancels the edition's processing, cleans up its
 * files, and then either refreshes the shelf or moves to the explore tab. Callbacks go to the host
 * activity, which must implement both listener interfaces.
 */
package com.ixvevo.mae.flipster.readerapp.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.activities.AlertListener;
import com.ixvevo.mae.flipster.readerapp.adapters.IssueCollectionAdapter;
import com.ixvevo.mae.flipster.readerapp.adapters.IssueCollectionListener;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.EditionRepository;
import com.ixvevo.mae.flipster.readerapp.data.prefs.AppPreferencesHelper;
import com.ixvevo.mae.flipster.readerapp.editionLoading.EditionLoader;
import com.ixvevo.mae.flipster.readerapp.models.DownloadStatus;
import com.ixvevo.mae.flipster.readerapp.models.Edition;
import com.ixvevo.mae.flipster.readerapp.models.IssueSummary;
import com.ixvevo.mae.flipster.readerapp.models.MyShelfSortType;
import com.ixvevo.mae.flipster.readerapp.utilities.EditionCleanup;
import com.ixvevo.mae.flipster.readerapp.utilities.FlipsterTab;
import com.ixvevo.mae.flipster.readerapp.utilities.VolleyErrorHelper;
import com.ixvevo.mae.flipster.readerapp.views.AutofitRecyclerView;
import com.ixvevo.mae.flipster.readerapp.views.extensions.IssueViewHolder;
import com.ixvevo.mae.flipster.readerapp.views.extensions.ItemOffsetDecoration;

import java.util.ArrayList;

/**
 * {@link Fragment} subclass for displaying a list of issues that are, or have, been downloaded by the user.
 * Acts as the user's personal "library" of content, and is a tab in the main navigation interface.
 * {@link Activity}s that use this {@link Fragment} should implement the
 * {@link OnFragmentInteractionListener} interface to handle interaction events.
 */
public class MyShelfFragment extends Fragment implements IssueCollectionListener{

    /**
     * Loaded from preferences in onCreate, and saved back to preferences whenever setSortType
     * changes it; every refresh passes it to the DAO query.
     */
    public MyShelfSortType myShelfSortType;
    private AppPreferencesHelper appPreferencesHelper;


    protected long _editionId = 0;

    private RelativeLayout emptyMyShelfViewGroup;


    public MozaicReaderDAO mozaicReaderDAO;
    /**
     * Starts empty and is replaced by a new list from the DAO on each refresh. Background tasks
     * read it, so code that holds the old reference stops seeing later updates.
     */
    public ArrayList<IssueSummary> libraryIssueModels = new ArrayList<IssueSummary>();
    public OnFragmentInteractionListener listener;
    public AlertListener alertListener;
    public IssueCollectionAdapter issueCollectionAdapter;
    /**
     * Used only to look up an edition's download status when the service-unavailable error
     * arrives.
     */
    public EditionRepository editionRepository = new EditionRepository();


    private AutofitRecyclerView recyclerView;

    public MyShelfFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Preferences must be read before the sort type, because the first refresh in onResume
        // needs it.
        this.appPreferencesHelper = AppPreferencesHelper.getInstance(getContext());
        this.myShelfSortType = appPreferencesHelper.getMyShelfSortType();
        this.mozaicReaderDAO = MozaicReaderDAO.getInstance();
        getActivity().setTitle(R.string.my_shelf_tab_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_shelf, container, false);
        recyclerView = (AutofitRecyclerView) view.findViewById(R.id.recycler_view);
        // The adapter starts with the empty initial list; refresh later gives it real data through
        // setData.
        issueCollectionAdapter = IssueCollectionAdapter.create(getContext(), libraryIssueModels, this);
        emptyMyShelfViewGroup = (RelativeLayout) view.findViewById(R.id.empty_my_shelf_viewgroup);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(issueCollectionAdapter);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.library_grid_view_padding_top, R.dimen.library_grid_view_horizontal_spacing));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered once for each of the nine actions, so a single
        // unregister call in onPause removes all of them.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("noConnectivity"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("errorBroadcast"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("connection_requires_wifi_to_download"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("connection_valid"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("connection_lost"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("insufficientAccess"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("statusimageprocess"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("pageimagescomplete"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("statusthumbnailcomplete"));
        // Reloads on every resume, so changes made while the shelf was hidden appear at once.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }


    @Override
    public void gotoReader(long editionID){
        // Stores the edition as the last one read before switching tabs, so the edition is
        // recorded before the READ tab is shown.
        MozaicReaderDAO.getInstance().setLastReadEdition(editionID);
        listener.setSelectedTab(FlipsterTab.READ);
    }

    // Asks the user to confirm deleting the given edition.
    @Override
    public void showConfirmDeleteDialog(final long editionID) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setIcon(R.drawable.ic_action_warning).setMessage(R.string.delete_confirmation_dialog_title).setPositiveButton(R.string.delete_positive_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User confirmed the delete, so call delete.
                deleteEdition(editionID);
                // Resets the static network-error edition id held by EditionLoader to 0 once the
                // delete has started.
                EditionLoader.lastEditionIdWithNetworkError = 0;
                dialog.cancel();
            }
        }).setNegativeButton(R.string.delete_negative_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the delete
                dialog.cancel();
            }
        });

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Starts deleting the matching edition and syncs the alert banner state
    @Override
    public void deleteEdition(long editionID) {
        // Only the first model with a matching id is deleted, and only once: a model whose delete
        // has started is invalid. If none match, no task starts but the banner sync below still runs.
        for (IssueSummary thisModel : libraryIssueModels) {
            if (thisModel.editionID ==  editionID && !thisModel.invalid) {
                thisModel.invalid = true;
                DeleteEditionTask deleteTask = new DeleteEditionTask(thisModel);
                deleteTask.execute();
                break;
            }
        }
        alertListener.handleBannerStateSync();
    }




    /**
     * This is called when this view's sort menu sending the new sorting type.
     * @param newSortType What is selected
     */
    public void setSortType(MyShelfSortType newSortType){
        this.myShelfSortType = newSortType;
        // Persisting the choice keeps the same order after the fragment is recreated, since
        // onCreate reads it back.
        this.appPreferencesHelper.setMyShelfSortType(newSortType);
        // Scrolls to the top before reloading, so the user sees the start of the newly sorted list
        // and not an arbitrary middle position.
        recyclerView.getLayoutManager().scrollToPosition(0);
        refresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both interfaces must be on the same context; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener && context instanceof AlertListener) {
            this.listener = (OnFragmentInteractionListener) context;
            this.alertListener = (AlertListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; the receiver and the delete task check these for null before using
        // them.
        this.listener = null;
        this.alertListener = null;
    }

    public void showServerErrorDialog(long editionID) {
        DownloadStatus downloadStatus;
        // A missing edition or download status counts as NOT_CHECKED_OUT, which leads to the resume
        // branch below.
        Edition edition = editionRepository.getEditionOnlyById(editionID);
        if (edition != null && edition.downloadStatus != null){
            downloadStatus = edition.downloadStatus;
        } else {
            downloadStatus = DownloadStatus.NOT_CHECKED_OUT;
        }

        // A checkout that was attempted or completed causes the edition to be deleted. For
        // example, an edition with a null status counts as NOT_CHECKED_OUT, so incomplete
        // downloads are resumed instead.
        if (downloadStatus == DownloadStatus.CHECKOUT_ATTEMPTED ||
                downloadStatus == DownloadStatus.CHECKOUT_COMPLETE){
            deleteEdition(editionID);
        } else {
            listener.resumeIncompleteDownloads();
        }
        // The service-unavailable alert is shown in both branches.
        alertListener.showServiceUnavailableAlert();
    }

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after detach are ignored, since both callbacks would be null.
            if (alertListener == null || listener == null) return;
            if (intent.getAction().equals("errorBroadcast")) {
                // An errorBroadcast without the result extra, or with another error code, falls
                // through and does nothing.
                if (intent.hasExtra("error_broadcast_action_result")) {
                    int errorCode = intent.getExtras().getInt("error_broadcast_action_result");
                    if (errorCode == VolleyErrorHelper.SERVICE_UNAVAILABLE_ACTION) {
                        // For service-unavailable errors, the edition id travels in the
                        // "serviceresult" extra.
                        long editionId = intent.getExtras().getLong("serviceresult");
                        showServerErrorDialog(editionId);
                        return;
                    } else if (errorCode == VolleyErrorHelper.NO_INTERNET_CONNECTION_ACTION) {
                        alertListener.showNoNetworkBanner();
                        return;
                    } else if (errorCode == VolleyErrorHelper.TEMPORARY_NETWORK_ISSUE_ACTION) {
                        listener.resumeIncompleteDownloads();
                        return;
                    }
                }
            } else if (intent.getAction().equals("connection_requires_wifi_to_download")) {
                alertListener.handleBannerStateSync();
            } else if (intent.getAction().equals("connection_valid")) {
                listener.resumeIncompleteDownloads();
            } else if (intent.getAction().equals("connection_lost")) {
                alertListener.handleBannerStateSync();
            } else if (intent.getAction().equals("noConnectivity")) {
                alertListener.handleBannerStateSync();
            } else if (intent.getAction().equals("statusimageprocess")) {
                // Progress updates run on a task, so the intent's extras are read off the main
                // thread and the view is updated in onProgressUpdate.
                new UpdateProgressBarTask(intent).execute();
            } else if (intent.getAction().equals("pageimagescomplete")) {
                refresh();
            } else if (intent.getAction().equals("statusthumbnailcomplete")) {
                refresh();
            }
        }
    };


    /**
     * Updates any RecyclerView with the latest EditionIds in the MyShelf.
     * Should be called if any interaction with a MyShelf edition has changed it.
     */
    public void refresh() {
        // The shelf list is replaced here rather than edited in place. Code that holds the old
        // list, such as a running task, keeps its own copy.
        libraryIssueModels = mozaicReaderDAO.getIssueMetaData(myShelfSortType);
        issueCollectionAdapter.setData(libraryIssueModels);
        issueCollectionAdapter.notifyDataSetChanged();

        // An empty result hides the grid and shows the empty-shelf view; any other size does the
        // reverse.
        if (libraryIssueModels.size() == 0){
            showEmptyMyShelfMessage();
        } else {
            hideEmptyMyShelfMessage();
        }
    }

    public void refreshAndResumeIncompleteDownloads() {
        refresh();
        // The listener is null while detached; in that case only the data is reloaded.
        if (listener != null) {
            listener.resumeIncompleteDownloads();
        }
    }


    public void removeIssuesWithoutImagery() {
        // Walks from the end so that removing an item does not shift the indexes still to be
        // checked. For example, with five items where index 3 lacks images, removing it leaves
        // indexes 0 to 2 unchanged.
        for (int i = libraryIssueModels.size() - 1; i >= 0; i--) {
            if (!libraryIssueModels.get(i).isImageDownloadComplete()) {
                libraryIssueModels.remove(i);
            }
        }
    }

    public void showEmptyMyShelfMessage() {
        emptyMyShelfViewGroup.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        this.setHasOptionsMenu(true);
        // Both show and hide rebuild the options menu, so the menu can reflect whether the shelf
        // has items.
        getActivity().invalidateOptionsMenu();
    }

    public void hideEmptyMyShelfMessage(){
        emptyMyShelfViewGroup.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        this.setHasOptionsMenu(true);
        getActivity().invalidateOptionsMenu();
    }




    /**
     * Carries one download-progress intent. The summary counts are updated in the background, then
     * the matching visible cell's progress bar is updated on the main thread.
     */
    protected class UpdateProgressBarTask extends AsyncTask<Void, Long, Void> {
        private Intent mResultData;
        public UpdateProgressBarTask(Intent result) {
            mResultData = result;
        }

        @Override
        protected Void doInBackground(Void... params) {

            long editionID = mResultData.getLongExtra("serviceresult", 0);
            // The image count arrives as an int extra and is widened to long here, then cast back
            // to int when stored.
            long imagesDownloaded = mResultData.getIntExtra("serviceresult_param1", 0);
            long percentComplete = mResultData.getLongExtra("status_download_percent", 0);

            // Set the downloaded image count
            for (IssueSummary thisModel : libraryIssueModels) {
                if (thisModel.editionID == editionID) {
                    thisModel.downloadedImages = (int)imagesDownloaded;
                    // The page count is also copied from the intent. A missing extra gives 0.
                    thisModel.pageCount = mResultData.getIntExtra("serviceresult_pagecount", 0);
                    break;
                }
            }

            // Sends the id and percentage to onProgressUpdate. For example, serviceresult 42 and
            // status_download_percent 37 lead to 37 being set on edition 42's bar, if that cell is
            // on screen.
            publishProgress(editionID, percentComplete);
            return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            long editionID = values[0];
            int percentDone = values[1].intValue();

            View editionView;

            IssueViewHolder issueViewHolder;

            GridLayoutManager layoutManager;
            TextView textView;
            int editionIndex;
            int i;
            String editionIdText;

            int index = -1;
            // The first loop only checks that the adapter still holds the edition. The on-screen
            // cell is then found by its edition id text, since the grid shows only some positions
            // as child views.
            for(int j = 0; j < issueCollectionAdapter.getItemCount(); j++ ){
                if (issueCollectionAdapter.getItemAtPosition(j).editionID == editionID){
                    index = j;
                    break;
                }
            }

            if (index != -1) {
                layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                editionIndex = -1;
                editionIdText = issueCollectionAdapter.getItemAtPosition(index).editionID.toString();
                // Find the visible child view showing this edition
                for (i = 0; i < layoutManager.getChildCount(); i++) {
                    editionView = layoutManager.getChildAt(i);
                    textView = (TextView) editionView.findViewById(R.id.layout_edition_id);
                    if (textView.getText().toString().equals(editionIdText)) {
                        editionIndex = i;
                    }
                }

                editionView = layoutManager.getChildAt(editionIndex);
                if (editionView != null) {
                    issueViewHolder = (IssueViewHolder) recyclerView.getChildViewHolder(editionView);
                    if (issueViewHolder != null){
                        issueViewHolder.updateProgressBar(percentDone);
                    }
                }
            }
        }
    }


    /**
     * The host activity implements these two callbacks; onAttach refuses any context that does
     * not.
     */
    public interface OnFragmentInteractionListener {
        void resumeIncompleteDownloads();

        void setSelectedTab(FlipsterTab selectedTab);
    }

    /**
     * Deletes one edition off the main thread while a progress dialog is shown, then updates the
     * shelf based on what remains.
     */
    protected class DeleteEditionTask extends AsyncTask<Void, Integer, Void> {

        protected ProgressDialog progress;
        protected IssueSummary issueSummary;

        public DeleteEditionTask(IssueSummary issueSummary) {
            this.issueSummary = issueSummary;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is created once per task and uses the fragment's context at pre-execute
            // time.
            if (progress == null) {
                progress = new ProgressDialog(getContext());
                progress.setMessage("Deleting now. Please wait...");
            }
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            publishProgress(1);

            // Tells other local receivers to stop processing this edition before its files are
            // cleaned up.
            Intent edCanceled = new Intent("edition_process_canceled");
            edCanceled.putExtra("serviceresult", issueSummary.editionID);
            LocalBroadcastManager.getInstance(FlipsterApp.getContext()).sendBroadcast(edCanceled);

            try {
                // Waits one second between the cancel broadcast and the cleanup. An interruption
                // is only logged and cleanup continues.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            EditionCleanup editionCleanup = new EditionCleanup(FlipsterApp.getContext());
            // The application context is used here, so cleanup does not depend on the fragment
            // still being attached.
            editionCleanup.cleanupEdition(issueSummary.editionID);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // After a rotation the system has already removed the dialog's window with the old
            // screen.
            if (progress != null && progress.isShowing() && progress.getWindow().getDecorView().isAttachedToWindow()) {
                progress.dismiss();
            }
            // A shelf left in the meantime shows the issues afresh when it opens again.
            if (listener == null) {
                return;
            }

            // If the last issue was just deleted, return to the explore tab
            if (libraryIssueModels.size() - 1 == 0) {
                // The list still holds the deleted summary because refresh has not run yet. A size
                // of 1 minus 1 gives 0 only when it was the only issue on the shelf.
                listener.setSelectedTab(FlipsterTab.EXPLORE);
            } else {
                // Otherwise the shelf reloads without the deleted edition and any unfinished
                // downloads are resumed.
                refreshAndResumeIncompleteDownloads();
            }
        }
    }
}
