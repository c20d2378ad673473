package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad listener under its obfuscated name: a(errorCode) load failed,
 * b() loaded. The stand-in ads never call it.
 */
public abstract class a_2 {
    public void a(int errorCode) {
    }

    public void b() {
    }
}
