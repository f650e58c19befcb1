package com.ixvevo.mae.flipster.readerapp.models;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Class to hold an object representation of a page within an Issue.
 *
 */

public class Page {

	public long	pageID;
	public long	pageSetID;
	public int sizeID;
	public String foregroundUri;
	public String backgroundUri;
	public int width;
	public int height;
	public int ordinal;
	public int pageSetOrdinal;
	public String label;
	public ArrayList<HotSpot> hotspots;
	public ArrayList<Editorial> editorials;
	
	public String foregroundLocalUri;
	public String backgroundLocalUri;
	
	// Set by validate().
	public boolean isViewable;

    /**
     * Constructs an instance of the Page class.
     */
    public Page () {
	    // Both lists start empty rather than null.
	    this.hotspots = new ArrayList<>();
	    this.editorials = new ArrayList<>();
    }

    /**
     * Validate the page by checking its local URIs and dimensions and setting the page's status.
     */
    public void validate () {

	    // Viewable only when both local URIs are non-empty and neither dimension is zero. Negative
	    // sizes still pass. Until validate() runs, isViewable is false.
	    if (TextUtils.isEmpty(backgroundLocalUri)) {
		    isViewable = false;
	    } else if (TextUtils.isEmpty(foregroundLocalUri)) {
		    isViewable = false;
	    } else if (width == 0) {
		    isViewable = false;
	    } else if (height == 0) {
		    isViewable = false;
	    } else {
		    isViewable = true;
	    }
    }
}
