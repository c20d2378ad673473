/*
 * Normal-mode browser screen built on BrowserActivity. It marks the app as being in green mode
 * each time it resumes, before the shared browser logic runs. It applies the stored cookie
 * preference once preferences load, and it sends the task to the background when asked to close
 * rather than finishing.
 */
package com.sm.webbrowser;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.secretwebbrowser.webbrowser.R;

/**
 * Normal browser screen: not a private session, writes each page title to history and saves open
 * tabs whenever it pauses.
 */
public class MainActivityGreen extends BrowserActivity {

	public static int launchCount=0;
	public static boolean emailSaved;
	CookieManager cookieManager;
	SharedPreferences settings;
	
	@Override
	public void onTitleReceived(String title, String url) {
		super.onTitleReceived(title, url);
		addHistory(title, url);
	}

	@Override
	public boolean isPrivateSession() {
		return false;
	}
	
	
	@Override
	public void onPreferencesLoaded() {
		
		// settings is fetched here if still null so the cookie setting can be read whichever of
		// this and onCreate runs first.
		if ( settings == null ) {
			settings = getSharedPreferences( "settings", MODE_PRIVATE );
			
		}

		cookieManager = CookieManager.getInstance();

		CookieSyncManager.createInstance( this );
		// Cookies default to on when the "cookies" key has never been stored.
		cookieManager.setAcceptCookie( settings.getBoolean("cookies", true ) );
		
		super.onPreferencesLoaded();
	}
	
	@Override
	public synchronized void restoreSession() {
		super.restoreSession();
	}
	

	@Override
	public int getMenuResource() {
		return R.menu.main;
	}

	@Override
	public void closeActivity() {
		moveTaskToBack(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppState.initState(getApplicationContext(), 0);
		settings = getSharedPreferences("settings", MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		// Cleared before super.onResume so anything it triggers, such as the type=0 filter in
		// AddedSiteDatabase, already sees green mode.
		AppState.isRedMode = false;
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Runs after super.onPause, so tab state is written once the base class has finished
		// pausing.
		saveOpenTabs();
	}
	
}
