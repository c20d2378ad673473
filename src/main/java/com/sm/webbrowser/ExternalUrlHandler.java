package com.sm.webbrowser;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Pattern;

/**
 *  This class checks urls coming out of the webview that may belong to
 *  another application.
 */
public class ExternalUrlHandler {
    private UrlCallback owner;
    private Activity activity;

    /**
     * Case-insensitive. Matches http, https and file URLs, the inline, data, about and javascript
     * schemes, and any string with a colon before an @.
     */
    static final Pattern URL_PATTERN = Pattern.compile("(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");


    public ExternalUrlHandler(UrlCallback callback) {
        owner = callback;
        activity = owner.getActivity();
    }

    /**
     * @return true if an activity with a data authority and path handles the intent.
     */
    private boolean hasMatchingActivity(Intent intent) {
        // GET_RESOLVED_FILTER is required. Without it resolveInfo.filter is null and this always
        // returns false.
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_RESOLVED_FILTER);
        if (list == null || list.isEmpty()) return false;
        // Check the list of filters to find one with an authority and some path
        for (ResolveInfo resolveInfo : list) {
            IntentFilter filter = resolveInfo.filter;
            if (filter != null && filter.countDataAuthorities() != 0 && filter.countDataPaths()  != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when another app was started for the URL: the app that handles it, or the market
     * search for the package an intent names; otherwise false, and the web view loads it.
     */
    public boolean shouldHandleUrl(WebView view, String url) {
        Intent intent;
        // perform generic parsing of the URI to turn it into an Intent.
        try {
            // URI_INTENT_SCHEME lets "intent:" URLs carry a full intent, including a target
            // package.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException ex) {
            Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
            return false;
        }
        // find an activity that can handle this intent
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            // if no app on the device can handle the URI, search the market
            // for the package named in the intent
            String packagename = intent.getPackage();
            if (packagename != null) {
                // Only the package named in the intent is searched for. Without one, nothing is
                // started.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:"
                        + packagename));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                activity.startActivity(intent);
            return true;
            }
            return false;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Drops any explicit component taken from the URL so resolution goes through intent
        // filters.
        intent.setComponent(null);
        // Mark the intent as coming from this application
        if (view != null) {
            // The extra key is this app's package name plus ".Origin".
            intent.putExtra(activity.getPackageName() + ".Origin", 1);
        }

        if (URL_PATTERN.matcher(url).matches()) {
            if (!hasMatchingActivity(intent)) {
                return false;
            }
        }
        return activity.startActivityIfNeeded(intent, -1);
    }

}
