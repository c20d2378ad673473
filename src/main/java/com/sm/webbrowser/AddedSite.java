/*
 * Mutable record whose public fields callers set directly; the empty constructor leaves the
 * strings null and id 0.
 */
package com.sm.webbrowser;

/**
 * A site of the home grid: a default site, or one the user added (then also a row of
 * AddedSiteDatabase, whose id it carries). icon is a drawable name or an http URL.
 */
public class AddedSite {

    public int id;
    public String title;
    public String url;
    public String icon;
    public String createdAt;

    public AddedSite() {
    }
}
