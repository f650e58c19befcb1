/*
 * Holds one issue's metadata and its ordered page sets, and checks whether the issue can be shown
 * and whether the user's access level grants rights. createPageMap flattens the nested page sets
 * into one array with one entry per page, so a page can be reached by a single index. Each entry
 * records the page, its set, and the count of pages in all earlier sets.
 */
package com.ixvevo.mae.flipster.readerapp.models;

import android.text.TextUtils;

import com.ixvevo.mae.flipster.readerapp.utilities.PageMap;

import java.util.ArrayList;
import java.util.Date;

/**
 * Class to hold an object representation of an Issue JSON bootstrap file.
 *
 */

public class Edition {
	public boolean isRestricted;
	public boolean isPublished;
	public Date imageryUrlExpirationDate;
	public Date expirationDate;
	public TOC tableOfContents;
	public String coverPageUrl;
	public long coverPageID;
	public int coverPageSetIndex;
	public int tocPageSetIndex;
	public ArrayList<PageSet> pageSets = new ArrayList<>();
	public DownloadStatus downloadStatus;
	public String coverPageLocalUri;
	public int userAccessType;
	public String displayName;
	public String accessionNumber;
	public String displayChronology;
	public Date chronology;
	public long publicationID;
	public String publicationName;
	public int pageCount;
	public int versionID;
	public long editionID;
	
	/**
	 * Checks to see if this edition is viewable.
	 *
	 * @return true if this edition is viewable, false if it is not.
	 */
    public boolean isViewable() {
        // Each check returns false as soon as one fails. A viewable edition needs a positive ID, a
        // non-null imagery expiry, a non-empty local cover URI, at least one page and at least one
        // page set.
        if (editionID < 1) {
            return false;
        } else if (imageryUrlExpirationDate == null) {
            return false;
        } else if (TextUtils.isEmpty(coverPageLocalUri)) {
            return false;
        } else if (pageCount < 1) {
            return false;
        } else if (pageSets.size() < 1) {
            return false;
        }
        return true;
    }
    
    static public PageMap[] createPageMap(Edition edition) {
       	// The array is sized from pageCount, not from the pages actually held in the sets.
       	// pageCount must be at least the total page count across all sets, and any slots beyond
       	// that total stay null.
       	PageMap [] pageMaps = new PageMap[edition.pageCount];
       	int 	pgCount = 0;
   		int pageIndexOffset = 0;
   
    	for (PageSet ps : edition.pageSets) { 
   			for (Page p : ps.pages) {
   				PageMap pm = new PageMap();
   				pm.page = p;
   				pm.pageSet = ps;
   				// For sets of 2 and 3 pages, the first set's pages get offset 0 and the second
   				// set's pages get offset 2.
   				pm.pageIndexOffset = pageIndexOffset;
   				pageMaps[pgCount] = pm;
   				pgCount++;
   			}
   			// The offset advances only after the inner loop, so every page in one set shares the
   			// same offset.
   			pageIndexOffset += ps.pages.size();
       	}
      	return pageMaps;
    }

    public boolean userHasAccessRights() {
        // Access types of 4 and above count as having rights, and 3 or below do not.
        return this.userAccessType > 3;
    }

}
