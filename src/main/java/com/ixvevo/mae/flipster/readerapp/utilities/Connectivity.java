package com.ixvevo.mae.flipster.readerapp.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Answers questions about the device's active network, as the system's ConnectivityManager reports
 * it. Needs the ACCESS_NETWORK_STATE permission.
 */
public class Connectivity {

    public Connectivity() {
    }

    /**
     * True when the active network is connected, whatever its type.
     */
    public boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected());
    }

    /**
     * Fills a ConnectivityState from the active network. With Wi-Fi and mobile data both up, the
     * system makes Wi-Fi the active network, so that state is not mobile only.
     */
    public ConnectivityState getConnectivityState(Context context) {
        ConnectivityState connectivityState = new ConnectivityState();
        connectivityState.isConnectedToWifi = isConnectedWiFi(context);
        connectivityState.isConnectedToMobile = isConnectedMobile(context);
        connectivityState.isConnectedToMobileOnly = connectivityState.isConnectedToMobile && !connectivityState.isConnectedToWifi;
        connectivityState.noNetworkConnectivity = !isConnected(context);
        return connectivityState;
    }

    public static boolean isConnectedWiFi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * True for a connected network that is not a slow one. Wi-Fi and Ethernet count as fast; a
     * mobile network is fast from 3G up, and 2G types (GPRS, EDGE, CDMA, 1xRTT, iDEN) or an
     * unknown type are slow.
     */
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype()));
    }

    private static boolean isConnectionFast(int type, int subType) {
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return true;
        }
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }
}
