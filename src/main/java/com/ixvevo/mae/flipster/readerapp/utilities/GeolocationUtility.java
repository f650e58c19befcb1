package com.ixvevo.mae.flipster.readerapp.utilities;

import android.content.Context;
import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;

/**
 * Reads the device's location settings for the near-me library search.
 */
public class GeolocationUtility {

    /**
     * True when the device's location setting is on at all, whatever providers it allows.
     */
    public boolean isLocationModeOn(Context context) {
        return LocationManagerCompat.isLocationEnabled(getLocationManager(context));
    }

    /**
     * True when the network location provider, the one the near-me search reads, is enabled.
     */
    public boolean isLocationServiceEnabled(Context context) {
        return getLocationManager(context).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
