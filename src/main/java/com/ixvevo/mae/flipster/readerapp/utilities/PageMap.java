/*
 * Plain holder pairing a page set and a page with a page index offset.
 */
package com.ixvevo.mae.flipster.readerapp.utilities;

import com.ixvevo.mae.flipster.readerapp.models.Page;
import com.ixvevo.mae.flipster.readerapp.models.PageSet;

public class PageMap {
    public int pageIndexOffset;
    public PageSet pageSet;
    public Page page;
}
