package com.sm.webbrowser;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

public class AdBlocker {
    private boolean blockingEnabled;
    private SharedPreferences settings;
    /**
     * Keys are compared ignoring case, and the value is always 1, so only membership matters. The
     * map is synchronized because the loader thread writes to it while other threads may read.
     */
    private static SortedMap<String, Integer> blockedHosts = Collections.synchronizedSortedMap(new TreeMap<>(String.CASE_INSENSITIVE_ORDER));

    public AdBlocker(Context context) {
        if (blockedHosts.isEmpty()) {
            loadBlockList(context);
        }
        settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        blockingEnabled = settings.getBoolean("AdsRem", true);
    }

    private static String extractHost(String url) throws URISyntaxException {
        // Cut the URL at the first '/' after the scheme part
        int slashPos = url.indexOf('/', 8);
        if (slashPos != -1)
            url = url.substring(0, slashPos);
        URI uri = new URI(url);
        String host = uri.getHost();
        if (host != null)
            host = host.startsWith("www.") ? host.substring(4) : host;
        else
            host = url;
        return host;
    }

    public void reloadSettings() {
        blockingEnabled = settings.getBoolean("AdsRem", true);
    }

    public void loadBlockList(Context context) {
        // Lines are added while the caller carries on, so isAdHost answers false for a listed host
        // until that host's line has been read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetManager assetMgr = context.getAssets();
                try (InputStream is = assetMgr.open("adsno.txt");
                        BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                    String line = br.readLine();
                    while (line != null) {
                        blockedHosts.put(line, 1);
                        line = br.readLine();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public boolean isAdHost(String url) {
        boolean hostExists = false;
        if (blockingEnabled) {
            String host = null;
            try {
                host = extractHost(url);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                // A URL that URI cannot parse is treated as not blocked.
                return hostExists;
            }
            hostExists = blockedHosts.containsKey(host);
        } else {
            hostExists = false;
        }
        return hostExists;
    }
}
