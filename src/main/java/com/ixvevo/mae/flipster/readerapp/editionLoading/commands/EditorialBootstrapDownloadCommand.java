/*
 * Fetches an edition's editorial bootstrap document through the shared Volley queue as one chained
 * loading step. When the DAO already marks the editorial bootstrap as downloaded, start reports
 * success at once. Otherwise it queues a single string request whose handlers report back through
 * onVolleySuccess and onVolleyError, and those notify the base command's success or error
 * listener.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.commands;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.editionLoading.handlers.EditorialBootstrapResponseHandler;
import com.ixvevo.mae.flipster.readerapp.editionLoading.handlers.VolleyErrorHandler;
import com.ixvevo.mae.flipster.readerapp.services.BootstrapDownloadTask;
import com.ixvevo.mae.flipster.readerapp.services.VolleyHelper;

public class EditorialBootstrapDownloadCommand extends VolleyCommand{

    // --------------------------------------------------------------------------------------------
    // FIELDS
    // --------------------------------------------------------------------------------------------
    private static final String LOG_TAG = "EditorialBootstrap";

    // --------------------------------------------------------------------------------------------
    // FIELDS
    // --------------------------------------------------------------------------------------------
    private final BootstrapDownloadTask _bootstrapDownloadTask;
    /**
     * Only used for the already-downloaded check in start; saving the response is not done in this
     * class.
     */
    private final MozaicReaderDAO _mozaicReaderDAO;

    // --------------------------------------------------------------------------------------------
    // CONSTRUCTION
    // --------------------------------------------------------------------------------------------
    public static EditorialBootstrapDownloadCommand create(BootstrapDownloadTask bootstrapDownloadTask, LoadEditionCommand nextCommand) {
        // Singletons are looked up here, while the protected constructor accepts them directly.
        MozaicReaderDAO mozaicReaderDAO = MozaicReaderDAO.getInstance();
        VolleyHelper volleyHelper = VolleyHelper.getInstance();

        return new EditorialBootstrapDownloadCommand(bootstrapDownloadTask, mozaicReaderDAO, volleyHelper, nextCommand);
    }

    protected EditorialBootstrapDownloadCommand(BootstrapDownloadTask bootstrapDownloadTask, MozaicReaderDAO mozaicReaderDAO, VolleyHelper volleyHelper, LoadEditionCommand nextCommand) {
        super(volleyHelper, nextCommand);

        this._bootstrapDownloadTask = bootstrapDownloadTask;
        this._mozaicReaderDAO = mozaicReaderDAO;
    }

    // --------------------------------------------------------------------------------------------
    // COMMAND EXECUTION
    // --------------------------------------------------------------------------------------------
    @Override
    public void start() {

        // The check is made inline against the DAO, so unlike the edition bootstrap command there
        // is no overridable needsDownload. A true result means synchronous success before start
        // returns.
        if (this._mozaicReaderDAO.isEditorialBootstrapDownloaded(_bootstrapDownloadTask.editionId)) {
            successListener.onSuccess(this);
            return;
        }

        VolleyErrorHandler volleyErrorHandler = VolleyErrorHandler.create(this._bootstrapDownloadTask.editionId, this);
        // This response handler gets only the command and the error handler, not the download
        // task, so the task's URI and edition id reach it through nothing shown here.
        EditorialBootstrapResponseHandler editorialBootstrapResponseHandler =
                EditorialBootstrapResponseHandler.create(this, volleyErrorHandler);

        StringRequest webPageReq = new StringRequest(_bootstrapDownloadTask.externalUri,
                editorialBootstrapResponseHandler, volleyErrorHandler);

        // Queued with the edition id as its key, the same way as the edition bootstrap request.
        this._volleyHelper.addToRequestQueue(webPageReq, this._bootstrapDownloadTask.editionId);
    }

    @Override
    public void onVolleySuccess() {
        successListener.onSuccess(this);
    }

    @Override
    public void onVolleyError(VolleyError error) {
        // The base class's handleError runs first, and then the error listener is notified.
        handleError(error, this._bootstrapDownloadTask.editionId);

        errorListener.onError(this);
    }
}
