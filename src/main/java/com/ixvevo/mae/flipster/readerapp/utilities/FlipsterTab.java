package com.ixvevo.mae.flipster.readerapp.utilities;

import com.ixvevo.mae.flipster.readerapp.R;

/**
 * Enumeration that represents the three tabs found in the Home activity: Explore, My Shelf, and Read.
 */
public enum FlipsterTab {
    EXPLORE, MY_SHELF, READ;

    /**
     * Converts a {@link FlipsterTab} enum value to the corresponding tab R.id
     *
     * @param flipsterTab The {@link FlipsterTab} to convert.
     * @return The tab R.id corresponding to the {@link FlipsterTab} enum value.
     */
    static public int toResourceId(FlipsterTab flipsterTab) {
        // A null tab throws from the switch. EXPLORE shares the default branch, so any unmatched
        // value maps to the explore tab.
        switch (flipsterTab) {
            case EXPLORE:
            default:
                return R.id.explore_tab;
            case MY_SHELF:
                return R.id.my_shelf_tab;
            case READ:
                return R.id.read_tab;
        }
    }

    /**
     * Converts a tab R.id to the corresponding {@link FlipsterTab} enum value
     *
     * @param resourceId The R.id of the tab to convert.
     * @return The {@link FlipsterTab} enumeration value corresponding to the tab
     * R.id.
     */
    static public FlipsterTab fromResourceId(int resourceId) {
        if (resourceId == R.id.explore_tab) {
            return EXPLORE;
        }
        if (resourceId == R.id.my_shelf_tab) {
            return MY_SHELF;
        }
        if (resourceId == R.id.read_tab) {
            return READ;
        }
        // Any id that matches no tab, including 0, falls back to EXPLORE, the same as the default
        // in toResourceId.
        return EXPLORE;
    }
}
