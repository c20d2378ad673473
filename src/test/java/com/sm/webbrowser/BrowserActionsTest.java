/*
 * Robolectric tests drive MainActivityGreen through its address bar, its side-menu rows (picked by
 * position), long-press dialogs and download listener. Each check reads the result back from the
 * WebView shadow, files in the app's files directory, shared preferences, the history database or
 * the next started intent. Every test first calls start or startOnPage. The helpers menu,
 * longPress and press each idle the main looper, so work the activity posts has run before the
 * next assertion. Engine replaces two WebView methods so find-in-page and the link query can be
 * observed, and Downloads serves the file of a finished download.
 */
package com.sm.webbrowser;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.*;

import com.secretwebbrowser.webbrowser.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The browser's pages and actions, driven from MainActivityGreen and its side menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserActionsTest.Engine.class)
public class BrowserActionsTest {
    /**
     * Hit-test types passed to longPress; Engine checks for IMAGE to choose the bundle key it
     * fills.
     */
    static final int LINK = WebView.HitTestResult.SRC_ANCHOR_TYPE, IMAGE = WebView.HitTestResult.IMAGE_TYPE;

    /** Stands for the web engine: records find-in-page, answers the link query from the hit test. */
    @Implements(WebView.class)
    public static class Engine extends ShadowWebView {
        /**
         * Last text given to findAllAsync; static so the test can read it without reaching the
         * shadow instance, and nulled before each test so a test without find sees null.
         */
        static String found;

        /**
         * Replaces the engine's search, so nothing is highlighted; the call is only recorded.
         */
        @Implementation
        protected void findAllAsync(String text) { found = text; }

        /**
         * Answers the activity's link query from whatever hit test longPress set, so no page
         * content is needed.
         */
        @Implementation
        protected void requestFocusNodeHref(Message m) {
            m.getData().putString(getHitTestResult().getType() == IMAGE ? "src" : "url", getHitTestResult().getExtra());
            m.sendToTarget();
        }
    }

    /** Stands for the system's download provider: a finished download's file opens. */
    public static class Downloads extends android.content.SearchRecentSuggestionsProvider {
        public boolean onCreate() { return true; }
        /**
         * Whatever URI or mode is asked for, it opens abcd/f.pdf in external storage read-only;
         * the download test writes that file before it reports success.
         */
        public ParcelFileDescriptor openFile(Uri u, String m) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(ext(), "abcd/f.pdf"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivityGreen a;

    @Before
    public void reset() {
        // The chained assignment sets all four static mode flags false, so one test's mode doesn't
        // leak into the next.
        AppState.isRedMode = AppState.hiddenFolderMode = BrowserTab.onHomePage = BrowserActivity.hiddenMode = false;
        AppState.browserActivity = null;
        // Cleared here so the find assertion only sees text from the current test.
        Engine.found = null; // a fresh site-list time keeps SiteListLoader.fetch off the network
        app.getSharedPreferences("hB_udi_t", 0).edit().putLong("LastSavedTime", System.currentTimeMillis()).commit();
    }

    @After
    public void clearProxy() {
        // Tor setup writes JVM-wide system properties; the regex matches names such as
        // http.proxyHost and https.proxyPort, and removing them keeps later tests off the proxy.
        System.getProperties().keySet().removeIf(k -> k.toString().matches("https?\\.proxy.*"));
    }

    static File ext() { return Environment.getExternalStorageDirectory(); }

    /**
     * Runs every task queued on the main looper, including callbacks the activity posted from UI
     * handlers.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private WebView web() { return a.currentTab.getWebView(); }

    private String loaded() { return shadowOf(web()).getLastLoadedUrl(); }

    /**
     * Reads a page the app generated into its files directory, such as his.html or Favorite.html.
     */
    private String file(String name) throws Exception { return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath())); }

    private static AlertDialog dlg() { return ShadowAlertDialog.getLatestAlertDialog(); }

