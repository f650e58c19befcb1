package com.ixvevo.mae.flipster.readerapp.utilities;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvevo.mae.flipster.readerapp.FlipsterApp;

public class ErrorBroadcaster {
    public static final String SERVICE_RESULT_EDITION_ID = "serviceresult";
    public static final String ERROR_BROADCAST = "errorBroadcast";
    public static final String ERROR_INSUFFICIENT_ACCESS = "insufficientAccess";

    /**
     * Sends a Local Intent so that all services/activities listening for the given error type
     * receive the broadcast.
     *
     * @param errorType   The type of error to broadcast.
     * @param editionId   The ID of the edition the error relates to.
     */
    public void broadcastError(String errorType, long editionId) {
        // The error type becomes the intent action, so receivers have to register for that exact
        // string, for example ERROR_INSUFFICIENT_ACCESS.
        Intent broadcastEdition = new Intent(errorType);
        broadcastEdition.putExtra(SERVICE_RESULT_EDITION_ID, editionId);
        // This is a local broadcast, so only receivers inside this app process get it.
        LocalBroadcastManager.getInstance(FlipsterApp.getContext()).sendBroadcast(broadcastEdition);
    }
}
