/*
 * Callback a response handler uses to report that processing finished.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.commands;

public interface VolleySuccessListener {
    void onVolleySuccess();
}
