package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the ad network library's native ad. The app is built without that library:
 * a load never fills, so the listener is never called and the texts and icon stay empty.
 */
public class NativeAd implements Ad {
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads the ad: nothing is served. */
    public void loadAd() {
    }

    /** The ad's icon: none. */
    public Object getAdIcon() {
        return null;
    }

    /** The ad's cover image: none. */
    public Object getAdCoverImage() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    /**
     * Empty, unlike the library, which tracks clicks and impressions here.
     */
    public void registerViewForInteraction(View view) {
    }

    /**
     * Empty; the library loads the image into the view.
     */
    public static void downloadAndDisplayImage(Object image, ImageView view) {
    }
}
