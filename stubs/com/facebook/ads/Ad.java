package com.facebook.ads;

/**
 * Stand-in for the ad network library's Ad type: an ad that can be loaded. The app is built
 * without that library; no ad is ever filled.
 */
public interface Ad {
}
