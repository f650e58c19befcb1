package com.ixvevo.mae.flipster.readerapp.models;

/**
 * Class to hold an object representation of an editorial bootstrap resource.
 *
 */

public class EditorialBootstrapResource {
	/**
	 * Capitalized names are matched field-by-field when this is deserialized.
	 */
	public long EditionID;
	public long ContentItemID;
	public String ResourceURI;

}
