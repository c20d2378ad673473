/*
 * Lets the user add a custom site by typing a title and a URL. The submit handler checks the input
 * and rejects URLs already present in BrowserActivity.siteIcons. It then adds the site to the
 * browser's icon adapter and shortcuts, stores it through AddedSiteDatabase, and closes the
 * hosting AddSiteMainActivity, whose static activityInstance must already be set.
 */
package com.sm.adnewsites;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.secretwebbrowser.webbrowser.R;
import com.sm.webbrowser.AddedSite;
import com.sm.webbrowser.AddedSiteDatabase;
import com.sm.webbrowser.Bookmark;
import com.sm.webbrowser.BrowserActivity;
import com.sm.webbrowser.DialogUtils;

public class AddSiteFragment extends Fragment {

	EditText titleText, urlText;
	AddedSiteDatabase siteStore;
	/**
	 * Compares iURL, ignoring case, with the url of each bookmark's AddedSite and skips bookmarks
	 * that have none. A null list gives false, and any exception is logged and also reported as
	 * not added.
	 */
	private boolean isSiteAdded(String iURL) {

		try {

			if (BrowserActivity.siteIcons != null) {
				int size = BrowserActivity.siteIcons.size();
				for (int i = 0; i < size; i++) {
					Bookmark dat = BrowserActivity.siteIcons.get(i);
					AddedSite addSites = dat.getSite();

					if (addSites != null) {
						BrowserActivity.printLog("Add URL " + dat.getTitle()
								+ " i " + i + " url "
								+ addSites.url);
					} else {
						BrowserActivity.printLog("Add URL " + dat.getTitle()
								+ " i " + i + " addSites null");
					}

					if (addSites != null && addSites.url.equalsIgnoreCase(iURL)) {

						return true;
					}
				}
			}

			return false;
		} catch (Exception ex) {
			BrowserActivity.printLog("Add URL Exception" + ex);
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_movies, container,
				false);
		siteStore = new AddedSiteDatabase(AddSiteMainActivity.activityInstance.getApplicationContext());

		titleText = (EditText) rootView.findViewById(R.id.titletext);
		urlText = (EditText) rootView.findViewById(R.id.urltext);

		Button btnSubmit = (Button) rootView.findViewById(R.id.btnLogin);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				String siteTitle = titleText.getText().toString();
				String siteURL = urlText.getText().toString();
				boolean isValidUrl = Patterns.WEB_URL.matcher(siteURL).matches();
				// Checks run in the order title, URL, duplicate, and only the first failure is
				// shown; a title needs at least three characters, so "abc" passes while "ab" shows
				// the title warning.
				if (siteTitle.length() > 2) {
					if (isValidUrl) {
						if (!isSiteAdded(siteURL)) {
							// SiteInfo is the record stored in the database, while AddedSite
							// travels with the Bookmark shown in the browser grid; both get the
							// same title, url and default icon name.
							SiteInfo info = new SiteInfo();
							info.icon = "defaultsite.png";
							info.name = siteTitle;
							info.url = siteURL;

							AddedSite addSite = new AddedSite();
							addSite.icon = "defaultsite.png";
							addSite.title = siteTitle;
							addSite.url = siteURL;
							Bookmark site = new Bookmark(
									null, siteTitle, addSite,"");
							BrowserActivity.instance.siteIconAdapter.insertItem(site);
							BrowserActivity.instance.addShortcut(addSite);
							// The database id is set on addSite only after the site has been
							// handed to the adapter and to addShortcut.
							addSite.id = (int) siteStore.insertSite(info);
							// Closing the host activity ends the add flow once the site has been
							// saved.
							AddSiteMainActivity.activityInstance.finish();
						} else {
							DialogUtils.showDialog(
									getString(R.string.app_name),
									getString(R.string.allready_added),
									getString(R.string.menu_cancel),
									AddSiteMainActivity.activityInstance);
						}
					} else {
						DialogUtils.showDialog(getString(R.string.app_name),
								getString(R.string.invalidURL),
								getString(R.string.menu_cancel), AddSiteMainActivity.activityInstance);

					}

				} else {
					DialogUtils.showDialog(getString(R.string.app_name),
							getString(R.string.titlelongwarning),
							getString(R.string.menu_cancel), AddSiteMainActivity.activityInstance);
				}
			}

		});
		return rootView;
	}
}
