/*
 * Holds the local and web URIs of a page's foreground and background images.
 */
package com.ixvevo.mae.flipster.readerapp.models;

import android.net.Uri;

public class PageImageData {
    public Uri localForegroundUri;
    public Uri webForegroundUri;
    public Uri localBackgroundUri;
    public Uri webBackgroundUri;
}
