/*
 * Holds the fixed details of one download: the remote URI as a string, the edition, and the
 * page-set and page ordinals.
 */
package com.ixvevo.mae.flipster.readerapp.services;

import android.net.Uri;

public class BootstrapDownloadTask {
    public final int pageOrdinal;
    public final String externalUri;
    public final long editionId;
    public final int pageSetOrdinal;

    /**
     * Sets both ordinals to 0.
     */
    public BootstrapDownloadTask(Uri uri, long editionId) {
        this(uri, editionId, 0, 0);
    }

    public BootstrapDownloadTask(Uri uri, long editionId, int pageSetOrdinal, int pageOrdinal) {
        // A null URI is stored as an empty string, so externalUri is never null.
        externalUri =  (uri != null) ? uri.toString() : "";
        this.editionId = editionId;
        this.pageSetOrdinal = pageSetOrdinal;
        this.pageOrdinal = pageOrdinal;
    }
}
