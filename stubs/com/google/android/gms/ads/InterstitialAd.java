package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's full-screen (interstitial) ad. A load never fills: it is never
 * loaded, the listener is never called and nothing is shown.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // Kept but never used; the library sends it with each load.
        this.adUnitId = adUnitId;
    }

    /** Loads an ad: nothing is served. */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public void show() {
    }
}
