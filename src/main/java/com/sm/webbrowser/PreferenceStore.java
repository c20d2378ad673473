/*
 * Static helpers over the default shared preferences for string values, used for keys such as the
 * stored PIN.
 */
package com.sm.webbrowser;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {

	/**
	 * Returns fallback when the key is absent, and null if reading the preferences throws.
	 */
	public static String getStringPref(String key, Context context,
			String fallback) {
		SharedPreferences settings = null;
		String pref = null;
		try {
			settings = PreferenceManager.getDefaultSharedPreferences(context);
			pref = settings.getString(key, fallback);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pref;
	}

	public static void setStringPref(String key, String value, Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putString(key, value);
		// commit writes synchronously, so a value read right after this call is already the new
		// one.
		editor.commit();
	}

}