    /**
     * Clicks a button of the newest dialog and then idles, so the click's posted work is done
     * before the caller asserts.
     */
    private static void press(int button) {
        dlg().getButton(button).performClick();
        idle();
    }

    private void start() {
        // setup runs create, start and resume. Clearing the recorded intents afterwards makes
        // getNextStartedActivity return only what the test itself triggers.
        a = Robolectric.buildActivity(MainActivityGreen.class).setup().get();
        idle();
        shadowOf(a).clearNextStartedActivities();
    }

    /** Starts the browser on example.com, opened as visit does. */
    private void startOnPage() {
        start();
        visit("example.com", "Example Domain");
    }

    /** Types the URL into the address bar + Go; the page then sends its title. */
    private void visit(String url, String title) {
        AutoCompleteTextView bar = a.findViewById(R.id.enterUrl);
        bar.setText(url);
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Titles come only through the chrome client, so the title is sent here as a page would
        // send it.
        shadowOf(web()).getWebChromeClient().onReceivedTitle(web(), title);
        idle();
    }

    /**
     * The tests rely on fixed row positions: 2 history, 3 add bookmark, 4 bookmark list, 5 share,
     * 6 find, 7 rate, 9 Tor.
     */
    private void menu(int row) {
        ((ListView) a.findViewById(R.id.smboptions)).performItemClick(null, row, row);
        idle();
    }

    private void longPress(int type, String extra) {
        // The hit test must be set before the long click, because the listener reads it to build
        // its option dialog.
        shadowOf(web()).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        shadowOf(web()).getOnLongClickListener().onLongClick(web());
        idle();
    }

    /** The history rows, once the worker thread has written one. */
    private java.util.List<BookmarkEntry> history() throws Exception {
        HistoryDatabase db = new HistoryDatabase(app);
        // History is written off the main thread, so this polls up to 500 times 10 ms; if no row
        // appears it returns the empty list after about five seconds, which the delete check
        // relies on.
        for (int i = 0; i < 500 && db.getAllEntries().isEmpty(); i++) Thread.sleep(10);
        try { return db.getAllEntries(); } finally { db.close(); }
    }

    private String bookmark() {
        // Throws if no bookmark is stored; the returned title and URL are joined by one space.
        BookmarkEntry b = new BookmarkStore(app, "hwbbmg.dat").loadBookmarks(true, "hwbbmg.dat").get(0);
        return b.getTitle() + " " + b.getUrl();
    }

    @Test
    public void historyListsVisitedPagesAndLongPressDeletes() throws Exception {
        startOnPage();
        assertEquals("http://example.com", history().get(0).getUrl());
        // Row 2 writes his.html and loads it by file URL.
        menu(2);
        assertEquals("file://" + app.getFilesDir() + "/his.html", loaded());
        assertTrue(file("his.html").contains("href=\"http://example.com\">Example Domain<"));
        longPress(LINK, "http://example.com");
        // On the history page the negative button of a link's long-press dialog deletes that
        // entry.
        press(BUTTON_NEGATIVE);
        assertTrue(history().isEmpty());
    }

    @Test
    public void bookmarkIsAddedListedByTitleAndEdited() throws Exception {
        start();
        menu(4); // empty list, then "add" on that own page stores nothing
        assertTrue(file("Favorite.html").contains(app.getString(R.string.nobookmark)));
        menu(3);
        assertFalse(new File(app.getFilesDir(), "hwbbmg.dat").exists());
        visit("example.com", "Example Domain");
        // With a titled page loaded, row 3 stores title and URL in hwbbmg.dat.
        menu(3);
        assertEquals("Example Domain http://example.com", bookmark());
        menu(4);
        assertTrue(file("Favorite.html").matches(".*href=\"http://example.com\".*>Example Domain</span>.*"));
        longPress(LINK, "http://example.com");
        // On the bookmark page the neutral button opens an edit dialog whose layout holds the
        // title field at child 0 and the URL at child 1.
        press(BUTTON_NEUTRAL);
        LinearLayout fields = (LinearLayout) shadowOf(dlg()).getView();
        ((EditText) fields.getChildAt(0)).setText("Example");
        ((EditText) fields.getChildAt(1)).setText("http://example.org");
        press(BUTTON_POSITIVE);
        assertEquals("Example http://example.org", bookmark());
    }

