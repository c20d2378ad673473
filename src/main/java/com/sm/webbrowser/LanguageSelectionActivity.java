/*
 * Lists the supported languages, preselects the one that matches the device locale, and applies
 * the language the user taps. The row position is used as an index into the parallel arrays of
 * codes, labels, names and icons, so all of them must keep the same order. A tap saves the choice,
 * switches the app's locale and moves on to the introduction screen.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanritor.view.Introduction;
import com.secretwebbrowser.webbrowser.R;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageSelectionActivity extends Activity {
	ListView listView;

	/**
	 * Position in this array is the language index used by the list and by saveLanguage, so
	 * reordering it changes which locale each row applies.
	 */
	public static String languageCodes[] = { "hi", "en", "ar", "de", "es","fa" ,"fr","ja",
			"pt","ru"};

	Integer[] flagIcons = { R.drawable.lanicon, R.drawable.lanicon,
			R.drawable.lanicon, R.drawable.lanicon, R.drawable.lanicon,
			R.drawable.lanicon, R.drawable.lanicon, R.drawable.lanicon,
			R.drawable.lanicon, R.drawable.lanicon };

	String languageNames[] = { "Hindi", "English", "Arbic", "German", "Spanish",
			"Persian", "France", "Japanese", "Portuguese", "Russian" };

	Integer[] localeIndices = { 4, 3, 12, 2, 9, 10, 7, 11, 6, 1, 8, 5 };

	ArrayList<LanguageItem> items;

	LanguageSelectionActivity activity;
	String selectedLanguage = "en";
	/**
	 * Defaults to index 1, "en", for when the device language is not in languageCodes.
	 */
	int selectedIndex = 1;
	String languageLabels[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lanselc);
		try {

			String alpha2 = Locale.getDefault().getLanguage().toLowerCase();

			int count = 0;

			// A device language of "fr" matches at index 6, so row 6 starts marked as selected.
			for (String ss : languageCodes) {
				if (alpha2.equalsIgnoreCase(ss)) {

					selectedLanguage = alpha2;
					selectedIndex = count;
					break;
				}

				count++;
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		activity = this;

		languageLabels = getResources().getStringArray(R.array.language_array);

		items = new ArrayList<LanguageItem>();

		// The loop runs over flagIcons.length, which is 10, so R.array.language_array needs at
		// least 10 entries or the label lookup throws.
		for (int i = 0; i < flagIcons.length; i++) {

			LanguageItem item = new LanguageItem();

			item.iconRes = flagIcons[i];
			item.name = languageLabels[i];
			item.description = languageNames[i];

			if (i==selectedIndex) {
				item.visible = true;
			} else {
				item.visible = false;
			}

			items.add(item);

		}

		listView = (ListView) findViewById(R.id.simpleGridView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// finish only marks the activity to close, so the steps below still run within
				// this click.
				LanguageSelectionActivity.this.finish();

				SettingsActivityGreen.saveLanguage(activity, position);

				// Change configuration
				Locale locale = new Locale(LanguageSelectionActivity.languageCodes[position]);
				// Setting the default locale and the resource configuration together makes the
				// screens started afterwards, here the introduction, load strings in the new
				// language.
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				activity.getResources().updateConfiguration(config,
						activity.getResources().getDisplayMetrics());

				Intent intent = new Intent(LanguageSelectionActivity.this, Introduction.class);
				startActivity(intent);

			}

		});

		LanguageAdapter adapter = new LanguageAdapter(this,
				getApplicationContext(), items);

		listView.setAdapter(adapter);

	}

}
