/*
 * Builds the slide-out options menu: ten icon rows whose taps are routed to the active browser
 * activity. Each branch checks the static AppState.isRedMode. Red mode uses AppState.activity and
 * redIcons; otherwise BrowserActivity.instance and normalIcons are used, so the matching static
 * reference must be set when the menu is built or tapped. The list position alone picks the
 * action, so R.array.optionitems and both icon arrays must stay in the same order. After any row
 * tap the active activity's sliding menu is toggled.
 */
package com.sm.mainscreen;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.secretwebbrowser.webbrowser.R;
import com.sm.webbrowser.AppState;
import com.sm.webbrowser.BrowserActivity;
import com.sm.webbrowser.FileManagerDirectory;
import com.sm.webbrowser.SettingsActivityGreen;
import com.sm.webbrowser.SettingsActivityRed;

public class Menufragment extends Fragment {
	ListView optionsList;
	/**
	 * Icons indexed by list position. OptionsAdapter reads icons[position] for each row, so this
	 * array needs at least as many entries as optionitems.
	 */
	int normalIcons[] = { R.drawable.d, R.drawable.s, R.drawable.h,
			R.drawable.af, R.drawable.f, R.drawable.sh, R.drawable.fp,
			R.drawable.ra, R.drawable.pp, R.drawable.fo };
	/**
	 * Red-mode counterparts, in the same order as normalIcons.
	 */
	int redIcons[] = { R.drawable.dr, R.drawable.sr, R.drawable.hr,
			R.drawable.afr, R.drawable.fr, R.drawable.shr, R.drawable.fpr,
			R.drawable.rar, R.drawable.rpp, R.drawable.foa };

	private String helpUrl;

	{
		// Set in an instance initializer, which runs before any constructor body of this fragment.
		this.helpUrl = "http://tinyurl.com/y8wo673v";
	}

	/**
	 * Opens helpUrl with an ACTION_VIEW intent. If no app can handle it, the
	 * ActivityNotFoundException is only printed and the tap shows nothing.
	 */
	private void openHelpUrl() {
		try {
			String url = this.helpUrl;
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String options[] = null;
		View rootView = inflater.inflate(R.layout.browsermenu, container, false);

		// Both modes load the same label array; only the activity that supplies the Resources
		// differs.
		if (!AppState.isRedMode && BrowserActivity.instance != null)
			options = BrowserActivity.instance.getResources().getStringArray(
					R.array.optionitems);
		else if (AppState.isRedMode)
			options = AppState.activity.getResources().getStringArray(
					R.array.optionitems);
		OptionsAdapter adapter = null;
		if (!AppState.isRedMode)
			adapter = new OptionsAdapter(BrowserActivity.instance, options,
					normalIcons);
		else if (AppState.isRedMode)
			adapter = new OptionsAdapter(AppState.activity, options, redIcons);

		Button normalMode = (Button) rootView.findViewById(R.id.normalmode);
		// The normal-mode button is visible only in red mode, and its handler acts only while red
		// mode is on and AppState.activity is set.
		if (!AppState.isRedMode)
			normalMode.setVisibility(View.GONE);
		normalMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// call method to set cookie value of GreenMode
				if (AppState.isRedMode && AppState.activity != null) {
					Log.d("", "QK :: call  setGreenModeCookie from menufragment");
					// Passes the application context rather than the activity; afterwards
					// saveAdCounter is called with 5 and the menu is toggled.
					AppState.setGreenModeCookie(AppState.activity.getApplicationContext());
					AppState.activity.saveAdCounter(5);
					AppState.activity.slidingMenu.toggle();
				}
			}
		});

		optionsList = (ListView) rootView.findViewById(R.id.smboptions);
		optionsList.setAdapter(adapter);
		optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position map: 0 file manager, 1 settings (SettingsActivityRed or
				// SettingsActivityGreen), 2 history, 3 add bookmark, 4 bookmark page for the
				// current tab's WebView, 5 share, 6 find, 7 rate, 8 help URL, 9 checkTorProxy. Any
				// other position only toggles the menu.
				if (position == 0) {
					if (AppState.isRedMode)
						AppState.activity.startActivity(new Intent(AppState.activity,
								FileManagerDirectory.class));
					else if (!AppState.isRedMode)
						BrowserActivity.instance.startActivity(new Intent(
								BrowserActivity.instance,
								FileManagerDirectory.class));

				} else if (position == 1) {
					if (AppState.isRedMode)
						AppState.activity.startActivity(new Intent(AppState.activity,
								SettingsActivityRed.class));
					else if (!AppState.isRedMode)
						BrowserActivity.instance.startActivity(new Intent(
								BrowserActivity.instance,
								SettingsActivityGreen.class));
				} else if (position == 2) {
					if (AppState.isRedMode)
						AppState.activity.openHistory();
					else if (!AppState.isRedMode)
						BrowserActivity.instance.openHistory();
				} else if (position == 3) {
					if (AppState.isRedMode)
						AppState.activity.addBookmark();
					else if (!AppState.isRedMode)
						BrowserActivity.instance.addBookmark();
				} else if (position == 4) {
					if (AppState.isRedMode)
						AppState.activity.openBookmarkPage(AppState.activity.currentTab.getWebView());

					else if (!AppState.isRedMode)
						BrowserActivity.instance
								.openBookmarkPage(BrowserActivity.instance.currentTab
										.getWebView());
				} else if (position == 5) {
					if (AppState.isRedMode)
						AppState.activity.shareApp();
					else if (!AppState.isRedMode)
						BrowserActivity.instance.shareApp();
				} else if (position == 6) {
					if (AppState.isRedMode)
						AppState.activity.showFindDialog();
					else if (!AppState.isRedMode)
						BrowserActivity.instance.showFindDialog();
				} else if (position == 7) {
					if (AppState.isRedMode)
						AppState.activity.rateApp();
					else if (!AppState.isRedMode)
						BrowserActivity.instance.rateApp();
				} else if (position == 8) {
					openHelpUrl();
				}

				else if (position == 9) {
					// In normal mode, position 9 runs only when BrowserActivity.instance is
					// non-null.
					if (!AppState.isRedMode && BrowserActivity.instance != null)
						BrowserActivity.instance.checkTorProxy();

					else if (AppState.isRedMode)
						AppState.activity.checkTorProxy();
				}

				// Runs after every position, including the help row, so the menu toggles even when
				// an external app is launched.
				if (AppState.isRedMode)
					AppState.activity.slidingMenu.toggle();
				else if (!AppState.isRedMode)
					BrowserActivity.instance.slidingMenu.toggle();
			}
		});
		return rootView;
	}
}
