/*
 * Builds a WebView and its tab-strip title chip, and relays the page's events to the Host
 * activity. Every page start and finish adds the URL to BrowserActivity.cookieUrls, which
 * AppState.setGreenModeCookie later reads and clears. URL and progress go to the Host only while
 * the tab is shown. The per-tab flag home and the static onHomePage shared by all tabs mark the
 * home grid: home drives getCurrentUrl and getOriginalUrl, and onHomePage drives isShown. Requests
 * to ad hosts get an empty body, and non-web links go to ExternalUrlHandler.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.secretwebbrowser.webbrowser.R;

import java.io.ByteArrayInputStream;

/**
 * One browser tab: its WebView and the title chip shown in the tab strip. A tab opened without a URL
 * shows the home grid (its WebView is GONE) until a page is opened. The page's events go to the
 * Host, the browser activity the tab was made for.
 */
public class BrowserTab {
    /** True while the home grid is shown instead of a page. */
    public static boolean onHomePage = false;
    /** The URL under the last long press. */
    public static String pendingUrl = "";
    /** Text zoom per "textsize" 1..5, in the order of R.array.text_size (Largest .. Smallest). */
    private static final int[] TEXT_ZOOM = {200, 150, 100, 75, 50};

    public BrowserCallbacks.Host manager;
    /**
     * Set from onReceivedIcon; null until the page reports one.
     */
    public Bitmap favicon;
    public Bitmap snapshot;
    private final WebView webView;
    private final TextView titleView;
    private final AdBlocker adBlocker;
    private final ExternalUrlHandler urlHandler;
    private String title;
    private int id;
    /**
     * Starts at 100, so a tab that never loaded reports 100.
     */
    private int progress = 100;
    private boolean home;
    /**
     * Set by destroy; the tab is not usable afterwards.
     */
    private boolean closing = false;

