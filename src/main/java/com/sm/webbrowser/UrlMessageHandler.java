/*
 * Passes long-pressed link data from a Message's bundle to the activity, which must implement
 * UrlCallback. The "src" entry is sent as the URL and the "url" entry as the title.
 */
package com.sm.webbrowser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class UrlMessageHandler extends Handler {
    private UrlCallback listener;

    public UrlMessageHandler(Context activity) {
        try {
            listener = (UrlCallback) activity;
        } catch (ClassCastException e) {
            // When the context is not a UrlCallback, the failure is printed and listener stays
            // null.
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String url = msg.getData().getString("src");
        String title = msg.getData().getString("url");
        listener.onLongPressLink(url, title);
    }
}
