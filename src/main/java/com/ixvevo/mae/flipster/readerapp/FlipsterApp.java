package com.ixvevo.mae.flipster.readerapp;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ixvevo.mae.flipster.readerapp.analytics.AnalyticsManager;
import com.ixvevo.mae.flipster.readerapp.utilities.NetworkChangeReceiver;

/**
 * The application: holds the application context for the classes that have none of their own,
 * starts analytics and listens for connectivity changes, which NetworkChangeReceiver turns into
 * the app's local connection broadcasts.
 */
public class FlipsterApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AnalyticsManager.setup(this);
        registerReceiver(new NetworkChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static Context getContext() {
        return context;
    }
}
