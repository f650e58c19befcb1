/*
 * Downloads every editorial image listed for an edition in parallel, and notifies the success
 * listener when the number of successful responses equals the number of tasks. start reloads the
 * image tasks from the DAO, resets the counter and queues one byte request per task. All requests
 * share one error handler. An error is logged, passed to handleError and reported to the error
 * listener, and no DAO state is changed on failure.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.commands;

import android.util.Log;

import com.android.volley.VolleyError;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.editionLoading.handlers.EditorialImageResponseHandler;
import com.ixvevo.mae.flipster.readerapp.editionLoading.handlers.VolleyErrorHandler;
import com.ixvevo.mae.flipster.readerapp.services.EditorialImageDownloadTask;
import com.ixvevo.mae.flipster.readerapp.services.VolleyHelper;
import com.ixvevo.mae.flipster.readerapp.utilities.ByteRequest;

import java.util.ArrayList;

public class EditorialImageDownloadCommand extends VolleyCommand {

    // --------------------------------------------------------------------------------------------
    // FIELDS
    // --------------------------------------------------------------------------------------------
    private static final String LOG_TAG = "EditorialImageDownload";
    private final long _editionId;
    private final MozaicReaderDAO _mozaicReaderDAO;
    /**
     * Empty until start replaces it with the DAO's list, so needsDownload and the size comparison
     * work before any run.
     */
    private ArrayList<EditorialImageDownloadTask> _editorialImageDownloadTasks = new ArrayList<>(0);

    /**
     * Successes in the current run, compared with the task count; protected so subclasses can see
     * it.
     */
    protected int _downloadedCount = 0;

    // --------------------------------------------------------------------------------------------
    // CONSTRUCTION
    // --------------------------------------------------------------------------------------------
    protected EditorialImageDownloadCommand(long editionId, MozaicReaderDAO mozaicReaderDAO, VolleyHelper volleyHelper, LoadEditionCommand nextCommand) {
        super(volleyHelper, nextCommand);

        this._editionId = editionId;
        this._mozaicReaderDAO = mozaicReaderDAO;
    }

    public static EditorialImageDownloadCommand create(long editionId, LoadEditionCommand nextCommand) {
        MozaicReaderDAO mozaicReaderDAO = MozaicReaderDAO.getInstance();
        VolleyHelper volleyHelper = VolleyHelper.getInstance();

        return new EditorialImageDownloadCommand(editionId, mozaicReaderDAO, volleyHelper, nextCommand);
    }

    // --------------------------------------------------------------------------------------------
    // COMMAND EXECUTION
    // --------------------------------------------------------------------------------------------
    @Override
    public void start() {
        // Tasks and counter are reset together so each start counts only its own batch.
        this._editorialImageDownloadTasks = this._mozaicReaderDAO.getEditorialImageDownloadTasks(_editionId);
        _downloadedCount = 0;

        // No images means no requests and no callbacks, so success must be reported here or the
        // chain never moves on.
        if (!needsDownload()) {
            successListener.onSuccess(this);
            return;
        }

        // One shared error handler for all image requests of this run.
        VolleyErrorHandler volleyErrorHandler = VolleyErrorHandler.create(this._editionId, this);
        for (EditorialImageDownloadTask editorialImageDownloadTask : this._editorialImageDownloadTasks) {
            ByteRequest byteRequest =
                    new ByteRequest(
                            editorialImageDownloadTask.RemoteURL,
                            EditorialImageResponseHandler.create(editorialImageDownloadTask, this, volleyErrorHandler),
                            volleyErrorHandler);

            // The queue key comes from each task's EditionId field, not from _editionId.
            this._volleyHelper.addToRequestQueue(byteRequest, editorialImageDownloadTask.EditionId);
        }
    }

    @Override
    public void onVolleyError(VolleyError error) {
        // Logs the Volley message before handing the error to handleError; getMessage() may be
        // null, and string concatenation then prints the text "null".
        Log.d(LOG_TAG, " Volley Error: " + error.getMessage());

        handleError(error, this._editionId);
        errorListener.onError(this);
    }

    @Override
    public void onVolleySuccess() {
        _downloadedCount++;
        // Fires once, on the success that brings the count up to the list size; for example 5
        // images need 5 successes. If any image fails, the count never reaches the size.
        if (this._editorialImageDownloadTasks.size() == _downloadedCount) {
            successListener.onSuccess(this);
        }
    }

    // --------------------------------------------------------------------------------------------
    // HELPERS
    // --------------------------------------------------------------------------------------------
    public Boolean needsDownload() {
        // True when the DAO listed at least one image task.
        return this._editorialImageDownloadTasks.size() > 0;
    }
}
