/*
 * Holds one rectangular page region, given by two corners, with link data: a mail address split
 * into user and domain, a URL, a URI and a target page.
 */
package com.ixvevo.mae.flipster.readerapp.models;

/**
 * Class to hold an object representation of a hotspot.
 *
 */

public class HotSpot {
	public long	hotspotID;
	public float topLeftX;
	public float topLeftY;
	public float bottomRightX;
	public float bottomRightY;
	public String mailToUserName;
	public String mailToDomain;
	public String htmlLabel;
	public long imagePageID;
	public int linkType;
	public int type;
	public long contentItemID;
	public String httpUrl;
	public String uri;
	public String pageLabel;
	public int pageSetIndex;
	public int pageIndex;
}
