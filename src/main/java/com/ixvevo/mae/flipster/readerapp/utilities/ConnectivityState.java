package com.ixvevo.mae.flipster.readerapp.utilities;

/**
 * Contains information about the app's connectivity state
 */
public class ConnectivityState {
    /**
     * True if the phone is connected to WIFI
     */
    public boolean isConnectedToWifi;
    /**
     * True if the phone is connected to mobile data
     */
    public boolean isConnectedToMobile;
    /**
     * True if the phone is only connected to mobile data (not to WIFI)
     */
    public boolean isConnectedToMobileOnly;
    /**
     * True if the phone is disconnected
     */
    public boolean noNetworkConnectivity;

    /**
     * All four flags start false, so a fresh instance reports neither connected nor disconnected
     * until a caller sets them.
     */
    public ConnectivityState() {
        isConnectedToWifi = false;
        isConnectedToMobile = false;
        isConnectedToMobileOnly = false;
        noNetworkConnectivity = false;
    }
}
