package com.facebook.ads;

/**
 * Stand-in for the ad network library's listener: loaded, failed, clicked and impression. The
 * stand-in ads never call it.
 */
public interface AdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
