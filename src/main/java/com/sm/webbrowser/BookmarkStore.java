/*
 * Keeps a list of BookmarkEntry objects as one JSON array file in the app's files folder,
 * rewriting the whole file on every change. Each call may name the file; null falls back to the
 * name given to the constructor. add and remove read the current list, change it in memory and
 * save it back. Because all public methods synchronize on the store, such a read-change-write on
 * one instance is never interleaved with another call on it.
 */
package com.sm.webbrowser;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bookmarks kept as a JSON array in a file of the app's files folder (the file name is the dbName
 * given to each call, "hwbbmg.dat" in the browser). One bookmark per URL.
 */
public class BookmarkStore {

    private final Context context;
    private final String dbName;

    public BookmarkStore(Context context, String dbName) {
        // The application context outlives any activity, so holding it keeps no screen alive.
        this.context = context.getApplicationContext();
        this.dbName = dbName;
    }

    /**
     * Reads the bookmarks into a new list the caller may change; sorted by URL when sort is true.
     * A missing or unreadable file gives an empty list.
     */
    public synchronized List<BookmarkEntry> loadBookmarks(boolean sort, String dbName) {
        List<BookmarkEntry> bookmarks = new ArrayList<BookmarkEntry>();
        File file = getFile(dbName);
        // A file never written gives an empty list, not an error.
        if (!file.exists()) {
            return bookmarks;
        }
        try {
            JSONArray array = new JSONArray(readFile(file));
            for (int i = 0; i < array.length(); i++) {
                // Missing fields become "", so every loaded entry has a non-null URL for the
                // equals checks in add and remove.
                JSONObject item = array.getJSONObject(i);
                BookmarkEntry entry = new BookmarkEntry(item.optString("title", ""),
                        item.optString("url", ""));
                entry.setIconUrl(item.optString("iconUrl", ""));
                entry.setFolder(item.optString("folder", ""));
                bookmarks.add(entry);
            }
        } catch (IOException e) {
            // On an error, the entries read so far are kept: an array whose third element is not
            // an object yields the first two.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (sort) {
            // Sorts by BookmarkEntry's natural order.
            Collections.sort(bookmarks);
        }
        return bookmarks;
    }

    /**
     * Replaces the stored bookmarks with the given list.
     */
    public synchronized void saveBookmarks(List<BookmarkEntry> bookmarks, String dbName) {
        JSONArray array = new JSONArray();
        try {
            for (BookmarkEntry entry : bookmarks) {
                JSONObject item = new JSONObject();
                // Null fields are written as "", matching what loadBookmarks gives for missing
                // ones.
                item.put("title", entry.getTitle() == null ? "" : entry.getTitle());
                item.put("url", entry.getUrl() == null ? "" : entry.getUrl());
                item.put("iconUrl", entry.getIconUrl() == null ? "" : entry.getIconUrl());
                item.put("folder", entry.getFolder() == null ? "" : entry.getFolder());
                array.put(item);
            }
            // false truncates the file. It is opened only after the whole array was built, so a
            // JSON error leaves the old file intact.
            OutputStream out = new FileOutputStream(getFile(dbName), false);
            try {
                // UTF-8, matching readFile.
                out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every bookmark of the URL.
     */
    public synchronized void removeBookmark(String url, String dbName) {
        List<BookmarkEntry> bookmarks = loadBookmarks(false, dbName);
        boolean removed = false;
        // Walking backwards keeps the indices still to visit valid after a removal, so every
        // duplicate of the URL goes.
        for (int i = bookmarks.size() - 1; i >= 0; i--) {
            if (bookmarks.get(i).getUrl().equals(url)) {
                bookmarks.remove(i);
                removed = true;
            }
        }
        // The file is rewritten only when something was removed.
        if (removed) {
            saveBookmarks(bookmarks, dbName);
        }
    }

    /**
     * Adds the bookmark unless one of the same URL is stored already.
     */
    public synchronized void addBookmark(BookmarkEntry bookmark, String dbName) {
        List<BookmarkEntry> bookmarks = loadBookmarks(false, dbName);
        for (BookmarkEntry entry : bookmarks) {
            // Stored URLs are never null, so a bookmark with a null URL matches nothing and is
            // added.
            if (entry.getUrl().equals(bookmark.getUrl())) {
                return;
            }
        }
        bookmarks.add(bookmark);
        saveBookmarks(bookmarks, dbName);
    }

    private File getFile(String dbName) {
        // A null dbName uses the constructor's name.
        return new File(context.getFilesDir(), dbName != null ? dbName : this.dbName);
    }

    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized to the file. read may return fewer bytes, hence the loop, which
            // stops early at end of file if the file shrank.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Only the bytes actually read are decoded.
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
