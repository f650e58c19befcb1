/*
 * Loads one edition as a chain of commands: the bootstrap, then thumbnail images, page images,
 * editorial content, editorial images and editorial thumbnails, ending at a null command. The
 * loader is made the success and error listener of whichever command is current, and each success
 * starts the next command. Reaching the null command marks the load complete and reports it to
 * EditionDownloadQueue, while an error makes the queue rebuild itself. A local broadcast carrying
 * this edition's id cancels a started load. start must be called after create because it registers
 * the cancel receiver that onComplete unregisters.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.IntDef;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.editionLoading.commands.EditionBootstrapDownloadCommand;
import com.ixvevo.mae.flipster.readerapp.editionLoading.commands.EditorialDownloadCommand;
import com.ixvevo.mae.flipster.readerapp.editionLoading.commands.EditorialImageDownloadCommand;
import com.ixvevo.mae.flipster.readerapp.editionLoading.commands.GenerateEditorialThumbnailsCommand;
import com.ixvevo.mae.flipster.readerapp.editionLoading.commands.LoadEditionCommand;
import com.ixvevo.mae.flipster.readerapp.editionLoading.commands.NullLoadEditionCommand;
import com.ixvevo.mae.flipster.readerapp.editionLoading.commands.PageImageDownloadCommand;
import com.ixvevo.mae.flipster.readerapp.editionLoading.commands.ThumbnailImageDownloadCommand;
import com.ixvevo.mae.flipster.readerapp.services.BootstrapDownloadTask;
import com.ixvevo.mae.flipster.readerapp.services.VolleyHelper;
import com.ixvevo.mae.flipster.readerapp.utilities.DownloadParameters;
import com.ixvevo.mae.flipster.readerapp.utilities.UriBuilder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("ALL")
public class EditionLoader implements LoadEditionCommand.SuccessListener, LoadEditionCommand.ErrorListener {
    // Broadcast local notifications used by other objects to indicate the state of download
    public static final String BOOTSTRAP_COMPLETE = "bootstrapcomplete";
    public static final String STATUS_PAGE_IMAGES_COMPLETE = "pageimagescomplete";
    public static final String STATUS_IMAGE_PROGRESS = "statusimageprocess";
    public static final String STATUS_DOWNLOAD_PERCENT = "status_download_percent";
    public static final String STATUS_THUMBNAIL_COMPLETE = "statusthumbnailcomplete";
    public static final String EDITION_PROCESS_COMPLETE = "editionprocesscomplete";
    public static final String EDITION_PROCESS_CANCELED = "edition_process_canceled";
    public static final String ERROR_BROADCAST = "errorBroadcast";
    public static final String ERROR_NO_CONNECTIVITY = "noConnectivity";
    public static final String ERROR_INSUFFICIENT_ACCESS = "insufficientAccess";

    public static final String EXTRA_EDITION_ID = "editionid";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_PAGESET = "pageset";
    public static final String EXTRA_PAGE = "page";

    public static final String SERVICE_RESULT_EDITION_ID = "serviceresult";
    public static final String SERVICE_RESULT_PAGECOUNT = "serviceresult_pagecount";
    public static final String SERVICE_RESULT_IMAGE_DOWNLOAD_COUNT = "serviceresult_param1";

    public static final String ERROR_BROADCAST_ACTION_RESULT = "error_broadcast_action_result";
    public static long lastEditionIdWithNetworkError = 0;

    /**
     * IntDef limits loadingState and the state parameters to the five constants below when lint
     * checks the code; SOURCE retention means nothing of it remains at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {CREATED, STARTED, COMPLETED, COMPLETED_WITH_ERROR, CANCELED})
    @interface LoadingState {
    }

    /**
     * The state is CREATED in the constructor and STARTED in start, then becomes COMPLETED,
     * COMPLETED_WITH_ERROR or CANCELED.
     */
    protected static final int CREATED = 1;

    protected static final int STARTED = 2;

    protected static final int COMPLETED = 3;

    protected static final int COMPLETED_WITH_ERROR = 4;

    protected static final int CANCELED = 5;



    private static final String LOG_TAG = "EditionLoader";
    private @LoadingState
    int loadingState;
    private final UriBuilder _uriBuilder;
    private final DownloadParameters _downloadParams;
    private final EditionDownloadQueue _editionDownloadQueue;
    /**
     * Starts as a null command so the field is never null before the constructor installs the real
     * chain.
     */
    private LoadEditionCommand _currentCommand = NullLoadEditionCommand.create();
    private final VolleyHelper _volleyHelper;
    /**
     * Lets only the first error reach onComplete, so a second onError call does not rebuild the
     * queue again.
     */
    private Boolean _wasFailureHandled = false;

    protected EditionLoader(
            DownloadParameters downloadParams,
            EditionDownloadQueue editionDownloadQueue,
            UriBuilder uriBuilder,
            VolleyHelper volleyHelper) {
        _downloadParams = downloadParams;
        _editionDownloadQueue = editionDownloadQueue;
        _uriBuilder = uriBuilder;
        _volleyHelper = volleyHelper;
        // Installs the head of the chain here, so start only has to run it.
        setDownloadCommand(buildCommandChain());

        loadingState = CREATED;
    }

    public static EditionLoader create(DownloadParameters downloadParams) {
        UriBuilder uriBuilder = UriBuilder.create(FlipsterApp.getContext(), downloadParams.EditionId, downloadParams.Token);
        return new EditionLoader(
                downloadParams,
                EditionDownloadQueue.getInstance(),
                uriBuilder,
                VolleyHelper.getInstance());
    }

    /**
     * Built from the end backwards because each command is created with its successor already in
     * hand. The bootstrap command gets this loader as its listener when the chain is installed,
     * and each later command gets it in onSuccess when that command becomes current.
     */
    private LoadEditionCommand buildCommandChain() {
        LoadEditionCommand completeCommand = NullLoadEditionCommand.create();
        LoadEditionCommand thumbnailsCommand = GenerateEditorialThumbnailsCommand.create(
                _downloadParams.EditionId,
                completeCommand);
        LoadEditionCommand editorialImageDownload = EditorialImageDownloadCommand.create(
                _downloadParams.EditionId,
                thumbnailsCommand);
        LoadEditionCommand editorialDownload = EditorialDownloadCommand.create(
                _downloadParams.EditionId,
                editorialImageDownload);
        LoadEditionCommand pageDownload = PageImageDownloadCommand.create(
                _downloadParams.EditionId,
                editorialDownload);
        LoadEditionCommand thumbnailDownload = ThumbnailImageDownloadCommand.create(_downloadParams.EditionId,
                pageDownload);
        return EditionBootstrapDownloadCommand.create(
                new BootstrapDownloadTask(
                        _uriBuilder.getEditionBootstrapAction(),
                        _downloadParams.EditionId,
                        _downloadParams.PageSet,
                        _downloadParams.Page),
                thumbnailDownload);
    }

    public void start() {
        loadingState = STARTED;
        // The receiver is registered before the first command runs, so a cancel broadcast during
        // any step reaches cancel(); onComplete unregisters it for every outcome.
        LocalBroadcastManager.getInstance(FlipsterApp.getContext()).registerReceiver(broadcastReceiver, new IntentFilter(EDITION_PROCESS_CANCELED));
        _currentCommand.start();
    }



    public void cancel(Long editionId) {
        // Acts only on a started load of this same edition; a repeated cancel, or one for another
        // edition, is ignored because the state is no longer STARTED or the ids differ. For
        // example, a loader for edition 12 ignores a broadcast for 15.
        if (_downloadParams != null && _currentCommand != null && _downloadParams.EditionId == editionId && loadingState == STARTED) {
            loadingState = CANCELED;
            // Running commands are not stopped here; onComplete cancels their pending network
            // requests, and onSuccess ignores any result they still deliver.
            onComplete(CANCELED);
        }
    }

    protected void setDownloadCommand(LoadEditionCommand command) {
        _currentCommand = command;
        // The listeners are set again on every change of command, so each command in the chain
        // reports back to this loader.
        _currentCommand.successListener = this;
        _currentCommand.errorListener = this;
    }

    protected void setLoadingState(@LoadingState int state) {
        loadingState = state;
    }

    protected void onComplete(@LoadingState int state) {
        LocalBroadcastManager.getInstance(FlipsterApp.getContext()).unregisterReceiver(broadcastReceiver);
        switch (state) {
            case COMPLETED: {
                // Marks the edition complete in storage and starts the next queued download before
                // the completion broadcast goes out.
                _editionDownloadQueue.editionDownloadComplete(_downloadParams.EditionId);
                // A reader opened on this edition while it was processed waits for this to load
                // its table of contents.
                Intent processComplete = new Intent(EDITION_PROCESS_COMPLETE);
                processComplete.putExtra(SERVICE_RESULT_EDITION_ID, _downloadParams.EditionId);
                LocalBroadcastManager.getInstance(FlipsterApp.getContext()).sendBroadcast(processComplete);
                break;
            }
            case CANCELED: {
                // Cancels this edition's pending network requests through the Volley helper; this
                // case leaves the download queue as it is.
                _volleyHelper.cancelPendingRequests(_downloadParams.EditionId);
                break;
            }
            case COMPLETED_WITH_ERROR: {
                // Clears the queue and refills it from the DAO, so the failed edition is queued
                // again only if the DAO still returns it; the next download then starts.
                EditionDownloadQueue.getInstance().resetDownloadQueue();
                break;
            }
        }
    }

    @Override
    public void onSuccess(LoadEditionCommand completedCommand) {
        // A canceled load starts no further command and is not marked complete.
        if (loadingState == CANCELED) {
            return;
        }
        LoadEditionCommand nextCommand = completedCommand.getNextCommand();

        // The chain ends at a NullLoadEditionCommand, so that type, not a null value, signals that
        // every step has succeeded.
        if (!(nextCommand instanceof NullLoadEditionCommand)) {
            setDownloadCommand(nextCommand);
            nextCommand.start();
        } else {
            loadingState = COMPLETED;
            onComplete(loadingState);
        }
    }

    @Override
    public void onError(LoadEditionCommand failedCommand) {
        // The state is set on every error, but only the first error reaches onComplete.
        loadingState = COMPLETED_WITH_ERROR;

        if (!_wasFailureHandled) {
            _wasFailureHandled = true;
            onComplete(loadingState);
        }
    }
    /**
     * Listens for EDITION_PROCESS_CANCELED and reads the edition id under
     * SERVICE_RESULT_EDITION_ID, so a sender must use that key; when the key is missing getLong
     * gives 0, which matches only a loader whose EditionId is 0.
     */
    public final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(EDITION_PROCESS_CANCELED)) {
                long canceledEditionId = intent.getExtras().getLong(SERVICE_RESULT_EDITION_ID);
                cancel(canceledEditionId);
            }
        }
    };
}
