/*
 * Downloads every editorial file listed for an edition in parallel and reports success only once
 * as many responses have succeeded as there were tasks. start reloads the task list from the DAO,
 * resets the success counter and queues one byte request per task. All of these requests share one
 * error handler. onVolleySuccess counts responses against the list size. onVolleyError first marks
 * the edition as lacking true digital text, then hands the error to handleError and to the error
 * listener.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.commands;

import com.android.volley.VolleyError;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.editionLoading.handlers.EditorialResponseHandler;
import com.ixvevo.mae.flipster.readerapp.editionLoading.handlers.VolleyErrorHandler;
import com.ixvevo.mae.flipster.readerapp.services.EditorialDownloadTask;
import com.ixvevo.mae.flipster.readerapp.services.VolleyHelper;
import com.ixvevo.mae.flipster.readerapp.utilities.ByteRequest;

import java.util.ArrayList;

/**
 * Should only need to add the items to the Volley requestQueue, using handlers to handle any data filtering of storing.
 */
public class EditorialDownloadCommand extends VolleyCommand {

    // --------------------------------------------------------------------------------------------
    // FIELDS
    // --------------------------------------------------------------------------------------------
    private static final String LOG_TAG = "EditorialDownload";
    private final long _editionId;
    private final MozaicReaderDAO _mozaicReaderDAO;
    /**
     * Starts as an empty list so size() works even before start, and is replaced by the DAO's list
     * on each start.
     */
    private ArrayList<EditorialDownloadTask> _editorialDownloadTasks = new ArrayList<>(0);
    /**
     * Number of successful responses in the current run; protected so subclasses can read or
     * adjust it.
     */
    protected int _downloadedCount = 0;

    // --------------------------------------------------------------------------------------------
    // CONSTRUCTION
    // --------------------------------------------------------------------------------------------
    protected EditorialDownloadCommand(long editionId, MozaicReaderDAO mozaicReaderDAO, VolleyHelper volleyHelper, LoadEditionCommand nextCommand) {
        super(volleyHelper, nextCommand);

        this._editionId = editionId;
        this._mozaicReaderDAO = mozaicReaderDAO;
    }

    public static EditorialDownloadCommand create(long editionId, LoadEditionCommand nextCommand) {
        MozaicReaderDAO mozaicReaderDAO = MozaicReaderDAO.getInstance();
        VolleyHelper volleyHelper = VolleyHelper.getInstance();

        return new EditorialDownloadCommand(editionId, mozaicReaderDAO, volleyHelper, nextCommand);
    }

    // --------------------------------------------------------------------------------------------
    // COMMAND EXECUTION
    // --------------------------------------------------------------------------------------------
    @Override
    public void start() {
        // Reloading the tasks and zeroing the counter on every start keeps a restarted run from
        // counting successes left over from an earlier one.
        this._editorialDownloadTasks = this._mozaicReaderDAO.getEditorialDownloadTasks(this._editionId);
        _downloadedCount = 0;

        // With no tasks no request is queued, so no callback would ever arrive; success has to be
        // reported here or the chain would stall.
        if (!needsDownload()) {
            successListener.onSuccess(this);
            return;
        }

        // A single error handler serves all requests of this run.
        VolleyErrorHandler volleyErrorHandler = VolleyErrorHandler.create(this._editionId, this);
        for (EditorialDownloadTask editorialDownloadTask : this._editorialDownloadTasks) {
            ByteRequest byteRequest =
                    new ByteRequest(
                            editorialDownloadTask.RemoteUri,
                            EditorialResponseHandler.create(editorialDownloadTask, this, volleyErrorHandler),
                            volleyErrorHandler);

            // The queue key is the task's own editionId field rather than _editionId.
            this._volleyHelper.addToRequestQueue(byteRequest, editorialDownloadTask.editionId);
        }
    }

    @Override
    public void onVolleyError(VolleyError error) {
        // Any failing response marks the whole edition as having no true digital text. Requests
        // already in flight are not cancelled.
        this._mozaicReaderDAO.updateEditorialHasTrueDigitalText(this._editionId, false);

        handleError(error, this._editionId);
        errorListener.onError(this);
    }

    @Override
    public void onVolleySuccess() {
        _downloadedCount++;
        // Equality means success fires only when the last expected response arrives; for example
        // with 3 tasks, the third success raises the count to 3 and fires. If one request fails,
        // the count stays at 2 and success never fires.
        if (this._editorialDownloadTasks.size() == _downloadedCount) {
            successListener.onSuccess(this);
        }
    }

    // --------------------------------------------------------------------------------------------
    // HELPERS
    // --------------------------------------------------------------------------------------------
    public Boolean needsDownload() {
        // True only when the DAO returned at least one task.
        return this._editorialDownloadTasks.size() > 0;
    }
}
