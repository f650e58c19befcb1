/*
 * Saves a downloaded page image unless the DAO already marks that page and image type as
 * downloaded. Both an existing download and a successful write end in onVolleySuccess. A failed
 * write goes only to the error handler. saveImageToDisk performs the write and reports a failure
 * itself, returning a flag so that onResponse does not also report success.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.handlers;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.editionLoading.commands.VolleySuccessListener;
import com.ixvevo.mae.flipster.readerapp.services.PageImageDownloadTask;
import com.ixvevo.mae.flipster.readerapp.utilities.FileStore;

public class PageImageResponseHandler implements Response.Listener<byte[]> {

    private static final String LOG_TAG = "PageImageHandler";
    private PageImageDownloadTask _pageImageDownloadTask;
    private VolleySuccessListener _successListener;
    private VolleyErrorHandler _errorHandler;
    private MozaicReaderDAO _mozaicReaderDAO;
    /**
     * A new FileStore is built for each handler by create(); the protected constructor accepts
     * another instance.
     */
    private FileStore _fileStore;

    public static PageImageResponseHandler create(PageImageDownloadTask pageImageDownloadTask, VolleySuccessListener successListener, VolleyErrorHandler errorHandler) {
        return new PageImageResponseHandler(
                pageImageDownloadTask,
                successListener,
                errorHandler,
                MozaicReaderDAO.getInstance(),
                new FileStore(FlipsterApp.getContext())
        );
    }

    protected PageImageResponseHandler(PageImageDownloadTask pageImageDownloadTask,
                                       VolleySuccessListener successListener,
                                       VolleyErrorHandler errorHandler,
                                       MozaicReaderDAO mozaicReaderDAO,
                                       FileStore fileStore) {
        _pageImageDownloadTask = pageImageDownloadTask;
        _successListener = successListener;
        _errorHandler = errorHandler;
        _mozaicReaderDAO = mozaicReaderDAO;
        _fileStore = fileStore;
    }

    @Override
    public void onResponse(byte[] response) {
        // The check is keyed on both page ID and image type, so a page already saved in one type
        // still downloads another. A repeated response for an already saved pair reports success
        // without writing.
        if(_mozaicReaderDAO.getPageIsDownloaded(_pageImageDownloadTask.pageID, _pageImageDownloadTask.pageImageType)) {
            // Images for this page are already saved, so they are not written again.
            _successListener.onVolleySuccess();
            return;
        }

        // A save error goes to the error handler instead of success.
        if (saveImageToDisk(response)) {
            _successListener.onVolleySuccess();
        }
    }

    /**
     * Returns true after a successful write. It returns false only after it has already told the
     * error handler, so a caller must not report the error a second time. It is protected so a
     * subclass can change how images are written.
     */
    protected boolean saveImageToDisk(byte[] response) {
        try{
            // Uses FileStore.saveImage rather than the saveFile call used by the editorial
            // handlers.
            _fileStore.saveImage(response, _pageImageDownloadTask);
            return true;
        }
        catch(Exception e) {
            Log.d(LOG_TAG, "Unhandled exception when saving page image.");
            _errorHandler.onErrorResponse(new VolleyError(e));
            return false;
        }
    }
}
