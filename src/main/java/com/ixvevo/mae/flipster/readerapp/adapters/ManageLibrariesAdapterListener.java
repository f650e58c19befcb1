/*
 * Receives the library whose delete icon was tapped in a manage cell.
 */
package com.ixvevo.mae.flipster.readerapp.adapters;

import com.ixvevo.mae.flipster.readerapp.models.Library;

public interface ManageLibrariesAdapterListener {
    void onDeleteLibraryIconSelected(Library library);
}
