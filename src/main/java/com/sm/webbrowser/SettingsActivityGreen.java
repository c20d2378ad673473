/*
 * A subclass of SettingsActivityRed that overrides two hooks. clearHistory deletes the normal
 * browser's history database before the parent's clearing runs. bindWebsiteRow makes the website
 * row open in MainActivityGreen and closes settings. The static loadLanguage and saveLanguage keep
 * the language position in the default shared preferences under "languageposition".
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

/**
 * The settings screen of the normal browser: SettingsActivityRed that also clears the normal
 * browser's history and opens the website in the normal browser. Also keeps the chosen language,
 * as its position in LanguageSelectionActivity.languageCodes.
 */
public class SettingsActivityGreen extends SettingsActivityRed {

	private static final String LANGUAGE_KEY = "languageposition";

	/**
	 * Returns the saved language position, or -1 when none was chosen yet.
	 */
	public static int loadLanguage(Activity activity) {
		return PreferenceManager.getDefaultSharedPreferences(activity).getInt(LANGUAGE_KEY, -1);
	}

	public static void saveLanguage(Context context, int position) {
		// commit writes at once, so an activity started right afterwards reads the new position.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(LANGUAGE_KEY, position).commit();
	}

	@Override
	public void clearHistory() {
		// This is the same file name HistoryDatabase uses when AppState.isRedMode is false.
		deleteDatabase("HSDBManagerGreen");
		super.clearHistory();
	}

	@Override
	public void bindWebsiteRow(RelativeLayout item) {
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens in the normal browser, so these settings never lead into the hidden one.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.browser.example"),
						SettingsActivityGreen.this, MainActivityGreen.class);
				// The explicit component sends this ACTION_VIEW intent to MainActivityGreen with
				// the URL as its data, rather than to whatever app would handle the link.
				startActivity(i);
				// Closing settings means Back from the opened page does not return here.
				finish();
			}
		});
	}
}
