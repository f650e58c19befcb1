/*
 * Captures what is needed to download one editorial's full text: the editorial id, the edition id
 * and the remote URI.
 */
package com.ixvevo.mae.flipster.readerapp.services;

import com.ixvevo.mae.flipster.readerapp.models.Editorial;

public class EditorialDownloadTask {
    public long editorialId  ;
    public long editionId  ;               // edition id
    public String RemoteUri ;

    // Construct a EditorialDownloadTask object
    public EditorialDownloadTask(Editorial editorial)  {
        this.editorialId = editorial.editorialId;
        this.editionId = editorial.editionId;
        this.RemoteUri = editorial.FullTextRemoteUri;
    }
}
