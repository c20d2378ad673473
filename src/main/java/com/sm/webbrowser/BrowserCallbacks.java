/*
 * Pairs a Context with a Host, the interface BrowserTab uses to reach the activity that shows it.
 * BrowserTab casts its activity to Host, so that activity must implement it. Tabs report URL and
 * progress through it only while shown, but titles, custom views, new windows and long presses
 * always.
 */
package com.sm.webbrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Keeps the browser activity (the Host) together with its context. Host is what a tab may ask of
 * the screen that shows it: page events, custom (full-screen) views, new windows and tab switching.
 */
public class BrowserCallbacks {
    private final Context context;
    private final Host host;

    public BrowserCallbacks(Context context, Host host) {
        this.context = context;
        this.host = host;
    }

    public interface Host {
        void onSessionChanged();

        void onTabStateChanged();

        void updateProgress(int progress);

        void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

        void openBookmarkPage(WebView webView);

        /**
         * BrowserTab passes caller 4 on page start and 5 on page finish.
         */
        void updateUrl(String url, int caller);

        void onTitleReceived(String title, String url);

        void onCreateWindow(boolean isUserGesture, Message resultMsg);

        void requestLinkInfo();

        void switchToTab(int id);

        void onHideCustomView();

        void closeTab(int id);

        Bitmap getDefaultPoster();

        /**
         * From BrowserTab's fling: 1 up, 2 down, 3 left, 4 right.
         */
        void showSwipeDirection(int position);

        View getLoadingView();

        void hideActionBar();

        void showActionBar();

        boolean isActionBarShown();

        boolean isPrivateSession();
    }
}
