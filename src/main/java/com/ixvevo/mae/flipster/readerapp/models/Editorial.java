/*
 * Holds one editorial's place on a page, its text and images, and its position in the table of
 * contents and the edition.
 */
package com.ixvevo.mae.flipster.readerapp.models;

import java.util.ArrayList;

/**
 * Class to hold an object representation of an editorial.
 *
 */

public class Editorial {

	public long editorialId;
	public long editionId;
	public long	PageId;
	public long	PageSetId;
	public String Title;
	/**
	 * The region is given by its top-left and bottom-right corners.
	 */
	public float TopLeftX;
	public float TopLeftY;
	public float BottomRightX;
	public float BottomRightY;

	public String Author;
	public String Snippet;
	public String FullTextRemoteUri;
	public String FullTextLocalUri;
	public boolean HasTrueDigitalText;
	public int WordCount;
	public ArrayList<EditorialImage> Images;
	public long TOCSectionId;
	public int TOCSectionOrdinal;
	public int	OrdinalInEdition;
}
