/*
 * Shows a URL passed in the launching intent in a full-screen WebView with a close button. Each
 * launch starts with an empty cookie store. Web links load in the same view, while links with
 * other schemes go to the system and close the screen. The resumed flag is set in onResume and
 * cleared in onPause, and it gates the loading dialog so the dialog is only shown or dismissed
 * while the activity is in the foreground.
 */
package com.sm.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.secretwebbrowser.webbrowser.R;

public class WebViewActivityAdd extends Activity {

	/**
	 * At most one loading dialog exists at a time; null means none is open.
	 */
	public ProgressDialog progressDialog = null;

	private WebView webView;
	private Button closeButton;

	boolean resumed = false;
	String caller = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Clears all stored cookies before any page loads; a failure here is ignored so the
			// page still opens.
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().removeAllCookie();
		} catch (Exception e) {

		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webviewadd);

		final Intent intent = getIntent();
		// The intent must carry extras: "urlToOpen" is the page to load, and a missing "caller"
		// becomes an empty string.
		final String urlToOpen = intent.getExtras().getString("urlToOpen");
		caller = intent.getExtras().getString("caller");

		if (caller == null) {
			caller = "";
		}

		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(urlToOpen);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new PageWebViewClient());
		closeButton = (Button) findViewById(R.id.button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before finish so its window is not left attached to a
				// closed activity.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				finish();
			}
		});

	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		resumed = true;
		super.onResume();
	}

	private class PageWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {

			// If a page finishes while paused, the dialog stays open and the field stays set,
			// which also stops onPageStarted from opening a second dialog.
			if (progressDialog != null && progressDialog.isShowing()
					&& resumed) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (progressDialog == null && resumed) {
				progressDialog = ProgressDialog.show(WebViewActivityAdd.this,
						"", "Loading...", true);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			boolean result = false;

			Log.d("shouldOverrideUrlLoading", url);

			try {
				// Links with a non-web scheme are handed to another app and
				// this screen is closed
				if (!url.startsWith("http://")
						&& !url.startsWith("https://")) {

					Log.d("shouldOverrideUrlLoading passing ", url);

					// For example, a "market:" or "tel:" link opens in whichever app handles it,
					// and clearing the component lets the system choose that app. If no app can
					// handle it, startActivity throws, the exception is caught, result stays false
					// and the screen stays open.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					i.setComponent(null);
					startActivity(i);
					result = true;
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					finish();
				} else {

					Log.d("shouldOverrideUrlLoading opening ", url);

					// Web links are loaded in this same view, not in an external browser.
					view.loadUrl(url);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}

	}
}
