/*
 * Sends one analytics event per launch. trackInstallOrOpen chooses an install or an open event
 * from a marker stored under "Value" in the private "SMTracking" preferences. sendEvent passes
 * that event to Introduction.logContentSelection and then writes the event name back as the
 * marker, so the first successful send turns every later launch into an open event.
 */
package com.sm.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanritor.view.Introduction;
import com.secretwebbrowser.webbrowser.R;

public class AdTracker {

	static AdTracker instance;

	private Context context;
	
	String trackingValue = "";

	private AdTracker() {
	}

	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static AdTracker getInstance() {
		if (instance == null) {
			instance = new AdTracker();
		}

		return instance;
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; a missing service, a null list or any
	 * exception gives false.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		boolean result = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity == null) {
				result = false;
			} else {
				NetworkInfo[] netInfo = connectivity.getAllNetworkInfo();
				if (netInfo != null) {
					for (int i = 0; i < netInfo.length; i++) {
						if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
							result = true;
							break;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	// Sends an install event when no tracking value is stored yet, else an
	// open event
	public void trackInstallOrOpen(Context ctx, Activity act) {
		try {
			context = ctx;
			SharedPreferences prefs = ctx.getSharedPreferences("SMTracking",
					Context.MODE_PRIVATE);
			String isNotInstall = prefs.getString("Value", null);

			// With no network neither branch runs and no marker is written, so the install event
			// is tried again on the next launch.
			if (isNotInstall == null && isNetworkAvailable(ctx)) {
				sendEvent("INSTALL_V1", ctx, act, "SMEventHandling", "2");
			} else if (isNotInstall != null && isNetworkAvailable(ctx)) {
				sendEvent("OPEN_V1", ctx, act, "SMEventHandling", "3");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void sendEvent(String trackingValue, Context ctx, Activity act,
			String controlName, String index) {
		try {
			String eventName = "" + AdConstants.appVersion + "";
			ctx.getString(R.string.app_name);

			Introduction.logContentSelection(act, index, controlName, trackingValue);
			// Written only after logging succeeds, and commit() saves before returning; if logging
			// throws, the marker stays as it was.
			ctx.getSharedPreferences("SMTracking", Context.MODE_PRIVATE).edit().putString("Value", trackingValue).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
