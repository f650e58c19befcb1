/*
 * Stores a downloaded editorial file and records where it was written. onResponse saves the bytes
 * through FileStore, which returns a URI string, and records that URI against the download task
 * through the DAO. A failure in either step is logged, wrapped in a VolleyError and sent to the
 * error handler. Success is reported only after both steps complete.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.handlers;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.editionLoading.commands.VolleySuccessListener;
import com.ixvevo.mae.flipster.readerapp.services.EditorialDownloadTask;
import com.ixvevo.mae.flipster.readerapp.utilities.FileStore;

public class EditorialResponseHandler implements Response.Listener<byte[]> {
    private static final String LOG_TAG = "EditorialHandler";
    private EditorialDownloadTask _editorialDownloadTask;
    private VolleySuccessListener _successListener;
    private VolleyErrorHandler _errorHandler;
    private MozaicReaderDAO _mozaicReaderDAO;
    private FileStore _fileStore;

    /**
     * Supplies the DAO singleton and a new FileStore built from the application context; the
     * protected constructor accepts other instances.
     */
    public static EditorialResponseHandler create(EditorialDownloadTask editorialDownloadTask, VolleySuccessListener successListener, VolleyErrorHandler errorHandler) {
        return new EditorialResponseHandler(
                editorialDownloadTask,
                successListener,
                errorHandler,
                MozaicReaderDAO.getInstance(),
                new FileStore(FlipsterApp.getContext())
        );
    }

    protected EditorialResponseHandler(EditorialDownloadTask editorialDownloadTask,
                                       VolleySuccessListener successListener,
                                       VolleyErrorHandler errorHandler,
                                       MozaicReaderDAO mozaicReaderDAO,
                                       FileStore fileStore) {
        _editorialDownloadTask = editorialDownloadTask;
        _successListener = successListener;
        _errorHandler = errorHandler;
        _mozaicReaderDAO = mozaicReaderDAO;
        _fileStore = fileStore;
    }

    @Override
    public void onResponse(byte[] response) {
        try {
            // The URI returned by FileStore is what the DAO records for this task.
            String uri = _fileStore.saveFile(response, _editorialDownloadTask);
            // This call is inside the same try block as the write, so a DAO failure after the file
            // is written is still reported as an error.
            _mozaicReaderDAO.updateEditorialLocalUri(_editorialDownloadTask, uri);
        }
        catch(Exception e){
            Log.d(LOG_TAG, "Unhandled exception when saving editorial.");
            // The original exception travels as the cause of the VolleyError passed to the error
            // handler.
            _errorHandler.onErrorResponse(new VolleyError(e));
            return;
        }

        // Reported only once the editorial is stored.
        _successListener.onVolleySuccess();
    }

}
