/*
 * Receives the library whose cell was tapped.
 */
package com.ixvevo.mae.flipster.readerapp.adapters;

import com.ixvevo.mae.flipster.readerapp.models.Library;

public interface LibrariesAdapterListener {
    void onLibrarySelected(Library library);
}
