/*
 * Maps a request error to one of six action codes that tell the app how to respond. The checks run
 * in a fixed order and the first match wins: no connectivity, timeout, 401 or 403, any other
 * status of 400 or above, service problem, network problem, and otherwise unhandled.
 */
package com.ixvevo.mae.flipster.readerapp.utilities;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.net.ConnectException;

public class VolleyErrorHelper {

    public static final int SERVICE_UNAVAILABLE_ACTION = 1;
    public static final int NO_INTERNET_CONNECTION_ACTION = 2;
    public static final int TEMPORARY_NETWORK_ISSUE_ACTION = 3;
    public static final int EXPIRED_AUTHORIZATION_ACTION = 4;
    public static final int LIBRARY_DOES_NOT_OFFER_FLIPSTER_ACTION = 5;
    public static final int UNHANDLED_ERROR_ACTION = 6;

    /**
     * The order matters because a 403 would also pass the general status test, so the
     * authorization check comes first. A 404 gives SERVICE_UNAVAILABLE_ACTION and a 401 gives
     * EXPIRED_AUTHORIZATION_ACTION. An offline device gets NO_INTERNET_CONNECTION_ACTION whatever
     * the error is.
     */
    public static int getErrorAction(Object error, ConnectivityState connectivityState) {
        int errorAction;

        if(connectivityState.noNetworkConnectivity) {
            errorAction = NO_INTERNET_CONNECTION_ACTION;
        }
        else if (error instanceof TimeoutError) {
            errorAction = SERVICE_UNAVAILABLE_ACTION;
        }
        else if(error instanceof VolleyError
                && ((VolleyError) error).networkResponse != null
                && (((VolleyError) error).networkResponse.statusCode == 401
                || ((VolleyError) error).networkResponse.statusCode == 403)) {
            errorAction = EXPIRED_AUTHORIZATION_ACTION;
        }
        else if(error instanceof VolleyError
                && ((VolleyError) error).networkResponse != null
                && ((VolleyError) error).networkResponse.statusCode >= 400) {
            errorAction = SERVICE_UNAVAILABLE_ACTION;
        }
        else if (isServiceProblem(error)) {
            errorAction = SERVICE_UNAVAILABLE_ACTION;
        }
        else if (isNetworkProblem(error)) {
            errorAction = TEMPORARY_NETWORK_ISSUE_ACTION;
        }
        else {
            errorAction = UNHANDLED_ERROR_ACTION;
        }

        return errorAction;
    }

    /**
     * Reads the current connectivity from the context and hands off to the state-based overload.
     */
    public static int getErrorAction(Object error, Context context) {
        Connectivity connectivity = new Connectivity();
        return getErrorAction(error, connectivity.getConnectivityState(context));
    }

    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError);
    }

    /**
     * True for a ServerError, or for a NoConnectionError whose cause is a ConnectException. In
     * Volley, NoConnectionError extends NetworkError, so one that fails this test falls through to
     * TEMPORARY_NETWORK_ISSUE_ACTION.
     */
    public static boolean isServiceProblem(Object error) {
        boolean serviceProblem = false;
        boolean noConnectionError = error instanceof NoConnectionError;
        String message;

        if (noConnectionError) {
            message = ((NoConnectionError)error).getMessage();

            // Don't inspect the cause exception if this is an s3 error
            if (message != null && message.contains("s3.amazonaws")) {
                // Clearing the flag skips the cause check when the message contains the host
                // fragment tested above.
                noConnectionError = false;
            }
        }

        if (error instanceof ServerError
                || (noConnectionError && ((NoConnectionError)error).getCause() instanceof ConnectException)) {
            serviceProblem = true;
        }

        return serviceProblem;
    }
}
