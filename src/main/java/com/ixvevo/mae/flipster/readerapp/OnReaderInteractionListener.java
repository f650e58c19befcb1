/*
 * Callbacks that let reader views ask the host to switch between full-screen, regular or full-text
 * reading.
 */
package com.ixvevo.mae.flipster.readerapp;

import com.ixvevo.mae.flipster.readerapp.models.EditorialSummary;

public interface OnReaderInteractionListener {
    void changeToFullScreenReadMode();
    void changeToRegularReadMode();
    void changeToFullTextMode(EditorialSummary editorialSummary);
}
