package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network library's "ad choices" badge under its obfuscated name: an
 * empty view.
 */
public class b extends LinearLayout {
    public b(Context context, m ad, boolean expandable) {
        super(context);
    }
}
