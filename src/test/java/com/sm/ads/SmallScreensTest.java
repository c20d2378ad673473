/*
 * Checks a few small screens and the ad slots under Robolectric. reset clears the static AppState,
 * splash and ad flags and marks the default sites as just checked, so no browser contacts the
 * content server. Each test then builds one activity and inspects its views, its WebView shadow or
 * the intents it started. The ad checks count children and flags rather than content.
 */
package com.sm.ads;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.ntry.splash.OwnSplash;
import com.secretwebbrowser.webbrowser.R;
import com.sm.webbrowser.AppState;
import com.sm.webbrowser.BrowserActivity;
import com.sm.webbrowser.DownloadFolderView;
import com.sm.webbrowser.FavoriteActivity;
import com.sm.webbrowser.FileManagerDirectory;
import com.sm.webbrowser.MainActivityGreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FavoriteActivity, the ad page screen, the splash and the ad slots. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        AppState.isRedMode = false;
        AppState.hiddenFolderMode = false;
        BrowserActivity.splashPending = false;
        // adShown is static, so a value left by an earlier test would break the back-press check.
        DownloadFolderView.adShown = false;
        // no default-site check against the content server in these tests
        ctx.getSharedPreferences("hB_udi_t", 0).edit().putLong("LastSavedTime", System.currentTimeMillis()).commit();
    }

    private WebViewActivityAdd openAdPage(String url) {
        // The URL travels in the urlToOpen extra, which the ad page loads when it is created.
        Intent intent = new Intent(ctx, WebViewActivityAdd.class).putExtra("urlToOpen", url);
        return Robolectric.buildActivity(WebViewActivityAdd.class, intent).setup().get();
    }

    @Test
    public void favoriteActivityShowsItsLayout() {
        FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The layout's root is the first child of the content frame. The cast throws if it is not
        // a LinearLayout.
        LinearLayout root = (LinearLayout) content.getChildAt(0);
        assertEquals(LinearLayout.VERTICAL, root.getOrientation());
    }

    @Test
    public void adPageOpensTheUrlWithJavaScriptAndCloses() {
        WebViewActivityAdd screen = openAdPage("https://ads.example.org/offer");
        WebView web = screen.findViewById(R.id.webView);
        // The shadow records loadUrl calls, so this proves the extra reached the WebView.
        assertEquals("https://ads.example.org/offer", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        screen.findViewById(R.id.button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void adPageLoadsWebLinksInPlaceAndHandsOthersToAnotherApp() {
        WebViewActivityAdd screen = openAdPage("https://ads.example.org/offer");
        WebView web = screen.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // False keeps the load inside the WebView, and the last loaded URL shows the page moved
        // there without closing the screen.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://ads.example.org/next"));
        assertEquals("https://ads.example.org/next", shadowOf(web).getLastLoadedUrl());
        assertFalse(screen.isFinishing());

        // A non-web scheme returns true. The URL is passed out in a browsable VIEW intent, and the
        // ad page finishes.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=some.app"));
        Intent other = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("market://details?id=some.app", other.getDataString());
        assertTrue(other.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void adSlotsLoadWithoutShowingAnAdAndTheSplashClosesAtOnce() {
        BrowserActivity browser = Robolectric.buildActivity(MainActivityGreen.class).setup().get();
        assertEquals(0, ((AdView) browser.findViewById(R.id.adView)).getChildCount());
        assertEquals(0, ((ViewGroup) browser.findViewById(R.id.native_ad_container)).getChildCount());

        Intent splash = shadowOf(browser).getNextStartedActivity();
        // The browser may start several activities when created. The queue is drained until the
        // splash intent, and this throws if no such intent is found.
        while (!splash.getComponent().getClassName().equals(OwnSplash.class.getName()))
            splash = shadowOf(browser).getNextStartedActivity();
        // The splash finishes during its own setup.
        assertTrue(Robolectric.buildActivity(OwnSplash.class, splash).setup().get().isFinishing());

        FileManagerDirectory files = Robolectric.buildActivity(FileManagerDirectory.class).setup().get();
        assertEquals(0, ((ViewGroup) files.findViewById(R.id.native_ad_container)).getChildCount());

        DownloadFolderView folder = Robolectric.buildActivity(DownloadFolderView.class).setup().get();
        // With no ad shown, back leaves adShown false and finishes the screen.
        folder.onBackPressed();
        assertFalse(DownloadFolderView.adShown);
        assertTrue(folder.isFinishing());
    }
}
