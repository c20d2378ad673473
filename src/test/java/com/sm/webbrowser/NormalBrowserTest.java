/*
 * Drives the normal browser activity through Robolectric: the address bar, tabs, the home grid of
 * sites, both side menus, page callbacks, request filtering, and settings applied on resume. Each
 * test calls start to build MainActivityGreen and then acts through helpers. go types text into
 * the address bar and fires the Go action, and tap clicks a view and then drains the main looper.
 * loaded reads the last URL loaded into the current tab's WebView, and started reads the next
 * started activity. setUp resets the static AppState and BrowserTab flags before every test,
 * because static fields outlive an activity.
 */
package com.sm.webbrowser;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.webkit.*;
import android.widget.*;

import com.secretwebbrowser.webbrowser.R;
import com.sm.adnewsites.SiteInfo;
import com.sm.mainscreen.OpenTabs;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The normal browser (MainActivityGreen) as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class NormalBrowserTest {
    /**
     * A URL that shouldInterceptRequest must answer with a non-null response while the AdsRem
     * setting is on, and with null once it is off.
     */
    private static final String AD = "http://ad.doubleclick.net/x";
    private Application app;
    /**
     * Kept so that tests can pause and resume the same activity; start replaces both this and a.
     */
    private ActivityController<MainActivityGreen> ctl;
    private MainActivityGreen a;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static flags persist between tests in one JVM, so each test starts in normal mode and
        // away from the home page.
        AppState.isRedMode = false;
        BrowserTab.onHomePage = false;
        // Saving language index 1 before the activity starts gives every test the same stored
        // language.
        SettingsActivityGreen.saveLanguage(app, 1);
        // LastSavedTime is set to the current time before any activity is created, so the browser
        // already finds it set on startup.
        app.getSharedPreferences("hB_udi_t", 0).edit().putLong("LastSavedTime", System.currentTimeMillis()).commit();
    }

    private SharedPreferences.Editor settings() {
        return app.getSharedPreferences("settings", 0).edit();
    }

    private void start(Intent intent) {
        // setup() runs create, start and resume, so the first tab and its listeners exist on
        // return. Clearing the queue drops activities launched during startup, so started() only
        // sees launches caused by the test.
        ctl = Robolectric.buildActivity(MainActivityGreen.class, intent).setup();
        a = ctl.get();
        shadowOf(a).clearNextStartedActivities();
    }

    private void go(String text) {
        TextView bar = a.findViewById(R.id.enterUrl);
        bar.setText(text);
        // IME_ACTION_GO runs the bar's editor listener, which either loads the text or searches
        // for it in the current tab.
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    private WebView web() {
        return a.currentTab.getWebView();
    }

    private String loaded() {
        // Returns null until loadUrl has been called on the current WebView.
        return shadowOf(web()).getLastLoadedUrl();
    }

    private String started() {
        // String.valueOf turns an empty queue into the text null, so callers can use contains
        // without a null check. Each call consumes one started intent.
        return String.valueOf(shadowOf(a).getNextStartedActivity());
    }

    private void tap(int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs any work the click posted, such as dialog dismissal, before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addSite(String name) {
        SiteInfo info = new SiteInfo();
        info.name = name;
        info.url = "http://" + name + ".example/";
        info.icon = "google";
        new AddedSiteDatabase(app).insertSite(info);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds, for work done off the main thread.
        // The condition is then asserted once more, so a timeout fails the test.
        for (int i = 0; i < 100 && !done.call(); i++) Thread.sleep(50);
        assertTrue(done.call());
    }

    @Test
    public void addressBarLoadsUrlsSearchesWordsAndReloadsOrStops() {
        start(null);
        go("example.com");
        assertEquals("http://example.com", loaded());
        go("www.x.org");
        assertEquals("http://www.x.org", loaded());
        go("two words");
        // Text containing a space becomes a search, with the space encoded as + in the q
        // parameter; a single word without a dot is also searched.
        assertTrue(loaded(), loaded().matches("https://www.google.com/search\\?.*&q=two\\+words"));
        go("nodot");
        assertTrue(loaded().endsWith("&q=nodot"));
        TextView bar = a.findViewById(R.id.enterUrl);
        bar.onEditorAction(EditorInfo.IME_NULL); // no key event and no listed action: ignored, no crash
        // ACTION_UP near the right edge of the bar hits its trailing icon, which reloads the page
        // while it is idle.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() - 1, 1, 0);
        bar.dispatchTouchEvent(up);
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        // Progress below 100 marks the page as loading, so the same touch stops it instead and the
        // reload count stays at 1.
        shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 50);
        bar.dispatchTouchEvent(up);
        assertEquals("while loading it stops", 1, shadowOf(web()).getReloadInvocations());
    }

    @Test
    public void tabsOpenSwitchGoBackCloseReopenAndRestoreButNoLocalFile() {
        start(null);
        go("one.example");
        BrowserTab first = a.currentTab;
        tap(R.id.action_new_tab);
        assertEquals(2, a.getTabList().size());
        // A new tab opens on the home page with its WebView hidden.
        assertTrue(BrowserTab.onHomePage && web().getVisibility() == View.GONE);
        first.getTitleView().performClick();
        assertSame(first, a.currentTab);
        // With history, back goes back in the WebView; without history, back closes the tab,
        // leaving one tab.
        shadowOf(web()).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
        shadowOf(web()).setCanGoBack(false);
        a.onBackPressed();
        assertEquals(1, a.getTabList().size());
        // A long click on new-tab reopens the last closed tab and reloads its URL.
        a.findViewById(R.id.action_new_tab).performLongClick();
        assertEquals("http://one.example", loaded());
        ctl.pause();
        // A second activity built with a file: VIEW intent restores the saved tab. It refuses the
        // local file with a toast instead of opening another tab.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/page.html")));
        assertEquals(app.getString(R.string.message_blocked_local), ShadowToast.getTextOfLatestToast());
        assertEquals(1, a.getTabList().size());
        assertEquals("http://one.example", loaded());
    }

    @Test
    public void homeGridOpensSitesAndDeletesOnlyAddedOnes() {
        addSite("a");
        addSite("b");
        start(null);
        GridView grid = a.findViewById(R.id.siteicons);
        // The count is 7 built-in sites, the 2 added sites and a trailing add entry. Position 0 is
        // the first built-in site and position 9 is the add entry.
        assertEquals(7 + 2 + 1, grid.getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals("https://www.google.com", loaded());
        grid.performItemClick(null, 9, 9);
        assertTrue(started().contains("AddSiteMainActivity"));
        // A long press on built-in position 6 shows no dialog; position 7, the first added site,
        // asks for confirmation.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 6, 6);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 7, 7);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a is deleted, b moves up to position 7 and the count drops to 9.
        assertEquals(9, grid.getCount());
        assertEquals(1, new AddedSiteDatabase(app).getAllSites().size());
        grid.performItemClick(null, 7, 7);
        assertEquals("http://b.example/", loaded());
    }

    @Test
    public void leftMenuRowsActAndClose() {
        start(null);
        ListView rows = a.findViewById(R.id.smboptions);
        assertEquals(10, rows.getCount());
        // expect[p] must appear in one combined string: the started intent, the last loaded URL,
        // the bookmark count and whether a dialog is showing. Row 3 adds a bookmark, so its count
        // reads 1.
        String[] expect = {"FileManagerDirectory", "SettingsActivityGreen", "his.html", "bookmarks=1",
                "Favorite.html", "CHOOSER", "dialog", "market://details", "tinyurl.com", "dialog"};
        for (int p = 0; p < 10; p++) {
            // Loading a page before each row gives rows that act on the current page something to
            // work with.
            go("page.example");
            tap(R.id.options);
            assertTrue(rows.isShown());
            rows.performItemClick(null, p, p);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(rows.isShown());
            Dialog d = ShadowDialog.getLatestDialog();
            String got = started() + loaded() + " bookmarks=" + a.bookmarkStorage.loadBookmarks(true, "hwbbmg.dat")
                    .size() + (d != null && d.isShowing() ? " dialog" : "");
            assertTrue(p + ": " + got, got.contains(expect[p]));
            // Dismissing the dialog keeps it from counting toward the next row.
            if (d != null) d.dismiss();
        }
    }

    @Test
    public void rightMenuListsTabsAndToolbarActs() {
        start(null);
        go("one.example");
        BrowserTab first = a.currentTab;
        // The received title becomes the tab's label in the right menu, which has one row per open
        // tab.
        shadowOf(web()).getWebChromeClient().onReceivedTitle(web(), "One");
        tap(R.id.action_new_tab);
        tap(R.id.rightmenu);
        View menu = OpenTabs.instance.getView();
        ListView list = menu.findViewById(R.id.smboptions);
        assertEquals(2, list.getChildCount());
        TextView title = list.getChildAt(0).findViewById(R.id.app_title);
        assertEquals("One", title.getText());
        title.performClick();
        assertSame(first, a.currentTab);
        // Choosing a tab in the menu also closes the menu.
        assertFalse(list.isShown());
        tap(R.id.rightmenu);
        list.getChildAt(1).findViewById(R.id.deletetab).performClick();
        assertEquals(1, a.getTabList().size());
        menu.findViewById(R.id.newtabf).performClick();
        assertEquals(2, a.getTabList().size());
        menu.findViewById(R.id.backf).performClick();
        assertSame(first, a.currentTab);
        // Two history entries followed by goBack leave a forward entry, so nextf leads to
        // goForward.
        shadowOf(web()).pushEntryToHistory("http://one.example/1");
        shadowOf(web()).pushEntryToHistory("http://one.example/2");
        web().goBack();
        menu.findViewById(R.id.nextf).performClick();
        assertEquals(1, shadowOf(web()).getGoForwardInvocations());
        // homef ends with a single tab that shows the home page and holds no URL.
        menu.findViewById(R.id.homef).performClick();
        assertEquals(1, a.getTabList().size());
        assertTrue(BrowserTab.onHomePage && a.currentTab.getCurrentUrl() == null);
        menu.findViewById(R.id.downloadf).performClick();
        assertTrue(started().contains("FileManagerDirectory"));
    }

    @Test
    public void pageEventsReachScreenAndHistory() throws Exception {
        start(null);
        go("page.example");
        WebView w = web();
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        // onPageStarted and a progress of 40 show the URL without its scheme and make the progress
        // bar visible.
        shadowOf(w).getWebViewClient().onPageStarted(w, "http://page.example/a", null);
        chrome.onProgressChanged(w, 40);
        assertEquals("page.example/a", ((TextView) a.findViewById(R.id.enterUrl)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressBar).getVisibility());
        chrome.onReceivedTitle(w, "Page A");
        assertEquals("Page A", a.currentTab.getTitleView().getText());
        // History is written off the main thread, so the test polls until an entry exists.
        waitFor(() -> !new HistoryDatabase(app).getAllEntries().isEmpty());
        assertEquals("Page A", new HistoryDatabase(app).getAllEntries().get(0).getTitle());
        View video = new FrameLayout(a);
        // The custom view is wrapped in a holder added to the decor view while the WebView is
        // hidden. onHideCustomView detaches the holder and shows the WebView again.
        chrome.onShowCustomView(video, () -> { });
        View holder = (View) video.getParent();
        assertTrue(holder.getParent() == a.getWindow().getDecorView() && w.getVisibility() == View.GONE);
        chrome.onHideCustomView();
        assertTrue(holder.getParent() == null && w.getVisibility() == View.VISIBLE);
    }

    @Test
    public void adHostsFollowSettingAndAppLinksGoToMarket() throws Exception {
        start(null);
        // The first tab's WebView is kept to check that the setting also reaches a tab that is not
        // current.
        WebView other = web();
        tap(R.id.action_new_tab);
        go("page.example");
        WebView w = web();
        WebViewClient client = shadowOf(w).getWebViewClient();
        // The filter becomes ready asynchronously, so the test polls until AD is intercepted.
        waitFor(() -> client.shouldInterceptRequest(w, AD) != null);
        assertNull(client.shouldInterceptRequest(w, "http://page.example/x"));
        settings().putBoolean("AdsRem", false).commit();
        // Pause and resume apply the changed setting to every tab.
        ctl.pause().resume();
        assertNull(client.shouldInterceptRequest(w, AD));
        assertNull(shadowOf(other).getWebViewClient().shouldInterceptRequest(other, AD));
        // Ordinary http links and market links return false and are left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(w, "http://page.example/b"));
        assertFalse(client.shouldOverrideUrlLoading(w, "market://details?id=x.y"));
        // An intent: URL naming a package that is not installed opens a market search for that
        // package.
        assertTrue(client.shouldOverrideUrlLoading(w, "intent://x/#Intent;scheme=s;package=com.example.scan;end"));
        assertEquals("market://search?q=pname:com.example.scan", shadowOf(a).getNextStartedActivity().getDataString());
        // Registering an activity with a BROWSABLE tel filter makes tel: links open in that app,
        // so the client returns true.
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Call");
        IntentFilter tel = new IntentFilter(Intent.ACTION_VIEW);
        tel.addDataScheme("tel");
        tel.addCategory(Intent.CATEGORY_DEFAULT);
        tel.addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, tel);
        assertTrue("an installed app opens its link", client.shouldOverrideUrlLoading(w, "tel:123"));
    }

    @Test
    public void settingsReachEveryTabOnResume() {
        start(null);
        tap(R.id.action_new_tab);
        // A textsize of 1 becomes a text zoom of 200 in every tab, and fullscreen places urlBar
        // inside holder.
        settings().putBoolean("java", false).putInt("textsize", 1).putBoolean("cookies", false)
                .putBoolean("fullscreen", true).commit();
        ctl.pause().resume();
        for (BrowserTab tab : a.getTabList()) {
            assertFalse(tab.getWebView().getSettings().getJavaScriptEnabled());
            assertEquals(200, tab.getWebView().getSettings().getTextZoom());
        }
        assertFalse(CookieManager.getInstance().acceptCookie());
        ViewGroup holder = a.findViewById(R.id.holder);
        assertNotEquals(-1, holder.indexOfChild(a.findViewById(R.id.urlBar)));
    }
}
