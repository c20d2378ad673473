package com.facebook.ads;

/**
 * Stand-in for the ad network library's listener under its obfuscated name: a(ad) loaded,
 * a(ad, error) failed, b(ad) clicked, c(ad) impression. The stand-in ads never call it.
 */
public interface d {
    void a(a_2 ad);

    void a(a_2 ad, c error);

    void b(a_2 ad);

    void c(a_2 ad);
}
