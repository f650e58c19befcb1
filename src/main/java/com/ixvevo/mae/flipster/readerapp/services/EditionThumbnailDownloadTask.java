/*
 * Tracks the fetch of an edition's cover, made of a background and a foreground image taken from
 * one page.
 */
package com.ixvevo.mae.flipster.readerapp.services;

import com.ixvevo.mae.flipster.readerapp.models.Page;

import java.util.ArrayList;

public class EditionThumbnailDownloadTask {
    public long editionId;
    public ArrayList<EditionThumbnailCoverImage> coverImages;

    public EditionThumbnailDownloadTask(long editionId, Page page) {
        this.editionId = editionId;
        coverImages = new ArrayList<EditionThumbnailCoverImage>(2);
        // The order matters: index 0 is the background and index 1 the foreground, and the getters
        // below rely on it.
        coverImages.add(new EditionThumbnailCoverImage(page.backgroundUri, true));
        coverImages.add(new EditionThumbnailCoverImage(page.foregroundUri, false));
    }

    /**
     * Returns true only when every image is flagged downloaded. An empty list would also give
     * true.
     */
    public Boolean isDownloadComplete() {
        for(EditionThumbnailCoverImage coverImage : coverImages) {
            if (!coverImage.isDownloaded) { return false; }
        }
        return true;
    }

    public byte[] getBackgroundImage() {
        return coverImages.get(0).cover;
    }

    public byte[] getForegroundImage() {
        // Returns null when the list holds fewer than two images.
        return  (coverImages.size() > 1) ? coverImages.get(1).cover : null;
    }
}
