/*
 * Shows a licence dialog once per installed app version and blocks the app until the user answers.
 * The dialog text comes from a bundled asset, and the title comes from the app name and the
 * version name. Pressing OK stores a per-version flag in the default shared preferences, so the
 * dialog does not appear again. Pressing Cancel finishes the activity.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.secretwebbrowser.webbrowser.R;

import java.io.IOException;
import java.io.InputStream;

public class EulaManager {
	private String keyPrefix="eula_";
	private String assetName="hwbeula.txt";
	private Activity activity;
	
	public EulaManager(Activity act){
		activity=act;
	}
	/**
	 * Looks up this package's own info; returns null if the package manager cannot find it.
	 */
	private PackageInfo getPackageInfo2(){
		  PackageInfo pi = null;
		  try { 
		      pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
		  } catch (PackageManager.NameNotFoundException e) { 
		      e.printStackTrace();

		  }
		  return pi;
		}
	/**
	 * Reads the whole asset as text in the platform default charset; if opening or reading throws
	 * an IOException, the empty string is returned instead.
	 */
	public String readAssetText(String theASSETS_FILENAME,Context context2)
	{
	    String text="";
	    InputStream is;
	    try {
	        is = context2.getAssets().open(theASSETS_FILENAME);

	        /* check the size of the stream */
	        int size = is.available();

	        /* create a buffer. */
	        byte[] buffer = new byte[size];

	        /* read in the buffer */
	        is.read(buffer);

	        /* and close the stream */
	        is.close();

	        /* convert the byte[] to String */
	        text = new String(buffer);
	    }   
	    catch (IOException e) { /* never mind... */ }

	    return text;
	}
	public void showEulaIfNeeded(final Context context){

		  final PackageInfo packageInfo = getPackageInfo2();
		  // The key includes the version code, so an update re-asks: versionCode 12 gives
		  // "eula_12", and a stored "eula_11" no longer counts.
		  final String key = keyPrefix+ packageInfo.versionCode;
		  final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		  if (!prefs.getBoolean(key, false)) {
		    String title =  activity.getString(R.string.app_name) + " v" + packageInfo.versionName;
		    String assetText = readAssetText(assetName, context);
		    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
		        .setTitle(title)
		        .setMessage(assetText)
		        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { 
		           @Override
		           public void onClick(DialogInterface dialogInterface, int i) {
		               // commit writes synchronously, so the acceptance is on disk before the
		               // dialog closes.
		               SharedPreferences.Editor editor = prefs.edit();
		               editor.putBoolean(key, true);
		               editor.commit();
		               dialogInterface.dismiss();
		           }
		        })
		        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() { 
		           @Override
		           public void onClick(DialogInterface dialogInterface, int i) {
		            activity.finish();
		           }
		        });
		        // With cancel disabled, back or an outside tap cannot close the dialog, which
		        // leaves OK or Cancel as the only way past it.
		        builder.setCancelable(false);
		        builder.create().show();
		  }
		}
}