    @Test
    public void suggestionsListBookmarksAndHistoryAndOpenTheChoice() throws Exception {
        startOnPage();
        menu(3);
        visit("www.examples.org", "Samples");
        // Waits for the worker thread, so the visited page is in the database before suggestions
        // are filtered.
        history();
        AutoCompleteTextView bar = a.findViewById(R.id.enterUrl);
        bar.setText("exam");
        ListAdapter list = bar.getAdapter();
        // Filtering runs asynchronously; each pass sleeps and idles until two suggestions arrive,
        // up to about five seconds.
        for (int i = 0; i < 500 && list.getCount() < 2; i++, idle()) Thread.sleep(10);
        assertEquals("http://example.com", list.getItem(0).toString());
        assertEquals("http://www.examples.org", list.getItem(1).toString());
        // The listener receives a row view built by the adapter; choosing row 1 loads that
        // suggestion.
        bar.getOnItemClickListener().onItemClick(null, list.getView(1, null, (ViewGroup) bar.getParent()), 1, 1);
        assertEquals("http://www.examples.org", loaded());
    }

    @Test
    public void findSearchesTheCurrentPage() {
        startOnPage();
        // Row 6 shows a dialog whose view is a single EditText; the positive button hands its text
        // to findAllAsync.
        menu(6);
        ((EditText) shadowOf(dlg()).getView()).setText("domain");
        press(BUTTON_POSITIVE);
        assertEquals("domain", Engine.found);
    }

