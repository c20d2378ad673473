package com.facebook.ads;

/**
 * Stand-in for the ad network library's full-screen ad listener under its obfuscated name:
 * adds d(ad) displayed and e(ad) dismissed. The stand-in ads never call it.
 */
public interface i extends d {
    void d(a_2 ad);

    void e(a_2 ad);
}
