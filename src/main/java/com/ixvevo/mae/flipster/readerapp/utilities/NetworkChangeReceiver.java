/*
 * Turns a connectivity change into one local broadcast. onReceive reads the Wi-Fi-only download
 * setting and the current Wi-Fi and mobile state, then picks one of three actions: lost, requires
 * Wi-Fi, or valid. sendBroadcast passes the intent to LocalBroadcastManager only when its action
 * differs from the one sent last. The static lastBroadcastSent is shared by every instance, so
 * repeats are dropped across receivers too. On a usable connection the Volley queue is started
 * before the valid broadcast.
 */
package com.ixvevo.mae.flipster.readerapp.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvevo.mae.flipster.readerapp.data.prefs.AppPreferencesHelper;
import com.ixvevo.mae.flipster.readerapp.services.VolleyHelper;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public static final String CONNECTION_VALID = "connection_valid";
    public static final String CONNECTION_LOST = "connection_lost";
    public static final String CONNECTION_INVALID = "connection_invalid";
    public static final String CONNECTION_REQUIRES_WIFI_TO_DOWNLOAD = "connection_requires_wifi_to_download";
    public static final String CONNECTION_REQUIRES_APPROVAL = "connection_requires_approval";


    public static String lastBroadcastSent = "";


    @Override
    public void onReceive(Context context, Intent intent) {

        boolean downloadOverWifiOnly = getPreferencesHelper(context).getDownloadOverWifiOnly();

        final boolean isConnectedWiFi = Connectivity.isConnectedWiFi(context);
        final boolean isConnectedMobile = Connectivity.isConnectedMobile(context);
        final boolean isConnectedButNotWiFi = (isConnectedMobile && !isConnectedWiFi);


        // With neither Wi-Fi nor mobile, the connection counts as lost whatever the setting is.
        if (!isConnectedWiFi && !isConnectedMobile) {
            sendLocalConnectionLostBroadcast(context);
        }
        else if (isConnectedButNotWiFi && downloadOverWifiOnly) {
            // Mobile only while the Wi-Fi-only setting is on, so the queue is not started.
            sendLocalConnectionRequiresWifiToDownloadBroadcast(context);
            return;
        }
        else if (isConnectedWiFi || (isConnectedMobile && !downloadOverWifiOnly)) {
            // Reached for Wi-Fi, or for mobile with the setting off. For example, mobile only with
            // the setting off starts the queue and sends CONNECTION_VALID.
            VolleyHelper.getInstance().startQueue();
            sendLocalConnectionValidBroadcast(context);
        }
    }

    protected void sendLocalConnectionValidBroadcast(Context context) {
        // Create an Intent to broadcast to all local listeners
        Intent intent = new Intent(CONNECTION_VALID);

        sendBroadcast(context, intent);
    }

    protected void sendLocalConnectionRequiresWifiToDownloadBroadcast(Context context) {
        // Create an Intent to broadcast to all local listeners
        Intent intent = new Intent(CONNECTION_REQUIRES_WIFI_TO_DOWNLOAD);

        sendBroadcast(context, intent);
    }

    protected void sendLocalConnectionLostBroadcast(Context context) {
        // Create an Intent to broadcast to all local listeners
        Intent intent = new Intent(CONNECTION_LOST);

        sendBroadcast(context, intent);
    }

    protected void sendBroadcast(Context context, Intent intent) {
        // Two identical changes in a row send one broadcast. Sending a different action makes that
        // action the one to compare against.
        if (!lastBroadcastSent.equals(intent.getAction())) {
            lastBroadcastSent = intent.getAction();
            // Broadcast the Intent locally
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public AppPreferencesHelper getPreferencesHelper(Context context) {
        return AppPreferencesHelper.getInstance(context);
    }
}
