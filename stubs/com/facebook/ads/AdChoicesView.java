package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network library's "ad choices" badge: an empty view.
 */
public class AdChoicesView extends LinearLayout {
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        // Ad and flag are ignored, so no icon shows.
        super(context);
    }
}
