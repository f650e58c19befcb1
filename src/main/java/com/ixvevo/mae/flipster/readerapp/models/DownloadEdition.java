package com.ixvevo.mae.flipster.readerapp.models;

import java.util.Date;

/**
 * Class to hold an object representation of a downloading edition.
 *
 */

public class DownloadEdition {

	public long editionID;
	public Date sortDate;

    /**
     * Constructs an instance of the DownloadEdition class.
     * @param editionID The ID of the downloading edition.
     * @param sortedDate The date used for sorting the download.
     */
	public DownloadEdition(Long editionID, Date sortedDate) {
		// The Long argument is unboxed here, so passing null throws a NullPointerException.
		this.editionID = editionID;
		this.sortDate = sortedDate;
	}
}
