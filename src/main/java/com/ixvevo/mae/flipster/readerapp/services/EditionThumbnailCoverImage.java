/*
 * One cover image to fetch: its URI, whether it is the background, its bytes, and a downloaded
 * flag that starts false.
 */
package com.ixvevo.mae.flipster.readerapp.services;

public class EditionThumbnailCoverImage {
    public byte[] cover;
    public String coverUri;
    public boolean isDownloaded = false;
    public boolean isBackground;

    public EditionThumbnailCoverImage(String coverUri, boolean isBackground) {
        this.coverUri = coverUri;
        this.isBackground = isBackground;
    }
}
