/*
 * A plain holder whose three fields SiteListLoader.parseJson fills one by one.
 */
package com.sm.webbrowser;

/**
 * One default site of the home grid as read from defaulticonjson.txt. icon is a drawable name or
 * an http URL.
 */
public class SiteEntry {

    public String icon;
    public String title;
    public String url;
}
