/*
 * Shows a three-entry grid of file categories (pictures, videos, others) and a Facebook native ad.
 * Tapping an entry stores its position in DownloadFolderView.selectedCategory and opens
 * DownloadFolderView. resumedHere is set on every resume and cleared by back, by a tap and by an
 * ad click, so a pause with it still set means the user left some other way. In hidden folder mode
 * that pause sets the green mode cookie, brings up MainActivityGreen and finishes this screen.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.secretwebbrowser.webbrowser.R;

import java.util.ArrayList;

public class FileManagerDirectory extends Activity {
	private com.facebook.ads.NativeAd nativeAd;
	private com.facebook.ads.AdChoicesView adChoicesView;
	private LinearLayout adView;
	private LinearLayout adContainer;

	/**
	 * Loading failures are only logged, and the ad container stays hidden until showNativeAd runs.
	 */
	private void loadNativeAd() {
		try {
			nativeAd = new com.facebook.ads.NativeAd(this,
					getString(R.string.fbnativead));
			nativeAd.setAdListener(new com.facebook.ads.AdListener() {

				public void onAdLoaded(com.facebook.ads.Ad ad) {
					showNativeAd(ad);
				}

				public void onError(com.facebook.ads.Ad ad,
						com.facebook.ads.AdError error) {
					System.out
							.println("FakeActivity.showNativeAd().new AdListener() {...}.onError()");
				}

				public void onAdClicked(com.facebook.ads.Ad ad) {
					// Opening the advertiser counts as a navigation of this screen's own, not as
					// leaving the app.
					resumedHere = false;
					Log.i("", "FileManagerDirectory fb ad clicked");
				}

				public void onLoggingImpression(com.facebook.ads.Ad ad) {
				}
			});
			nativeAd.loadAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showNativeAd(com.facebook.ads.Ad ad) {

		// Ignores callbacks for any ad other than the current one.
		if (ad == nativeAd) {
			adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
			adContainer.setVisibility(View.VISIBLE);

			adView = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.ad_unit, adContainer, false);
			adContainer.addView(adView);

			ImageView adIcon = (ImageView) adView
					.findViewById(R.id.native_ad_icon);
			ImageView adCover = (ImageView) adView.findViewById(R.id.adconver);
			TextView adTitle = (TextView) adView
					.findViewById(R.id.native_ad_title);
			TextView adBody = (TextView) adView.findViewById(R.id.native_ad_body);
			TextView adSocialContext = (TextView) adView
					.findViewById(R.id.native_ad_social_context);
			Button adCallToAction = (Button) adView
					.findViewById(R.id.native_ad_call_to_action);
			adSocialContext.setText(nativeAd.getAdSocialContext());
			adCallToAction.setText(nativeAd.getAdCallToAction());
			adTitle.setText(nativeAd.getAdTitle());
			adBody.setText(nativeAd.getAdBody());
			// The AdChoices view is added only once, at the top of the ad layout.
			if (adChoicesView == null) {
				adChoicesView = new com.facebook.ads.AdChoicesView(this,
						nativeAd, true);
				adView.addView(adChoicesView, 0);
			}

			com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
			com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), adCover);

			nativeAd.registerViewForInteraction(this.adView);
			adCallToAction.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false lets the touch continue to the registered click handling.
					return false;
				}

			});
		}
	}

	private boolean resumedHere = false;

	@Override
	public void onBackPressed() {
		resumedHere = false;
		Log.i("", "FileManagerDirectory onBackPressed");
		super.onBackPressed();

	}

	public static FileManagerDirectory instance = null;
	DirectoryAdapter adapter;
	ArrayList<FileCategory> categories;
	GridView gridView;
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * The order gives the category numbers 0, 1 and 2 that DownloadFolderView expects.
	 */
	private int[] categoryIcons = { R.drawable.pics, R.drawable.videoicon,
			R.drawable.others };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.downloadfolderview);

		instance = this;

		gridView = (GridView) findViewById(R.id.gridView1);
		Button deleteAllButton = (Button) findViewById(R.id.deleteall);
		deleteAllButton.setVisibility(View.GONE);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		categories = new ArrayList<FileCategory>();
		for (int i = 0; i < categoryIcons.length; i++) {
			FileCategory fileCategory = new FileCategory();
			fileCategory.label = "Not Required";
			fileCategory.iconResId = categoryIcons[i];
			categories.add(fileCategory);
		}
		deleteAllButton.setVisibility(View.GONE);
		adapter = new DirectoryAdapter(getApplicationContext(), categories);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("", "FileManagerDirectory on click on buttons");
				resumedHere = false;
				// Grid position equals the category number because entries follow categoryIcons.
				DownloadFolderView.selectedCategory = position;
				startActivity(new Intent(FileManagerDirectory.this,DownloadFolderView.class));
			}
		});
		loadNativeAd();
	}

	@Override
	protected void onPause() {
		Log.i("", "FileManagerDirectory onPause");
		// Only a pause not caused by this screen's own navigation switches to MainActivityGreen.
		if (resumedHere && AppState.hiddenFolderMode) {
			Log.d("", "YC :: call  setGreenModeCookie from filemanager on pause");
			AppState.setGreenModeCookie(getApplicationContext());
			// When BrowserActivity is active, the flags reorder an existing MainActivityGreen to
			// the front instead of stacking a new one.
			if (BrowserActivity.activeFlag) {
				Intent intent = new Intent(this, MainActivityGreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}else {
				startActivity(new Intent(this,MainActivityGreen.class));
			}
			finish();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		resumedHere = true;
		AppState.appVisible = true;
		super.onResume();
	}

	/**
	 * Holds one grid entry for DirectoryAdapter.
	 */
	class FileCategory {
		String label = "";
		int iconResId = 0;
	}
}
