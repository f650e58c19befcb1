/*
 * Saves a chosen starting page as the edition's last page read when execute is called. The
 * constructor stores the edition and two indexes into its page sets and their pages. execute saves
 * only when at least one index is above zero, so the first page of the first page set is never
 * written.
 */
package com.ixvevo.mae.flipster.readerapp.utilities;

import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.models.Edition;
import com.ixvevo.mae.flipster.readerapp.models.Page;

public class SetStartingPageCommand {
    private final Edition _edition;
    private final int _startingPageSetOrdinal;
    private final int _startingPageOrdinal;

    public SetStartingPageCommand(Edition edition, int startingPageSetOrdinal, int startingPageOrdinal) {
        _edition = edition;
        _startingPageSetOrdinal = startingPageSetOrdinal;
        _startingPageOrdinal = startingPageOrdinal;
    }

    public void execute() {
        if (hasValidPageOrdinals()) {
            saveStartingPage();
        }
    }

    protected boolean hasValidPageOrdinals() {
        // Example: (0, 0) skips the save, while (0, 3) saves page index 3 of the first set. An
        // index past a list's end makes get throw in saveStartingPage.
        return (_startingPageSetOrdinal > 0 || _startingPageOrdinal > 0);
    }

    protected void saveStartingPage() {
        Page startingPage = _edition.pageSets.get(_startingPageSetOrdinal).pages.get(_startingPageOrdinal);
        MozaicReaderDAO.getInstance().updateLastPageRead(_edition.editionID, startingPage.pageID, 0L);
    }
}
