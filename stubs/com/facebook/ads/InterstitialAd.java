package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ad network library's full-screen (interstitial) ad. A load never fills, so the
 * listener is never called and nothing is shown.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    /**
     * Both arguments are ignored; the library loads by placement ID.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Loads the ad: nothing is served. */
    public void loadAd() {
    }

    /** Shows the ad: there is none; false. */
    public boolean show() {
        return false;
    }
}
