/*
 * Plain holder whose public fields the list code fills directly; bitmap stays null until
 * ImageLoader.displayImage, given this item, downloads its icon.
 */
package com.sm.adnewsites;

import android.graphics.Bitmap;

/**
 * A site of the "Recommended" list (addsites.json) or one typed in on the "Manual" tab. icon and
 * categoryIcon are drawable names or http URLs; bitmap is the icon once ImageLoader has loaded it.
 */
public class SiteInfo {

    public String name;
    public String url;
    public String icon;
    public String category;
    public String categoryIcon;
    public Bitmap bitmap;
}
