package com.ixvevo.mae.flipster.readerapp.utilities.sortOrder;

import com.ixvevo.mae.flipster.readerapp.models.Library;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LibrarySort {

    // Static comparators for easier use in the methods
    static final Comparator<Library> RELEVANCY_ORDER = new Comparator<Library>() {
        @Override
        public int compare(Library left, Library right) {
            // A higher relevancy comes first. Equal relevancy falls back to a case-insensitive
            // name order.
            if (left.relevancy > right.relevancy) {
                return -1;
            } else if (left.relevancy < right.relevancy) {
                return 1;
            } else if(left.relevancy == right.relevancy) {
                // name must be non-null here, as it must in NAME_ORDER.
                return left.name.compareToIgnoreCase(right.name);
            }
            return 0;
        }
    };

    // Static comparators for easier use in the methods
    static final Comparator<Library> NAME_ORDER = new Comparator<Library>() {
        @Override
        public int compare(Library left, Library right) {
            return left.name.compareToIgnoreCase(right.name);
        }
    };

    // Static comparators for easier use in the methods
    static final Comparator<Library> CITY_ORDER = new Comparator<Library>() {
        @Override
        public int compare(Library left, Library right) {
            // city must be non-null, or this comparator throws NullPointerException.
            return left.city.compareToIgnoreCase(right.city);
        }
    };

    // Static comparators for easier use in the methods
    static final Comparator<Library> STATE_ORDER = new Comparator<Library>() {
        @Override
        public int compare(Library left, Library right) {
            // Libraries with an empty region sort after every library that has one. A null region
            // throws NullPointerException.
            if (left.region.isEmpty() && right.region.isEmpty()) {
                return 0;
            } else if (left.region.isEmpty()) {
                return 1;
            } else if (right.region.isEmpty()) {
                return -1;
            } else {
                return left.region.compareToIgnoreCase(right.region);
            }
        }
    };

    // Static comparators for easier use in the methods
    static final Comparator<Library> CITY_THEN_NAME = new Comparator<Library>() {
        @Override
        public int compare(Library left, Library right) {
            // Ties on city are broken by name. Equal on both gives 0, so the stable sort keeps
            // their input order.
            int result = CITY_ORDER.compare(left, right);
            if (result != 0) return result;

            result = NAME_ORDER.compare(left, right);
            if (result != 0) return result;
            return 0;
        }
    };

    // Static comparators for easier use in the methods
    static final Comparator<Library> STATE_THEN_CITY_THEN_NAME = new Comparator<Library>() {
        @Override
        public int compare(Library left, Library right) {
            // The keys are compared in order: region, then city, then name. A later key only
            // matters when every earlier key ties.
            int result = STATE_ORDER.compare(left, right);
            if (result != 0) return result;

            result = CITY_THEN_NAME.compare(left, right);
            if (result != 0) return result;
            return 0;
        }
    };

    /**
     * Sorts the Collection of Library by Most Relevant
     *
     * @param library
     */
    public static void byRelevancy(ArrayList<Library> library) {
        Collections.sort(library, RELEVANCY_ORDER);
    }

    /**
     * Sorts the Collection of Library by Name
     *
     * @param library
     */
    public static void byName(ArrayList<Library> library) {
        Collections.sort(library, NAME_ORDER);
    }

    /**
     * Sorts the Collection of Library by City then Name
     *
     * @param library
     */
    public static void byCityThenName(ArrayList<Library> library) {
        Collections.sort(library, CITY_THEN_NAME);
    }

    /**
     * Sorts the Collection of Library by State then City then Name
     *
     * @param library
     */
    public static void byStateThenCityThenName(ArrayList<Library> library) {
        Collections.sort(library, STATE_THEN_CITY_THEN_NAME);
    }
}
