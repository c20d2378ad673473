package com.sm.webbrowser;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.secretwebbrowser.webbrowser.R;

/**
 * Browser screen that never restores a previous session and saves open tabs whenever it pauses.
 */
public class MainActivityGreen extends BrowserActivity {

	public static int launchCount=0;
	CookieManager cookieManager;
	SharedPreferences settings2;
	
	@Override
	public void onTabEvent(String tabHash, String event) {
		super.onTabEvent(tabHash, event);
		notifyTabEvent(tabHash, event);
	}

	@Override
	public boolean shouldRestoreSession() {
		return false;
	}
	
	
	@Override
	public void configureCookies() {
		
		// Loaded here when still null, in case this runs before onCreate assigns settings2.
		if ( settings2 == null ) {
			settings2 = getSharedPreferences( "settings", 0 );
			
		}

		cookieManager = CookieManager.getInstance();

		CookieSyncManager.createInstance( this );
		// Cookies are accepted unless the "cookies" setting is explicitly false.
		cookieManager.setAcceptCookie( settings2.getBoolean("cookies", true ) );
		
		super.configureCookies();
	}
	
	@Override
	public synchronized void refreshState() {
		super.refreshState();
	}
	

	@Override
	public int getMenuResource() {
		return R.menu.main;
	}

	@Override
	public void closeActivity() {
		// The activity is not finished; its task is only sent to the background.
		moveTaskToBack(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppState.initState(getApplicationContext(), 0);
		settings2 = getSharedPreferences("settings", 0);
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
		// Tabs are saved on every pause.
		saveOpenTabs();
	}
	
}
