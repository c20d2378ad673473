/*
 * Decodes an image file off the UI thread and shows it in one ImageView. doInBackground hands the
 * File to loadBitmap. When AppState.useSampling is set, loadBitmap uses decodeSampled, which reads
 * only the image bounds and then picks a power-of-two sample size; otherwise it decodes at full
 * size. onPostExecute then passes the result, null on failure, to showBitmap on the UI thread.
 */
package com.sm.webbrowser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapLoaderTask extends AsyncTask<File, Void, Bitmap> {

    private ImageView target;

    public BitmapLoaderTask(ImageView target) {
        this.target = target;
    }


    private Bitmap decodeSampled(File file) {
        // Stays null if either stream fails to open, because the IOException is swallowed below.
        Bitmap sampledBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, options);
            }

            // Example for a 1000x600 image: halves of 500x300 pass, so 2; 250x150 pass, so 4;
            // 125x75 pass, so 8; 62 is below 70, so it stops at 8 and the decode is about 125x75.
            // If the bounds pass finds no size, outWidth is -1 and this stays 1.
            int sampleSize = 1;

            // Double the sample size while both halved sides stay at least 70 pixels
            while(  options.outWidth / sampleSize / 2 >= 70  &&
                    options.outHeight / sampleSize / 2 >= 70) {
                sampleSize *= 2;
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize;
            // A fresh stream is opened because the bounds pass already consumed the first one.
            try (FileInputStream in = new FileInputStream(file)) {
                sampledBitmap = BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (IOException e) {
        }
        return sampledBitmap;
    }

    protected Bitmap loadBitmap(File... params) {
        Bitmap bitmap = null;
        if (AppState.useSampling) {
            bitmap = decodeSampled(params[0]);

        } else {
            try (FileInputStream in = new FileInputStream(params[0])) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    protected void showBitmap(Bitmap result) {
        super.onPostExecute(result);
        target.setImageBitmap(result);
    }


    @Override
    protected Bitmap doInBackground(File... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }

}
