/*
 * Puts a site icon into an ImageView: the placeholder first, then either a drawable looked up by
 * name or a bitmap downloaded on a new thread and handed back to the main thread. The view's tag
 * holds the URL last requested for it, and show compares against it, so a late download never
 * overwrites the icon of a row that was reused meanwhile. Nothing is cached, and each http call
 * downloads again.
 */
package com.sm.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.sm.adnewsites.SiteInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows site icons: an http(s) URL is loaded in the background (the placeholder shows meanwhile),
 * anything else is taken as a drawable name.
 */
public class ImageLoader {

    private Context context;
    /**
     * Posts finished downloads to the main thread, where the ImageView may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Sets placeholderRes on view, then the image of url. When item is given, the loaded bitmap is
     * also stored in item.bitmap.
     */
    public void displayImage(final String url, int placeholderRes, final ImageView view,
            final SiteInfo item) {
        view.setImageResource(placeholderRes);
        // The tag marks which request the view belongs to now; show checks it before setting the
        // bitmap.
        view.setTag(url);
        // url must not be null, since startsWith is called on it. A prefix of "http" covers https
        // too; every other string is resolved as a drawable resource name.
        if (!url.startsWith("http")) {
            int resId = context.getResources().getIdentifier(url, "drawable", context.getPackageName());
            // getIdentifier returns 0 for an unknown name, and the placeholder then stays.
            if (resId != 0)
                view.setImageResource(resId);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // A failed or undecodable download leaves the placeholder and item.bitmap as they
                // were.
                if (bitmap == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(url, bitmap, view, item);
                    }
                });
            }
        }).start();
    }

    private void show(String url, Bitmap bitmap, ImageView view, SiteInfo item) {
        // The item keeps the bitmap even when its row now shows another site.
        if (item != null)
            item.bitmap = bitmap;
        // A recycled row may show another URL by now.
        if (url.equals(view.getTag()))
            view.setImageBitmap(bitmap);
    }

    private static Bitmap download(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Waits up to 25 s to connect and 15 s between reads.
            conn.setConnectTimeout(25000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            try {
                // decodeStream yields null for data that is not an image, and the caller treats
                // that as a failure.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            // Any exception, including an HTTP error status that makes getInputStream throw, ends
            // as null.
            System.out.println("ImageLoader download failed " + url + " " + e);
            return null;
        }
    }
}