    @Test
    public void shareSendsTheStoreLinkAndRateOpensTheMarket() {
        start();
        menu(5);
        // Share starts a chooser whose wrapped intent is the ACTION_SEND carrying the store link.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("store/apps/details?id=" + app.getPackageName()));
        menu(7);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateDialogAfterFiveLaunchesAndFiveDaysLaterResetsNeverStops() {
        SharedPreferences rater = app.getSharedPreferences("apprater", 0);
        // launch_count 4 makes the next start the fifth launch; a first-launch time of now means
        // the days condition is not met.
        rater.edit().putLong("launch_count", 4).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
        start(); // 5th launch on the first day: no dialog
        // A first-launch time of 1 ms lies far in the past, so the days condition holds from here
        // on.
        rater.edit().putLong("date_firstlaunch", 1).commit();
        for (int button = 2; button <= 3; button++) { // later, never
            start();
            View rate = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
            ((ViewGroup) ((ViewGroup) rate).getChildAt(0)).getChildAt(button).performClick();
            assertEquals(button == 2, rater.getLong("launch_count", -1) == 0);
            // Restores the count so the next start is again a fifth launch.
            rater.edit().putLong("launch_count", 4).commit();
        }
        start();
        // Only the two dialogs from the loop were shown: after never, the final start shows none.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void torOffersOrbotOnceWhenAbsentAndSetsTheProxyWhenPresent() {
        start();
        // Without the package installed, row 9 offers it and the positive button opens its market
        // page.
        menu(9);
        press(BUTTON_POSITIVE);
        assertEquals("market://details?id=org.torproject.android", shadowOf(a).getNextStartedActivity().getDataString());
        menu(9);
        // A second tap shows no new dialog, so the offer is made once.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        PackageInfo orbot = new PackageInfo();
        orbot.packageName = "org.torproject.android";
        shadowOf(app.getPackageManager()).installPackage(orbot);
        menu(9);
        assertEquals(app.getString(R.string.use_tor_prompt), shadowOf(dlg()).getMessage());
        press(BUTTON_POSITIVE);
        // With the package installed, accepting the prompt sets the proxy system properties to
        // localhost:8118.
        assertEquals("localhost:8118", System.getProperty("https.proxyHost") + ":" + System.getProperty("http.proxyPort"));
    }

    @Test
    public void linkLongPressCopiesOpensInNewTabAndDataImageIsSaved() throws Exception {
        startOnPage();
        longPress(LINK, "http://example.org/c");
        // On a link dialog, neutral copies the URL and positive opens it in a new tab.
        press(BUTTON_NEUTRAL);
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://example.org/c", clip.getPrimaryClip().getItemAt(0).getText().toString());
        longPress(LINK, "http://example.org/p");
        press(BUTTON_POSITIVE);
        assertEquals(2, a.getTabList().size());
        // loaded reads the current tab, which is now the new one.
        assertEquals("http://example.org/p", loaded());
        longPress(IMAGE, "data:image/png;base64,AQID");
        // For a data: image, neutral writes the decoded payload to abcd/hwb_0.png in external
        // storage.
        press(BUTTON_NEUTRAL);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(ext(), "abcd/hwb_0.png").toPath()));
    }

    @Test
    public void downloadAsksEnqueuesIntoAbcdAndCompletionClearsTheQueue() throws Exception {
        // Registers Downloads under the downloads authority, so the completion handler can open
        // the finished file.
        Robolectric.setupContentProvider(Downloads.class, "downloads");
        startOnPage();
        // The file name comes from the content disposition; the positive answer enqueues it and
        // records its id as a key in browserQueue.
        shadowOf(web()).getDownloadListener().onDownloadStart("http://example.com/f.pdf", "UA", "attachment; filename=f.pdf", "application/pdf", 3);
        press(BUTTON_POSITIVE);
        SharedPreferences queue = app.getSharedPreferences("browserQueue", 0);
        long id = Long.parseLong(queue.getAll().keySet().iterator().next());
        DownloadManager.Request request = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        assertEquals(new File(ext(), "abcd/f.pdf").getPath(), shadowOf(request).getDestination().getPath());
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        // A failed status only brings the downloadexception toast.
        a.sendBroadcast(done);
        idle();
        assertEquals(app.getString(R.string.downloadexception), ShadowToast.getTextOfLatestToast());
        // Written before the success broadcast, because on success the handler opens this file
        // through Downloads.
        Files.write(new File(ext(), "abcd/f.pdf").toPath(), new byte[]{1});
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        a.sendBroadcast(done);
        idle();
        assertEquals(app.getString(R.string.downloadComplete) + "f.pdf", ShadowToast.getTextOfLatestToast());
        // A successful completion removes the id, so the queue is empty.
        assertTrue(queue.getAll().isEmpty());
        shadowOf(web()).getDownloadListener().onDownloadStart("http://example.com/g.pdf", "UA", null, "application/pdf", 3);
        AlertDialog asked = dlg();
        asked.cancel(); // back key: a later download asks again
        idle();
        shadowOf(web()).getDownloadListener().onDownloadStart("http://example.com/g.pdf", "UA", null, "application/pdf", 3);
        // A cancelled dialog doesn't block the next one: a new dialog is shown.
        assertNotSame(asked, dlg());
    }

    @Test
    public void exitAsksToDeleteHistoryYesDeletesNoKeeps() throws Exception {
        startOnPage();
        history();
        // Back on a loaded page asks whether to delete history.
        a.onBackPressed();
        assertEquals(app.getString(R.string.deletebrowserhistory), shadowOf(dlg()).getMessage());
        press(BUTTON_NEGATIVE);
        // No finishes the activity and keeps the HSDBManagerGreen database.
        assertTrue(a.isFinishing() && app.getDatabasePath("HSDBManagerGreen").exists());
        start();
        // A fresh start shows the home grid; the first back only leaves it.
        a.onBackPressed(); // leaves the home grid
        a.onBackPressed();
        press(BUTTON_POSITIVE);
        // Yes deletes the database, finishes the activity and shows message_clear_history.
        assertTrue(a.isFinishing() && !app.getDatabasePath("HSDBManagerGreen").exists());
        assertEquals(app.getString(R.string.message_clear_history), ShadowToast.getTextOfLatestToast());
    }
}
