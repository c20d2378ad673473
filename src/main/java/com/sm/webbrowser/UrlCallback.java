/*
 * These two methods are the only way the URL helpers reach the browser activity, so the helpers
 * hold this interface instead of the activity class.
 */
package com.sm.webbrowser;

import android.app.Activity;

/**
 * Implemented by the browser activity: ExternalUrlHandler asks it for the activity that starts other
 * apps, and UrlMessageHandler hands it the link (and image) found under a long press.
 */
public interface UrlCallback {
    Activity getActivity();

    void onLongPressLink(String url, String title);
}
