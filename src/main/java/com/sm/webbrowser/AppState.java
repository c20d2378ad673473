/*
 * Acts as the hidden browser activity and holds the static flags the screens read. onCreate and
 * onResume set isRedMode and hiddenFolderMode, and onDestroy clears isRedMode, redModeStarted and
 * activity. Switching cookies works from the URLs tabs collect in BrowserActivity.cookieUrls:
 * setGreenModeCookie stores their cookies in the "setGreenModeCookie" preferences, clears the
 * list, wipes CookieManager and re-installs the saved normal cookies. The face-down values are
 * read from the "settings" preferences.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The hidden browser (MainActivityRed extends it) and the app-wide state the screens share: which
 * browser is in use, the hidden folder, its kept-apart cookies and the face-down settings.
 */
public class AppState extends BrowserActivity {

    /**
     * True while the hidden browser is the browser in use (its history, added sites and menus).
     */
    public static boolean isRedMode = false;
    /**
     * True while downloads and the file manager use "/.abcd_" + wbhfoldername instead of "/abcd".
     */
    public static boolean hiddenFolderMode = false;
    public static boolean redModeStarted = false;
    public static boolean hiddenModeActive = false;
    public static boolean greenModeEnabled = false;
    /**
     * True only while setGreenModeCookie copies the visited pages' cookies into preferences.
     */
    public static boolean cookieSyncing = false;
    public static boolean appVisible = false;
    public static boolean resumed = false;
    public static boolean childActivityOpen = false;
    public static boolean useSampling = false;
    /**
     * The live hidden browser, null when it does not exist.
     */
    public static AppState activity;
    /**
     * The normal browser the hidden one was opened over.
     */
    public static Activity browserActivity;

    /**
     * Hidden-mode cookies, domain to cookie strings (the normal ones are in "setRedModeCookie").
     */
    private static final String HIDDEN_COOKIES = "setGreenModeCookie";

