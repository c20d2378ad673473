/*
 * Runs the browser's main screen: a strip of tab titles, a URL bar with suggestions, a grid of
 * shortcut sites that acts as the home page, and two sliding side menus. onCreate builds the site
 * grid from a JSON site list plus saved shortcuts and loads preferences; initializeBrowser then
 * wires the views and ends with restoreSession, which opens the first tabs from the saved session
 * or the launching intent. Open tabs live in the parallel lists tabs and tabIds, and currentTab is
 * the one whose WebView sits in contentHolder; newTab, showTab and closeTab must keep these in
 * step. Static fields let other screens reach the live instance and share flags such as
 * hiddenMode, adDue and splashPending. syncCookies moves WebView cookies into a preferences file,
 * clears the store, and reinstalls cookies loaded through AppState.
 */
package com.sm.webbrowser;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lanritor.view.Introduction;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ntry.splash.OwnSplash;
import com.secretwebbrowser.webbrowser.R;
import com.slidingmenu.lib.SlidingMenu;
import com.sm.ads.AdTracker;
import com.sm.adnewsites.AddSiteMainActivity;
import com.sm.adnewsites.TopRatedFragment;
import com.sm.lockscreen.PasswordSetting;
import com.sm.mainscreen.OpenTabs;

import info.guardianproject.onionkit.ui.OrbotHelper;
import info.guardianproject.onionkit.web.WebkitProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserActivity extends Activity implements BrowserCallbacks.Host, UrlCallback {

    /**
     * Shared by every instance. initializeSearchSuggestions recreates it, refreshBrowser resets
     * and refreshes it on every resume, and bookmark changes refresh it so new entries appear as
     * suggestions.
     */
    private static SuggestionAdapter suggestionAdapter;
    /**
     * Items of the home-page grid, in a fixed order: the parsed default sites, then the saved
     * shortcuts, then an "Add" tile that is always last. onResume repoints this at the adapter's
     * own item list, so removals made through the adapter stay visible here.
     */
    public static ArrayList<Bookmark> siteIcons;
    /**
     * Set in onCreate and again in onResume. The static helpers saveCookie and syncCookies
     * dereference it, so they fail if no activity has been created yet.
     */
    public static BrowserActivity instance;
    /**
     * When true at the time initializeBrowser runs, showHiddenMode is called, and it sets this
     * back to false so the hint appears only once per request.
     */
    public static boolean hiddenMode = false;
    /**
     * Decremented by the onComplete receiver for each completion broadcast it receives.
     */
    public static int pendingDownloads = 0;
    /**
     * Set by shareApp before the chooser opens. While it is set, onPause leaves resumedFlag true;
     * onResume clears it again.
     */
    public static boolean shareInProgress = false;
    /**
     * Set true by refreshBrowser and by onPause, and false in onDestroy.
     */
    public static boolean activeFlag = false;
    /**
     * Read by openInitialTabs: when false, a lock setting of 0 triggers the onLockUnset hook.
     */
    public static boolean resumedFlag = false;
    public static boolean adMobFullShown = false;
    /**
     * Grid positions below this value are treated as default sites; positions at or above it,
     * except the last "Add" tile, map to shortcuts at position minus this value. With 7, position
     * 9 reads shortcuts.get(2). The long-press handler uses the matching literal 6.
     */
    public static int defaultSiteCount = 7;
    /**
     * Recomputed from isLockSet in onCreate and onResume; decides whether the lock icon opens
     * PasswordSetting and which drawable it shows.
     */
    public static boolean lockSet = false;
    public static int siteIndex = 0;
    /**
     * URLs whose WebView cookies syncCookies copies into the "setRedModeCookie" preferences; the
     * set is emptied at the end of each sync.
     */
    static HashSet<String> cookieUrls = new HashSet<String>();
    /**
     * Set when every fifth new tab is counted or when the ad timer finds enough time has passed.
     */
    public static boolean adDue = false;
    /**
     * Set just before the exit dialog finishes the activity, and reset in onCreate.
     */
    public static boolean finishing = false;
    /**
     * Set by openSplash so a second onCreate does not open another splash; onResume clears it.
     */
    public static boolean splashPending = false;
    public static String defaultUser = "sampleuser";
    /**
     * Blinking animation started on the URL bar by showHiddenMode; the first touch on the bar
     * cancels it and sets this to null.
     */
    Animation blinkAnimation;
    private LinearLayout newTabButton;
    private ImageView backButton;
    private ImageView optionsButton;
    private ImageView rightMenuButton;
    private LinearLayout tabLayout;
    private RelativeLayout contentHolder;
    private AutoCompleteTextView urlInput;
    private ProgressBar progressBar;
    /**
     * Prefix to which navigateTo appends the URL-encoded search text; chosen by loadPreferences.
     */
    private String searchUrl;
    private PopupMenu optionsMenu;
    private MenuInflater menuInflater;
    /**
     * Cached bookmark list. editBookmark indexes into it, so it must already have been loaded by
     * openBookmarkPage or refreshBrowser.
     */
    private List<BookmarkEntry> bookmarks;
    private HistoryDatabase historyDatabase;
    private SharedPreferences settings;
    private SharedPreferences.Editor settingsEditor;
    /**
     * Receives the file picked for a page's file input in onActivityResult (request code 1); it is
     * nulled after a single use.
     */
    private ValueCallback<Uri> fileChooserCallback;
    private UrlMessageHandler resultHandler;
    /**
     * View handed over by the WebView for fullscreen playback; non-null exactly while that view is
     * attached, which also makes onShowCustomView refuse a second one.
     */
    private View customView;
    /**
     * Saved in onShowCustomView and restored in onHideCustomView, so leaving fullscreen video
     * returns to the previous orientation.
     */
    private int originalOrientation;
    private Activity activity;
    private AdChoicesView adChoicesView;
    private BrowserCallbacks browserCallbacks;
    private FullscreenHolder fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private Bitmap defaultPoster;
    private View loadingView;
    /**
     * From the "fullscreen" preference. When true, the URL bar is moved into contentHolder above
     * the page and slides in and out through showActionBar and hideActionBar.
     */
    private boolean fullscreen;
    /**
     * Both icon fields hold the same refresh drawable at 24dp; currentUrlIcon records which one is
     * shown, and its width sizes the tap zone in the URL bar touch listener.
     */
    private Drawable focusedUrlIcon;
    private Drawable unfocusedUrlIcon;
    private Drawable currentUrlIcon;
    /**
     * From the "home" preference, default "about:home". Tabs on this URL are left out of the saved
     * session, and closing the last tab while it shows this URL closes the activity.
     */
    private String homeUrl;
    private Animation tabOpenAnimation;
    private RelativeLayout backgroundLayout;
    private RelativeLayout urlBarLayout;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    private HorizontalScrollView tabScroll;
    private VideoView fullscreenVideo;
    private LinearLayout nativeAdContainer;
    private LinearLayout nativeAdView;
    private NativeAd nativeAd;
    private Context appContext;
    public BookmarkStore bookmarkStorage;
    GridView siteGrid;
    public ItemAdapter siteIconAdapter;
    AddedSiteDatabase shortcutDatabase;
    List<AddedSite> shortcuts;
    public SlidingMenu slidingMenu;
    ImageView lockIcon;
    /**
     * tabs and tabIds are parallel by index: tabIds.indexOf(id) gives the position of a tab in
     * tabs. Every add and remove must touch both lists at the same index.
     */
    private List<BrowserTab> tabs = new ArrayList<>();
    private List<TextView> tabTitleViews = new ArrayList<>();
    private List<Integer> tabIds = new ArrayList<>();
    /**
     * Tab whose WebView is attached to contentHolder. It becomes null when the last tab is closed
     * on a real page or on a long press of Back.
     */
    public BrowserTab currentTab = null;
    /**
     * Ever-increasing id counter. Ids are not reused during the activity's life, so a tab id stays
     * unique after removals and indexOf finds the right slot.
     */
    private int nextTabId = 0;
    /**
     * Shared match-parent parameters used to place the fullscreen container on the decor view and
     * the custom view inside it.
     */
    private final FrameLayout.LayoutParams fullLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    private final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * When true and the removed tab was showing, removeTabView closes the activity after the
     * removal animation; newTab and switchToTab reset it to false.
     */
    private boolean closeAfterAnimation = false;
    /**
     * True from the start of a tab-title removal animation until the title view is gone; closeTab
     * ignores requests while it is set, so two closes cannot overlap.
     */
    private boolean tabRemoving = false;
    private String pendingSearchText = "";
    /**
     * Asset name copied to storage in onCreate and also read directly as the fallback site list.
     */
    private String jsonFileName = "defaulticonjson.txt";
    /**
     * Storage name passed to BookmarkStore and SuggestionAdapter, so bookmarks and suggestions use
     * the same store.
     */
    private String dbName = "hwbbmg.dat";

    /**
     * Registered for download-complete broadcasts in onCreate and unregistered in onDestroy. It
     * queries the download manager for the finished id, shows the title on success or a failure
     * toast otherwise, then asks DownloadFolderView to drop finished entries.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {

            try {
                // Decremented before any check, so the count drops even when the query below
                // fails.
                pendingDownloads--;

                // An intent without extras makes getExtras return null; the following getLong then
                // throws, and the catch shows the failure toast.
                Bundle extras = intent.getExtras();

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                DownloadManager dManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor c = dManager.query(query);

                // An empty cursor, for example when the download entry is already gone, skips both
                // toasts but still reaches the close and the cleanup call.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (c.getInt(columnIndex) != DownloadManager.STATUS_SUCCESSFUL) {

                        // The cursor is closed here because the early return skips the close
                        // further down; the cleanup call is skipped as well on this path.
                        showToast(getString(R.string.downloadexception));
                        c.close();
                        return;
                    }
                    columnIndex = c
                            .getColumnIndex(DownloadManager.COLUMN_TITLE);
                    String title = c.getString(columnIndex);

                    showToast(getString(R.string.downloadComplete) + title);
                }
                c.close();
                DownloadFolderView.removeFinishedDownloads(ctxt, dManager);
            } catch (Exception e) {
                showToast(getString(R.string.downloadexception));

                e.printStackTrace();

            }

        }
    };
    String linkUrl = "";

    /**
     * Requests a banner ad into the adView declared in the layout.
     */
    private void loadBannerAd() {

        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Wipes history-related data: deletes the named history database, clears WebView form data and
     * HTTP auth credentials, and on older Android versions saved passwords and site icons too.
     * Afterwards it raises the history-cleared flag in SettingsActivityRed and shows a
     * confirmation.
     */
    private void clearHistoryData() {

        this.deleteDatabase("HSDBManagerGreen");

        final WebViewDatabase db = WebViewDatabase.getInstance(this);
        db.clearFormData();
        db.clearHttpAuthUsernamePassword();

        // These two calls run only below API 18.
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            db.clearUsernamePassword();
            //noinspection deprecation
            WebIconDatabase.getInstance().removeAllIcons();
        }

        // refreshBrowser reads and clears this flag on the next resume through
        // consumeHistoryCleared.
        SettingsActivityRed.setHistoryCleared(true);
        DialogUtils.showHistoryCleared(this);
    }

    /**
     * Single-button dialog explaining the hidden-mode hint; OK simply cancels it.
     */
    private void showHiddenHint() {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                BrowserActivity.this);
        alert.setTitle(getString(R.string.app_name));
        alert.setMessage(getString(R.string.hidden_hint1));
        alert.setIcon(R.drawable.icon);
        alert.setPositiveButton(getString(R.string.menu_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Shown by onBackPressed when the last tab cannot go back and the home grid is not active.
     * "Yes" clears history data first and "No" does not; both then finish AppState.browserActivity
     * and this activity and bring up the launcher.
     */
    private void showExitDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                BrowserActivity.this);
        alert.setTitle(getString(R.string.app_name));
        alert.setMessage(getString(R.string.deletebrowserhistory));
        alert.setIcon(R.drawable.icon);
        alert.setPositiveButton(getString(R.string.menu_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                clearHistoryData();
                dialog.cancel();

                // The flag is raised before finishing, so code that runs during the shutdown
                // already sees it.
                finishing = true;
                if (AppState.browserActivity != null) {

                    AppState.browserActivity.finish();

                }
                finish();
                // Launching the home screen after finish moves the user to the launcher instead of
                // any activity left below in the task.
                goHome();

            }
        });
        alert.setNegativeButton(getString(R.string.menu_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();

                finishing = true;
                if (AppState.browserActivity != null) {

                    AppState.browserActivity.finish();

                }
                finish();
                goHome();
            }
        });
        alert.show();
    }

    /**
     * Starts the launcher's main activity in a new task; a missing home activity or other failure
     * is printed and ignored.
     */
    private void goHome() {
        try {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook called by openInitialTabs when the stored lock setting is 0 on a non-resumed start; it
     * does nothing here.
     */
    private void onLockUnset() {
    }

    /**
     * Brings the screen up to date on every resume. With a current tab it resumes it, reapplies
     * settings, reopens the history database closed by onPause and reloads bookmarks; without one
     * it rebuilds everything through initializeBrowser. It then reloads preferences, moves the URL
     * bar to match the fullscreen setting and reapplies settings to each tab. Any exception is
     * swallowed, so a failure here never stops the activity from resuming.
     */
    private void refreshBrowser() {
        try {
            // Reading the flag also clears it, so it is consumed at most once.
            boolean historyCleared = SettingsActivityRed.consumeHistoryCleared();
            if (historyCleared) {

            }
            if (suggestionAdapter != null) {
                suggestionAdapter.reset();
                suggestionAdapter.refresh();
            }
            if (currentTab != null) {

                currentTab.resume();
                currentTab.updateSettings();
                currentTab.resumeMedia();

                // onPause closes the history database, so a resume must create a new helper when
                // the old one is closed.
                if (historyDatabase == null) {
                    historyDatabase = new HistoryDatabase(this);
                } else if (!historyDatabase.isOpen()) {
                    historyDatabase = new HistoryDatabase(this);
                }

                // Reloaded on each resume so bookmarks added from other screens appear in the
                // cached list.
                bookmarks = bookmarkStorage.loadBookmarks(true, dbName);

            } else {
                initializeBrowser();
            }
            loadPreferences();
            // In fullscreen mode the URL bar becomes a child of contentHolder so it can overlay
            // and slide over the WebView; otherwise it lives in backgroundLayout above the
            // content. The indexOfChild checks make sure the bar is removed from its current
            // parent before being added to the other, since adding a view that already has a
            // parent throws IllegalStateException.
            if (fullscreen) {
                if (backgroundLayout != null) {
                    if (backgroundLayout.indexOfChild(urlBarLayout) != -1) {

                        backgroundLayout.removeView(urlBarLayout);
                        contentHolder.addView(urlBarLayout);
                        urlBarLayout.bringToFront();
                    }
                }
            } else if (backgroundLayout != null) {
                if (contentHolder.indexOfChild(urlBarLayout) != -1) {
                    contentHolder.removeView(urlBarLayout);
                    backgroundLayout.addView(urlBarLayout);
                    urlBarLayout.bringToFront();
                }
            }

            if (tabs != null) {
                for (int n = 0; n < tabs.size(); n++) {
                    if (tabs.get(n) != null) {
                        // Each tab picks up changed preferences through applySettings; null
                        // entries are removed from the list as they are found.
                        tabs.get(n).applySettings(this);

                    } else {
                        tabs.remove(n);
                    }
                }
            } else {
                initializeBrowser();
            }
            activeFlag = true;
        } catch (Exception e) {

        }

    }

    /**
     * Sets up the browser area: finds the views, empties the tab lists, builds the popup menu,
     * installs the URL-bar listeners and animations, opens the history database and the suggestion
     * adapter, and finally calls restoreSession, which opens the first tabs. settings must already
     * be assigned, and the restoreSession call must stay last because newTab uses urlInput,
     * tabLayout and contentHolder set up here.
     */
    private synchronized void initializeBrowser() {

        // Handler that receives the href result requested by requestLinkInfo.
        resultHandler = new UrlMessageHandler(this);

        bookmarkStorage = new BookmarkStore(this, dbName);
        backgroundLayout = (RelativeLayout) this.findViewById(R.id.background);
        urlBarLayout = (RelativeLayout) this.findViewById(R.id.urlBar);
        newTabButton = (LinearLayout) this.findViewById(R.id.action_new_tab);
        backButton = (ImageView) this.findViewById(R.id.back);
        optionsButton = (ImageView) this.findViewById(R.id.options);
        rightMenuButton = (ImageView) this.findViewById(R.id.rightmenu);
        tabLayout = (LinearLayout) this.findViewById(R.id.TabLayout);
        contentHolder = (RelativeLayout) this.findViewById(R.id.holder);
        tabScroll = (HorizontalScrollView) this.findViewById(R.id.tabScroll);
        urlInput = (AutoCompleteTextView) this.findViewById(R.id.enterUrl);
        if (BrowserActivity.hiddenMode) {
            showHiddenMode();
        }
        // setCompoundDrawables uses each drawable's own bounds, so both icons get an explicit 24dp
        // square; without setBounds they would draw with empty bounds.
        focusedUrlIcon = getResources().getDrawable(
                R.drawable.refresh);
        focusedUrlIcon.setBounds(0, 0, DialogUtils.dpToPx(appContext, 24),
                DialogUtils.dpToPx(appContext, 24));

        unfocusedUrlIcon = getResources().getDrawable(
                R.drawable.refresh);
        unfocusedUrlIcon.setBounds(0, 0,
                DialogUtils.dpToPx(appContext, 24),
                DialogUtils.dpToPx(appContext, 24));
        currentUrlIcon = unfocusedUrlIcon;

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // The lists are emptied so tabs opened by restoreSession start at index 0; nextTabId is
        // not reset, so new ids continue from the last one given out.
        if (tabs != null) {
            tabs.clear();
        } else {
            tabs = new ArrayList<BrowserTab>();
        }

        if (tabTitleViews != null) {
            tabTitleViews.clear();

        } else {
            tabTitleViews = new ArrayList<TextView>();
        }
        if (tabIds != null) {
            tabIds.clear();

        } else {
            tabIds = new ArrayList<Integer>();
        }

        homeUrl = settings.getString("home", "about:home");
        // The popup is anchored to the options button, but a normal click on that button opens the
        // sliding menu; the popup is reached through the drag-to-open listener on KitKat and
        // later.
        optionsMenu = new PopupMenu(appContext, optionsButton);
        optionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_new_tab:
                        // The third argument only identifies the caller in newTab's logging,
                        // except for 11, which also clears the home-page flag.
                        newTab(true, null, 10);
                        break;

                    case R.id.menu_download:

                        AppState.hiddenFolderMode = false;

                        Intent startDownloadView = new Intent(appContext, FileManagerDirectory.class);
                        startActivity(startDownloadView);
                        break;
                    case R.id.menu_settings:

                        startActivity(new Intent(appContext, SettingsActivityRed.class));
                        break;
                    case R.id.menu_history:
                        openHistory();
                        break;
                    case R.id.menu_add_bookmark:
                        addBookmark();
                        break;
                    case R.id.menu_bookmarks:
                        // openBookmarkPage renders into the current tab, so this item needs a
                        // non-null currentTab.
                        openBookmarkPage(currentTab.getWebView());
                        break;
                    case R.id.menu_share:
                        shareApp();
                        break;
                    case R.id.menu_find:
                        showFindDialog();

                        break;
                    case R.id.menu_rate:

                        rateApp();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        menuInflater = optionsMenu.getMenuInflater();
        // The menu comes from getMenuResource, so overriding that method changes the entries
        // without touching this code.
        menuInflater.inflate(this.getMenuResource(), optionsMenu.getMenu());

        View.OnTouchListener dragToOpenListener = null;
        // getDragToOpenListener exists only from API 19, so older devices skip it and keep the
        // null listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dragToOpenListener = optionsMenu.getDragToOpenListener();
        }

        if (dragToOpenListener != null) {
            optionsButton.setOnTouchListener(dragToOpenListener);
        }

        optionsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slidingMenu.showMenu();
            }
        });

        rightMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slidingMenu.showSecondaryMenu();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes back within the tab's history when possible; on the first page the tab is
                // closed instead.
                if (currentTab.canGoBack()) {
                    currentTab.goBackPage();
                } else {
                    closeTab(currentTab.getTabId());
                }
            }
        });

        newTabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                newTab(true, null, 12);
            }
        });
        // A long press reopens the URL closeTab saved under "saveUrl" for the last closed tab,
        // then removes the key so the same tab can be reopened at most once.
        newTabButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String url = settings.getString("saveUrl", null);
                if (url != null) {
                    newTab(true, url, 11);
                    showToast(getString(R.string.deleted_tab));
                }
                // Putting null for a key removes that key from the preferences.
                settingsEditor.putString("saveUrl", null).apply();
                return true;
            }
        });

        // On losing focus the right-hand icon is reset for the tab's progress (below 100 means
        // loading) and the bar shows the tab's URL again, discarding any text the user typed but
        // did not submit.
        urlInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!focused && currentTab != null) {
                    if (currentTab != null) {
                        if (currentTab.getProgress() < 100) {
                            showLoadingIcon();
                        } else {
                            showIdleIcon();
                        }
                    }

                    updateUrl(currentTab.getCurrentUrl(), 1);

                }
            }
        });
        // Handles a hardware Enter: hides the keyboard, navigates and refreshes the tab. Only
        // Enter returns true, so every other key still reaches the text field.
        urlInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean done = true;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
                        navigateTo(urlInput.getText().toString());
                        if (currentTab != null) {
                            currentTab.refresh();
                        }
                        break;
                    default:
                        done = false;
                        break;
                }
                return done;
            }
        });
        // The first touch on the bar stops the hidden-mode blink. A touch counts as an icon tap
        // when x lies inside the right padding-adjusted icon zone: with a width of 600px, right
        // padding 16px and a 72px icon, any x above 512 qualifies. Only ACTION_UP acts, so one tap
        // reloads or stops once; other events in the zone are still consumed, and touches
        // elsewhere return false for normal editing.
        urlInput.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = true;
                if (blinkAnimation != null) {
                    blinkAnimation.cancel();
                    blinkAnimation = null;
                    urlInput.clearAnimation();
                }

                // A tap on the right-hand icon reloads or stops the page
                if (urlInput.getCompoundDrawables()[2] != null
                        && event.getX() > (urlInput.getWidth()
                        - urlInput.getPaddingRight()
                        - currentUrlIcon.getIntrinsicWidth())) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        hideHomePage();
                        reloadOrStop();
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        });
        // Every change leaving more than two characters is compared against the lock code. Typing
        // a code "1234" runs the check at "123" and at "1234", and only the second matches.
        urlInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                if (urlInput.getText().toString().length() > 2) {

                    String str = urlInput.getText().toString();
                    checkHiddenCode(str);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        // Soft keyboards report an action id with a null event, so the key-code test is guarded;
        // any of these actions or an Enter key submits the text as a hardware Enter would.
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if ((actionId == EditorInfo.IME_ACTION_GO)
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_NEXT)
                        || (actionId == EditorInfo.IME_ACTION_SEND)
                        || (actionId == EditorInfo.IME_ACTION_SEARCH)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
                    navigateTo(urlInput.getText().toString());
                    if (currentTab != null) {
                        currentTab.refresh();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // tabOpenAnimation plays on new tab titles; slideDownAnimation and slideUpAnimation move
        // the URL bar in fullscreen mode.
        tabOpenAnimation = AnimationUtils.loadAnimation(appContext,
                R.anim.up);
        slideDownAnimation = AnimationUtils.loadAnimation(appContext,
                R.anim.slide_down);
        slideUpAnimation = AnimationUtils.loadAnimation(appContext,
                R.anim.slide_up);

        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                // The bar becomes visible when sliding in starts and invisible when sliding out
                // ends; hideActionBar and showActionBar test isShown, so these visibility changes
                // decide their next action.
                urlBarLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {

            }
        });

        slideUpAnimation
                .setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        urlBarLayout.setVisibility(View.INVISIBLE);
                    }
                });

        // Creates the history helper when missing or when onPause has closed it.
        if (historyDatabase == null) {
            historyDatabase = new HistoryDatabase(this);
        } else if (!historyDatabase.isOpen()) {
            historyDatabase = new HistoryDatabase(this);
        }
        // Before KitKat the WebView icon database had to be opened with a directory before use.
        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            // Initialize the icons database
            WebIconDatabase.getInstance().open(
                    getDir("icons", MODE_PRIVATE).getPath());

        }

        // Suggestions are attached before restoreSession so the first tabs open with a working URL
        // bar.
        initializeSearchSuggestions(urlInput);
        restoreSession();
        settings.getBoolean("useProxy", false);
    }

    /**
     * Offers, once only, to install Orbot when the proxy is wanted but the app is missing. The
     * "TorAlert" flag is stored before the dialog shows, so dismissing it also counts as asked.
     * "Install" opens the store app's page and falls back to the web store page when no store app
     * can handle the market link.
     */
    private void promptInstallOrbot() {
        boolean wasTried = settings.getBoolean("TorAlert", false);

        final DialogInterface.OnClickListener orbotListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.torproject.android")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.torproject.android")));
                        }
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };

        if (!wasTried) {
            settings.edit().putBoolean("TorAlert", true).apply();
            new AlertDialog.Builder(this).setMessage(R.string.use_tor_prompt_install).setPositiveButton(R.string.install_orbot_, orbotListener)
                    .setNegativeButton(R.string.menu_no, orbotListener).show();
        }
    }

    /**
     * Starts a thread that sleeps 180000 ms (three minutes) and then sets adDue if at least a
     * tenth of that, 18000 ms, has passed since the stored last ad time, recording the new time. A
     * last time 10 s earlier gives 10000 < 18000, so nothing changes. newTab starts one thread per
     * tab opened with network, so several may be sleeping at once.
     */
    private void scheduleAdTimer() {
        Thread timerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    long mSleepTime = 180000;
                    Thread.sleep(mSleepTime);

                    long systemTime = System.currentTimeMillis();

                    if (systemTime - getLastAdTime() >= mSleepTime / 10) {

                        saveLastAdTime(systemTime);
                        adDue = true;

                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        timerThread.start();
    }

    /**
     * Defaults to 1 ms after the epoch, so with nothing stored the first check always passes.
     */
    private long getLastAdTime() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getLong("setNAALastTime", 1);

    }

    /**
     * Counter of tabs opened with network, starting from 1 when nothing is stored; newTab
     * increments it and saves it back.
     */
    private int getAdCounter() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getInt("setNativeAdMobAdsCounter", 1);

    }

    /**
     * A page still loading (progress below 100) is stopped; a finished one is reloaded.
     */
    private void reloadOrStop() {
        if (currentTab != null) {
            if (currentTab.getProgress() < 100) {
                currentTab.stopLoading();
            } else {
                currentTab.reload();
            }
        }
    }

    /**
     * Loads a native ad with the unit id from resources; only a successful load acts, through
     * bindNativeAd, and errors, clicks and impressions are ignored.
     */
    private void loadNativeAd() {

        nativeAd = new NativeAd(this, getString(R.string.fbnativead));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                bindNativeAd(ad);
            }

            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    /**
     * Reads the last time the site list was saved, from its own preferences file, defaulting to 1.
     * onCreate refetches the list when more than 3600000 ms (one hour) has passed since this
     * value.
     */
    public static long getLastSavedTime(Context c) {

        SharedPreferences prefs = c.getSharedPreferences("hB_udi_t", MODE_PRIVATE);
        long lastSaved = prefs.getLong("LastSavedTime", 1);

        System.out.println("ads_v2 saved ver " + lastSaved);
        return lastSaved;

    }

    /**
     * commit writes synchronously, which this method can afford because the timer thread is its
     * caller.
     */
    private void saveLastAdTime(final long lastSaved) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("setNAALastTime", lastSaved);

        edit.commit();

    }

    /**
     * syncCookies stores 2 here; onResume sees 2 and calls AppState.clearCookies. An unset value
     * reads back as 1.
     */
    public static void setCookiesNumber(Context context, int cookiesNumber) {

        SharedPreferences preferences = context.getSharedPreferences("wbhLockSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("cookiesNumber", cookiesNumber);
        editor.commit();

    }

    /**
     * Stored folder name; the data-image download appends it to "/.abcd_" to build the hidden
     * folder path when hidden folder mode is on.
     */
    public static void setFolderName(Context context, String folderName) {

        SharedPreferences preferences = context.getSharedPreferences("wbhLockSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("wbhfoldername", folderName);
        editor.commit();

    }

    /**
     * Records that hidden mode has been entered; checkHiddenCode logs its first-time event only
     * while this is false.
     */
    public static void setFirstTimeHidden(Context context, boolean value) {

        SharedPreferences preferences = context.getSharedPreferences("setFirtTimeHidden", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("booleanvalue", value);
        editor.commit();

    }

    /**
     * Animates a tab title out in two halves. Up to time 0.5 the view slides down by up to its own
     * height (at 0.25 it is half its height down); after that it is made transparent and its width
     * shrinks linearly to zero (at 0.75 it is half the original width). Sizes are the measured
     * ones taken when the method is called, and willChangeBounds returns true because the layout
     * width changes. The animation lasts 350 ms with deceleration and starts after 150 ms.
     */
    private void animateTabRemoval(final View v, Animation.AnimationListener onCompletion) {
        final int initialWidth = v.getMeasuredWidth();
        final int initialHeight = v.getMeasuredHeight();

        final Animation scaleDown = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                if (interpolatedTime <= 0.5f) {
                    v.setTranslationY((initialHeight) * interpolatedTime * 2.f);
                    v.requestLayout();

                } else {
                    v.setAlpha(0);
                    v.getLayoutParams().width = initialWidth - ((int) (initialWidth * 2 * (interpolatedTime - .5)));
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (onCompletion != null) {
            scaleDown.setAnimationListener(onCompletion);
        }
        scaleDown.setDuration(350);
        scaleDown.setInterpolator(new DecelerateInterpolator());
        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                v.startAnimation(scaleDown);
            }
        }, 150);
    }

    /**
     * Handles suggestion clicks: each row carries a URL and a title, and rows whose URL text
     * begins with the "suggestion" label are search suggestions whose title is the text to search.
     * Other rows also put their URL into the bar. The chosen text goes through navigateTo, the
     * keyboard is hidden and the tab refreshed; a missing row view is caught and logged.
     */
    private synchronized void initializeSearchSuggestions(final AutoCompleteTextView search) {

        try {
            search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {
                    try {
                        String url = ((TextView) arg1.findViewById(R.id.url))
                                .getText().toString();
                        if (url.startsWith(appContext
                                .getString(R.string.suggestion))) {
                            url = ((TextView) arg1.findViewById(R.id.title)).getText().toString();
                        } else {
                            search.setText(url);
                        }

                        navigateTo(url);
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(search.getWindowToken(),
                                0);
                        if (currentTab != null) {
                            currentTab.refresh();
                        }
                    } catch (NullPointerException e) {
                        Log.e("Browser Error: ", "NullPointerException on item click");
                    }
                }
            });
            Log.d("", "Debuggmailcookies :: call adapter from 1");
            // The adapter is created with the private-session flag and dbName so it reads the same
            // store as the bookmarks.
            suggestionAdapter = new SuggestionAdapter(appContext,
                    isPrivateSession(), dbName);
            search.setAdapter(suggestionAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("initializeSearchSuggestions  Exception " + e);

        }

    }

    /**
     * Plays the removal animation on a tab title and removes it from the strip afterwards.
     * tabRemoving spans from the animation start until the view is removed, blocking further
     * closeTab calls in that window.
     */
    private synchronized void removeTabView(final TextView view, int position, BrowserTab tab, final boolean wasShown) {
        animateTabRemoval(view, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                tabRemoving = true;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Removal is posted to a later pass of the UI queue instead of being done inside
                // the animation's own end callback.
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("Remove Tab 1");
                                tabLayout.removeView(view);
                                tabRemoving = false;
                            }
                        });
                    }
                });
                // The activity is closed only when a close was requested for after the animation
                // and the removed tab was the one on screen.
                if (closeAfterAnimation && wasShown) {
                    closeAfterAnimation = false;
                    closeActivity();
                }
            }
        });
    }

    /**
     * Fills the native ad layout for a loaded ad; callbacks for any ad object other than the
     * current one are ignored. The ad unit is inflated into the container, texts and icon are set,
     * and the whole view is registered for clicks. The AdChoices view is added only once per
     * activity because the field is checked first.
     */
    private void bindNativeAd(Ad ad) {
        if (ad != nativeAd) {
            return;
        }
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        nativeAdView = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.ad_unit, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdView);

        ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
        ImageView adCover = (ImageView) nativeAdView.findViewById(R.id.adconver);
        TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
        TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setTextColor(Color.rgb(0, 0, 0));

        // Set the Text.
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Download and display the ad icon.
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

        nativeAd.registerViewForInteraction(nativeAdView);

        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, nativeAd, true);
            nativeAdView.addView(adChoicesView, 0);
        }

        // Returning false lets touches on the button continue to the click handling registered
        // above.
        nativeAdCallToAction.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
    }

    /**
     * Switches the visible tab: the outgoing tab's WebView is captured into its snapshot field,
     * removed from contentHolder and detached, then the new tab's WebView is attached and becomes
     * currentTab. The shared home-page flag is recomputed from the new tab's original URL, and the
     * progress bar and URL bar are updated for it. A null tab only takes the snapshot; any
     * exception is printed.
     */
    private synchronized void showTab(final BrowserTab tab) {
        Log.i("", "YC :: showTab ");

        try {
            if (currentTab != null)
                currentTab.snapshot = captureView(currentTab.getWebView());

            if (tab != null) {

                if (currentTab != null) {
                    contentHolder.removeView(currentTab.getWebView());
                    currentTab.detach();
                }

                contentHolder.addView(tab.getWebView());
                currentTab = tab;

                // onHomePage is static and shared by all tabs, so it is recomputed on every
                // switch: a tab opened on "about:home" turns it on, any other turns it off.
                if (currentTab.getOriginalUrl().startsWith("about:home")) {
                    BrowserTab.onHomePage = true;
                } else {
                    BrowserTab.onHomePage = false;
                }

                currentTab.resumeMedia();
                currentTab.refresh();
                updateProgress(tab.getProgress());
                updateUrl(tab.getCurrentUrl(), 3);
                // The newly added WebView would cover the overlaying URL bar in fullscreen mode,
                // so the bar is brought back to the front.
                if (fullscreen) {
                    urlBarLayout.bringToFront();
                    urlBarLayout.requestLayout();
                    urlBarLayout.invalidate();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a tab's title to the strip and, when it is to be shown, prepares it and attaches its
     * WebView. When the title animation ends the strip scrolls to the current tab's title 100 ms
     * later, and a shown tab gets onTabShown.
     */
    private synchronized void addTabView(final BrowserTab tab, final boolean show) {
        if (show) {
            tab.prepare();
            contentHolder.addView(tab.getWebView());
        }

        if (fullscreen) {
            urlBarLayout.bringToFront();
            urlBarLayout.requestLayout();
            urlBarLayout.invalidate();
        }
        tabLayout.addView(tab.getTitleView());

        // The same Animation object serves every tab, so setting the listener here replaces the
        // one from the previous call.
        tabOpenAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                tab.getTitleView().setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                Handler pause = new Handler();
                pause.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        tabScroll.smoothScrollTo(currentTab.getTitleView().getLeft(), 0);

                    }
                }, 100);
                if (show) {
                    tab.onTabShown();
                }
            }
        });

        tab.getTitleView().startAnimation(tabOpenAnimation);
    }

    /**
     * Removes one domain's cookie set from the "setRedModeCookie" preferences.
     */
    public static void removeCookie(String domain, Context context) {
        Log.d("", "YC :: Remove Cookie " + domain);

        SharedPreferences cookiesPer = context.getSharedPreferences("setRedModeCookie", MODE_PRIVATE);
        SharedPreferences.Editor editor = cookiesPer.edit();
        editor.remove(domain);
        editor.commit();
        editor.apply();

    }

    /**
     * Stores a domain's cookies as a string set in "setRedModeCookie"; it uses the static instance
     * as context, so an activity must exist.
     */
    public static void saveCookie(String domain, HashSet<String> value) {
        Log.d("", "YC :: Save Cookie " + domain);
        SharedPreferences cookiesPer = instance.getSharedPreferences("setRedModeCookie", MODE_PRIVATE);
        SharedPreferences.Editor editor = cookiesPer.edit();
        editor.putStringSet(domain, value);
        editor.commit();

    }

    /**
     * Returns true when the text parses as a JSON object or a JSON array. "{}" and "[1]" give
     * true; "abc", an empty string and null give false because every parse failure and any other
     * exception ends in false.
     */
    public static boolean isJson(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            } catch (Exception e1) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static int getCookiesNumber(Context context) {
        SharedPreferences pref = context
                .getSharedPreferences("wbhLockSetting", Context.MODE_PRIVATE);

        return pref.getInt("cookiesNumber", 1);
    }

    /**
     * A password stored under PASSWORD_KEY means a lock is set.
     */
    public static boolean isLockSet(Context context) {
        return !(null == PreferenceStore.getStringPref(
                AppConstants.PASSWORD_KEY, context, null));
    }

    /**
     * Both '|' and '$' are regex metacharacters, so they are escaped to match the literal
     * separator written by saveOpenTabs. "a|$|SEPARATOR|$|b|$|SEPARATOR|$|" splits into ["a", "b"]
     * because trailing empty strings are dropped, while "" gives [""], which openInitialTabs
     * skips.
     */
    public static String[] splitSession(String raw) {
        return raw.split("\\|\\$\\|SEPARATOR\\|\\$\\|");
    }

    /**
     * Clears every stored cookie set at once; failures are printed and ignored.
     */
    public static void clearSavedCookies(Context context) {

        try {

            SharedPreferences settings = context.getSharedPreferences("setRedModeCookie",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.clear();
            editor.commit();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void printLog(String v) {
        System.out.println(v);
    }

    /**
     * Action dialog for a long-pressed target that only yielded the tab's pending URL. Download
     * needs an Android version above Froyo and uses the tab's user agent; "open" loads the URL in
     * the current tab; "new tab" opens a tab with the title argument.
     */
    private void showLinkDialog(final String url, final String title) {
        DialogInterface.OnClickListener linkListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEUTRAL:
                        if (sdkVersion > Build.VERSION_CODES.FROYO) {
                            DownloadHelper.startDownload(activity, url, currentTab.getUserAgent(), "attachment", null, false);
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        currentTab.loadUrl(url);
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        newTab(true, title, 8);
                        break;
                    default:
                        break;
                }
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(url)
                .setMessage(getResources().getString(R.string.pleaseselectaction))
                .setPositiveButton(getResources().getString(R.string.menu_new_tab), linkListener)
                .setNegativeButton(getResources().getString(R.string.menu_open), linkListener)
                .setNeutralButton(getResources().getString(R.string.menu_download), linkListener)
                .show();
    }

    /**
     * Builds a map from each stored domain key to its cookie set. Every entry in the file must
     * hold a string set, or the cast throws ClassCastException.
     */
    public static HashMap<String, HashSet<String>> loadSavedCookies(Context context) {

        HashMap<String, HashSet<String>> cookies = new HashMap<String, HashSet<String>>();

        SharedPreferences pref = context
                .getSharedPreferences("setRedModeCookie", Context.MODE_PRIVATE);

        for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {

            HashSet<String> value = (HashSet<String>) entry.getValue();

            cookies.put(entry.getKey(), value);
        }

        return cookies;

    }

    /**
     * commit writes synchronously; newTab calls this on the UI thread.
     */
    public void saveAdCounter(int v) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("setNativeAdMobAdsCounter", v);

        edit.commit();

    }

    /**
     * Moves cookies between the WebView store and preferences. For each URL in cookieUrls that has
     * cookies, the cookie header is split on ';' and replaces the stored set: "a=1; b=2" becomes
     * {"a=1", " b=2"}, keeping the leading space. Then the recorded URLs are forgotten, every
     * WebView cookie is removed, and each cookie loaded through AppState is set again on its
     * domain's base URL. AppState.cookieSyncing is true throughout, and the final cookies number
     * of 2 makes the next onResume call AppState.clearCookies.
     */
    public static void syncCookies(Context context) {
        // The current tab's cache is cleared first; this dereferences the static instance, so an
        // activity must exist.
        if (instance.currentTab != null) {
            instance.currentTab.clearCache(true);
            Log.d("", "YC clear Cache");
        }

        AppState.cookieSyncing = true;

        Iterator<String> urlIterator = cookieUrls.iterator();
        Log.d("", "YC :: setGreenModeCookie url count of Green  " + cookieUrls.size());
        while (urlIterator.hasNext()) {

            String key = urlIterator.next();

            BrowserTab.getBaseUrl(key);

            String cookieString = CookieManager.getInstance().getCookie(key);

            if (cookieString != null) {
                Log.d("", "YC :: Cookie For URL " + key);

                // The whole preferences file is read again for every URL, so the set found
                // reflects the saves made earlier in this loop.
                HashSet<String> value = loadSavedCookies(instance.getApplicationContext()).get(key);

                if (value != null) {
                    value.clear();
                } else value = new HashSet<String>();

                for (String singlecookie : cookieString.split(";")) {

                    Log.d("", "YC :: Cookie " + key + " single cookies");
                    value.add(singlecookie);

                }

                // The old entry is removed before the new set is written for the same key.
                removeCookie(key, instance.getApplicationContext());

                saveCookie(key, value);
            }
        }

        cookieUrls.clear();
        CookieManager.getInstance().removeAllCookie();

        // Cookies reinstalled here come from AppState's own loader, after the WebView store was
        // emptied above.
        Map<String, HashSet<String>> cookies = AppState.loadCookies(instance.getApplicationContext());
        Log.d("", "YC :: get all red Cookie size ");
        for (Map.Entry<String, HashSet<String>> entry : cookies.entrySet()) {

            String key = entry.getKey();

            HashSet<String> value = entry.getValue();

            Log.d("", "YC :: domain " + key + " Values " + value.size());

            for (String singleCookie : value) {

                String baseUrl = BrowserTab.getBaseUrl(key);

                if (baseUrl.contains("google")) {
                }

                CookieManager.getInstance().setCookie(baseUrl, singleCookie);
            }

        }

        setCookiesNumber(context, 2);

        AppState.cookieSyncing = false;

    }

    public static void printDebug(String v) {
        System.out.println(v);
    }

    /**
     * Lock setting from "wbhLock", 0 when never stored.
     */
    public static int getLockInfo(Context context) {
        SharedPreferences pref = context
                .getSharedPreferences("wbhLockSetting", Context.MODE_PRIVATE);

        return pref.getInt("wbhLock", 0);
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Takes the text between the first '/' and the first ';' of a data URL header:
     * "data:image/png;base64," gives "png". When either character is missing, substring throws and
     * the default "jpeg" is returned.
     */
    private String getImageExtension(String header) {
        String extension = "jpeg";
        try {
            extension = header.substring(header.indexOf("/") + 1, header.indexOf(";"));
        } catch (Exception e) {
        }
        return extension;
    }

    public static boolean isFirstTimeHidden(Context context) {
        SharedPreferences pref = context
                .getSharedPreferences("setFirtTimeHidden", Context.MODE_PRIVATE);

        return pref.getBoolean("booleanvalue", false);
    }

    private void logUrl(String url) {
        Log.i("", "URLCOOKIES inside deleteThisCookie " + url);
    }

    // Typing the lock code into the URL bar opens the hidden mode
    private void checkHiddenCode(String text) {
        // Enters hidden mode when the URL bar text equals the stored lock code, ignoring case. It
        // clears the bar, syncs cookies, marks hidden mode active and restores the normal hint,
        // then opens MainActivityRed: reordered to the front when it was already started,
        // otherwise in a new task. The first entry logs an analytics event, and hidden folder mode
        // is switched on last.
        String lockCode = PreferenceStore.getStringPref(AppConstants.PASSWORD_KEY, getApplicationContext(), null);
        if (lockCode != null && text.equalsIgnoreCase(lockCode)) {
            // Clearing the bar fires the text watcher again, but an empty text is not longer than
            // two characters, so the check does not run again.
            urlInput.setText("");
            syncCookies(getApplicationContext());
            AppState.hiddenModeActive = true;
            try {
                urlInput.setHint(getString(R.string.search_hint));
                urlInput.setHintTextColor(Color.BLACK);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (AppState.redModeStarted) {
                Intent intent = new Intent(this, MainActivityRed.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                overridePendingTransition(R.anim.trangtionanimation, R.anim.trangtionanimationexit);
            } else {
                System.out.println("showAdMobFull 5 " + AppState.adMobFullShown);
                Intent intent = new Intent(this, MainActivityRed.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.trangtionanimation, R.anim.trangtionanimationexit);
            }
            if (!isFirstTimeHidden(getApplicationContext())) {
                setFirstTimeHidden(getApplicationContext(), true);
                Introduction.logContentSelection(instance, "1", "FromGreenMode", "FirstTime_HiddenMode");
            }
            AppState.hiddenFolderMode = true;
        }
    }

    /**
     * Decides whether to route traffic through the Tor proxy. With Orbot installed and the
     * question never asked, it asks once and stores the answer; otherwise it starts the proxy when
     * wanted and installed, offers installation when wanted but missing, or switches the
     * preference off. It returns false only in that last case, and true even while the question
     * dialog is still open. Here "useProxy" defaults to true, unlike the read in
     * initializeBrowser.
     */
    public boolean checkTorProxy() {
        boolean result = true;
        boolean useProxy = settings.getBoolean("useProxy", true);
        boolean orbotInstalled = new OrbotHelper(this).isOrbotInstalled();
        if (orbotInstalled && !settings.getBoolean("checkForTor", false)) {
            settingsEditor.putBoolean("checkForTor", true);
            settingsEditor.apply();
            DialogInterface.OnClickListener torListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            settings.edit().putBoolean("useProxy", false).apply();
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            settings.edit().putBoolean("useProxy", true).apply();
                            startTorProxy();
                            break;
                        default:
                            break;
                    }
                }
            };
            new AlertDialog.Builder(this).setMessage(R.string.use_tor_prompt)
                    .setPositiveButton(R.string.menu_yes, torListener)
                    .setNegativeButton(R.string.menu_no, torListener).show();
        } else if (useProxy & orbotInstalled) {
            startTorProxy();
        } else if (useProxy & !orbotInstalled) {
            promptInstallOrbot();
        } else {
            settingsEditor.putBoolean("useProxy", false);
            settingsEditor.apply();
            result = false;
        }
        return result;
    }

    /**
     * Asks Orbot to start when it is not running, then points the WebView proxy at the stored host
     * and port, defaulting to localhost and 8118. Proxy errors are logged and ignored, and the
     * toast appears only if the final check reports Orbot running.
     */
    public void startTorProxy() {
        OrbotHelper checker = new OrbotHelper(this);
        if (!checker.isOrbotRunning()) {
            checker.requestOrbotStart(this);
        }
        try {
            String host = settings.getString("useProxyHost", "localhost");
            int port = settings.getInt("useProxyPort", 8118);
            WebkitProxy.setProxy("com.secretwebbrowser.webbrowser", getApplicationContext(), host, port);
        } catch (Exception e) {
            Log.d("hwb", "error enabling web proxying", e);
        }
        if (checker.isOrbotRunning()) {
            Toast.makeText(getApplicationContext(), getString(R.string.tor_started), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the first tabs. A data URL from the launching intent is used unless it is a local
     * file, which is refused with a message. When restoring is on (default), each non-empty saved
     * URL opens a tab, then the intent URL if any, and a blank tab only when nothing else opened.
     * Saved "a|$|SEPARATOR|$|" with no intent gives one tab for "a". When restoring is off,
     * exactly one tab opens with the intent URL or null.
     */
    public void openInitialTabs() {
        boolean restoredOrAdded = false;
        String intentURL = null;
        if (getIntent() != null) {
            intentURL = getIntent().getDataString();
            if (intentURL != null && intentURL.startsWith("file://")) {
                DialogUtils.showMessage(this, getResources().getString(R.string.message_blocked_local));
                intentURL = null;
            }
        }

        if (!resumedFlag) {
            if (getLockInfo(getApplicationContext()) == 0) {
                onLockUnset();
            }
        }

        if (settings.getBoolean("restoreclosed", true)) {
            String saved = settings.getString("memorygr", "");
            // The saved list is cleared only in the shared editor; the change is written when that
            // editor is next applied or committed, for example by saveOpenTabs or closeTab.
            settingsEditor.putString("memorygr", "");
            String[] array = splitSession(saved);
            for (int i = 0; i < array.length; i++) {
                if (array[i].length() > 0) {
                    newTab(true, array[i], 13);
                    restoredOrAdded = true;
                }
            }
            if (intentURL != null) {
                newTab(true, intentURL, 14);

            } else if (!restoredOrAdded) {
                newTab(true, null, 15);
            }
        } else {
            newTab(true, intentURL, 16);
        }

    }

    public synchronized void loadPreferences() {
        if (settings == null) {
            settings = getSharedPreferences("settings", MODE_PRIVATE);
        }
        fullscreen = settings.getBoolean("fullscreen", false);
        if (settings.getBoolean("hidestatus", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        switch (settings.getInt("search", 1)) {
            case 0:
                searchUrl = settings.getString("searchurl", "https://www.google.com/search?client=lightning&ie=UTF-8&oe=UTF-8&q=");
                if (!searchUrl.startsWith("http://") && !searchUrl.startsWith("https://")) {
                    searchUrl = "https://www.google.com/search?client=lightning&ie=UTF-8&oe=UTF-8&q=";
                }
                break;
            case 1:
                searchUrl = "https://www.google.com/search?client=lightning&ie=UTF-8&oe=UTF-8&q=";
                break;
            default:
                break;
        }
        onPreferencesLoaded();
    }

    /**
     * Asks for a search term and highlights matches in the current tab through findInPage; nothing
     * happens when there is no tab.
     */
    public void showFindDialog() {
        AlertDialog.Builder finder = new AlertDialog.Builder(activity);
        finder.setTitle(getResources().getString(R.string.menu_find));
        final EditText getText = new EditText(this);
        getText.setHint(getResources().getString(R.string.search_hint));
        finder.setView(getText);
        finder.setPositiveButton(getResources().getString(R.string.search_hint),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String query = getText.getText().toString();
                        if (currentTab != null) {
                            currentTab.findInPage(query);
                        }
                    }
                });
        finder.show();
    }

    /**
     * Loads the history page into the current tab and empties the URL bar. run() is called
     * directly rather than start(), so the body executes synchronously on the caller's thread,
     * which is the thread that may touch currentTab and urlInput.
     */
    public void openHistory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                hideHomePage();
                currentTab.loadUrl(HistoryPage.getHistoryUrl(appContext, 1));
                urlInput.setText("");
            }
        }).run();
    }

    /**
     * Icons change only while the URL bar is unfocused, so a bar being edited keeps its current
     * icon. Both states use the same drawable, so only currentUrlIcon changes.
     */
    public void showLoadingIcon() {

        if (!urlInput.hasFocus()) {
            currentUrlIcon = focusedUrlIcon;
            urlInput.setCompoundDrawables(null, null, focusedUrlIcon, null);
        }
    }

    public void showIdleIcon() {

        if (!urlInput.hasFocus()) {
            currentUrlIcon = unfocusedUrlIcon;
            urlInput.setCompoundDrawables(null, null, unfocusedUrlIcon, null);
        }
    }

    @Override
    public void onSessionChanged() {
    }

    /**
     * @param view to capture
     * @return Bitmap of the view
     */
    public Bitmap captureView(View view) {
        Bitmap b;
        try {
            b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap
                    .Config.ARGB_8888);
            Canvas c = new Canvas(b);
            view.draw(c);
        } catch (Exception e) {
            b = null;
        }
        return b;
    }

    @Override
    public void onTabStateChanged() {
    }

    /**
     * Animates the progress bar over 200 ms. Higher progress animates up from the current value;
     * lower progress, as when a new page starts, animates from 0. Going from 80 to 30 plays 0 to
     * 30, and equal values skip the animation. At 100 or more the bar is hidden and the idle icon
     * shown after 200 ms, letting the animation finish; below 100 the bar and loading icon are
     * shown at once.
     */
    @Override
    public void updateProgress(final int progress) {
        Log.i("", "YC :: updateProgress " + progress);
        if (progress > progressBar.getProgress()) {
            ObjectAnimator progressAnimation = ObjectAnimator.ofInt(
                    progressBar, "progress", progress);
            progressAnimation.setDuration(200);
            progressAnimation.setInterpolator(new DecelerateInterpolator());
            progressAnimation.start();
        } else if (progress < progressBar.getProgress()) {
            ObjectAnimator progressAnimation = ObjectAnimator.ofInt(
                    progressBar, "progress", 0, progress);
            progressAnimation.setDuration(200);
            progressAnimation.setInterpolator(new DecelerateInterpolator());
            progressAnimation.start();

        }
        if (progress >= 100) {
            Handler pause = new Handler();
            pause.postDelayed(new Runnable() {

                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    showIdleIcon();
                }
            }, 200);

        } else {
            progressBar.setVisibility(View.VISIBLE);
            showLoadingIcon();
        }
    }

    /**
     * Shows a page's fullscreen view. If one is already showing, the new request is declined by
     * telling its callback the view is hidden. Otherwise the screen is kept on, the orientation
     * saved, and the view placed in a black FullscreenHolder on the decor view; the window goes
     * fullscreen and the tab is hidden. A focused VideoView child gets listeners so finishing
     * playback leaves fullscreen, and the callback is kept for onHideCustomView.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        if (view != null) {
            if (customView != null && callback != null) {
                callback.onCustomViewHidden();
            } else {
                view.setKeepScreenOn(true);
                originalOrientation = getRequestedOrientation();
                FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
                fullscreenContainer = new FullscreenHolder(this);
                customView = view;
                fullscreenContainer.addView(customView, fullLayoutParams);
                decorView.addView(fullscreenContainer, fullLayoutParams);
                setFullscreen(true);
                currentTab.setVisibility(View.GONE);
                if (view instanceof FrameLayout && ((FrameLayout) view).getFocusedChild() instanceof VideoView) {
                    fullscreenVideo = (VideoView) ((FrameLayout) view).getFocusedChild();
                    fullscreenVideo.setOnErrorListener(new VideoCompletionListener());
                    fullscreenVideo.setOnCompletionListener(new VideoCompletionListener());
                }
                customViewCallback = callback;
            }
        }
    }

    /**
     * Renders the bookmarks as an HTML page: the shared header, one box per bookmark sorted by
     * title with URL and title HTML-escaped, a placeholder box when there are none, then the
     * closing tags. The page overwrites Favorite.html in the app's files directory and is loaded
     * by file URL; onLongPressLink recognises that exact path to offer bookmark actions. Sorting
     * needs every title to be non-null.
     */
    @Override
    public void openBookmarkPage(WebView webView) {

        boolean isFirst = true;

        hideHomePage();
        String bookmarkHtml = HtmlTemplate.header(appContext);

        bookmarks = bookmarkStorage.loadBookmarks(true, dbName);
        Collections.sort(bookmarks, new TitleComparator());
        for (BookmarkEntry bme : bookmarks) {
            String bookmarkUrl = bme.getUrl() == null ? "" : TextUtils.htmlEncode(bme.getUrl());
            String bookmarkTitle = bme.getTitle() == null ? "" : TextUtils.htmlEncode(bme.getTitle());

            bookmarkHtml += "<div class=\"box\">"
                    + "<a href=\"" + bookmarkUrl + "\" >"
                    + "</a>"
                    + "<div class=\"stuff\" >"
                    + "<img height=\"20\" width=\"20\" src='http://www.google.com/s2/favicons?domain=" + bookmarkUrl + "' /><span style=\"font-size:15px; margin-top:1px; margin-left:10px; z"
                    + "position:absolute;\">" + bookmarkTitle + "</span>"
                    + "</p></div></div>";
            isFirst = false;
        }
        // isFirst is still true only when the loop ran zero times, that is, with no bookmarks.
        if (isFirst)
            bookmarkHtml += "<div class=\"box\">"
                    + "<a href=\"" + "" + "\" >"
                    + "</a>"
                    + "<div class=\"stuff\" >"
                    + "<img height=\"20\" width=\"20\" src='http://www.google.com/s2/favicons?domain=" + "" + "' /><span style=\"font-size:15px; margin-top:1px; margin-left:10px; z"
                    + "position:absolute;\">" + getString(R.string.nobookmark) + "</span>"
                    + "</p></div></div>";
        bookmarkHtml += "</div>" + "</body></html>";
        File f = new File(appContext.getFilesDir(), "Favorite.html");
        try (FileWriter writer = new FileWriter(f, false)) {
            writer.write(bookmarkHtml);
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.out.println("SMWebBroMainActivity.openBookmarkPage() bookmarkHtml " + bookmarkHtml);
        // File.toString gives the files directory followed by "/Favorite.html", which matches the
        // string onLongPressLink compares against.
        webView.loadUrl("file://" + f);
    }

    /**
     * Adds a shortcut to the in-memory list only; the grid is not updated here, and any exception
     * is ignored.
     */
    public void addShortcut(AddedSite site) {

        try {
            shortcuts.add(site);

        } catch (Exception e) {

        }
    }

    @Override
    public void updateUrl(String url, int caller) {
        System.out.println("updateUrl caller " + caller + " URL " + url);

        if (url == null) {
            if (urlInput != null) {
                urlInput.setText("");
            }
        } else {
            String noHTTP = url.replaceFirst("http://", "");
            String showUrl = noHTTP.startsWith("file://") ? "" : noHTTP;
            urlInput.setText(showUrl);

        }
    }

    @Override
    public void onTitleReceived(String title, String url) {
    }

    /**
     * Adds or removes the window's fullscreen flag; when leaving fullscreen it also resets system
     * UI visibility on the custom view if present, otherwise on contentHolder.
     */
    public void setFullscreen(boolean enabled) {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (enabled) {
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (customView != null) {
                customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                contentHolder.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        window.setAttributes(attributes);
    }

    /**
     * Serves a page's request for a new window: a shown tab with an empty URL is opened, its
     * WebView goes into the transport, and sending the message lets the WebView finish the popup.
     * The tab must be shown so currentTab is the new one when the transport is filled.
     */
    @Override
    public void onCreateWindow(boolean isUserGesture, Message resultMsg) {
        if (resultMsg != null) {
            newTab(true, "", 1);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(currentTab.getWebView());
            resultMsg.sendToTarget();
        }
    }

    /**
     * Opens a tab. The outgoing tab is snapshotted (the site grid while the home page is up, else
     * its WebView), the new tab gets the next id in both parallel lists, and when shown it
     * replaces currentTab; otherwise it is detached. Its title is then added to the strip. With
     * network available the ad counter increments, every multiple of five sets adDue, and an ad
     * timer thread starts. Exceptions are logged, not thrown.
     */
    public synchronized void newTab(boolean show, String URL, int caller) {

        try {
            Log.i("", "YC :: newTab intentURL 2 " + URL);
            if (currentTab != null) {
                if (BrowserTab.onHomePage) {
                    if (this.siteGrid != null) {
                        currentTab.snapshot = captureView(this.siteGrid);
                    }
                } else {
                    currentTab.snapshot = captureView(currentTab.getWebView());
                }
            }

            Log.i("hwb", "new Tab");
            closeAfterAnimation = false;
            BrowserTab tab = new BrowserTab(this.activity, URL, false);
            urlInput.setText("");
            // Caller 11 is the reopen-closed-tab action; clearing the home flag makes the reopened
            // page show instead of the grid.
            if (caller == 11) {
                BrowserTab.onHomePage = false;
            }

            // The tab goes into tabs and tabIds at the same index before it is shown, so closeTab
            // and switchToTab can find it at once.
            tabs.add(tab);

            tab.setTabId(nextTabId);

            tabIds.add(nextTabId);

            nextTabId++;

            if (show) {
                if (currentTab != null) {
                    contentHolder.removeView(currentTab.getWebView());
                    currentTab.detach();
                }

                currentTab = tab;
                currentTab.resumeMedia();
                currentTab.refresh();
                updateProgress(tab.getProgress());
                // The shown tab's WebView is attached later by addTabView, after the old one has
                // been removed here.
                updateUrl(tab.getCurrentUrl(), 2);
            } else {
                tab.detach();
            }

            addTabView(tab, show);
            try {
                if (AdTracker.isNetworkAvailable(instance)) {

                    int adCounter = getAdCounter();

                    // A stored 4 becomes 5, which is a multiple of 5 and sets adDue; 6 through 9
                    // do not.
                    adCounter++;

                    saveAdCounter(adCounter);

                    if (adCounter % 5 == 0) {
                        adDue = true;

                    }

                    scheduleAdTimer();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            printLog("Exception in newTab" + e);
        }
    }

    /**
     * Asks the WebView to describe the focused link; requestFocusNodeHref fills the message with
     * the node's url, title and src and sends it to resultHandler. A missing handler is created on
     * the spot with appContext.
     */
    @Override
    public void requestLinkInfo() {
        if (resultHandler == null) {
            resultHandler = new UrlMessageHandler(appContext);
        }
        Message result = resultHandler.obtainMessage();
        if (result != null) {
            result.setTarget(resultHandler);
        }
        currentTab.getWebView().requestFocusNodeHref(result);
    }

    /**
     * Maps the tab id to its index through tabIds; an unknown id is ignored.
     */
    @Override
    public synchronized void switchToTab(int id) {

        closeAfterAnimation = false;
        final int num = tabIds.indexOf(id);
        if (num != -1) {
            showTab(tabs.get(num));
        }
    }

    /**
     * Edits the first cached bookmark whose URL equals the argument; no match shows nothing. OK
     * writes both fields into the cached entry, saves the whole list and re-renders the bookmark
     * page.
     */
    public synchronized void editBookmark(String url) {
        int size = bookmarks.size();
        int index = -1;
        for (int i = 0; i < size; i++) {
            if (bookmarks.get(i).getUrl().equals(url)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            AlertDialog.Builder editor = new AlertDialog.Builder(activity);
            editor.setTitle(getResources().getString(R.string.title_edit_bookmark));
            final EditText getTitle = new EditText(appContext);
            getTitle.setHint(getResources().getString(R.string.hint_title));
            getTitle.setText(bookmarks.get(index).getTitle());
            getTitle.setSingleLine();
            final EditText getUrl = new EditText(appContext);
            getUrl.setHint(getResources().getString(R.string.hint_url));
            getUrl.setText(bookmarks.get(index).getUrl());
            getUrl.setSingleLine();
            LinearLayout layout = new LinearLayout(appContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(getTitle);
            layout.addView(getUrl);
            editor.setView(layout);
            final int position = index;
            editor.setPositiveButton(getResources().getString(R.string.menu_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            bookmarks.get(position).setTitle(getTitle.getText().toString());
                            bookmarks.get(position).setUrl(getUrl.getText().toString());
                            bookmarkStorage.saveBookmarks(bookmarks, dbName);
                            openBookmarkPage(currentTab.getWebView());
                        }
                    });
            editor.show();
        }
    }

    /**
     * Shows an action dialog for a long-pressed target. On the bookmark page it offers new tab,
     * delete or edit using the title argument; on the history page new tab, delete entry or open.
     * Elsewhere a URL with a hit result gives a link dialog or, for images, an open, new tab or
     * download dialog; a URL without a hit result gives a plain link dialog. With no URL, the hit
     * result's extra is used, and an unknown hit type falls back to the tab's pending URL. Every
     * exception is swallowed.
     */
    @Override
    public void onLongPressLink(final String url, final String title) {
        try {

            // linkUrl is a field read by the dialog listeners when a button is clicked, so a later
            // long press changes what an earlier, still open dialog acts on.
            linkUrl = url;
            WebView.HitTestResult result = null;
            if (currentTab.getWebView() != null) {
                result = currentTab.getWebView().getHitTestResult();
            }
            if (currentTab.getCurrentUrl().equals("file://" + appContext.getFilesDir() + "/Favorite.html")) {
                if (title != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(appContext.getResources().getString(R.string.menu_bookmarks));
                    builder.setMessage(getResources().getString(R.string.pleaseselectaction))
                            .setCancelable(true)
                            .setPositiveButton(getResources().getString(R.string.menu_new_tab), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    newTab(true, title, 2);

                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.menu_delete), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // After deleting, suggestions are refreshed and the page is
                                    // rebuilt so the deleted entry disappears from both.
                                    bookmarkStorage.removeBookmark(title, dbName);
                                    suggestionAdapter.refresh();
                                    openBookmarkPage(currentTab.getWebView());
                                }
                            })
                            .setNeutralButton(getResources().getString(R.string.menu_edit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    editBookmark(title);

                                }
                            });
                    builder.create().show();
                }

            } else if (currentTab.getCurrentUrl().equals("file://" + appContext.getFilesDir() + "/his.html")) {
                if (title != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(appContext.getResources().getString(R.string.menu_bookmarks));
                    builder.setMessage(getResources().getString(R.string.pleaseselectaction))
                            .setCancelable(true)
                            .setPositiveButton(getResources().getString(R.string.menu_new_tab), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    newTab(true, title, 2);

                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.menu_delete), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // The history database may have been closed by onPause, so
                                        // it is reopened before deleting.
                                        if (historyDatabase == null) {
                                            historyDatabase = new HistoryDatabase(instance);
                                        } else if (!historyDatabase.isOpen()) {
                                            historyDatabase = new HistoryDatabase(instance);
                                        }
                                        historyDatabase.deleteEntry(title);
                                        openHistory();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            })
                            .setNeutralButton(getResources().getString(R.string.menu_open), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    currentTab.loadUrl(title);

                                }
                            });
                    builder.create().show();
                }

            } else if (url != null) {

                if (result != null) {

                    linkUrl = url;

                    if (result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE && result.getType() != WebView.HitTestResult.IMAGE_TYPE) {

                        try {
                            // URL decoding turns "%20" and '+' into spaces; the title below still
                            // shows the raw URL.
                            linkUrl = URLDecoder.decode(url, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            try {
                                // On a decoding failure the tab's pending URL is decoded instead
                                // and cleared so it is used only once.
                                String savedPendingUrl = new String(BrowserTab.pendingUrl);
                                BrowserTab.pendingUrl = "";
                                linkUrl = URLDecoder.decode(savedPendingUrl, "UTF-8");
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }
                        }

                        DialogInterface.OnClickListener webSearchListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEUTRAL:
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("label", linkUrl);
                                        clipboard.setPrimaryClip(clip);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        currentTab.loadUrl(linkUrl);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        newTab(true, title, 4);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder webSearchBuilder = new AlertDialog.Builder(
                                activity);
                        webSearchBuilder
                                .setTitle(url)
                                .setMessage(
                                        getResources().getString(
                                                R.string.pleaseselectaction))
                                .setPositiveButton(
                                        getResources().getString(
                                                R.string.menu_new_tab),
                                        webSearchListener)
                                .setNegativeButton(
                                        getResources()
                                                .getString(
                                                        R.string.menu_open),
                                        webSearchListener)
                                .setNeutralButton(
                                        getResources()
                                                .getString(
                                                        R.string.menu_copy),
                                        webSearchListener).show();
                    } else {

                        DialogInterface.OnClickListener imageListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEUTRAL:
                                        if (sdkVersion > Build.VERSION_CODES.FROYO) {

                                            printLog("DownloadImage caller 1 downloadFile " + linkUrl);
                                            // Data URLs are saved directly: the first 22
                                            // characters are taken as the header
                                            // ("data:image/png;base64," is exactly 22 and yields
                                            // "png"), the rest is base64-decoded after spaces are
                                            // turned back into '+', which is part of the base64
                                            // alphabet.
                                            if (linkUrl.startsWith("data:image")) {
                                                try {

                                                    String start = linkUrl.substring(0, 22);

                                                    String extension = getImageExtension(start);

                                                    linkUrl = linkUrl.substring(22, linkUrl.length());
                                                    linkUrl = linkUrl.replaceAll(Pattern.quote(" "), "+");

                                                    printLog("InewURL " + linkUrl);
                                                    byte[] imageBytes = Base64.decode(linkUrl, Base64.DEFAULT);
                                                    // The stored counter names the file and then
                                                    // advances: counter 5 gives "hwb_5.png" and stores
                                                    // 6.
                                                    long counter = DownloadHelper.getCounter(getApplicationContext());

                                                    String fileName = "hwb_" + counter + "." + extension;

                                                    DownloadHelper.setCounter(getApplicationContext(), counter + 1);

                                                    // In normal mode files go to "/abcd" under external
                                                    // storage; in hidden folder mode to "/.abcd_" plus
                                                    // the saved folder name.
                                                    String folder = !AppState.hiddenFolderMode ? "/abcd"
                                                            : "/.abcd_" + getSharedPreferences("wbhLockSetting", Context.MODE_PRIVATE)
                                                            .getString("wbhfoldername", null);

                                                    File imageFile = new File(Environment.getExternalStorageDirectory() + File.separator + folder + File.separator + fileName);

                                                    // createNewFile throws when the folder does not
                                                    // exist; the catch below then shows the failure
                                                    // toast.
                                                    imageFile.createNewFile();

                                                    try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                                                        fos.write(imageBytes);
                                                    }
                                                    showToast(getString(R.string.downloadComplete) + fileName);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    showToast(getString(R.string.downloadexception));
                                                }

                                                // Breaking here keeps a data URL from also being
                                                // handed to the download manager.
                                                break;

                                            }
                                            DownloadHelper.startDownload(
                                                    activity,
                                                    linkUrl,
                                                    currentTab
                                                            .getUserAgent(),
                                                    "attachment", null, false);
                                        }
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:

                                        currentTab.loadUrl(linkUrl);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        newTab(true, title, 3);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                activity);
                        builder.setTitle(url.replace("http://", ""))
                                .setMessage(
                                        getResources().getString(
                                                R.string.pleaseselectaction))
                                .setPositiveButton(
                                        getResources().getString(
                                                R.string.menu_new_tab),
                                        imageListener)
                                .setNegativeButton(
                                        getResources()
                                                .getString(
                                                        R.string.menu_open),
                                        imageListener)
                                .setNeutralButton(
                                        getResources().getString(
                                                R.string.menu_download),
                                        imageListener).show();
                    }
                } else {
                    DialogInterface.OnClickListener webListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEUTRAL:
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("label", url);
                                    clipboard.setPrimaryClip(clip);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:

                                    currentTab.loadUrl(url);
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    newTab(true, title, 5);
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder webBuilder = new AlertDialog.Builder(
                            activity);
                    webBuilder
                            .setTitle(url)
                            .setMessage(
                                    getResources().getString(
                                            R.string.pleaseselectaction))
                            .setPositiveButton(
                                    getResources().getString(
                                            R.string.menu_new_tab),
                                    webListener)
                            .setNegativeButton(
                                    getResources()
                                            .getString(
                                                    R.string.menu_open),
                                    webListener)
                            .setNeutralButton(getResources().getString(R.string.menu_copy),
                                    webListener).show();
                }

            } else if (result != null) {
                // Without a URL the hit result's extra, a link href or image source, is used
                // instead, decoded in the same way.
                if (result.getExtra() != null) {
                    final String extra = result.getExtra();

                    try {
                        linkUrl = URLDecoder.decode(extra, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        try {
                            String savedPendingUrl = new String(BrowserTab.pendingUrl);
                            BrowserTab.pendingUrl = "";
                            linkUrl = URLDecoder.decode(savedPendingUrl, "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }

                    if (result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE && result.getType() != WebView.HitTestResult.IMAGE_TYPE) {

                        DialogInterface.OnClickListener webSearchListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEUTRAL:
                                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData
                                                .newPlainText("label",
                                                        extra);
                                        clipboard.setPrimaryClip(clip);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        currentTab.loadUrl(extra);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        newTab(true, extra, 7);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder webSearchBuilder = new AlertDialog.Builder(
                                activity);
                        webSearchBuilder
                                .setTitle(extra)
                                .setMessage(
                                        getResources().getString(
                                                R.string.pleaseselectaction))
                                .setPositiveButton(
                                        getResources().getString(
                                                R.string.menu_new_tab),
                                        webSearchListener)
                                .setNegativeButton(
                                        getResources()
                                                .getString(
                                                        R.string.menu_open),
                                        webSearchListener)
                                .setNeutralButton(
                                        getResources()
                                                .getString(
                                                        R.string.menu_copy),
                                        webSearchListener).show();
                    } else {

                        DialogInterface.OnClickListener imageListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEUTRAL:
                                        if (sdkVersion > Build.VERSION_CODES.FROYO) {
                                            printLog("DownloadImage caller 2 downloadFile " + linkUrl);
                                            DownloadHelper.startDownload(
                                                    activity,
                                                    linkUrl,
                                                    currentTab
                                                            .getUserAgent(),
                                                    "attachment", null, false);
                                        }
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        currentTab.loadUrl(linkUrl);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        newTab(true, title, 6);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                activity);
                        builder.setTitle(extra.replace("http://", ""))
                                .setMessage(
                                        getResources().getString(
                                                R.string.pleaseselectaction))
                                .setPositiveButton(
                                        getResources().getString(
                                                R.string.menu_new_tab),
                                        imageListener)
                                .setNegativeButton(
                                        getResources()
                                                .getString(
                                                        R.string.menu_open),
                                        imageListener)
                                .setNeutralButton(
                                        getResources().getString(
                                                R.string.menu_download),
                                        imageListener).show();
                    }
                } else if (result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    // An unknown hit type falls back to the tab's pending URL, which is cleared so
                    // it is consumed once.
                    printLog("DownloadImage caller 5 downloadFile " + BrowserTab.pendingUrl);
                    String savedPendingUrl = new String(BrowserTab.pendingUrl);
                    BrowserTab.pendingUrl = "";
                    showLinkDialog(savedPendingUrl, title);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Leaves fullscreen video when a custom view is showing and there is a tab. The tab is made
     * visible again, the window's fullscreen flag follows "hidestatus", and the container is
     * removed from the decor view. The callback is told only below KitKat, and its errors are
     * ignored; references and video listeners are cleared and the saved orientation restored.
     */
    @Override
    public void onHideCustomView() {
        if (customView != null && customViewCallback != null && currentTab != null) {
            Log.i("hwb", "onHideCustomView");
            currentTab.setVisibility(View.VISIBLE);
            customView.setKeepScreenOn(false);
            setFullscreen(settings.getBoolean("hidestatus", false));
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            if (decorView != null) {
                decorView.removeView(fullscreenContainer);
            }
            if (sdkVersion < Build.VERSION_CODES.KITKAT) {
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Throwable ignored) {
                }
            }
            fullscreenContainer = null;
            customView = null;
            if (fullscreenVideo != null) {
                fullscreenVideo.setOnErrorListener(null);
                fullscreenVideo.setOnCompletionListener(null);
                fullscreenVideo = null;
            }
            setRequestedOrientation(originalOrientation);
        }
    }

    /**
     * Closes a tab unless a removal animation is running. A closed page that is not a local file
     * is saved for the long-press reopen. The neighbour to show is chosen: the left one when the
     * current tab is to the right, else the right one, else the left one when more tabs exist; the
     * last tab finishes the activity. With tabs [A, B, C] showing C, closing C shows B and leaves
     * [A, B]; closing B while C shows just removes B.
     */
    @Override
    public synchronized void closeTab(int id) {
        System.out.println("Tab Deleted");
        if (!tabRemoving) {
            tabLayout.clearDisappearingChildren();
            int position = tabIds.indexOf(id);
            if (position < tabs.size() && position != -1) {
                int currentPosition = tabIds.indexOf(currentTab.getTabId());
                if (currentPosition != -1) {
                    BrowserTab tab = tabs.get(position);
                    if (tab != null) {
                        if (tab.getCurrentUrl() != null && !tab.getCurrentUrl().startsWith("file://")) {
                            settingsEditor.putString("saveUrl", tab.getCurrentUrl()).apply();
                        }
                        tabScroll.smoothScrollTo(currentTab.getTitleView().getLeft(), 0);
                        boolean wasShown = tab.isShown();
                        // Each branch shows the neighbour before destroying the tab, so
                        // contentHolder never holds a destroyed WebView, and removes the same
                        // index from tabs and tabIds to keep them aligned.
                        if (currentPosition > position) {
                            if (tab.isShown()) {
                                showTab(tabs.get(position - 1));
                            }
                            removeTabView(tabs.get(position).getTitleView(), position, tab, wasShown);
                            tab.destroy();
                            tabs.remove(position);
                            tabIds.remove(position);
                        } else if (tabs.size() > position + 1) {
                            if (tab.isShown()) {
                                showTab(tabs.get(position + 1));
                            }
                            removeTabView(tabs.get(position).getTitleView(), position, tab, wasShown);
                            tab.destroy();
                            tabs.remove(position);
                            tabIds.remove(position);
                        } else if (tabs.size() > 1) {
                            if (tab.isShown()) {
                                showTab(tabs.get(position - 1));
                            }
                            removeTabView(tabs.get(position).getTitleView(), position, tab, wasShown);
                            tab.destroy();
                            tabs.remove(position);
                            tabIds.remove(position);
                        } else if (currentTab.getCurrentUrl() != null
                                && !currentTab.getCurrentUrl().startsWith("file://")
                                && !currentTab.getCurrentUrl().equals(homeUrl)) {
                            tabs.remove(position);
                            tabIds.remove(position);
                            if (settings.getBoolean("cache", false) && currentTab != null) {
                                currentTab.clearCache(true);
                            }
                            if (tab != null) {
                                tab.pause();
                                tab.destroy();
                            }
                            currentTab = null;
                            finish();
                        } else {
                            closeActivity();
                        }
                        Log.i("hwb", "Tab Deleted");
                    }
                }
            }
        }
    }

    public void addHistory(final String title, final String url) {
        Runnable history = new Runnable() {
            @Override
            public void run() {
                try {
                    // Reopen the database in case it was closed
                    if (historyDatabase == null || !historyDatabase.isOpen()) {
                        historyDatabase = new HistoryDatabase(appContext);
                    }
                    historyDatabase.addEntry(url, title);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
        };
        if (url != null && !url.startsWith("file://")) {
            Thread waitThread = new Thread(history);
            waitThread.start();
        }
    }

    /**
     * The platform's play icon, decoded once and reused as the default video poster.
     */
    @Override
    public Bitmap getDefaultPoster() {
        if (defaultPoster == null) {
            defaultPoster = BitmapFactory.decodeResource(getResources(),
                    android.R.drawable.ic_media_play);
        }
        return defaultPoster;
    }

    /**
     * Positions 1 to 4 name a swipe direction; any other value shows an empty toast.
     */
    @Override
    public void showSwipeDirection(int position) {
        String direction = "";
        switch (position) {
            case 1:
                direction = "Swipe Up";
                break;
            case 2:
                direction = "Swipe Down";
                break;
            case 3:
                direction = "Swipe Left";
                break;
            case 4:
                direction = "Swipe Right";
                break;
            default:
                break;
        }
        Toast.makeText(this, direction, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inflated once with no parent and reused as the loading view for every request.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getLoadingView() {
        if (loadingView == null) {
            loadingView = LayoutInflater.from(this).inflate(R.layout.vlp, null);
        }
        return loadingView;

    }

    void navigateTo(String text) {
        boolean isSearch = false;
        printLog("Click On Item 6 searchTheWeb " + text);
        if (!text.equals("")) {
            hideHomePage();
            String query = searchUrl;
            text = text.trim();
            currentTab.stopLoading();
            if (text.startsWith("www.")) {
                text = "http://" + text;
            } else if (text.startsWith("ftp.")) {
                text = "ftp://" + text;
            }
            boolean containsPeriod = text.contains(".");
            boolean isIPAddress = TextUtils.isDigitsOnly(text.replace(".", "")) &&
                    (text.replace(".", "").length() >= 4) && text.contains(".");
            boolean aboutScheme = text.contains("about:");
            boolean validURL = (text.startsWith("ftp://") ||
                    text.startsWith("http://") || text.startsWith("file://") || text.startsWith("https://")
                    || isIPAddress);
            if ((text.contains(" ") || !containsPeriod) && !aboutScheme) {
                isSearch = true;
            }
            if (isIPAddress) {
                if (!text.startsWith("http://") || !text.startsWith("https://")) {
                    text = "http://" + text;
                }
            }
            if (isSearch) {
                try {
                    text = URLEncoder.encode(text, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                logUrl(query + text);
                currentTab.loadUrl(query + text);
            } else if (!validURL) {
                logUrl("http://" + text);
                currentTab.loadUrl("http://" + text);
            } else {
                logUrl(text);
                currentTab.loadUrl(text);
            }
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Only in fullscreen mode with the bar visible; the slide-up animation makes the bar invisible
     * when it ends.
     */
    @Override
    public void hideActionBar() {
        if (fullscreen && urlBarLayout.isShown()) {
            urlBarLayout.bringToFront();
            urlBarLayout.startAnimation(slideUpAnimation);
        }
    }

    /**
     * Only in fullscreen mode with the bar hidden; the slide-down animation makes the bar visible
     * when it starts.
     */
    @Override
    public void showActionBar() {
        if (fullscreen && !urlBarLayout.isShown()) {
            urlBarLayout.bringToFront();
            urlBarLayout.startAnimation(slideDownAnimation);
        }
    }

    /**
     * False before initializeBrowser has found the bar.
     */
    @Override
    public boolean isActionBarShown() {
        return urlBarLayout == null ? false : urlBarLayout.isShown();
    }

    /**
     * Passed to SuggestionAdapter when it is created; this activity never runs as a private
     * session.
     */
    @Override
    public boolean isPrivateSession() {
        return false;
    }

    public void onPreferencesLoaded() {
    }

    /**
     * Opening the initial tabs is the only restore step here; initializeBrowser calls this last.
     */
    public synchronized void restoreSession() {
        openInitialTabs();

    }

    public int getMenuResource() {
        return R.menu.main;
    }

    /**
     * Finishes the activity; used after closing the last tab on a home or local page and by the
     * delayed close in removeTabView.
     */
    public void closeActivity() {
        System.out.println("onResumedebug closeActivity called =================== ");
        finish();
    }

    /**
     * Marks the splash as pending before starting it, so onCreate does not open another.
     */
    public void openSplash() {

        splashPending = true;
        Intent intent = new Intent(this, OwnSplash.class);
        startActivity(intent);
    }

    /**
     * Request 1 delivers a picked file to the page. A cancelled result or missing intent passes
     * null, and the callback is still invoked so the page's pending request is completed; it is
     * cleared so it cannot be answered twice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            if (null == fileChooserCallback) return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            fileChooserCallback.onReceiveValue(result);
            fileChooserCallback = null;
        }
    }

    /**
     * Shows the URL bar, then goes back in the current tab. When the tab is hidden behind
     * fullscreen video, Back leaves fullscreen instead. With no history: other tabs mean tryGoBack
     * or closing the tab; with one tab, a set home flag is cleared, the bar emptied and the tab's
     * view hidden, and otherwise the exit dialog appears. currentTab must be non-null.
     */
    @Override
    public synchronized void onBackPressed() {
        System.out.println("debug share back 2");

        showActionBar();
        if (currentTab.canGoBack()) {
            if (!currentTab.isShown()) {
                onHideCustomView();
            } else {
                currentTab.goBackPage();
            }
        } else {
            int size;
            try {
                size = tabs.size();
            } catch (Exception e) {
                e.printStackTrace();
                size = 1;
            }
            if (size > 1) {
                if (!currentTab.tryGoBack()) {
                    closeTab(currentTab.getTabId());
                }
            } else {
                if (BrowserTab.onHomePage) {
                    BrowserTab.onHomePage = false;
                    urlInput.setText("");
                    currentTab.setVisibility(View.GONE);
                } else {
                    showExitDialog();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds the screen in order: layout, statics, sliding menus, preferences, then the site grid
     * from the saved JSON list (or the asset when the saved text is not JSON), followed by
     * shortcuts and the Add tile, and the lock icon. loadPreferences and initializeBrowser come
     * next; settings is assigned before them because both read it. Finally the download receiver,
     * ads and rate prompt are started, the site list is refetched if more than an hour old, and a
     * splash opens only without an intent URL, with network and with none pending.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);
        printDebug("DebugInfo oncreate");

        activity = this;
        instance = this;

        finishing = false;

        appContext = this;
        AppState.hiddenFolderMode = false;

        RelativeLayout backgroundLayoutRed = (RelativeLayout) findViewById(R.id.relativeLayout1);
        backgroundLayoutRed.setBackgroundColor(-16744448);
        ImageView newTabRed = (ImageView) findViewById(R.id.new_tab_img);
        newTabRed.setImageDrawable(getResources().getDrawable(R.drawable.addnewtabp));
        // Installs an in-memory cookie manager as the process default for java.net connections.
        CookieHandler.setDefault(new java.net.CookieManager());
        // configure the SlidingMenu
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(2);
        slidingMenu.setTouchModeAbove(1);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, 1);
        siteIndex = 0;

        slidingMenu.setMenu(R.layout.menu);
        slidingMenu.setSecondaryMenu(R.layout.menu2);
        slidingMenu.setSlidingEnabled(true);
        // Opening the secondary menu refreshes the open-tabs list through OpenTabs' static
        // instance.
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                if (slidingMenu.isSecondaryMenuShowing()) {
                    OpenTabs.instance.notifyTabsChanged();
                }

            }
        });
        browserCallbacks = new BrowserCallbacks(this, this);
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        settingsEditor = settings.edit();
        siteIcons = new ArrayList<>();

        TopRatedFragment.copyAssetToStorage(jsonFileName, getApplicationContext());

        String data = SiteListLoader.getSavedJson(getApplicationContext());
        if (isJson(data)) {
            SiteListLoader.parseJson(data);
        } else {
            SiteListLoader.parseJson(TopRatedFragment.readAsset(this, jsonFileName));
        }
        Bitmap plus = BitmapFactory.decodeResource(getResources(), R.drawable.add_tab);
        // The click handler assumes the parsed list holds exactly defaultSiteCount entries. With 7
        // defaults and 2 shortcuts, positions 0 to 6 are defaults, 7 and 8 shortcuts, 9 the Add
        // tile.
        for (int i = 0, size = SiteListLoader.sites.size(); i < size; i++) {
            SiteEntry entry = SiteListLoader.sites.get(i);
            AddedSite site = new AddedSite();
            site.icon = entry.icon;
            site.title = entry.title;
            site.url = entry.url;
            siteIcons.add(new Bookmark(null, entry.title, site, entry.icon));
        }

        shortcutDatabase = new AddedSiteDatabase(getApplicationContext());
        shortcuts = shortcutDatabase.getAllSites();
        for (int i = 0, size = shortcuts.size(); i < size; i++) {
            AddedSite site = shortcuts.get(i);
            siteIcons.add(new Bookmark(null, site.title, site, ""));
        }

        siteIcons.add(new Bookmark(plus, "Add", null, ""));

        siteGrid = (GridView) findViewById(R.id.siteicons);

        siteIconAdapter = new ItemAdapter(this, R.layout.row_grid, siteIcons);
        siteGrid.setAdapter(siteIconAdapter);
        // A grid click sets the home flag and hides the keyboard; navigateTo then clears the flag
        // when it loads a non-empty URL. The last position opens AddSiteMainActivity, and errors
        // reading a shortcut are ignored.
        siteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> gridView, View view, int position, long id) {
                BrowserTab.onHomePage = true;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
                printLog("Click On Item 1 " + position);
                if (position < defaultSiteCount) {
                    AddedSite site = siteIcons.get(position).getSite();
                    navigateTo(site.url);
                } else {
                    if (position == siteIcons.size() - 1) {
                        printLog("Click On Item 2 " + position);
                        startActivity(new Intent(appContext, AddSiteMainActivity.class));
                    } else {
                        printLog("Click On Item 3 ");

                        try {
                            int index = position - defaultSiteCount;
                            printLog("Click On Item 4 " + index);
                            AddedSite shortcut = shortcuts.get(index);
                            printLog("Click On Item 5 " + shortcut.url);
                            navigateTo(shortcut.url);

                        } catch (Exception e) {
                        }
                    }
                }
                if (currentTab != null) {
                    currentTab.refresh();
                }
            }
        });

        siteGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> gridView, View parent, int position, long id) {

                final Bookmark site = siteIcons.get(position);

                // Only shortcuts can be deleted: positions above 6 match defaultSiteCount, and the
                // Add tile has no site.
                if (site.site != null && position > 6) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            BrowserActivity.this);
                    builder.setMessage(getString(R.string.deleteFileAlertQ))
                            .setCancelable(false).setPositiveButton(getString(R.string.menu_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Removing from the database, the adapter and the shortcut
                                    // list together keeps the click mapping from position to
                                    // shortcut index correct.
                                    shortcutDatabase.deleteSite(site.site.id);
                                    siteIconAdapter.removeItem(site);
                                    shortcuts.remove(site.site);
                                }
                            }).setNegativeButton(getString(R.string.menu_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                }
                return true;
            }
        });

        // With a lock set the icon is hidden; otherwise it shows the lock image and a click opens
        // PasswordSetting with caller "SET".
        lockIcon = (ImageView) findViewById(R.id.lockscreen);
        lockSet = isLockSet(getApplicationContext());
        if (lockSet) {
            lockIcon.setVisibility(View.GONE);
        } else {
            lockIcon.setImageDrawable(getResources().getDrawable(R.drawable.lockscreen));
        }
        lockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!lockSet) {
                    Intent intent = new Intent(getApplicationContext(), PasswordSetting.class);
                    intent.putExtra("caller", "SET");
                    startActivity(intent);
                }
            }
        });

        loadPreferences();
        initializeBrowser();
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        loadBannerAd();
        scheduleRateDialog();
        loadNativeAd();
        long adTime = getLastSavedTime(getApplicationContext());
        // 3600000 ms is one hour since the site list was last saved.
        if (System.currentTimeMillis() - adTime >= 3600000L) {
            new SiteListLoader(activity).fetch();
        }
        boolean opened = false;
        Intent intent = getIntent();
        if (intent != null) {
            String intentURL = intent.getDataString();
            Log.i("", " intentURL 1 " + intentURL);
            // An intent URL was already handled by openInitialTabs, opened or refused, so no
            // splash is shown over it.
            if (intentURL != null) {
                // openInitialTabs has already opened it (or refused a local file)
                opened = true;
            }
        }
        if (!opened && AdTracker.isNetworkAvailable(instance) && !splashPending) {
            openSplash();
        }
    }

    /**
     * Closes the history database and unregisters the download receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        System.out.println("onResumedebug onDestroy calling broswerActivity ");
        activeFlag = false;

        if (historyDatabase != null && historyDatabase.isOpen()) {
            historyDatabase.close();

        }
        unregisterReceiver(onComplete);
        super.onDestroy();
    }

    /**
     * A hardware Enter while the URL bar has focus navigates; the key still goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("debug share back 1");

        if (keyCode == KeyEvent.KEYCODE_ENTER && urlInput.hasFocus()) {
            navigateTo(urlInput.getText().toString());
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A long press on Back clears the cache when "cache" is on, destroys every tab and finishes
     * without the exit dialog. It returns true for every key, so all long presses are consumed
     * here.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (settings.getBoolean("cache", false) && currentTab != null) {
                currentTab.clearCache(true);
                Log.i("hwb", "Cache Cleared");
            }
            currentTab = null;
            for (int n = 0; n < tabs.size(); n++) {
                if (tabs.get(n) != null) {
                    tabs.get(n).destroy();
                }
            }
            tabs.clear();
            finish();
        }
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Pauses the current tab and releases its resources, then closes the history database;
     * refreshBrowser reopens it on resume. resumedFlag stays true only while a share is in
     * progress.
     */
    @Override
    protected void onPause() {
        super.onPause();
        printDebug("DebugInfo onPause");
        resumedFlag = false;
        if (shareInProgress) {
            resumedFlag = true;
        }
        System.out.println("onResumedebug broswerActivity pause");
        activeFlag = true;
        if (currentTab != null) {
            currentTab.pause();
            currentTab.releaseResources();
        }

        if (historyDatabase != null && historyDatabase.isOpen()) {
            historyDatabase.close();
        }

    }

    @Override
    protected void onRestart() {

        System.out.println("onResumedebug onRestart calling broswerActivity ");
        super.onRestart();
    }

    /**
     * Re-points the static instance and grid list, applies the locale, and calls
     * AppState.clearCookies when syncCookies left the number at 2. Hidden folder mode is reset,
     * the lock icon updated, and refreshBrowser brings the tabs and preferences up to date.
     */
    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        siteIcons = siteIconAdapter.items;

        Introduction.applyLocale(instance);

        if (getCookiesNumber(getApplicationContext()) == 2) {

            AppState.clearCookies(getApplicationContext());
        }

        AppState.hiddenFolderMode = false;

        lockSet = isLockSet(getApplicationContext());
        // With a lock set the icon stays hidden, though its image is still switched below.
        if (lockSet) {
            lockIcon.setVisibility(View.GONE);
        }

        lockSet = isLockSet(getApplicationContext());
        if (lockSet) {
            lockIcon.setImageDrawable(getResources().getDrawable(R.drawable.hiddendoor));
        } else {
            lockIcon.setImageDrawable(getResources().getDrawable(R.drawable.lockscreen));
        }

        RelativeLayout backgroundLayoutRed = (RelativeLayout) findViewById(R.id.relativeLayout1);
        backgroundLayoutRed.setBackgroundColor(-16744448);
        ImageView newTabRed = (ImageView) findViewById(R.id.new_tab_img);
        newTabRed.setImageDrawable(getResources().getDrawable(R.drawable.addnewtabp));
        printDebug("DebugInfo onResume 1");
        resumedFlag = true;

        System.out.println("showAdMobFull 4 " + adMobFullShown);
        if (adMobFullShown) {

            adMobFullShown = false;
        }

        if (shareInProgress) {
            shareInProgress = false;
        }

        refreshBrowser();

        if (splashPending) {
            splashPending = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows the hidden-mode hint in red, explains it in a dialog, clears hiddenMode so this runs
     * once, and blinks the bar until the first touch.
     */
    public void showHiddenMode() {
        urlInput.setHint(getString(R.string.hidden_hint1));
        urlInput.setHintTextColor(Color.RED);
        showHiddenHint();
        hiddenMode = false;

        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        urlInput.startAnimation(blinkAnimation);

    }

    /**
     * Waits 100 ms before letting AppRater decide whether to show the rate dialog.
     */
    public void scheduleRateDialog() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                AppRater.maybeShowRateDialog(BrowserActivity.this);
            }
        }, 100);
    }

    /**
     * Clears the shared home flag and makes the current tab visible again over the grid.
     */
    public void hideHomePage() {

        BrowserTab.onHomePage = false;
        if (currentTab != null) {
            currentTab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the live list, so changes made by callers change the activity's tabs directly.
     */
    public List<BrowserTab> getTabList() {
        return tabs;
    }

    /**
     * Saves open tabs for the next start when restoring is on. Each URL is followed by the
     * separator, so two tabs give "a|$|SEPARATOR|$|b|$|SEPARATOR|$|"; tabs on the home URL, local
     * files or with no URL are left out. commit writes this and any edits still pending in the
     * shared editor.
     */
    public void saveOpenTabs() {
        if (!settings.getBoolean("restoreclosed", true)) {
            return;
        }
        String urlList = "";
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getCurrentUrl() != null && !tabs.get(i).getCurrentUrl().equals(homeUrl) && !tabs.get(i).getCurrentUrl().startsWith("file://")) {
                urlList += tabs.get(i).getCurrentUrl() + "|$|SEPARATOR|$|";
            }
        }

        printDebug("DebugInfo saveOpenTabs key memorygr value " + urlList);
        settingsEditor.putString("memorygr", urlList);
        settingsEditor.commit();
    }

    /**
     * Opens the store page for this package with flags that keep it out of the back stack; without
     * a store app the web store page opens instead, and other errors are ignored.
     */
    public void rateApp() {
        try {
            Context context = getApplicationContext();
            String packageName = context.getPackageName();
            Uri intentData = Uri.parse("market://details?id=" + packageName);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, intentData);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://play.google.com/store/apps/details?id=" + packageName)));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Relabels and resets the current tab, then opens a blank shown tab and closes the tab that is
     * current at that point; errors are printed.
     */
    public void replaceWithHomeTab() {
        try {
            currentTab.getTitleView().setText(getString(R.string.menu_new_tab));
            currentTab.reset(appContext);
            newTab(true, null, 22);
            closeTab(currentTab.getTabId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back within the tab's history, or closes the tab when there is none.
     */
    public void closeCurrentTab() {
        try {
            if (currentTab.canGoBack()) {
                currentTab.goBackPage();
            } else {
                closeTab(currentTab.getTabId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goForward() {
        try {
            if (currentTab.canGoForward()) {
                currentTab.goForward();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Bookmarks the current page unless it has no URL or is a local file page, then refreshes
     * suggestions so the bookmark appears there.
     */
    public void addBookmark() {
        String url = currentTab.getCurrentUrl();
        if (url != null && !url.startsWith("file://")) {
            bookmarkStorage.addBookmark(new BookmarkEntry(
                    currentTab.getTitle(), currentTab.getCurrentUrl()), dbName);
            suggestionAdapter.refresh();
        }
    }

    /**
     * Sets shareInProgress so onPause keeps resumedFlag, then shares the app name and a store link
     * through the system chooser.
     */
    public void shareApp() {

        shareInProgress = true;
        String shareTitle = getString(R.string.app_name);
        String pkgName = getApplicationContext().getPackageName();
        String shareMsg = getString(R.string.menu_download) + " " + shareTitle + " " + getString(R.string.fromtext) +
                " https://play.google.com/store/apps/details?id=" + pkgName;
        Intent iShare = new Intent(Intent.ACTION_SEND);
        iShare.setType("text/plain");
        iShare.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        iShare.putExtra(Intent.EXTRA_TEXT, shareMsg);
        startActivity(Intent.createChooser(iShare,
                getResources().getString(R.string.dialog_title_share)));
    }

    /**
     * Orders bookmarks by title, ignoring case by lowercasing in the default locale; a null title
     * throws.
     */
    public class TitleComparator implements Comparator {

        public int compareTitles(BookmarkEntry p, BookmarkEntry q) {
            String stringA = p.getTitle().toLowerCase(Locale.getDefault());
            String stringB = q.getTitle().toLowerCase(Locale.getDefault());
            return stringA.compareTo(stringB);
        }

        @Override
        public int compare(Object a, Object b) {
            return compareTitles((BookmarkEntry) a, (BookmarkEntry) b);
        }
    }

    /**
     * Black container for fullscreen video on the decor view; it consumes every touch so nothing
     * beneath reacts.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * Finished playback leaves fullscreen through onHideCustomView. onError returns false, leaving
     * the error to the player's default handling.
     */
    private class VideoCompletionListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            onHideCustomView();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }
    }
}
