package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ad network library's full-screen (interstitial) ad under its obfuscated name.
 * A load never fills, so the listener is never called and nothing is shown.
 */
public class h implements a_2 {
    private i listener;

    public h(Context context, String placementId) {
    }

    /** Sets the listener. */
    public void a(i listener) {
        this.listener = listener;
    }

    /** Loads the ad: nothing is served. */
    public void a() {
    }

    /** Shows the ad: there is none; false. */
    public boolean b() {
        return false;
    }
}
