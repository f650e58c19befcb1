/*
 * Base class for edition-loading commands that issue Volley requests. It holds the shared
 * VolleyHelper and implements both callback interfaces, so response and error handlers can report
 * back to the command.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.commands;

import com.android.volley.VolleyError;
import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.services.VolleyHelper;
import com.ixvevo.mae.flipster.readerapp.utilities.VolleyErrorBroadcaster;

public abstract class VolleyCommand extends LoadEditionCommand implements VolleySuccessListener, VolleyErrorListener {

    protected final VolleyHelper _volleyHelper;

    public VolleyCommand(VolleyHelper volleyHelper, LoadEditionCommand creator) {
        super(creator);
        _volleyHelper = volleyHelper;
    }

    /**
     * Builds a VolleyErrorBroadcaster from the error, the helper and the application context, then
     * sends it for the given edition.
     */
    public void handleError(VolleyError error, long editionId) {
        VolleyErrorBroadcaster broadcaster = new VolleyErrorBroadcaster(error, _volleyHelper, FlipsterApp.getContext());
        broadcaster.send(editionId);
    }
}
