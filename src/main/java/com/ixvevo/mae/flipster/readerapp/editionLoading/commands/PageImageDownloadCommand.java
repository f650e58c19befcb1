/*
 * Downloads an edition's page images in parallel and tracks progress against a total of two images
 * per page. That total counts images finished in earlier runs as already done. Each success stores
 * the running count in the DAO and sends a local progress broadcast, at most one per percentage
 * step. When the count reaches the total, the edition is marked as having its page images
 * complete, a completion broadcast goes out and the success listener is notified. Errors go to
 * handleError and then to the error listener.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.commands;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.EditionRepository;
import com.ixvevo.mae.flipster.readerapp.editionLoading.handlers.PageImageResponseHandler;
import com.ixvevo.mae.flipster.readerapp.editionLoading.handlers.VolleyErrorHandler;
import com.ixvevo.mae.flipster.readerapp.models.DownloadStatus;
import com.ixvevo.mae.flipster.readerapp.services.PageImageDownloadTask;
import com.ixvevo.mae.flipster.readerapp.services.VolleyHelper;
import com.ixvevo.mae.flipster.readerapp.utilities.ByteRequest;

import java.util.ArrayList;

public class PageImageDownloadCommand extends VolleyCommand {

    // --------------------------------------------------------------------------------------------
    // FIELDS
    // --------------------------------------------------------------------------------------------
    private static final String LOG_TAG = "PageImageDownloader";
    private final long _editionId;
    private final MozaicReaderDAO _mozaicReaderDAO;

    private ArrayList<PageImageDownloadTask> _imageDownloadTasks = new ArrayList<>(0);
    /**
     * Counts all images done for the edition, including those finished before this run, not just
     * this run's successes.
     */
    private int _downloadedCount = 0;
    private int _totalImageCount = 0;
    /**
     * Minimum rise in percent before another progress broadcast is sent.
     */
    private final int broadcastThreshold = 1;
    /**
     * Moves up by exactly one per broadcast, not straight to the current percent. After a jump
     * from 10 to 13 percent, the next successes broadcast at 11 and then 12 as they catch up.
     */
    private int lastPercentageBroadcasted = 0;
    private LocalBroadcastManager _broadcastManager;

    // --------------------------------------------------------------------------------------------
    // CONSTRUCTION
    // --------------------------------------------------------------------------------------------
    public static PageImageDownloadCommand create(long editionId, LoadEditionCommand nextCommand) {
        MozaicReaderDAO mozaicReaderDAO = MozaicReaderDAO.getInstance();
        VolleyHelper volleyHelper = VolleyHelper.getInstance();
        LocalBroadcastManager broadcastManager =
                LocalBroadcastManager.getInstance(FlipsterApp.getContext());

        return new PageImageDownloadCommand(editionId, nextCommand, mozaicReaderDAO, volleyHelper, broadcastManager);
    }

    protected PageImageDownloadCommand(long editionId, LoadEditionCommand nextCommand, MozaicReaderDAO mozaicReaderDAO, VolleyHelper volleyHelper, LocalBroadcastManager broadcastManager) {
        super(volleyHelper, nextCommand);

        this._editionId = editionId;
        this._mozaicReaderDAO = mozaicReaderDAO;
        this._broadcastManager = broadcastManager;
    }

    // --------------------------------------------------------------------------------------------
    // COMMAND EXECUTION
    // --------------------------------------------------------------------------------------------
    @Override
    public void start() {
        this._imageDownloadTasks = this._mozaicReaderDAO.getPageImageDownloadTasks(this._editionId);
        // two images are downloaded per page
        this._totalImageCount = this._mozaicReaderDAO.getPageCount(this._editionId) * 2;
        // Example: 20 pages give a total of 40, and 15 pending tasks make the count start at 25,
        // so progress resumes where an earlier run stopped.
        this._downloadedCount = this._totalImageCount - this._imageDownloadTasks.size();

        // Nothing pending means no callbacks will come, so success is reported here.
        if (this._imageDownloadTasks.size() == 0) {
            successListener.onSuccess(this);
            return;
        }

        addImageDownloadsToRequestQueue();
    }

    /**
     * Records the progress and broadcasts it whenever the percentage has grown by the threshold.
     */
    @Override
    public void onVolleySuccess() {
        this._downloadedCount++;

        // The running count is written to the DAO on every success.
        this._mozaicReaderDAO.updateEditionImagesDownloaded(this._editionId, this._downloadedCount);

        // This reads the page count again through the DAO singleton rather than _mozaicReaderDAO,
        // on each success. Being protected, it can be overridden.
        int pageCount = getPageCount(); // getting the maximum pagecount

        // With two images per page, count × 50 / pages equals count / (2 × pages) × 100. For
        // example, 30 images of 40 pages gives 30 × 50 / 40 = 37 after int division. A page count
        // of zero yields 0 instead of dividing by zero.
        long currentPercent =
                pageCount != 0
                        ? _downloadedCount * 50 / pageCount
                        : 0;

        if (currentPercent >= this.lastPercentageBroadcasted + broadcastThreshold) {
            lastPercentageBroadcasted++;
            Intent intent = new Intent("statusimageprocess");
            intent.putExtra("serviceresult", this._editionId);
            intent.putExtra("serviceresult_param1", this._downloadedCount);
            // The page count sent is the one just read, not the one used for the total in start.
            intent.putExtra("serviceresult_pagecount",pageCount); // updating the page count with correct count
            intent.putExtra("status_download_percent", currentPercent);
            _broadcastManager.sendBroadcast(intent);
        }

        // Completion compares with the total set in start, and equality makes the block run once,
        // on the success that reaches it.
        if (this._totalImageCount == this._downloadedCount) {
            EditionRepository editionRepository = new EditionRepository();
            // The status is updated through a freshly created repository instead of the DAO.
            editionRepository.updateDownloadStatusByEditionId(DownloadStatus.PAGE_IMAGE_DOWNLOAD_COMPLETE, this._editionId);

            Intent intent = new Intent("pageimagescomplete");
            intent.putExtra("serviceresult", this._editionId);
            _broadcastManager.sendBroadcast(intent);

            // Success follows the status update and the completion broadcast, so listeners see the
            // stored status already changed.
            successListener.onSuccess(this);
        }
    }

    @Override
    public void onVolleyError(VolleyError error) {
        handleError(error, this._editionId);
        errorListener.onError(this);
    }

    // --------------------------------------------------------------------------------------------
    // HELPERS
    // --------------------------------------------------------------------------------------------
    private void addImageDownloadsToRequestQueue() {
        for (PageImageDownloadTask pageImageDownloadTask : this._imageDownloadTasks) {
            // Unlike the other download commands, each request gets its own error handler.
            VolleyErrorHandler volleyErrorHandler = VolleyErrorHandler.create(this._editionId, this);
            ByteRequest byteRequest =
                    new ByteRequest(
                            pageImageDownloadTask.imageUri,
                            PageImageResponseHandler.create(pageImageDownloadTask, this, volleyErrorHandler),
                            volleyErrorHandler);

            // The queue key comes from each task's editionID field.
            this._volleyHelper.addToRequestQueue(byteRequest, pageImageDownloadTask.editionID);
        }
    }

    protected int getPageCount() {
         return MozaicReaderDAO.getInstance().getPageCount(_editionId);
     }
}
