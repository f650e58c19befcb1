/*
 * Actions an issue cell requests from its host, each keyed by edition id.
 */
package com.ixvevo.mae.flipster.readerapp.adapters;

public interface IssueCollectionListener {
    void gotoReader(long editionID);
    void showConfirmDeleteDialog(long editionID);
    void deleteEdition(long editionID);
}
