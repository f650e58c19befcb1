package com.ixvevo.mae.flipster.readerapp.services;

import com.ixvevo.mae.flipster.readerapp.models.EditorialImage;

/**
 * This class represents an editorial image download task.
 */
public class EditorialImageDownloadTask {
    public long EditorialId;
    public long EditorialImageId;              // editorial Image Id
    public long EditionId;                     // Edition id of this editorial
    public String RemoteURL;                   // URL

    // Construct a EditorialImageDownloadTask object
    public EditorialImageDownloadTask(long editionId, EditorialImage image) {
        this.EditionId = editionId;
        this.EditorialId = image.EditorialId;
        this.EditorialImageId = image.EditorialImageId;
        this.RemoteURL =  image.RemoteURL;

    }
}
