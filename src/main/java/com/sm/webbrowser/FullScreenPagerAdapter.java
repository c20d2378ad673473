/*
 * A PagerAdapter that creates one ImageView per path when the pager asks for a page and removes it
 * when the page leaves. The view itself is the page's key object, which is why isViewFromObject
 * compares by identity. Decoding runs on the calling thread inside instantiateItem.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages of FullScreenViewActivity: one full-screen picture per file path. On a device with little
 * memory (FullScreenViewActivity.ramSizeMb below 1024, or unknown) the picture is decoded at a
 * reduced size that still covers the screen.
 */
public class FullScreenPagerAdapter extends PagerAdapter {

	private Activity activity;
	private ArrayList<String> paths;

	public FullScreenPagerAdapter(Activity activity, ArrayList<String> paths) {
		this.activity = activity;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private Bitmap decodeFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the bounds. sampleSize doubles while one more halving still
		// leaves both sides at least the screen size. Example: a 4000x6000 photo on a 1080x1920
		// screen gives 2, because 1000 is below 1080, so the picture is decoded at 2000x3000.
		if (FullScreenViewActivity.ramSizeMb < 1024) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			int sampleSize = 1;
			while (options.outWidth / sampleSize / 2 >= metrics.widthPixels
					&& options.outHeight / sampleSize / 2 >= metrics.heightPixels) {
				sampleSize *= 2;
			}
			// A fresh Options object resets inJustDecodeBounds to false, so the second decode
			// returns pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
		}
		// BitmapFactory returns null for a file it cannot decode, and the ImageView then shows
		// nothing.
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(decodeFile(paths.get(position)));
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
