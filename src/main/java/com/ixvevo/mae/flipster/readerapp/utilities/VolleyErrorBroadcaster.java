/*
 * Turns a network error into an error action code when it is constructed. On send it cancels
 * pending requests and posts a local "errorBroadcast" intent that carries that code.
 */
package com.ixvevo.mae.flipster.readerapp.utilities;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvevo.mae.flipster.readerapp.services.VolleyHelper;

public class VolleyErrorBroadcaster {

    private final int mErrorAction;
    private final VolleyHelper mVolleyHelper;
    private final Context mContext;

    public VolleyErrorBroadcaster(Object error, VolleyHelper volleyHelper, Context context) {
        mErrorAction = VolleyErrorHelper.getErrorAction(error, context);
        mVolleyHelper = volleyHelper;
        mContext = context;
    }

    /**
     * Cancels every queued request before announcing the error.
     */
    public void send() {
        mVolleyHelper.cancelAllRequests();

        Intent i = new Intent("errorBroadcast");
        i.putExtra("error_broadcast_action_result", mErrorAction);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
    }

    /**
     * Keeps high-priority requests running and adds the service result code to the intent under
     * "serviceresult".
     */
    public void send(long serviceResultCode) {
        mVolleyHelper.cancelAllNonHighPriorityRequests();

        Intent i = new Intent("errorBroadcast");
        i.putExtra("error_broadcast_action_result", mErrorAction);
        i.putExtra("serviceresult", serviceResultCode);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
    }
}
