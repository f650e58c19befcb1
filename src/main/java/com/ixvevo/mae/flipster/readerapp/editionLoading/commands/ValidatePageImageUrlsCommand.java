/*
 * Checks whether an edition's stored imagery has expired and, if it has, downloads the edition
 * bootstrap again so the page image URLs can be refreshed. start() first calls needsUpdate(),
 * which reads the expiration date from the DAO. If no update is needed, start() reports success at
 * once. Otherwise it queues a Volley string request. ValidatePageImageUrlsResponseHandler handles
 * the reply and calls onVolleySuccess, or VolleyErrorHandler calls onVolleyError. Both callbacks
 * end by notifying the success or error listener inherited from LoadEditionCommand.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.commands;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.editionLoading.handlers.ValidatePageImageUrlsResponseHandler;
import com.ixvevo.mae.flipster.readerapp.editionLoading.handlers.VolleyErrorHandler;
import com.ixvevo.mae.flipster.readerapp.services.BootstrapDownloadTask;
import com.ixvevo.mae.flipster.readerapp.services.VolleyHelper;

import java.util.Date;

/*
    Once the stored imagery of an edition has expired, this command downloads the edition bootstrap
    again and refreshes the page image URLs for _all_ pages in the edition.
 */
public class ValidatePageImageUrlsCommand extends VolleyCommand {
    private final MozaicReaderDAO _mozaicReaderDAO;
    private final static String LOG_TAG = "ValidateImageUrls";
    /**
     * Supplies the edition id, used for the expiration lookup, the error handler and the request
     * queue, and the external URI that the bootstrap is fetched from.
     */
    public final BootstrapDownloadTask _bootstrapDownloadTask;

    /**
     * Wires in the DAO and VolleyHelper singletons; the protected constructor lets other instances
     * be supplied instead.
     */
    public static ValidatePageImageUrlsCommand create(BootstrapDownloadTask bootstrapDownloadTask, LoadEditionCommand creator) {
        return new ValidatePageImageUrlsCommand(
                bootstrapDownloadTask,
                MozaicReaderDAO.getInstance(),
                VolleyHelper.getInstance(),
                creator
        );
    }

    protected ValidatePageImageUrlsCommand(BootstrapDownloadTask bootstrapDownloadTask,
                                           MozaicReaderDAO mozaicReaderDAO,
                                           VolleyHelper volleyHelper,
                                           LoadEditionCommand creator) {
        super(volleyHelper, creator);
        _bootstrapDownloadTask = bootstrapDownloadTask;
        _mozaicReaderDAO = mozaicReaderDAO;
    }

    @Override
    public void start() {
        if(needsUpdate()){
            // The error handler is built first because the response handler also needs it, to
            // report error-marker replies.
            VolleyErrorHandler errorHandler = VolleyErrorHandler.create(_bootstrapDownloadTask.editionId, this);
            ValidatePageImageUrlsResponseHandler responseHandler = ValidatePageImageUrlsResponseHandler.create(this, errorHandler);
            StringRequest request = new StringRequest(_bootstrapDownloadTask.externalUri, responseHandler, errorHandler);
            // The edition id is passed along with the request to VolleyHelper.
            _volleyHelper.addToRequestQueue(request, _bootstrapDownloadTask.editionId);
        }
        else {
            successListener.onSuccess(this);
        }
    }

    @Override
    public void onVolleyError(VolleyError error) {
        // The error is broadcast before the error listener hears of it.
        handleError(error, _bootstrapDownloadTask.editionId);
        errorListener.onError(this);
    }

    @Override
    public void onVolleySuccess() {
        successListener.onSuccess(this);
    }

    /**
     * Returns false when no expiration date is stored. Otherwise it returns true once the current
     * time is on or after that date; a date equal to now counts as expired, because before() is
     * false for equal instants.
     */
    public Boolean needsUpdate() {
        Date imageExpDate = _mozaicReaderDAO.getImageryExpirationDate(_bootstrapDownloadTask.editionId);

        if(imageExpDate == null) {
            return false;
        }
        Date today = new Date();

        return !today.before(imageExpDate);
    }
}
