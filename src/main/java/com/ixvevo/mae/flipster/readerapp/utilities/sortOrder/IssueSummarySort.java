package com.ixvevo.mae.flipster.readerapp.utilities.sortOrder;

import com.ixvevo.mae.flipster.readerapp.models.IssueSummary;
import com.ixvevo.mae.flipster.readerapp.models.MyShelfSortType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts issue lists in place with Collections.sort. The sort is stable, so items that compare
 * equal keep their incoming order.
 */
public class IssueSummarySort {

    // Static comparators for easier use in the methods
    static final Comparator<IssueSummary> PUBLICATION_NAME_ORDER =
            new Comparator<IssueSummary>() {
                @Override
                public int compare(IssueSummary left, IssueSummary right) {
                    // A null publication name counts as an empty string, so unnamed issues come
                    // first in A to Z and last in Z to A. Case is ignored, so "apple" and "Apple"
                    // compare equal.
                    String leftVal  = left.publicationName == null  ? "" : left.publicationName,
                            rightVal = right.publicationName == null ? "" : right.publicationName;

                    return leftVal.compareToIgnoreCase(rightVal);
                }
            };

    // Static comparators for easier use in the methods
    static final Comparator<IssueSummary> PUBLICATION_NAME_DESC_ORDER =
            new Comparator<IssueSummary>() {
                @Override
                public int compare(IssueSummary left, IssueSummary right) {
                    // Swapping the arguments reverses the name order without negating the result.
                    return PUBLICATION_NAME_ORDER.compare(right, left);
                }
            };

    static final Comparator<IssueSummary> DOWNLOAD_DATE_DESC_ORDER =
            new Comparator<IssueSummary>() {
                @Override
                public int compare(IssueSummary left, IssueSummary right) {
                    // Issues without a date come after those with one. Two without dates count as
                    // equal and the next comparator decides.
                    if (left.downloadDate != null && right.downloadDate != null) {
                        // The arguments are swapped so the newest download comes first.
                        return right.downloadDate.compareTo(left.downloadDate);
                    }

                    return (left.downloadDate == null ? 1 : 0) - (right.downloadDate == null ? 1 : 0);
                }
            };

    static final Comparator<IssueSummary> CHRONOLOGY_DATE_DESC_ORDER =
            new Comparator<IssueSummary>() {
                @Override
                public int compare(IssueSummary left, IssueSummary right) {
                    // As with download dates, issues without a chronology come last.
                    if (left.chronology != null && right.chronology != null) {
                        return right.chronology.compareTo(left.chronology);
                    }

                    return (left.chronology == null ? 1 : 0) - (right.chronology == null ? 1 : 0);
                }
            };

    // Static comparators for easier use in the methods
    static final Comparator<IssueSummary> RECENTLY_DOWNLOADED_ORDER =
            new Comparator<IssueSummary>() {
                @Override
                public int compare(IssueSummary left, IssueSummary right) {
                    // Newest downloads come first, and issues without a date last. Issues with equal
                    // or missing dates fall back to A to Z by name.
                    int result = DOWNLOAD_DATE_DESC_ORDER.compare(left, right);
                    if (result != 0) return result;

                    return PUBLICATION_NAME_ORDER.compare(left, right);
                }
            };

    // Static comparators for easier use in the methods
    static final Comparator<IssueSummary> A_TO_Z_ORDER = new Comparator<IssueSummary>() {
        @Override
        public int compare(IssueSummary left, IssueSummary right) {
            int result = PUBLICATION_NAME_ORDER.compare(left, right);
            if (result != 0) return result;

            // Within one publication, the newest chronology comes first in both A to Z and Z to A.
            return CHRONOLOGY_DATE_DESC_ORDER.compare(left, right);
        }
    };

    // Static comparators for easier use in the methods
    static final Comparator<IssueSummary> Z_TO_A_ORDER = new Comparator<IssueSummary>() {
        @Override
        public int compare(IssueSummary left, IssueSummary right) {
            int result = PUBLICATION_NAME_DESC_ORDER.compare(left, right);
            if (result != 0) return result;

            return CHRONOLOGY_DATE_DESC_ORDER.compare(left, right);
        }
    };

    /**
     * Sorts the Collection of issues by Recently Downloaded
     *
     * @param issues
     */
    public static void byRecentlyDownloaded(ArrayList<IssueSummary> issues) {
        Collections.sort(issues, RECENTLY_DOWNLOADED_ORDER);
    }

    /**
     * Sorts the Collection of issues by Alphabetical order (A -> Z)
     *
     * @param issues
     */
    public static void byAtoZ(ArrayList<IssueSummary> issues) {
        Collections.sort(issues, A_TO_Z_ORDER);
    }

    /**
     * Sorts the Collection of issues by Alphabetical order (Z -> A)
     *
     * @param issues
     */
    public static void byZtoA(ArrayList<IssueSummary> issues) {
        Collections.sort(issues, Z_TO_A_ORDER);
    }

    /**
     * Sorts the Collection of issues
     *
     * @param sort
     * @param issues
     */
    public static void byMyShelfSortType(MyShelfSortType sort, ArrayList<IssueSummary> issues) {
        // A null sort throws NullPointerException. Any value other than these three leaves the
        // list unchanged.
        switch(sort) {
            case A_TO_Z:
                byAtoZ(issues);
                break;

            case Z_TO_A:
                byZtoA(issues);
                break;

            case RECENTLY_DOWNLOADED:
                byRecentlyDownloaded(issues);
                break;
        }
    }
}
