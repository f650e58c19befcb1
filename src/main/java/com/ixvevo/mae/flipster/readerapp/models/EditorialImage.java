package com.ixvevo.mae.flipster.readerapp.models;

/**
 * Class to hold an object representation of an editorial image.
 *
 */

public class EditorialImage {

	public long	EditorialImageId;
	public long	EditionId;
	public long	EditorialId;
	public String RemoteURL;
	/**
	 * Remote and local addresses of the same image.
	 */
	public String LocalURL;
	public boolean isThumbnail;
}
