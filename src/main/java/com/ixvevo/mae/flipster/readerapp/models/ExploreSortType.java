package com.ixvevo.mae.flipster.readerapp.models;

import com.ixvevo.mae.flipster.readerapp.R;

/**
 * The sort order for the explore issue list menu
 *
 */

public enum ExploreSortType {

    CHRONOLOGY,
    A_TO_Z,
    Z_TO_A;

    /**
     * Maps the ExploreSortType to an Android resource id.
     * @param sortType The sort type to map.
     * @return An Android resource id.
     */
    public static int toResourceId(ExploreSortType sortType) {
        // A null sortType throws a NullPointerException at the switch.
        switch (sortType) {
            case A_TO_Z:
                return R.id.a_to_z;
            case Z_TO_A:
                return R.id.z_to_a;
            case CHRONOLOGY:
            default:
                return R.id.recently_published;
        }
    }

    /**
     * Maps the Android resource id from the display menu to an internal ExploreSortType.
     * @param resourceId The android resource id to map from.
     * @return An ExploreSortType to map to.
     */
    public static ExploreSortType fromResourceId(int resourceId) {
        // Unknown resource IDs fall back to CHRONOLOGY.
        switch (resourceId) {
            case R.id.a_to_z:
                return A_TO_Z;
            case R.id.z_to_a:
                return Z_TO_A;
            case R.id.recently_published:
            default:
                return CHRONOLOGY;
        }
    }

    /**
     * Maps a string column sort order to an ExploreSortType.
     * @param sortTypeString The string identifying the sort type to output.
     * @return An ExploreSortType to map to.
     */
    public static ExploreSortType fromString(String sortTypeString) {
        // Compares against the constant names, case-sensitively. Null or unknown input yields
        // CHRONOLOGY.
        for (ExploreSortType value : ExploreSortType.values()) {
            if (value.toString().equals(sortTypeString)) {
                return value;
            }
        }
        return CHRONOLOGY;
    }
}
