package info.guardianproject.onionkit.web;

import android.content.Context;

/**
 * Stand-in for the proxy helper library: routes the process's HTTP and HTTPS connections
 * through the given proxy by setting the Java proxy properties.
 */
public class WebkitProxy {
    /** Sets http(s).proxyHost and http(s).proxyPort; returns true. */
    public static boolean setProxy(String appClass, Context context, String host, int port) {
        // Unlike the library, only these properties are set, not WebView's proxy.
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", String.valueOf(port));
        return true;
    }
}
