package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the ad network library's native ad under its obfuscated name. The app is built
 * without that library: a load never fills, so the listener is never called and the texts and
 * images stay empty.
 */
public class m implements a_2 {
    private d listener;

    public m(Context context, String placementId) {
    }

    /** Sets the listener. */
    public void a(d listener) {
        this.listener = listener;
    }

    /** Loads the ad: nothing is served. */
    public void b() {
    }

    /** The ad's icon: none. */
    public Object d() {
        return null;
    }

    /** The ad's cover image: none. */
    public Object e() {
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

    /** Registers the view for clicks: nothing to register. */
    public void a(View view) {
    }

    /** Shows an ad image in the view: there is none. */
    public static void a(Object image, ImageView view) {
    }
}
