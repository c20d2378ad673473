package com.facebook.ads;

/**
 * Stand-in for the ad network library's listener: a(ad) loaded, onError, b(ad) clicked,
 * c(ad) impression. The stand-in ads never call it.
 */
public interface AdListener {
    void a(Ad ad);

    void onError(Ad ad, AdError error);

    void b(Ad ad);

    void c(Ad ad);
}
