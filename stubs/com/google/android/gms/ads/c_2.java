package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad request under its obfuscated name, built with {@link a_2}.
 * It carries nothing; nothing is ever served for it.
 */
public class c_2 {
    /** Builder: b(id) adds a test device (ignored), a() builds the request. */
    public static class a_2 {
        public a_2 b(String deviceId) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
