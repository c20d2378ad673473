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
    public void b() {
    }

    /** The ad's icon: none. */
    public Object d() {
        return null;
    }

    /** Title. */
    public String f() {
        return null;
    }

    /** Body. */
    public String g() {
        return null;
    }

    /** Call to action. */
    public String h() {
        return null;
    }

    /** Social context. */
    public String i() {
        return null;
    }

    public void registerViewForInteraction(View view) {
    }

    public static void downloadAndDisplayImage(Object image, ImageView view) {
    }
}
