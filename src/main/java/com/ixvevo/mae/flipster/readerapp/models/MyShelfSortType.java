package com.ixvevo.mae.flipster.readerapp.models;

import com.ixvevo.mae.flipster.readerapp.R;

/**
 * The sort order for my shelf
 *
 */

public enum MyShelfSortType {

    /**
     * Each text equals the constant name, and fromString matches on this text.
     */
    RECENTLY_DOWNLOADED("RECENTLY_DOWNLOADED"), A_TO_Z("A_TO_Z"), Z_TO_A("Z_TO_A");

    private final String text;

    /**
     * Constructs an instance of the MyShelfSortType class.
     * @param text The String representation of the my shelf sort type.
     */
    MyShelfSortType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Returns the constructor text, so changing a text changes which strings fromString
        // accepts.
        return text;
    }


    /**
     * Map the sort type to a resource id.
     * @param sortType The my shelf sort type.
     * @return Returns the resource id that maps to the issue sort type.
     */
    public static int toResourceId(MyShelfSortType sortType) {
        // A null sortType throws a NullPointerException at the switch.
        switch (sortType) {
            case A_TO_Z:
                return R.id.my_shelf_a_to_z;
            case Z_TO_A:
                return R.id.my_shelf_z_to_a;
            case RECENTLY_DOWNLOADED:
            default:
                return R.id.my_shelf_recently_downloaded;
            }
        }

    /**
     * Map an Android resource id to the issue sort type.
     * @param resId The resource id to be mapped.
     * @return Returns an my shelf sort type.
     */
    public static MyShelfSortType fromResourceId(int resId) {
        // Unknown resource IDs fall back to RECENTLY_DOWNLOADED.
        switch (resId) {
            case R.id.my_shelf_a_to_z:
                return A_TO_Z;
            case R.id.my_shelf_z_to_a:
                return Z_TO_A;
            case R.id.my_shelf_recently_downloaded:
            default:
                return RECENTLY_DOWNLOADED;
            }
        }

    /**
     * Map a String value to a MyShelfSortType.
     * @param string The String to be mapped.
     * @return Returns the dereferenced MyShelfSortType.
     */
    public static MyShelfSortType fromString(String string) {
        // Case-sensitive match. Null or unknown input yields RECENTLY_DOWNLOADED.
        for (MyShelfSortType value : MyShelfSortType.values()) {
            if (value.toString().equals(string)) {
                return value;
            }
        }
        return RECENTLY_DOWNLOADED;
        }
    }
