/*
 * Names the kinds of page image: a thumbnail, a foreground or a background.
 */
package com.ixvevo.mae.flipster.readerapp.models;

public enum PageImageType {
    PAGE_THUMBNAIL,
    FOREGROUND,
    BACKGROUND
}
