package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's banner view: an empty view that layouts can hold. The app is
 * built without that service; a load never fills, so no banner shows.
 */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        // Ad attributes in attrs go unread, unlike the library.
        super(context, attrs);
    }

    /** Loads a banner: nothing is served. */
    public void loadAd(AdRequest request) {
    }
}
