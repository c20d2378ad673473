/*
 * Holds one home-grid cell: an optional preloaded bitmap, its title, the stored site behind it and
 * an icon reference. Only site and iconUrl can change after construction.
 */
package com.sm.webbrowser;

import android.graphics.Bitmap;

/**
 * One cell of the home grid. The bitmap wins over iconUrl (a drawable name or an http URL, "" when
 * absent), which wins over the site's icon (see ItemAdapter.getView). site is null for cells that
 * are not a stored site, such as the "Add" cell.
 */
public class Bookmark {

    private Bitmap bitmap;
    private String title;
    public AddedSite site;
    public String iconUrl;

    public Bookmark(Bitmap bitmap, String title, AddedSite site, String iconUrl) {
        this.bitmap = bitmap;
        this.title = title;
        this.site = site;
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public AddedSite getSite() {
        return site;
    }
}
