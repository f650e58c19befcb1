package com.ixvevo.mae.flipster.readerapp.models;

/**
 * Class to hold all the information for the location within a issue.
 *
 */

public class IssueLocationIndex {

    /**
     * Both ordinals start at 0, pointing at the first page of the first page set.
     */
    public int pageSetOrdinal = 0;
    public int pageOrdinal = 0;

    /**
     * Constructs an instance of the IssueLocationIndex class.
     */
    public IssueLocationIndex() {

    }

    /**
     * Constructs an instance of the IssueLocationIndex class.
     * @param pageOrdinal The int representation of the page ordinal.
     * @param pageSetOrdinal The int representation of the page set ordinal.
     */
    public IssueLocationIndex(int pageOrdinal, int pageSetOrdinal){
        // The page ordinal comes first in the parameters, the reverse of the field order.
        this.pageOrdinal = pageOrdinal;
        this.pageSetOrdinal = pageSetOrdinal;
    }
}
