package com.ixvevo.mae.flipster.readerapp.models;

import java.util.Date;

/**
 * Class to hold an object representation of a bookmark.
 *
 */

public class Bookmark {

	public long bookmarkId;
	public long pageId;
	public String pageLabel;
	public long pageSetId;
	public long editionID;
	public String editionDescription;
	public String thumbnailUri;
	public Date editionExpirationDate;
	public String dateAdded;
	public String description;

    /**
     * Determines if the edition associated with this bookmark has expired.
     * @return Returns true if the edition has expired; false otherwise.
     */
	public boolean isEditionExpired() {

	  // A null date or the epoch instant both mean the edition never expires.
	  if ((editionExpirationDate == null) || (editionExpirationDate.equals(new Date(0)))) {
			return false;
		}
		// Expired once now is at or after the expiration instant; at the exact instant it already
		// counts as expired.
		if (!new Date().before(editionExpirationDate)) {
			return true;
		}
		else {
			return false;
		}
	}
}
