/*
 * Shows a catalogue of recommended sites read from a JSON file and lets the user add one to the
 * browser with a tap. The JSON is seeded from the bundled asset into external storage, or into the
 * app files directory when none is mounted. It is read back with readLocalFile and parsed by
 * parseSitesJson into groupNames, groupedSites and the static groupIcons that the adapter reads.
 * Once per process, VersionCheckTask compares a server version number with the one stored in
 * preferences and, when the server's is newer, downloads a fresh catalogue over the local copy and
 * parses it again. The static helpers share the same path rules, so the seed, the download and the
 * read all use the same file.
 */
package com.sm.adnewsites;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.secretwebbrowser.webbrowser.R;
import com.sm.ads.AdConstants;
import com.sm.webbrowser.AddedSite;
import com.sm.webbrowser.AddedSiteDatabase;
import com.sm.webbrowser.AppState;
import com.sm.webbrowser.Bookmark;
import com.sm.webbrowser.BrowserActivity;
import com.sm.webbrowser.DialogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopRatedFragment extends Fragment {

	/**
	 * Maps each group name to its category icon string; it is recreated in onCreateView before
	 * parsing and read statically by SiteExpandableListAdapter.
	 */
	public static Hashtable<String, String> groupIcons;
	ExpandableListView listView;
	SiteExpandableListAdapter siteAdapter;
	List<String> groupNames;
	LinkedHashMap<String, List<SiteInfo>> groupedSites;
	AddedSiteDatabase siteStore;
	/**
	 * One name serves the asset, the stored copy and the downloaded copy.
	 */
	private String sitesFileName = "addsites.json";

	/**
	 * The stored copy is seeded as soon as the fragment is built, which requires
	 * AddSiteMainActivity.activityInstance to be set already.
	 */
	public TopRatedFragment() {
		System.out.println("addedSite call constructor");
		copyAssetToStorage(sitesFileName,
				AddSiteMainActivity.activityInstance.getApplicationContext());
	}

	/**
	 * Reads the whole asset in one read sized by available(); any failure returns an empty string.
	 */
	public static String readAsset(Activity act, String iFileName) {
		String res = "";
		try {
			InputStream is = act.getAssets().open(iFileName);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			res = new String(buffer);
		} catch (Exception e) {

		}

		return res;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
	 */
	private static void copyStream(InputStream is, OutputStream os)
			throws IOException {
		byte[] buffer = new byte[1024];
		int count = -1;
		while ((count = is.read(buffer)) != -1) {
			os.write(buffer, 0, count);
		}
	}

	/**
	 * Copies the asset only when the destination file is absent, so a catalogue downloaded later
	 * is never replaced by the bundled one. When external storage is mounted, the target is SM
	 * under its root; otherwise it is the app files directory, the same choice that readLocalFile
	 * and downloadFile make.
	 */
	public static void copyAssetToStorage(String iFilename, Context iContext) {

		AssetManager am = iContext.getAssets();

		System.out.println("File name => " + iFilename);
		InputStream in = null;
		OutputStream out = null;

		System.out.println("ads_v2 CopyAssets 1");
		try {
			in = am.open(iFilename);

			Boolean extAvailable = Environment.getExternalStorageState()
					.equals(android.os.Environment.MEDIA_MOUNTED);

			if (extAvailable) {
				String externalDir = Environment.getExternalStorageDirectory()
						.toString();
				File nFile = new File(externalDir + "/SM");
				if (!nFile.exists())
					nFile.mkdir();
				File f = new File(externalDir + "/SM" + "/" + iFilename);
				System.out.println("ads_v2 CopyAssets 2");
				if (!f.exists()) {
					out = new FileOutputStream(Environment
							.getExternalStorageDirectory().toString()
							+ "/SM/" + iFilename);
					copyStream(in, out);
					in.close();
					out.flush();
					out.close();
				}
			} else {
				System.out.println("ads_v2 CopyAssets 3");
				String internalDir = iContext.getApplicationContext()
						.getFilesDir().getPath();
				// create internal app directory if not exits
				File nFile = new File(internalDir + "/");
				if (!nFile.exists())
					nFile.mkdir();
				File f = new File(internalDir + "/" + iFilename);
				if (!f.exists()) {
					out = new FileOutputStream(f.getPath());
					copyStream(in, out);
					in.close();
					out.flush();
					out.close();
				}
			}

			System.out.println("ads_v2 CopyAssets 4");
		} catch (Exception e) {
			System.out.println("ads_v2 Exception copyasset " + e);
			Log.e("tag", e.getMessage());
		} finally {
			// The input is also closed here, so it is released when the copy is skipped or fails.
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Downloads with GET into the location copyAssetToStorage uses, overwriting any existing file,
	 * with a 25 second connect timeout and a 15 second read timeout. Timeouts are dropped silently
	 * and other failures are only logged, so callers get no result either way.
	 */
	public static void downloadFile(String downloadurl, String iFileName,
			Context iContext) {

		try {
			URL url;
			try {
				System.out.println("ads_v2 updateXMlFromServer" + downloadurl);
				url = new URL(downloadurl);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.setConnectTimeout(25000);
				c.setReadTimeout(15000);
				c.connect();

				Boolean extAvailable = Environment.getExternalStorageState()
						.equals(android.os.Environment.MEDIA_MOUNTED);
				String internalDir;
				File nFile;
				Environment.getExternalStorageDirectory();
				if (extAvailable) {
					internalDir = android.os.Environment
							.getExternalStorageDirectory().toString();
					nFile = new File(internalDir + "/SM");
				} else {
					internalDir = iContext.getApplicationContext()
							.getFilesDir().getPath();
					// create internal app directory if not exits
					nFile = new File(internalDir + "/");
				}

				if (!nFile.exists()) {
					nFile.mkdir();
				}
				File file;
				if (extAvailable) {
					file = new File(internalDir + "/SM" + "/" + iFileName);
				} else
					file = new File(internalDir + "/" + iFileName);

				try (FileOutputStream f = new FileOutputStream(file);
						InputStream in = c.getInputStream()) {
					byte[] buffer = new byte[1024];
					int len = 0;
					int total = 0;

					// Bytes are written as they arrive, and the connection is disconnected in
					// finally even when the copy throws.
					while ((len = in.read(buffer)) > 0) {
						f.write(buffer, 0, len);
						total += len;
					}
				} finally {
					c.disconnect();
				}
				System.out.println("ads_v2 complete ");

			} catch (MalformedURLException e) {
				System.out.println("ads_v2  MalformedURLException "
						+ e.getMessage());
				e.printStackTrace();

			} catch (SocketTimeoutException e) {
			}
		} catch (Exception e) {
			System.out.println("ads_v2  Exception " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Prefers the stored copy and falls back to the asset when that file is missing, empty or
	 * unparsable. ishouldCheckServer is true only when called from onCreateView; the reload after
	 * a download passes false so it cannot start another check. The static shouldCheckServer is
	 * cleared before the task starts, which limits checks to one per process.
	 */
	private void loadSites(boolean ishouldCheckServer) {
		try {

			String jsonStr = readLocalFile(
					AddSiteMainActivity.activityInstance.getApplicationContext(),
					sitesFileName);

			// If no files copied, read from asset
			if (jsonStr == null) {
				String assetJson = readAsset(
						AddSiteMainActivity.activityInstance,
						sitesFileName);
				parseSitesJson(assetJson);

			} else {

				if (!parseSitesJson(jsonStr)) {
					String assetJson = readAsset(
							AddSiteMainActivity.activityInstance,
							sitesFileName);
					parseSitesJson(assetJson);
				}

			}
			if(ishouldCheckServer && TopRatedFragment.shouldCheckServer)	{		
				System.out.println("addedSite now check from server");
				TopRatedFragment.shouldCheckServer = false;
				new VersionCheckTask().execute(AdConstants.bannerVersionUrl);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns 0 when no version has been stored, so any server version of 1 or more triggers the
	 * first download.
	 */
	public static int getSavedVersion(Context iContext) {
		int ret = 0;
		SharedPreferences mPrefs = iContext.getSharedPreferences("bro_add_site",
				Context.MODE_PRIVATE);
		ret = mPrefs.getInt("version", 0);
		System.out.println("ads_v2 saved ver " + ret);
		return ret;
	}

	/**
	 * Resolves the same path as copyAssetToStorage and returns the file's lines joined without
	 * separators. It returns null when the file is missing or empty, or when resolving the path
	 * throws.
	 */
	public static String readLocalFile(Context iContext, String iSavedFile) {
		StringBuffer oString = null;
		File file = null;
		try {
			Boolean extAvailable = Environment.getExternalStorageState()
					.equals(android.os.Environment.MEDIA_MOUNTED);
			if (extAvailable) {
				String externalDir = Environment.getExternalStorageDirectory()
						.toString();
				file = new File(externalDir + "/SM" + "/" + iSavedFile);

			} else {
				String internalDir = iContext.getFilesDir().getPath();
				file = new File(internalDir + "/" + iSavedFile);
			}

			if (file.exists()) {
				oString = new StringBuffer();
				BufferedReader read;
				try {

					read = new BufferedReader(new FileReader(file));

					String line = read.readLine();
					while (line != null) {
						oString.append(line);
						line = read.readLine();
					}
					read.close();
				} catch (Exception ex) {

				}
				if (oString.length() == 0)
					return null;
			}

			if (oString == null)
				return null;
			return oString.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Runs off the main thread. It fetches the server version and, if that exceeds the stored one,
	 * downloads the catalogue, stores the new version and parses it again. For example, server "5"
	 * with stored 3 downloads and stores 5, and a later run that again gets 5 does nothing.
	 */
	class VersionCheckTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... urls) {
			try {
				try {
					System.out.println("ads_v2 inside AsyncTask");
					String result = fetchServerVersion(urls[0]);
					int serverVersion = parseVersion(result);
					int savedVersion = getSavedVersion(AddSiteMainActivity.activityInstance
							.getApplicationContext());

					if (serverVersion > savedVersion) {
						System.out.println("ads_v2 load new from server");
						downloadFile(AdConstants.addSitesUrl, sitesFileName,
								AddSiteMainActivity.activityInstance
										.getApplicationContext());
						AddSiteMainActivity.activityInstance.getSharedPreferences("bro_add_site", Context.MODE_PRIVATE)
								.edit().putInt("version", serverVersion).commit();
						loadSites(false);

					} else
						System.out.println("ads_v2 from asset");
				} catch (Exception ex) {
					System.out.println("ads_v2 doInBackground Exception " + ex);
					ex.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Returns the first line of the response as text. The result starts as "0", so timeouts and
	 * other failures yield version 0, and an empty body gives null, which parseVersion also turns
	 * into 0.
	 */
	public static String fetchServerVersion(String iURL) {
		String result = "0";
		try {

			System.out.println("ads_v2 getVesrionOnServer iURL" + iURL);
			URL url = new URL(iURL);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(25000);
			conn.setReadTimeout(10000);
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));

			result = rd.readLine();
			System.out.println("ads_v2 getVesrionOnServer Result" + result);
			rd.close();
		} catch (SocketTimeoutException e) {
			result = "0";
			System.out.println("ads_v2 getVesrionOnServer SocketTimeoutException");
		} catch (MalformedURLException e) {

			System.out.println("ads_v2 getVesrionOnServer MalformedURLException");
		} catch (IOException e) {
			System.out.println("ads_v2 getVesrionOnServer IOException");
			e.printStackTrace();
		} catch (Exception error) {
			System.out.println("ads_v2 getVesrionOnServer Exception");
			error.printStackTrace();
		}
		return result;
	}

	/**
	 * Anything Integer.parseInt rejects, null included, becomes 0: "12" gives 12, while "v12" or
	 * "12.0" give 0.
	 */
	public static int parseVersion(String iValue) {
		System.out.println("ads_v2 convertToInt");
		int newNo = 0;

		try {
			newNo = Integer.parseInt(iValue);
		} catch (Exception e) {
			System.out.println("ads_v2 convertToInt Ex");
			newNo = 0;
		}

		return newNo;
	}

	/**
	 * Matches by title, ignoring case, against BrowserActivity.siteIcons; both branches of the
	 * mode check make the same comparison, and a null list counts as not added.
	 */
	private boolean isAlreadyAdded(String iValue) {

		if (AppState.isRedMode) {
			if (BrowserActivity.siteIcons != null) {
				int size = BrowserActivity.siteIcons.size();
				for (int i = 0; i < size; i++) {
					Bookmark dat = BrowserActivity.siteIcons.get(i);
					if (dat.getTitle().equalsIgnoreCase(iValue))
						return true;
				}
			}
		} else {
			if (BrowserActivity.siteIcons != null) {
				 
				int size = BrowserActivity.siteIcons.size();
				for (int i = 0; i < size; i++) {
					Bookmark dat = BrowserActivity.siteIcons.get(i);
					if (dat.getTitle().equalsIgnoreCase(iValue))
						return true;
				}

			}
		}

		return false;
	}

	public static boolean shouldCheckServer = true;
	
	/**
	 * Rebuilds groupNames and groupedSites from a JSON object whose keys are category names and
	 * whose values are arrays of objects with Icon, Name, URL and CategoryIcon. A key equal to
	 * TopSites, ignoring case, is moved to the front, so keys News then TopSites give ["TopSites",
	 * "News"]. A missing field or a non-array value makes it return false, with groupNames already
	 * partly filled.
	 */
	private boolean parseSitesJson(String jsonString) {
		boolean oStatus = false;
		groupNames = new ArrayList<String>();

		HashMap<String, List<SiteInfo>> siteHashMap = new HashMap<String, List<SiteInfo>>();
		try {
			String key = null;
			String group = null;
			JSONObject json = new JSONObject(jsonString);
			Iterator<?> keys = json.keys();
			while (keys.hasNext()) {
				key = (String) keys.next();
				if (key.equalsIgnoreCase("TopSites")) {
					groupNames.add(0, key);
				} else {
					groupNames.add(key);
				}
			}
			int size = groupNames.size();

			for (int i = 0; i < size; i++) {
				group = groupNames.get(i);
				JSONArray jsonArray = json.getJSONArray(group);
				List<SiteInfo> children = new ArrayList<SiteInfo>();
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject item = jsonArray.getJSONObject(j);
					SiteInfo info = new SiteInfo();
					info.icon = item.getString("Icon");
					info.category = group;
					info.name = item.getString("Name");
					info.url = item.getString("URL");
					info.categoryIcon = item.getString("CategoryIcon").toLowerCase();
					// Only the first item of a group sets the group's icon, lowercased; groupIcons
					// must already exist, which onCreateView ensures.
					if (!groupIcons.containsKey(group))
						groupIcons.put(group, info.categoryIcon);
					children.add(info);

				}
				siteHashMap.put(group, children);
			}
			groupedSites = new LinkedHashMap<String, List<SiteInfo>>();
			
			// Add the Topsites as first item
			List<SiteInfo> topsiteItem = siteHashMap.get("TopSites");
			// The exact key TopSites goes in first so that it leads the LinkedHashMap order. The
			// other groups follow in HashMap order, which does not matter to the adapter, since it
			// looks groups up by name from groupNames.
			groupedSites.put("TopSites", topsiteItem);
			
			//Now all other items can be added
			for (Map.Entry<String, List<SiteInfo>> entry : siteHashMap
					.entrySet()) {
				String categoryName = entry.getKey();
				if(!categoryName.equalsIgnoreCase("TopSites"))
					groupedSites.put(categoryName, siteHashMap.get(categoryName));		
			}
			oStatus = true;
		} catch (Exception jsonex) {
			jsonex.printStackTrace();
			oStatus = false;
		}
		return oStatus;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_top_rated, container,
				false);
		siteStore = new AddedSiteDatabase(AddSiteMainActivity.activityInstance.getApplicationContext());
		listView = (ExpandableListView) rootView.findViewById(R.id.lvExp);
		// Created before loadSites because parseSitesJson writes into it.
		groupIcons = new Hashtable<String, String>();
		System.out.println("addedSite parse json");
		loadSites(true);

		siteAdapter = new SiteExpandableListAdapter(
				AddSiteMainActivity.activityInstance, groupNames, groupedSites);

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// getChildItem is used because getChild yields only the name.
				SiteInfo clickedItem = (SiteInfo) siteAdapter.getChildItem(groupPosition, childPosition);
				
				String siteName = clickedItem.name;
				if (!isAlreadyAdded(siteName)) {
					AddedSite addSite = new AddedSite();
					// When the remote icon has already been loaded, the bookmark carries the
					// bitmap and no AddedSite, and addSite gets only a title and a url. Otherwise
					// the bookmark carries addSite with the icon string. Both mode branches do the
					// same work.
					if(clickedItem.bitmap != null){
						Bookmark site = new Bookmark(clickedItem.bitmap, clickedItem.name,null,"");
						if (AppState.isRedMode) {
							BrowserActivity.instance.siteIconAdapter.insertItem(site);
						}
						else{
							BrowserActivity.instance.siteIconAdapter.insertItem(site);						
						}
						addSite.title = clickedItem.name;
						addSite.url = clickedItem.url;					
						if (AppState.isRedMode)
							BrowserActivity.instance.addShortcut(addSite);
						else
							BrowserActivity.instance.addShortcut(addSite);
					}
					else{
						addSite.icon = clickedItem.icon;
						addSite.title = clickedItem.name;
						addSite.url = clickedItem.url;
						Bookmark site = new Bookmark(null, clickedItem.name, addSite,"");
						if (AppState.isRedMode) {
							BrowserActivity.instance.siteIconAdapter.insertItem(site);
							BrowserActivity.instance.addShortcut(addSite);
						} else {
							
							BrowserActivity.instance.siteIconAdapter.insertItem(site);
							BrowserActivity.instance.addShortcut(addSite);
						}				
					}
					// The SiteInfo is stored in either case and its id is then set on addSite,
					// after which the add flow closes.
					addSite.id = (int) siteStore.insertSite(clickedItem);
					AddSiteMainActivity.activityInstance.finish();
				} else {
					DialogUtils.showDialog(getString(R.string.app_name),
							getString(R.string.allready_added),
							getString(R.string.menu_cancel),
							AddSiteMainActivity.activityInstance);
				}

				return false;
			}

		});
			
		listView.setAdapter(siteAdapter);
		// Expands the first group, which parseSitesJson puts first as TopSites when that key
		// exists.
		listView.expandGroup(0);
		return rootView;
	}
}
