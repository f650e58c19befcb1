/*
 * Collects cover image bytes for an edition thumbnail. Each response fills one
 * EditionThumbnailCoverImage and marks it downloaded. When the thumbnail download task reports
 * itself complete, the cover thumbnail is generated and success is reported. This listener has no
 * error handler, so it never reports failures.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.handlers;

import com.android.volley.Response;
import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.editionLoading.commands.VolleySuccessListener;
import com.ixvevo.mae.flipster.readerapp.services.EditionThumbnailCoverImage;
import com.ixvevo.mae.flipster.readerapp.services.EditionThumbnailDownloadTask;
import com.ixvevo.mae.flipster.readerapp.utilities.ThumbnailImageGenerator;

import java.util.Arrays;

public class ThumbnailImageResponseHandler implements Response.Listener<byte[]> {
    private final VolleySuccessListener _successListener;
    private EditionThumbnailDownloadTask _editionThumbnailDownloadTask;
    private EditionThumbnailCoverImage _coverImage;
    private ThumbnailImageGenerator _thumbnailImageGenerator;

    public static ThumbnailImageResponseHandler create(EditionThumbnailCoverImage coverImage, EditionThumbnailDownloadTask thumbnailDownloadTask, VolleySuccessListener successListener) {
        // Creates a ThumbnailImageGenerator from the application context; the protected
        // constructor lets another generator be supplied.
        return new ThumbnailImageResponseHandler(coverImage, thumbnailDownloadTask, successListener, new ThumbnailImageGenerator(FlipsterApp.getContext()));
    }

    protected ThumbnailImageResponseHandler(EditionThumbnailCoverImage coverImage, EditionThumbnailDownloadTask thumbnailDownloadTask, VolleySuccessListener successListener, ThumbnailImageGenerator thumbnailImageGenerator) {
        _successListener = successListener;
        _editionThumbnailDownloadTask = thumbnailDownloadTask;
        _coverImage = coverImage;
        _thumbnailImageGenerator = thumbnailImageGenerator;
    }

    @Override
    public void onResponse(byte[] response) {
        // The bytes are copied into a new array rather than keeping the response array.
        _coverImage.cover = Arrays.copyOf(response, response.length);
        // The flag is set before isDownloadComplete() is checked, so the task sees this image as
        // downloaded.
        _coverImage.isDownloaded = true;

        // On an incomplete task the response is only stored; no callback runs.
        if(_editionThumbnailDownloadTask.isDownloadComplete()) {
            _thumbnailImageGenerator.createCoverPageThumbnailImage(_editionThumbnailDownloadTask);
            _successListener.onVolleySuccess();
        }
    }
}
