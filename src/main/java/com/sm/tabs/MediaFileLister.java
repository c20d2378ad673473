/*
 * Collects the paths of media files stored directly in one folder on external storage. The folder
 * depends on AppState.hiddenFolderMode and, in hidden mode, on a folder name read from
 * preferences. Each file in that folder is kept when hasMediaExtension finds its extension in
 * AppConstants.mediaExtensions.
 */
package com.sm.tabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.sm.webbrowser.AppConstants;
import com.sm.webbrowser.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MediaFileLister {
	private Context context;

	public MediaFileLister(Context context) {
		this.context = context;

	}

	/**
	 * Takes the text after the last dot and lowercases it. With no dot the whole path is compared,
	 * so "/x/song" is checked as "/x/song".
	 */
	private boolean hasMediaExtension(String strPath) {

		String ext = strPath.substring(strPath.lastIndexOf(".") + 1,
				strPath.length());

		return AppConstants.mediaExtensions.contains(ext.toLowerCase(Locale
				.getDefault()));

	}

	// Lists the files with a known media extension in the app's storage folder
	public ArrayList<String> listMediaFiles() {

		String folder = null;
		String folder_name = null;

		ArrayList<String> listFiles = new ArrayList<>();
		String filePath;

		if (!AppState.hiddenFolderMode) {
			folder = "/abcd";
		} else {

			SharedPreferences prefs = context.getSharedPreferences(
					"wbhLockSetting", Context.MODE_PRIVATE);

			folder_name = prefs.getString("wbhfoldername", null);

			// Builds a dot-prefixed folder name, so a stored name "a" gives "/.abcd_a"; with no
			// stored name the result is "/.abcd_null".
			folder = "/." + "abcd_" + folder_name;
		}

		String storagePath = Environment.getExternalStorageDirectory()
				.toString();
		String dirPath = storagePath + folder + "/";

		File folderPath = new File(dirPath);
		// A missing or unreadable folder gives an empty list, and subfolders are never searched.
		if (folderPath.isDirectory()) {
			File[] listFilesFromFolder = folderPath.getAbsoluteFile()
					.listFiles();
			if (listFilesFromFolder != null && listFilesFromFolder.length > 0) {
				for (int i = 0; i < listFilesFromFolder.length; i++) {
					filePath = listFilesFromFolder[i].getAbsolutePath();

					if (hasMediaExtension(filePath)) {
						listFiles.add(filePath);
					}

				}
			}
		}
		return listFiles;
	}
}
