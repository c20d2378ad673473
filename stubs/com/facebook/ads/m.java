package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the ad network library's native ad under its obfuscated name: the same empty ad as
 * NativeAd (a load never fills, the listener is never called), with the obfuscated setters and a
 * cover image, which is empty too.
 */
public class m extends NativeAd implements a_2 {
    private d listener;

    public m(Context context, String placementId) {
        super(context, placementId);
    }

    /** Sets the listener. */
    public void a(d listener) {
        this.listener = listener;
    }

    /** The ad's cover image: none. */
    public Object e() {
        return null;
    }

    /** Registers the view for clicks: nothing to register. */
    public void a(View view) {
    }

    /** Shows an ad image in the view: there is none. */
    public static void a(Object image, ImageView view) {
    }
}