    /**
     * Creates the folders the browsers write into: "/abcd" and, once a password has named it, the
     * hidden "/.abcd_" + wbhfoldername. Both browsers pass mode 0.
     */
    public static void initState(Context context, int mode) {
        // Both folders sit in the root of external storage; mkdirs does nothing for a folder that
        // already exists.
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "abcd").mkdirs();
        // The folder name comes from "wbhLockSetting"; until one is stored, only "abcd" is made.
        String folderName = context.getSharedPreferences("wbhLockSetting", Context.MODE_PRIVATE)
                .getString("wbhfoldername", null);
        if (folderName != null) {
            new File(storage, ".abcd_" + folderName).mkdirs();
        }
    }

    /**
     * Leaving hidden mode: saves the hidden cookies of the pages visited (as syncCookies saves the
     * normal ones), then puts the normal cookies back.
     */
    public static void setGreenModeCookie(Context context) {
        // The flag brackets the copy below and is cleared before the normal cookies return.
        cookieSyncing = true;
        SharedPreferences.Editor editor = context.getSharedPreferences(HIDDEN_COOKIES,
                Context.MODE_PRIVATE).edit();
        // cookieUrls holds every URL a tab reported on page start or finish since the last save,
        // so only those pages' cookies are kept.
        for (String key : cookieUrls) {
            String cookieString = CookieManager.getInstance().getCookie(key);
            if (cookieString != null) {
                HashSet<String> value = new HashSet<String>();
                // A cookie header "a=1; b=2" splits into "a=1" and " b=2" (the leading space is
                // kept); the set drops repeats.
                for (String singlecookie : cookieString.split(";")) {
                    value.add(singlecookie);
                }
                // Keyed by the full page URL; a later save of the same URL replaces the earlier
                // set.
                editor.putStringSet(key, value);
            }
        }
        // commit writes synchronously, so the hidden cookies are stored before CookieManager is
        // wiped below.
        editor.commit();
        // Cleared after the save so the next session starts with an empty list.
        cookieUrls.clear();
        cookieSyncing = false;
        // Must come last: it removes every cookie in CookieManager, including the ones just read.
        restoreNormalCookies(context);
    }

    /**
     * The saved hidden-mode cookies, domain to cookie strings.
     */
    public static HashMap<String, HashSet<String>> loadCookies(Context context) {
        // Each set is copied, so callers may change the result without touching the preferences'
        // own sets.
        HashMap<String, HashSet<String>> cookies = new HashMap<String, HashSet<String>>();
        SharedPreferences pref = context.getSharedPreferences(HIDDEN_COOKIES, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
            // The cast holds while the file contains only string sets, which is all
            // setGreenModeCookie writes.
            cookies.put(entry.getKey(), new HashSet<String>((Set<String>) entry.getValue()));
        }
        return cookies;
    }

    /**
     * Puts the normal cookies back in place of the hidden ones when the normal browser resumes
     * after hidden mode was left without setGreenModeCookie (the exit dialog), keeping the hidden
     * ones as setGreenModeCookie does. Does nothing while the hidden browser is in use: its own
     * onResume runs BrowserActivity.onResume, which calls this.
     */
    public static void clearCookies(Context context) {
        if (!isRedMode) {
            setGreenModeCookie(context);
        }
    }

    /**
     * Forgets the saved hidden-mode cookies.
     */
    public static void clearWebData(Context context) {
        // Only the preference file is cleared; cookies currently in CookieManager stay.
        context.getSharedPreferences(HIDDEN_COOKIES, Context.MODE_PRIVATE).edit().clear().commit();
    }

    private static void restoreNormalCookies(Context context) {
        // Wipes everything first, so no hidden-mode cookie outlives the switch.
        CookieManager.getInstance().removeAllCookie();
        for (Map.Entry<String, HashSet<String>> entry : loadSavedCookies(context).entrySet()) {
            String baseUrl = BrowserTab.getBaseUrl(entry.getKey());
            for (String singleCookie : entry.getValue()) {
                CookieManager.getInstance().setCookie(baseUrl, singleCookie);
            }
        }
        setCookiesNumber(context, 1);
    }

    public static int getFaceDownMode(Context context) {
        // Each face-down getter gives 0 when nothing was saved.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("facedownmode", 0);
    }

    public static long getLastFaceDownTime(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getLong("lastfacedowntime", 0);
    }

    public static void saveLastFaceDownTime(Context context, long time) {
        // commit writes before returning, so the time is stored even if the process ends right
        // after.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putLong("lastfacedowntime", time).commit();
    }

    public static int getFaceDownCount(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("facedowncount", 0);
    }

    /**
     * Hides the current page (the home grid shows) until a page is opened again.
     */
    public void hideTabContent() {
        // currentTab is null before any tab exists; the grid flag and the URL bar update still
        // happen.
        if (currentTab != null) {
            currentTab.setVisibility(View.GONE);
        }
        BrowserTab.onHomePage = true;
        // Caller code 4 is the one BrowserTab passes on page start.
        updateUrl(null, 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, where the side menus are inflated.
        isRedMode = true;
        activity = this;
        // Read before super.onCreate runs, so this holds whatever BrowserActivity.instance pointed
        // to at that moment.
        browserActivity = BrowserActivity.instance;
        redModeStarted = true;
        super.onCreate(savedInstanceState);
        hiddenFolderMode = true;
        FaceDownLockController.getInstance(this, this);
    }

    @Override
    protected void onResume() {
        // Set again before super.onResume. The clearCookies call reached from there acts only when
        // this is false, and would then swap out the hidden cookies.
        isRedMode = true;
        super.onResume();
        hiddenFolderMode = true;
        // Sensors listen only while the screen is resumed; onPause unregisters them.
        FaceDownLockController.registerSensors();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FaceDownLockController.unregisterSensors();
    }

    @Override
    protected void onDestroy() {
        // The flags and the static reference are cleared before super.onDestroy, so code reached
        // from there already sees no hidden browser.
        isRedMode = false;
        redModeStarted = false;
        activity = null;
        super.onDestroy();
    }
}
