/*
 * Groups one edition's pages into an ordered set and works out whether the set can be viewed.
 */
package com.ixvevo.mae.flipster.readerapp.models;

import java.util.ArrayList;

public class PageSet {
    public long pageSetID;
    public long editionID;
    public int ordinal;
    public String label;
    public ArrayList<Page> pages = new ArrayList<>();
    public boolean isViewable;

    /**
     * An empty page list gives false. The pages list starts empty, so a fresh set validates as not
     * viewable. Otherwise isViewable copies pages.get(0).isViewable.
     */
    public void validate() {
        if (pages.size() < 1) {
            isViewable = false;
        } else {
            // Only the first page decides whether the set is viewable
            if (pages.get(0).isViewable) {
                isViewable = true;
                return;
            }
            isViewable = false;
        }
    }
}
