/*
 * Builds a DownloadManager request for a file the page offers and enqueues it. The destination
 * folder follows AppState.hiddenFolderMode. The request carries the user agent and, unless
 * private, the cookies the WebView holds for that URL. After a successful enqueue,
 * BrowserActivity.pendingDownloads goes up and the id is recorded through
 * DownloadFolderView.saveToQueue. A rejected request or enqueue shows a long toast instead and
 * records nothing. Separately, getCounter and setCounter read and store a number in the
 * "downloadCounter" prefs, which defaults to 0.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.secretwebbrowser.webbrowser.R;

import java.io.File;

/**
 * Hands downloads to the system DownloadManager. Files go to /abcd on external storage, or to the
 * hidden folder /.abcd_&lt;wbhfoldername&gt; while the hidden browser is in use. Each download id is
 * queued in the "browserQueue" prefs until DownloadFolderView.removeFinishedDownloads clears it.
 */
public class DownloadHelper {

    private static final String COUNTER_PREFS = "downloadCounter";
    private static final String COUNTER_KEY = "counter";

    /**
     * Enqueues the download of url. mimetype may be null. privateBrowsing leaves the page's
     * cookies out of the request (every caller passes false).
     */
    public static void startDownload(Activity activity, String url, String userAgent,
                                     String contentDisposition, String mimetype, boolean privateBrowsing) {
        // guessFileName derives the name from the Content-Disposition header, the URL path and the
        // mimetype, so two calls with the same inputs give the same name.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        String folder = !AppState.hiddenFolderMode ? "/abcd"
                : "/.abcd_" + activity.getSharedPreferences("wbhLockSetting", Context.MODE_PRIVATE)
                .getString("wbhfoldername", null);
        File directory = new File(Environment.getExternalStorageDirectory() + folder);
        // The result is not checked: mkdirs also returns false when the folder already exists.
        directory.mkdirs();
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            request.setDescription(url);
            if (mimetype != null) {
                request.setMimeType(mimetype);
            }
            if (userAgent != null) {
                request.addRequestHeader("User-Agent", userAgent);
            }
            // The cookies come from WebView's CookieManager for this exact URL, so the request is
            // sent with the same session the page had.
            if (!privateBrowsing) {
                String cookies = CookieManager.getInstance().getCookie(url);
                if (cookies != null) {
                    request.addRequestHeader("Cookie", cookies);
                }
            }
            // The download is written to directory/fileName, the folder chosen above, not to the
            // system's default download folder.
            request.setDestinationUri(Uri.fromFile(new File(directory, fileName)));
            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // The returned id is what saveToQueue stores, and it is what lets the folder view
            // track this download later.
            long id = manager.enqueue(request);
            BrowserActivity.pendingDownloads++;
            DownloadFolderView.saveToQueue(activity.getApplicationContext(), String.valueOf(id), url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.downloadexception),
                    Toast.LENGTH_LONG).show();
        } catch (SecurityException e) {
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.downloadexception),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The number for the next saved data: image ("hwb_&lt;n&gt;.&lt;ext&gt;").
     */
    public static long getCounter(Context context) {
        // Returns 0 when no counter has been stored yet.
        return context.getSharedPreferences(COUNTER_PREFS, Context.MODE_PRIVATE).getLong(COUNTER_KEY, 0);
    }

    public static void setCounter(Context context, long counter) {
        SharedPreferences.Editor editor = context.getSharedPreferences(COUNTER_PREFS, Context.MODE_PRIVATE).edit();
        editor.putLong(COUNTER_KEY, counter);
        // commit writes synchronously, so the new value is on disk before the method returns.
        editor.commit();
    }
}
