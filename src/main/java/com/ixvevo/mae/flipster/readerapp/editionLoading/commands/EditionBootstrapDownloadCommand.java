/*
 * Downloads an edition's bootstrap document as one step in a chain of loading commands, and skips
 * the network when the DAO already records it as downloaded. create supplies the shared DAO and
 * Volley helper singletons. start either reports success at once or queues a single string
 * request. That request's response and error handlers call back into onVolleySuccess or
 * onVolleyError, and each of these passes the outcome on to the success or error listener held by
 * the base command.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.commands;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.editionLoading.handlers.EditionBootstrapResponseHandler;
import com.ixvevo.mae.flipster.readerapp.editionLoading.handlers.VolleyErrorHandler;
import com.ixvevo.mae.flipster.readerapp.services.BootstrapDownloadTask;
import com.ixvevo.mae.flipster.readerapp.services.VolleyHelper;

/**
 * Keeps the download task for the whole run, because the URI, the edition id and the task itself
 * are all read again when the request and its handlers are built.
 */
public class EditionBootstrapDownloadCommand extends VolleyCommand {

    // --------------------------------------------------------------------------------------------
    // TAG
    // --------------------------------------------------------------------------------------------
    private static final String LOG_TAG = "EditionBootstrap";

    // --------------------------------------------------------------------------------------------
    // FIELDS
    // --------------------------------------------------------------------------------------------
    private final BootstrapDownloadTask _bootstrapDownloadTask;
    /**
     * Only read in needsDownload, to decide whether any request is needed; storing the response is
     * left to the response handler, which is handed the task rather than the DAO.
     */
    private final MozaicReaderDAO _mozaicReaderDAO;

    // --------------------------------------------------------------------------------------------
    // CONSTRUCTION
    // --------------------------------------------------------------------------------------------
    public static EditionBootstrapDownloadCommand create(BootstrapDownloadTask bootstrapDownloadTask, LoadEditionCommand nextCommand) {
        // create pulls the process-wide singletons, while the protected constructor takes the same
        // collaborators as arguments instead of looking them up.
        MozaicReaderDAO mozaicReaderDAO = MozaicReaderDAO.getInstance();
        VolleyHelper volleyHelper = VolleyHelper.getInstance();

        return new EditionBootstrapDownloadCommand(bootstrapDownloadTask, mozaicReaderDAO, volleyHelper, nextCommand);
    }

    protected EditionBootstrapDownloadCommand(BootstrapDownloadTask bootstrapDownloadTask, MozaicReaderDAO mozaicReaderDAO, VolleyHelper volleyHelper, LoadEditionCommand nextCommand) {
        super(volleyHelper, nextCommand);

        this._bootstrapDownloadTask = bootstrapDownloadTask;
        this._mozaicReaderDAO = mozaicReaderDAO;
    }

    // --------------------------------------------------------------------------------------------
    // COMMAND EXECUTION
    // --------------------------------------------------------------------------------------------
    @Override
    public void start() {

        // If the DAO says the bootstrap is already there, success is reported synchronously,
        // before start returns. Listeners must therefore be assigned before start, or the no-op
        // defaults swallow the result.
        if (!needsDownload()) {
            successListener.onSuccess(this);
            return;
        }

        // The error handler is built first because the same instance is passed both to the
        // response handler and to the request.
        VolleyErrorHandler volleyErrorHandler = VolleyErrorHandler.create(this._bootstrapDownloadTask.editionId, this);
        EditionBootstrapResponseHandler editionBootstrapResponseHandler = EditionBootstrapResponseHandler.create(this._bootstrapDownloadTask, this, volleyErrorHandler);

        StringRequest webPageReq = new StringRequest(_bootstrapDownloadTask.externalUri, editionBootstrapResponseHandler, volleyErrorHandler);

        // The edition id is handed to the helper together with the request, so requests for one
        // edition share that key.
        this._volleyHelper.addToRequestQueue(webPageReq, this._bootstrapDownloadTask.editionId);
    }

    @Override
    public void onVolleySuccess() {
        successListener.onSuccess(this);
    }

    @Override
    public void onVolleyError(VolleyError error) {
        // handleError from the base class runs before the error listener is told, so its work with
        // the error and the edition id comes first.
        handleError(error, this._bootstrapDownloadTask.editionId);

        errorListener.onError(this);
    }

    // --------------------------------------------------------------------------------------------
    // PROTECTED
    // --------------------------------------------------------------------------------------------
    protected Boolean needsDownload() {
        // Negates the DAO flag, so true means the bootstrap is not yet recorded for this edition;
        // being protected, a subclass may change the check.
        return !this._mozaicReaderDAO.isEditionBootStrapDownloaded(this._bootstrapDownloadTask.editionId);
    }
}
