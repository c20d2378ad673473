package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad request, built with {@link Builder}. It carries nothing.
 */
public class AdRequest {
    /** Builds an empty request; a test device is ignored. */
    public static class Builder {
        /**
         * Unlike the library, the device is dropped.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