    /**
     * @param url null opens the home grid, "" an empty tab (for a new window), else the page
     * @param privateTab always false: no caller opens a private tab
     */
    public BrowserTab(final Activity activity, String url, boolean privateTab) {
        // The activity must implement both Host and UrlCallback, or these casts throw
        // ClassCastException.
        manager = (BrowserCallbacks.Host) activity;
        adBlocker = new AdBlocker(activity);
        urlHandler = new ExternalUrlHandler((UrlCallback) activity);
        title = activity.getString(R.string.menu_new_tab);

        titleView = new TextView(activity);
        // 12 dp in pixels: at density 2.0 that is 24 px, and the chip's maximum width is 12 × 24 =
        // 288 px.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, 0, padding, 0);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxWidth(padding * 12);
        titleView.setText(title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so the id given later by setTabId is the one
                // used.
                manager.switchToTab(id);
            }
        });

        webView = new WebView(activity);
        // Needed for onCreateWindow to be called for links that open a new window.
        webView.getSettings().setSupportMultipleWindows(true);
        // Runs after adBlocker is assigned, since applySettings calls its reloadSettings.
        applySettings(activity);
        webView.setWebViewClient(new TabClient());
        webView.setWebChromeClient(new TabChromeClient(activity));
        webView.setDownloadListener(new DownloadStartListener(activity));
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult hit = webView.getHitTestResult();
                // Returning false lets the WebView's own long-press handling run for plain page
                // content.
                if (hit == null || hit.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    return false;
                }
                // With no extra, pendingUrl keeps the previous press's URL.
                if (hit.getExtra() != null) {
                    pendingUrl = hit.getExtra();
                }
                manager.requestLinkInfo();
                return true;
            }
        });
        final GestureDetector gestures = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous minus the current position, so a finger moving up
                // gives a positive value and hides the bar.
                if (distanceY > 0) {
                    manager.hideActionBar();
                } else if (distanceY < 0) {
                    manager.showActionBar();
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The larger velocity picks the axis: velocityY -900 with velocityX 200 reports 1
                // (up).
                if (Math.abs(velocityY) > Math.abs(velocityX)) {
                    manager.showSwipeDirection(velocityY < 0 ? 1 : 2);
                } else {
                    manager.showSwipeDirection(velocityX < 0 ? 3 : 4);
                }
                return false;
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestures.onTouchEvent(event);
                // Returning false lets the WebView handle every touch; the detector only watches.
                return false;
            }
        });

        // home is per tab, but onHomePage is static, so the newest tab sets it for all.
        home = url == null;
        onHomePage = home;
        if (home) {
            webView.setVisibility(View.GONE);
        } else if (!url.isEmpty()) {
            webView.loadUrl(url);
        }
    }

    /** @return scheme and host of the URL, the domain key of its cookies */
    public static String getBaseUrl(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getHost();
    }

    /** Applies the "settings" preferences: JavaScript, text size, user agent, cookies and ad blocking. */
    public void applySettings(Context context) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        WebSettings webSettings = webView.getSettings();
        // Missing keys leave JavaScript and cookies enabled.
        webSettings.setJavaScriptEnabled(settings.getBoolean("java", true));
        // textsize must be 1..5; the default 3 gives 100 %.
        webSettings.setTextZoom(TEXT_ZOOM[settings.getInt("textsize", 3) - 1]);
        // 1, the default and the only value known, is the WebView's own user agent
        if (settings.getInt("agentchoose", 1) == 1) {
            webSettings.setUserAgentString(null);
        }
        // CookieManager is process-wide, so this setting applies to every tab.
        CookieManager.getInstance().setAcceptCookie(settings.getBoolean("cookies", true));
        adBlocker.reloadSettings();
    }

    /** Re-applies the settings and goes back to the home grid. */
    public void reset(Context context) {
        applySettings(context);
        webView.stopLoading();
        // History is cleared so Back does not return to earlier pages.
        webView.clearHistory();
        // Only hides the WebView; the page stays loaded until another URL replaces it.
        webView.setVisibility(View.GONE);
        home = true;
        onHomePage = true;
    }

    /** Re-reads the settings that change while the tab is open ("AdsRem"). */
    public void updateSettings() {
        adBlocker.reloadSettings();
    }

    public WebView getWebView() {
        return webView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public int getTabId() {
        return id;
    }

    public void setTabId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getProgress() {
        return progress;
    }

    public String getUserAgent() {
        return webView.getSettings().getUserAgentString();
    }

    /** @return the page's URL, null while the home grid shows */
    public String getCurrentUrl() {
        return home ? null : webView.getUrl();
    }

    /** @return "about:home" while the home grid shows, else the URL the page was asked for */
    public String getOriginalUrl() {
        String url = webView.getOriginalUrl();
        return home ? "about:home" : url != null ? url : "";
    }

    /** @return true while the tab is on screen (attached, and its page or the home grid showing) */
    public boolean isShown() {
        // onHomePage is shared, so while it is true any attached tab counts as shown.
        return webView.getParent() != null && (onHomePage || webView.getVisibility() == View.VISIBLE);
    }

    /** @return true once the tab is closed */
    public boolean isClosing() {
        return closing;
    }

    /** @return true while the title chip is animated into the strip */
    public boolean isBusy() {
        Animation animation = titleView.getAnimation();
        return animation != null && animation.hasStarted() && !animation.hasEnded();
    }

    public void loadUrl(String url) {
        // Visibility is left unchanged; setVisibility(VISIBLE) shows a WebView hidden for the home
        // grid.
        home = false;
        webView.loadUrl(url);
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public void reload() {
        webView.reload();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBackPage() {
        webView.goBack();
    }

    /** @return false unless the tab handled Back itself */
    public boolean tryGoBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** @return true if there is a page to go forward to */
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    /** Goes forward a page. */
    public void goForward() {
        webView.goForward();
    }

    public void findInPage(String text) {
        webView.findAllAsync(text);
    }

    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            // Only VISIBLE clears home. Hiding does not mark the home grid; reset does.
            home = false;
        }
        webView.setVisibility(visibility);
    }

    /** Sizes the WebView to fill the holder it is about to be added to. */
    public void prepare() {
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Called once the new tab is on screen. */
    public void onTabShown() {
        webView.requestFocus();
    }

    /** Gives the page the focus and redraws it (not a reload). */
    public void refresh() {
        webView.requestFocus();
        webView.invalidate();
    }

    /** The tab comes to the front: its page and the JavaScript timers run again. */
    public void resumeMedia() {
        // resumeTimers is process-wide and restarts the JavaScript timers of every WebView.
        webView.onResume();
        webView.resumeTimers();
    }

    /** The tab goes to the back: its page (and media) pause. */
    public void detach() {
        webView.onPause();
    }

    /** The screen is paused: JavaScript timers stop until resumeMedia. */
    public void releaseResources() {
        // pauseTimers stops the timers of all WebViews in the process, not only this one.
        webView.pauseTimers();
    }

    public void resume() {
        webView.onResume();
    }

    public void pause() {
        webView.onPause();
    }

    public void destroy() {
        // Marked closing first, so isClosing is already true while destroy runs.
        closing = true;
        webView.stopLoading();
        // The WebView must not be used after this.
        webView.destroy();
    }

    private void pageChanged(String url, int progress, int caller) {
        // Recorded for every tab, shown or not, so AppState.setGreenModeCookie can save these
        // pages' cookies.
        BrowserActivity.cookieUrls.add(url);
        this.progress = progress;
        // Background tabs keep their progress without moving the shared URL bar.
        if (isShown()) {
            manager.updateUrl(url, caller);
            manager.updateProgress(progress);
        }
    }

    private class TabClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Called off the main thread. An ad host gets an empty text/plain response instead of
            // its content, and null lets the request load normally.
            if (adBlocker.isAdHost(url)) {
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
            }
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https always load in the WebView; other schemes, such as mailto:, load
            // there only if urlHandler declines them.
            return !URLUtil.isNetworkUrl(url) && urlHandler.shouldHandleUrl(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            // A page starting leaves the home state even when it was not opened through loadUrl.
            home = false;
            // Start reports progress 0 with caller 4; finish reports 100 with caller 5.
            pageChanged(url, 0, 4);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageChanged(url, 100, 5);
        }
    }

    private class TabChromeClient extends WebChromeClient {
        private final Activity activity;

        TabChromeClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress changes do not add to cookieUrls; only page start and finish do.
            progress = newProgress;
            if (isShown()) {
                manager.updateProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String pageTitle) {
            // Titles reach the Host whether or not the tab is shown.
            title = pageTitle;
            titleView.setText(pageTitle);
            manager.onTitleReceived(pageTitle, view.getUrl());
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            favicon = icon;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The orientation in force before full screen goes along with the view.
            manager.onShowCustomView(view, activity.getRequestedOrientation(), callback);
        }

        @Override
        public void onHideCustomView() {
            manager.onHideCustomView();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            manager.onCreateWindow(isUserGesture, resultMsg);
            // true reports that a window is being created. The Host receives resultMsg, which the
            // WebView API expects to be sent back carrying the new window's WebView.
            return true;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return manager.getDefaultPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return manager.getLoadingView();
        }
    }
}
