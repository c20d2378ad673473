package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad request, built with {@link Builder}. It carries nothing.
 */
public class AdRequest {
    /** Builds an empty request. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
