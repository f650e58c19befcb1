package com.ixvevo.mae.flipster.readerapp.analytics;

import android.app.Application;

import com.amplitude.api.Amplitude;

public class AnalyticsManager {

    //The constructor is private, no instance can be created
    private AnalyticsManager() throws InstantiationException {
        // Throwing also blocks reflective construction, which privacy alone doesn't.
        throw new InstantiationException("This class is not for instantiation");
    }

    /**
     * Initialize the instance of {@link Amplitude} manager.
     * Enable the automatic tracking of sessions events.
     * @param application The application that initializes the {@link Amplitude} manager
     */
    public static void setup(Application application) {
        // Call once at app start; foreground tracking needs the Application to watch activity
        // lifecycles for sessions.
        Amplitude.getInstance()
                .initialize(application, "YOUR_AMPLITUDE_API_KEY")
                .enableForegroundTracking(application);
    }

}
