/*
 * Holds one bookmark's title, URL, icon URL, folder, category, position and thumbnail. Sorting
 * goes by URL alone. equals and hashCode compare category, position, thumbnail, URL and title, but
 * not folder or iconUrl. So two entries can sort as equal yet be unequal. toString returns the
 * URL.
 */
package com.sm.webbrowser;

import android.graphics.Bitmap;

public class BookmarkEntry implements Comparable {

    private int category = 0;
    private String title = "";
    private String url = "";
    private String iconUrl = "";

    private Bitmap thumbnail = null;
    private int position = 0;
    private String folder = "";

    public BookmarkEntry() {
    }

    public BookmarkEntry(String title, String url) {
        this.title = title;
        this.url = url;
        this.thumbnail = null;
    }

    public BookmarkEntry(String title, String url,int pos) {
        this.title = title;
        this.url = url;
        this.thumbnail = null;
        this.position = pos;
    }

    /**
     * Lexicographic String.compareTo on the URLs; both urls must be non-null or this throws
     * NullPointerException.
     */
    public int compareByUrl(BookmarkEntry o) {
        return this.url.compareTo(o.url);
    }

    public String getFolder() {
        return folder;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Raw Comparable: the cast throws ClassCastException if anything other than a BookmarkEntry is
     * compared.
     */
    @Override
    public int compareTo(Object o) {
        return compareByUrl((BookmarkEntry) o);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BookmarkEntry that = (BookmarkEntry) o;

        if (category != that.category) return false;
        if (position != that.position) return false;
        // Two null thumbnails count as equal; otherwise Bitmap.equals decides.
        if (thumbnail != null ? !thumbnail.equals(that.thumbnail) : that.thumbnail != null)
            return false;
        if (!url.equals(that.url)) return false;
        if (!title.equals(that.title)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal entries get equal hashes.
        int result = category;
        result = 31 * result + title.hashCode();
        result = 31 * result + url.hashCode();
        result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
        result = 31 * result + position;
        return result;
    }

    @Override
    public String toString() {
        return url;
    }
}
