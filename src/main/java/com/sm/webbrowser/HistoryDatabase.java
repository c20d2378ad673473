/*
 * A SQLiteOpenHelper over one table, history(id, url, title, time). The constructor opens a
 * writable database at once, and every method uses that handle, so the helper must not be used
 * after close(). addEntry deletes and then inserts in one transaction, which keeps one row per
 * URL. getAllEntries and findEntries share query(), which sorts newest first and maps null columns
 * to "". All methods that touch the handle are synchronized on the helper.
 */
package com.sm.webbrowser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store for the pages the browser visited, one row per URL in table history. The hidden
 * browser keeps its own database ("HSDBManagerRed"); the normal browser uses "HSDBManagerGreen",
 * which the exit dialog deletes. The name is chosen when the helper is created.
 */
public class HistoryDatabase extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;

    private static final String TABLE_HISTORY = "history";
    private static final String KEY_ID = "id";
    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_TIME = "time";

    private SQLiteDatabase database;

    public HistoryDatabase(Context context) {
        // The file name is fixed from AppState.isRedMode when the object is made; flipping that
        // flag later does not move an existing helper to the other file.
        super(context.getApplicationContext(),
                AppState.isRedMode ? "HSDBManagerRed" : "HSDBManagerGreen", null, DATABASE_VERSION);
        // On first use, getWritableDatabase creates the file and runs onCreate.
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (" + KEY_ID + " INTEGER PRIMARY KEY, "
                + KEY_URL + " TEXT, " + KEY_TITLE + " TEXT, " + KEY_TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops every stored row instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        onCreate(db);
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    @Override
    public synchronized void close() {
        super.close();
        // Nulling the field makes isOpen() report false after close.
        database = null;
    }

    /**
     * Stores a visit. An older row of the same URL is replaced, so the URL moves to the top.
     */
    public synchronized void addEntry(String url, String title) {
        ContentValues values = new ContentValues();
        values.put(KEY_URL, url);
        values.put(KEY_TITLE, title == null ? "" : title);
        values.put(KEY_TIME, System.currentTimeMillis());
        database.beginTransaction();
        try {
            // Deleting first and then inserting with the current time gives a revisited URL a new
            // id and time, so it sorts first.
            database.delete(TABLE_HISTORY, KEY_URL + " = ?", new String[]{url});
            database.insert(TABLE_HISTORY, null, values);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public synchronized void deleteEntry(String url) {
        database.delete(TABLE_HISTORY, KEY_URL + " = ?", new String[]{url});
    }

    /**
     * Every entry, newest first, as (title, url) pairs.
     */
    public synchronized List<BookmarkEntry> getAllEntries() {
        return query(null, null, null);
    }

    /**
     * At most limit entries, newest first, whose URL or title contains text (case-insensitive for
     * ASCII letters).
     */
    public synchronized List<BookmarkEntry> findEntries(String text, int limit) {
        // The backslash is escaped first so the escapes added for % and _ are not doubled. For
        // example, "50%_off" becomes "%50\%\_off%", which matches those characters literally.
        String pattern = "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        // Both placeholders get the same pattern, and ESCAPE names the backslash used when the
        // pattern was built.
        return query(KEY_URL + " LIKE ? ESCAPE '\\' OR " + KEY_TITLE + " LIKE ? ESCAPE '\\'",
                new String[]{pattern, pattern}, String.valueOf(limit));
    }

    private List<BookmarkEntry> query(String selection, String[] selectionArgs, String limit) {
        List<BookmarkEntry> entries = new ArrayList<BookmarkEntry>();
        Cursor cursor = database.query(TABLE_HISTORY, new String[]{KEY_URL, KEY_TITLE}, selection,
                selectionArgs, null, null, KEY_TIME + " DESC, " + KEY_ID + " DESC", limit);
        try {
            while (cursor.moveToNext()) {
                String url = cursor.getString(0);
                String title = cursor.getString(1);
                // BookmarkEntry takes the title first and then the URL.
                entries.add(new BookmarkEntry(title == null ? "" : title, url == null ? "" : url));
            }
        } finally {
            cursor.close();
        }
        return entries;
    }
}
