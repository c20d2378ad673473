/*
 * Keeps the parsed default sites in the static list sites and refreshes the stored JSON file from
 * the server. parseJson installs a complete new list only after every item has parsed. fetch runs
 * on its own thread: it checks the server version, downloads and parses, and only then raises the
 * saved version. Reading files, fetching the version and downloading are all handed to
 * TopRatedFragment helpers.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.sm.adnewsites.TopRatedFragment;
import com.sm.ads.AdConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The default sites of the home grid, from defaulticonjson.txt: a JSON array of objects with
 * "icon", "title" and "url". BrowserActivity copies the asset to storage and parses the stored
 * copy; fetch() replaces that copy with the content server's when the server's version is higher,
 * so the new sites show from the next start on.
 */
public class SiteListLoader {

    private static final String JSON_FILE = "defaulticonjson.txt";
    private static final String PREFS = "hB_udi_t";

    /**
     * parseJson replaces this list as a whole and never changes it in place, so a reader holding
     * the old list keeps a complete one.
     */
    public static List<SiteEntry> sites = new ArrayList<SiteEntry>();

    private Activity activity;

    public SiteListLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * The stored defaulticonjson.txt, or null when there is none.
     */
    public static String getSavedJson(Context context) {
        return TopRatedFragment.readLocalFile(context, JSON_FILE);
    }

    /**
     * Replaces sites with the entries of json; sites stays as it was when json cannot be parsed.
     */
    public static void parseJson(String json) {
        List<SiteEntry> list = new ArrayList<SiteEntry>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                SiteEntry entry = new SiteEntry();
                // getString throws when a key is missing, which sends the whole array to the catch
                // and leaves sites unchanged.
                entry.icon = item.getString("icon");
                entry.title = item.getString("title");
                entry.url = item.getString("url");
                list.add(entry);
            }
            sites = list;
        } catch (Exception e) {
            BrowserActivity.printLog("SiteListLoader parseJson " + e);
        }
    }

    /**
     * In the background: reads the version at AdConstants.iconVersionUrl and, when it is higher than
     * the saved one, downloads AdConstants.iconJsonUrl over the stored defaulticonjson.txt. Then
     * writes "LastSavedTime", which BrowserActivity.getLastSavedTime reads to check once an hour.
     */
    public void fetch() {
        // Capturing the application context keeps the thread from holding the activity.
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                int serverVersion = TopRatedFragment.parseVersion(
                        TopRatedFragment.fetchServerVersion(AdConstants.iconVersionUrl));
                // The saved "version" defaults to 0. A server version of 3 against a saved 2
                // downloads the file; equal versions skip the download.
                if (serverVersion > prefs.getInt("version", 0)) {
                    TopRatedFragment.downloadFile(AdConstants.iconJsonUrl, JSON_FILE, context);
                    String json = getSavedJson(context);
                    // The saved version is raised only when the downloaded file is valid JSON, so
                    // a broken download is tried again at the next check.
                    if (BrowserActivity.isJson(json)) {
                        parseJson(json);
                        prefs.edit().putInt("version", serverVersion).apply();
                    }
                }
                // This is written whether or not a download happened, so the hourly check counts
                // from this attempt.
                prefs.edit().putLong("LastSavedTime", System.currentTimeMillis()).apply();
            }
        }).start();
    }
}
