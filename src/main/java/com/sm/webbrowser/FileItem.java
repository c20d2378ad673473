/*
 * Holds one listed file: its path, display name, thumbnail and a type code that defaults to 0. The
 * fields are public, and adapters change them in place.
 */
package com.sm.webbrowser;

import android.graphics.drawable.Drawable;

public class FileItem {
    public String path;
    public String name;
    public Drawable thumbnail;
    public int type = 0;

    public FileItem() {

    }

    public FileItem(String path, String name, Drawable thumb, int type) {
        this.path = path;
        this.name = name;
        this.thumbnail = thumb;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Joins the path, the name and the thumbnail's string form with newlines.
        return path + "\n" + name + "\n" + thumbnail;
    }
}
