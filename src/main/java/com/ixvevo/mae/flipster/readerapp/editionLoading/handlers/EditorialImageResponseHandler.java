/*
 * Saves a downloaded editorial image through FileStore and tells the success listener once the
 * write returns. Any exception from the write is wrapped in a VolleyError and handed to the error
 * handler instead. The download task passed to create() is given to FileStore with the bytes, and
 * each handler gets its own FileStore built from the application context.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.handlers;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.editionLoading.commands.VolleySuccessListener;
import com.ixvevo.mae.flipster.readerapp.services.EditorialImageDownloadTask;
import com.ixvevo.mae.flipster.readerapp.utilities.FileStore;

public class EditorialImageResponseHandler implements Response.Listener<byte[]> {

    /**
     * The same log tag is used by EditorialResponseHandler, so log lines from both handlers appear
     * together.
     */
    private static final String LOG_TAG = "EditorialHandler";
    private EditorialImageDownloadTask _editorialImageDownloadTask;
    private VolleySuccessListener _successListener;
    private VolleyErrorHandler _errorHandler;
    private MozaicReaderDAO _mozaicReaderDAO;
    private FileStore _fileStore;

    /**
     * Supplies the DAO singleton and a new FileStore; the protected constructor lets other
     * instances be passed in.
     */
    public static EditorialImageResponseHandler create(EditorialImageDownloadTask editorialImageDownloadTask, VolleySuccessListener successListener, VolleyErrorHandler errorHandler) {
        return new EditorialImageResponseHandler(
          editorialImageDownloadTask,
          successListener,
          errorHandler,
          MozaicReaderDAO.getInstance(),
          new FileStore(FlipsterApp.getContext())
        );
    }


    protected EditorialImageResponseHandler(EditorialImageDownloadTask editorialImageDownloadTask,
                                       VolleySuccessListener successListener,
                                       VolleyErrorHandler errorHandler,
                                       MozaicReaderDAO mozaicReaderDAO,
                                       FileStore fileStore) {
        _editorialImageDownloadTask = editorialImageDownloadTask;
        _successListener = successListener;
        _errorHandler = errorHandler;
        _mozaicReaderDAO = mozaicReaderDAO;
        _fileStore = fileStore;
    }

    @Override
    public void onResponse(byte[] response) {
        // A save failure goes to the error handler. Unlike EditorialResponseHandler, no local URI
        // is recorded in the DAO.
        try{
            // The catch below takes every exception, checked or unchecked, that the write throws.
            _fileStore.saveFile(response, _editorialImageDownloadTask);
        }
        catch(Exception e) {
            // The log line carries only a fixed message, not the exception itself.
            Log.d(LOG_TAG, "Unhandled exception when saving editorial image.");
            // Wrapping the exception keeps it as the cause, so the error listener receives it
            // inside a VolleyError.
            _errorHandler.onErrorResponse(new VolleyError(e));
            // Returning here keeps a failed save from also reporting success.
            return;
        }

        // Reached only once the image is saved.
        _successListener.onVolleySuccess();
    }
}
