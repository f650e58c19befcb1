package com.ixvevo.mae.flipster.readerapp.editionLoading.handlers;

import android.util.Log;

import com.android.volley.Response;
import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.editionLoading.commands.VolleySuccessListener;
import com.ixvevo.mae.flipster.readerapp.services.PageImageDownloadTask;
import com.ixvevo.mae.flipster.readerapp.utilities.FileStore;

/**
 * Writes one page image, unless the DAO already marks that page and image type as downloaded.
 */
public class PageImageResponseHandler implements Response.Listener<byte[]> {

    private static final String LOG_TAG = "PageImageHandler";
    private PageImageDownloadTask _pageImageDownloadTask;
    private VolleySuccessListener _successListener;
    private MozaicReaderDAO _mozaicReaderDAO;
    private FileStore _fileStore;

    public static PageImageResponseHandler create(PageImageDownloadTask pageImageDownloadTask, VolleySuccessListener successListener) {
        return new PageImageResponseHandler(
                pageImageDownloadTask,
                successListener,
                MozaicReaderDAO.getInstance(),
                new FileStore(FlipsterApp.getContext())
        );
    }

    protected PageImageResponseHandler(PageImageDownloadTask pageImageDownloadTask,
                                       VolleySuccessListener successListener,
                                       MozaicReaderDAO mozaicReaderDAO,
                                       FileStore fileStore) {
        _pageImageDownloadTask = pageImageDownloadTask;
        _successListener = successListener;
        _mozaicReaderDAO = mozaicReaderDAO;
        _fileStore = fileStore;
    }

    @Override
    public void onResponse(byte[] response) {
        // The check is keyed on both page id and image type. A repeated response for the same pair
        // skips the write.
        if(_mozaicReaderDAO.getPageIsDownloaded(_pageImageDownloadTask.pageID, _pageImageDownloadTask.pageImageType)) {
            // Images for this page are already saved, so they are not written again.
            _successListener.onVolleySuccess();
            return;
        }

        // Any save error is logged inside saveImageToDisk, and success follows either way.
        saveImageToDisk(response);

        _successListener.onVolleySuccess();
    }

    protected void saveImageToDisk(byte[] response) {
        try{
            _fileStore.saveImage(response, _pageImageDownloadTask);
        }
        catch(Exception e) {
            Log.d(LOG_TAG, "Unhandled exception when saving page image.");
        }
    }
}
