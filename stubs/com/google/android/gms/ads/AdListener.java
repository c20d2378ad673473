/*
 * Lacks the library's other callbacks.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad listener: load failed, loaded. The stand-in ads never call it.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
