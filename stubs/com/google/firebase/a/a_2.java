package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics service's client under its obfuscated name. The app is built
 * without that service: events are written to logcat instead of being sent.
 */
public class a_2 {
    private static a_2 instance;
    private boolean enabled = true;

    /** Returns the one instance. */
    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Turns collection on or off. */
    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    /** Logs the event and its parameters to logcat while collection is on. */
    public void a(String event, Bundle params) {
        if (enabled) {
            Log.i("Analytics", event + " " + params);
        }
    }
}
