/*
 * Holds the ids and the local foreground and background URIs used to create an editorial
 * thumbnail.
 */
package com.ixvevo.mae.flipster.readerapp.services;

public class EditorialThumbnailCreationTask {
    public long editorialID;
    public long editorialImageID;
    public long pageID;
    public long editionID;
    public String localForegroundUri;
    public String localBackgroundUri;
}
