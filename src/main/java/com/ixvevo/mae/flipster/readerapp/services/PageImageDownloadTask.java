/*
 * Describes fetching one image of a page, with its URI chosen by the image type.
 */
package com.ixvevo.mae.flipster.readerapp.services;

import com.ixvevo.mae.flipster.readerapp.models.Page;
import com.ixvevo.mae.flipster.readerapp.models.PageImageType;

public class PageImageDownloadTask {
    public long pageID;
    public long editionID;
    public String imageUri;
    public PageImageType pageImageType;

    public PageImageDownloadTask(long editionID, Page page, PageImageType pageImageType) {
        this.editionID = editionID;
        this.pageID = page.pageID;
        this.pageImageType = pageImageType;
        // Only FOREGROUND takes the foreground URI. BACKGROUND and PAGE_THUMBNAIL both take the
        // background URI.
        this.imageUri = (pageImageType == PageImageType.FOREGROUND) ? page.foregroundUri : page.backgroundUri;
    }
}
