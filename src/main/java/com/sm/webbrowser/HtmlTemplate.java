/*
 * Returns the fixed opening of an HTML page: the app name as an encoded title and an inline style
 * sheet, so the generated pages need no other files. Callers append their "box" and "stuff"
 * entries and then close the open content div.
 */
package com.sm.webbrowser;

import android.content.Context;
import android.text.TextUtils;

import com.secretwebbrowser.webbrowser.R;

/**
 * Start of the browser's own pages (bookmarks, history): head with the style of the "box" and
 * "stuff" classes, the body, and one open container div that the caller closes with
 * "</div></body></html>".
 */
public class HtmlTemplate {

    public static String header(Context context) {
        // .box>a stretches a link that is a direct child over the whole box. HistoryPage puts its
        // link inside .stuff, where it shows as a block line. nowrap with text-overflow:ellipsis
        // cuts long titles and URLs to one line.
        return "<!DOCTYPE html><html><head>"
                + "<meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + TextUtils.htmlEncode(context.getString(R.string.app_name)) + "</title>"
                + "<style type=\"text/css\">"
                + "body{margin:0;padding:0;background:#f2f2f2;font-family:sans-serif;color:#222;}"
                + ".content{padding:8px;}"
                + ".box{position:relative;background:#fff;margin:0 0 6px 0;border-radius:3px;"
                + "box-shadow:0 1px 2px rgba(0,0,0,0.25);}"
                + ".box>a{position:absolute;top:0;left:0;right:0;bottom:0;z-index:1;}"
                + ".stuff{padding:12px;overflow:hidden;white-space:nowrap;text-overflow:ellipsis;}"
                + ".stuff a{display:block;color:#222;text-decoration:none;font-size:15px;"
                + "overflow:hidden;text-overflow:ellipsis;}"
                + ".stuff small{display:block;color:#777;overflow:hidden;text-overflow:ellipsis;}"
                + "</style></head><body><div class=\"content\">";
    }
}
