package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics service's client. The app is built without that service: events are
 * written to logcat instead of being sent.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private boolean enabled = true;

    /** Returns the one instance. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        // Held in memory only; the service keeps this setting across app restarts.
        this.enabled = enabled;
    }

    /** Logs the event and its parameters to logcat while collection is on. */
    public void logEvent(String event, Bundle params) {
        if (enabled) {
            Log.i("Analytics", event + " " + params);
        }
    }
}
