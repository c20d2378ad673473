/*
 * Red-mode browser screen, built on AppState, that mirrors the green screen's cookie, menu and
 * close behaviour. It adds two static helpers. One reports the package of the top running task.
 * The other issues a plain HTTP GET and discards the response.
 */
package com.sm.webbrowser;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.secretwebbrowser.webbrowser.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Hidden browser screen: not a private session, writes each page title to its own history; when
 * paused it hides tab content and does not save tabs.
 */
public class MainActivityRed extends AppState {

	public static int launchCount=0;
	SharedPreferences settings;
	CookieManager cookieManager;
	
	/**
	 * Asks the activity manager for at most one running task and returns the package of its top
	 * activity. It returns the empty string when there is no task or when any call throws, for
	 * example when the service is unavailable.
	 */
	public static String getForegroundPackage(Context c) {

		  String currentApp = "";
		    try {
		        
		        ActivityManager am = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
		        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
		        
		        if(!taskInfo.isEmpty()){
		            
		            ComponentName componentInfo = taskInfo.get(0).topActivity; 
		            currentApp = componentInfo.getPackageName();
		            
		        }
		        
		    }
		    catch (Exception e) {}

		    return currentApp; 
		}
	
	/**
	 * Plain GET of urlStr; the answer is read and dropped, and any failure is ignored.
	 */
	public static void fetchUrl(String urlStr) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urlStr).openConnection();
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[4096];
			// Reads until end of stream, so the whole body is consumed; the buffer contents are
			// overwritten each pass and never used.
			while (in.read(buffer) != -1) {
			}
			in.close();
			connection.disconnect();
		} catch (Exception e) {
		}
	}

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
		
		// Fetched lazily so the cookie preference can be read even if onCreate has not yet
		// assigned settings.
		if ( settings == null ) {
			settings = getSharedPreferences( "settings", Context.MODE_PRIVATE );
			
		}

		cookieManager = CookieManager.getInstance();

		CookieSyncManager.createInstance( this );
		// Cookies default to on when the "cookies" key is absent.
		cookieManager.setAcceptCookie( settings.getBoolean( "cookies", true ) );
		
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
		// Moves the whole task to the background instead of finishing, so the activity stays
		// alive.
		moveTaskToBack(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppState.initState(getApplicationContext(), 0);
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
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
		hideTabContent();
	}
	
}
