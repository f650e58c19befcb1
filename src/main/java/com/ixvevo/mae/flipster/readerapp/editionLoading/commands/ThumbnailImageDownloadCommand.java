/*
 * Downloads the cover thumbnail images for an edition. start looks up the cover page through the
 * DAO, builds a thumbnail task from it and queues a byte request for each cover image that has a
 * non-empty URI. onVolleySuccess sends a local "thumbnail complete" broadcast and notifies the
 * success listener. It is also called directly when there is no cover page or no cover URI to
 * fetch. Errors go to handleError and then to the error listener.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.commands;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.editionLoading.handlers.ThumbnailImageResponseHandler;
import com.ixvevo.mae.flipster.readerapp.editionLoading.handlers.VolleyErrorHandler;
import com.ixvevo.mae.flipster.readerapp.models.IssueSummary;
import com.ixvevo.mae.flipster.readerapp.models.Page;
import com.ixvevo.mae.flipster.readerapp.services.EditionThumbnailCoverImage;
import com.ixvevo.mae.flipster.readerapp.services.EditionThumbnailDownloadTask;
import com.ixvevo.mae.flipster.readerapp.services.VolleyHelper;
import com.ixvevo.mae.flipster.readerapp.utilities.ByteRequest;

public class ThumbnailImageDownloadCommand extends VolleyCommand {
    // --------------------------------------------------------------------------------------------
    // FIELDS
    // --------------------------------------------------------------------------------------------
    private static final String LOG_TAG = "ThumbnailImage";
    private final long _editionId;
    private final MozaicReaderDAO _mozaicReaderDAO;

    /**
     * The task, the page and the cover id are set in start and kept for the handlers and for
     * needsDownload.
     */
    private EditionThumbnailDownloadTask _editionThumbnailDownloadTask;
    private Page _page;
    private long _coverPageId;
    private LocalBroadcastManager _broadcastManager;

    // --------------------------------------------------------------------------------------------
    // CONSTRUCTION
    // --------------------------------------------------------------------------------------------
    public static ThumbnailImageDownloadCommand create(long editionId, LoadEditionCommand nextCommand) {
        MozaicReaderDAO mozaicReaderDAO = MozaicReaderDAO.getInstance();
        VolleyHelper volleyHelper = VolleyHelper.getInstance();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(FlipsterApp.getContext());

       return new ThumbnailImageDownloadCommand(editionId, mozaicReaderDAO, volleyHelper, nextCommand, broadcastManager);
    }

    protected ThumbnailImageDownloadCommand(long editionId, MozaicReaderDAO mozaicReaderDAO, VolleyHelper volleyHelper, LoadEditionCommand nextCommand, LocalBroadcastManager broadcastManager) {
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
        this._coverPageId = this._mozaicReaderDAO.getCoverPageID(this._editionId);
        // getPage must return a non-null Page, because its pageID is read on the next line.
        this._page = this._mozaicReaderDAO.getPage(this._coverPageId);

        // A pageID of 0 counts as having no cover page. Success goes through onVolleySuccess, so
        // the thumbnail broadcast is still sent.
        if (this._page.pageID == 0) {
            onVolleySuccess();
            return;
        }

        // The task bundles the edition id with the cover page; its coverImages list drives the
        // requests below.
        this._editionThumbnailDownloadTask = new EditionThumbnailDownloadTask(this._editionId, this._page);

        // When no download is needed, success is reported without the thumbnail broadcast, unlike
        // the no-cover case above.
        if (!needsDownload()) {
            successListener.onSuccess(this);
            return;
        }

        // One error handler is keyed to the task's edition id and shared by every cover request.
        VolleyErrorHandler volleyErrorHandler = VolleyErrorHandler.create(this._editionThumbnailDownloadTask.editionId, this);

        boolean isRequestQueued = false;
        // Each cover image with a non-empty URI gets its own request; entries with a null or empty
        // URI are skipped.
        for (EditionThumbnailCoverImage editionThumbnailCoverImage : this._editionThumbnailDownloadTask.coverImages) {
            if (!TextUtils.isEmpty(editionThumbnailCoverImage.coverUri)) {
                ByteRequest byteRequest =
                        new ByteRequest(
                                editionThumbnailCoverImage.coverUri,
                                ThumbnailImageResponseHandler.create(editionThumbnailCoverImage, this._editionThumbnailDownloadTask, this),
                                volleyErrorHandler);

                // Queued under the command's _editionId.
                this._volleyHelper.addToRequestQueue(byteRequest, this._editionId);
                isRequestQueued = true;
            }
        }
        // With no cover URI at all no response will come, so success is reported as for no cover
        // page.
        if (!isRequestQueued) {
            onVolleySuccess();
        }
    }

    @Override
    public void onVolleySuccess() {
        Intent intent = new Intent("statusthumbnailcomplete");
        // The broadcast is sent before the success listener is called.
        _broadcastManager.sendBroadcast(intent);

        successListener.onSuccess(this);
    }

    @Override
    public void onVolleyError(VolleyError error) {
        handleError(error, this._editionId);

        errorListener.onError(this);
    }

    // --------------------------------------------------------------------------------------------
    // HELPERS
    // --------------------------------------------------------------------------------------------
    public Boolean needsDownload() {
        // Only edition metadata decides the result; the cover page does not enter into it.
        IssueSummary issueSummary = this._mozaicReaderDAO.getIssueMetaData(this._editionId);

        Boolean thumbNailUriIsNull = false;
        // Missing metadata leaves the flag false, so no download happens. Only a present summary
        // whose thumbnailLocalUri is null returns true.
        if (issueSummary != null) {
            thumbNailUriIsNull = issueSummary.thumbnailLocalUri == null;
        }

        return thumbNailUriIsNull;
    }
}
