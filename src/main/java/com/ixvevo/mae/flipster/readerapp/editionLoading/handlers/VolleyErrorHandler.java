/*
 * Adapts Volley's ErrorListener to the command's VolleyErrorListener. Every error response is
 * passed straight to the listener given at creation. Broadcasting happens on the command side, in
 * VolleyCommand.handleError, not here.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.handlers;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvevo.mae.flipster.readerapp.editionLoading.commands.VolleyErrorListener;
import com.ixvevo.mae.flipster.readerapp.services.VolleyHelper;
import com.ixvevo.mae.flipster.readerapp.utilities.ErrorBroadcaster;

public class VolleyErrorHandler implements Response.ErrorListener {
    private boolean _hasAlreadyBroadcastError = false;
    private final long _editionId;
    private final VolleyErrorListener _errorListener;
    private final ErrorBroadcaster _errorBroadcaster;
    private final VolleyHelper _volleyHelper;

    protected VolleyErrorHandler(long editionId, VolleyErrorListener errorListener, ErrorBroadcaster errorBroadcaster, VolleyHelper volleyHelper) {
        _editionId = editionId;
        _errorListener = errorListener;
        _errorBroadcaster = errorBroadcaster;
        _volleyHelper = volleyHelper;
    }

    /**
     * Supplies a new ErrorBroadcaster and the VolleyHelper singleton; the protected constructor
     * accepts other instances.
     */
    public static VolleyErrorHandler create(long editionId, VolleyErrorListener errorListener) {
        return new VolleyErrorHandler(editionId, errorListener, new ErrorBroadcaster(), VolleyHelper.getInstance());
    }

    /*
        Forwards any error of an executing Volley request to the error listener.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        // The error object is passed on unchanged, with no wrapping or filtering.
        _errorListener.onVolleyError(error);
   }
}
