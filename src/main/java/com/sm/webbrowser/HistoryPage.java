package com.sm.webbrowser;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Writes the history page his.html into the app's files folder. Each entry is a link whose href
 * is the visited URL, because the long-press menu of that page takes the href as the entry.
 */
public class HistoryPage {

    private static final String FILE_NAME = "his.html";

    /**
     * Rebuilds his.html from the history database of the browser in use and returns its file URL.
     * type is 1 at every caller and is not used.
     */
    public static String getHistoryUrl(Context context, int type) {
        StringBuilder html = new StringBuilder(HtmlTemplate.header(context));
        HistoryDatabase database = new HistoryDatabase(context);
        List<BookmarkEntry> entries;
        try {
            entries = database.getAllEntries();
        } finally {
            // Closing in finally means a failed query does not leave the helper open.
            database.close();
        }
        for (BookmarkEntry entry : entries) {
            // htmlEncode also escapes quotes, so a URL containing " cannot end the href attribute
            // early.
            String url = TextUtils.htmlEncode(entry.getUrl());
            // An empty title shows the encoded URL in its place.
            String title = entry.getTitle().length() == 0 ? url : TextUtils.htmlEncode(entry.getTitle());
            html.append("<div class=\"box\"><div class=\"stuff\">")
                    .append("<a href=\"").append(url).append("\">").append(title).append("</a>")
                    .append("<small>").append(url).append("</small>")
                    .append("</div></div>");
        }
        // Closes the content div that HtmlTemplate.header left open, then the body and html.
        html.append("</div></body></html>");
        File file = new File(context.getFilesDir(), FILE_NAME);
        try {
            FileWriter writer = new FileWriter(file, false);
            writer.write(html.toString());
            writer.close();
        } catch (IOException e) {
            // If writing fails, the URL is still returned, and the browser loads whatever file is
            // already there.
            e.printStackTrace();
        }
        // Built from getFilesDir(), the same folder the file was written to.
        return "file://" + context.getFilesDir() + "/" + FILE_NAME;
    }
}
