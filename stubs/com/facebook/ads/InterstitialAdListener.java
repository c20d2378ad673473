package com.facebook.ads;

/**
 * Stand-in for the ad network library's full-screen ad listener: adds displayed and dismissed.
 * The stand-in ads never call it.
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
