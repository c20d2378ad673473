/*
 * Lists the files of one category (images, videos or everything else, chosen by the static
 * selectedCategory) from a download folder on external storage in a grid, and can delete them all.
 * The folder is "/abcd", or "/.abcd_" plus the "wbhfoldername" value from the "wbhLockSetting"
 * preferences when AppState.hiddenFolderMode is on. In that mode, loading swaps back the first
 * bytes of ".enc_" files and renames them ".dec_", and leaving the screen by back or by switching
 * away swaps them again and renames them ".enc_". LoadFilesTask fills items off the UI thread and
 * only then builds the VaultAdapter that delete-all relies on. Static helpers also keep a
 * "browserQueue" map of download request ids and chain interstitial ads from AdMob to Facebook.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.secretwebbrowser.webbrowser.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class DownloadFolderView extends Activity {

	/**
	 * Points at the most recently created screen; dialogs, the tasks and FullScreenViewActivity
	 * use it as their Activity.
	 */
	public static DownloadFolderView instance = null;
	/**
	 * Holds only the files whose category equals selectedCategory; it stays null until
	 * loadFileList runs, and its order gives the adapter positions.
	 */
	ArrayList<FileItem> items;
	GridView gridView;
	/**
	 * These arrays are indexed by position in listFiles, so slots for directories stay null.
	 */
	File[] files; 
	VaultAdapter adapter;
	String[] fileNames;
	String[] filePaths;
	Drawable[] thumbnails;
	FileItem currentItem;
	ProgressDialog progressDialog;
	private File folder;
    /**
     * Uses 0 for images, 1 for videos and 2 for anything else; FileManagerDirectory sets it before
     * starting this screen.
     */
    public static int selectedCategory = 0;
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.downloadfolderview);

		instance = this;
		
		gridView = (GridView) findViewById(R.id.gridView1);
		deleteAllButton = (Button)findViewById(R.id.deleteall);
		
    	// encryptFile and decryptFile rebuild this folder the same way, so renamed files stay in
    	// the folder that is listed here.
    	String secondfoldername="";
        if(AppState.hiddenFolderMode){
	     SharedPreferences sharePrefs = getApplicationContext().getSharedPreferences("wbhLockSetting", Context.MODE_PRIVATE);
	         secondfoldername = sharePrefs.getString("wbhfoldername",null);
	     secondfoldername ="/.abcd_"+secondfoldername;
        }else{
        	secondfoldername ="/abcd";
        }
        
        String extPath = Environment.getExternalStorageDirectory().toString() + secondfoldername + "/";
		folder = new File(extPath);
		
		System.out.println("DownloadFolderView file "+folder.getAbsolutePath());
		deleteAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteAllDialog(getString(R.string.app_name),getString(R.string.deleteallalert));

			}
		}); 
		
		AppState.appVisible = true;
		// Only a non-empty folder starts loading; otherwise the dialog's only button closes the
		// screen.
		if (folder.exists() && (folder.listFiles().length > 0)) {
			
			LoadFilesTask mTask = new LoadFilesTask(folder);
			mTask.execute();	
			
		} else {
			showNoFileDialog(getString(R.string.menu_download),getString(R.string.nodownlodedfile),getString(R.string.TryAgain));

		}
		// Type 1 means an AdMob load failure falls back to a Facebook interstitial.
		loadAdmobInterstitial(instance,1);
	}

	/**
	 * Walks from the last index down, for example 2, 1, 0 for three items, so that deleting one
	 * entry does not shift the indices still to be visited.
	 */
	private void removeAllItems(File folder) {
		try{
			for (int i = items.size()-1; i >=0; i--) {
				adapter.deleteFile(i);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" both when the key is absent and when reading fails.
	 */
	public static String getQueuedValue(Context context,String key) {
		String url = "";
		try {
			
			SharedPreferences settings = context.getSharedPreferences("browserQueue", Context.MODE_PRIVATE);
			
			url = settings.getString(key, "");
		
		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * An existing value under the same key is overwritten; commit writes synchronously.
	 */
	public static void saveToQueue(Context context, String key, String queueUrl) {

		try {
			SharedPreferences settings = context.getSharedPreferences("browserQueue", Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, queueUrl);
			editor.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Swaps the nibbles of the first enVal bytes in place, then moves the file to the folder with
	 * a ".enc_" prefix, dropping any ".dec_" prefix: ".dec_a.jpg" and "a.jpg" both become
	 * ".enc_a.jpg". Unlike decryptFile it does not update the FileItem.
	 */
	private void encryptFile(File file,String fileName, int enVal){
		// Files that are already encrypted are left as they are
		if(fileName.startsWith(".enc_")){
	    	return;	
	    }else{
	    	
				try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
					// The length bound stops short files early, and the second seek is needed
					// because readByte advances the file pointer past the byte to overwrite.
					for (int i = 0; i < enVal && i < raf.length(); i++) {
						raf.seek(i);
						byte bb = raf.readByte();
						byte enByte = swapNibbles(bb);
						raf.seek(i);
						raf.write(enByte);
					}
					raf.close();
				
					// Five is the length of ".dec_".
					String dncName = fileName.startsWith(".dec_") ? fileName.substring(5) : fileName;
					String secondfoldername="";
					if(!AppState.hiddenFolderMode){
						secondfoldername = "/abcd";
					}else{
		    			SharedPreferences sharePrefs = getSharedPreferences("wbhLockSetting", Context.MODE_PRIVATE);
		    	         secondfoldername = sharePrefs.getString("wbhfoldername",null);
		    	         secondfoldername ="/.abcd_"+secondfoldername;
		    	     }
					// The destination is built from the folder rule, not from the file's own
					// parent directory.
					String destinationFileImg = Environment.getExternalStorageDirectory().toString() + secondfoldername+ "/.enc_" + dncName;
					File destFImg = new File(destinationFileImg);
					file.renameTo(destFImg);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
	    }
	    return;	
	}

	// Swapping the nibbles twice restores the byte, so the same routine encrypts and decrypts
	static byte swapNibbles(byte b) {
	    // For 0x3A the high nibble 0x3 moves down and the low nibble 0xA moves up, giving 0xA3;
	    // masking with 0xf after the shift also handles negative bytes, so 0xF1 gives 0x1F.
	    return (byte) ((byte) (b >> 4 & 0xf) << 0 | (byte) (b >> 0 & 0xf) << 4 );
	}

	/**
	 * Only ".enc_" names are touched; swapping the same number of bytes again restores them, and
	 * the file is renamed ".dec_" in the folder.
	 */
	private void decryptFile(File file,String fileName,int enVal,FileItem item){
	    
		BrowserActivity.printDebug("DownloadImage inside sm_dncrypt fileName "+fileName);
		boolean sm_dncrypt = false;
	    	if(fileName.startsWith(".enc_")){
	    		sm_dncrypt = true;
	    	}
		
        if(sm_dncrypt){
			try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
				for (int i = 0; i < enVal && i < raf.length(); i++) {
					raf.seek(i);
					byte bb = raf.readByte();
					byte enByte = swapNibbles(bb);
					raf.seek(i);
					raf.write(enByte);
				}
				raf.close();
			
				// Drops the five-character ".enc_" prefix.
				String dncName = fileName.substring(5);
				
				
				String secondfoldername="";
				if(!AppState.hiddenFolderMode){
					secondfoldername = "/abcd";
				}else{
	    			SharedPreferences sharePrefs = getSharedPreferences("wbhLockSetting", Context.MODE_PRIVATE);
	    	         secondfoldername = sharePrefs.getString("wbhfoldername",null);
	    	         secondfoldername ="/.abcd_"+secondfoldername;
	    	    }
				String destinationFileImg = Environment.getExternalStorageDirectory().toString()+ secondfoldername+ "/.dec_" + dncName;
				
				File destFImg = new File(destinationFileImg);
				file.renameTo(destFImg);
				// The item must carry the new name and path, since the adapter shows it and
				// encryptAllFiles later opens the file through fileItem.path.
				item.name = destFImg.getName();
				item.path = destFImg.getPath();

				// Tells the media scanner about the restored file so gallery apps can see it.
				scanMediaFile(destFImg.getAbsolutePath());

				BrowserActivity.printDebug("DownloadImage inside sm_dncrypt namechanged "+destFImg.getName());

			} catch (IOException e) {
				e.printStackTrace();
			}
			
        }
	}
	
	
	/**
	 * Failures are ignored, so a scan problem never interrupts decryption.
	 */
	private void scanMediaFile(String newPath) {
		try{
		    File file = new File(newPath);
		    Uri uri = Uri.fromFile(file);
		    Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		    sendBroadcast(scanFileIntent);
		}catch(Exception ex){
			
		}
	}

	/**
	 * The byte counts here (image 100, video 1000, audio 300) must match encryptAllFiles, or the
	 * second swap would not undo the first; other files are skipped and left unchanged.
	 */
	private void decryptAllFiles()
	{

		for (int i = 0; i < items.size(); i++) {
			FileItem fileItem = items.get(i);

			File file = new File(fileItem.path);
			String fileName = file.getName();
			int etVal = 0;
			if (FileTypes.isImage(file)) {
				etVal = 100;
			} else if (FileTypes.isVideo(file)) {
				etVal = 1000;
			} else if (FileTypes.isAudio(file)) {
				etVal = 300;
			} else {
				continue;
			}
			decryptFile(file, fileName, etVal, fileItem);
		}
	}
	
	/**
	 * Runs only in hidden mode and only when loading has built items; the counts match
	 * decryptAllFiles.
	 */
	private void encryptAllFiles()
	{
		int etVal =0;
		if(AppState.hiddenFolderMode && items != null){
			for (int i = 0; i < items.size(); i++) {
				FileItem fileItem = items.get(i);
				File file = new File(fileItem.path);
				String fileName = file.getName();
				if (FileTypes.isImage(file)) {
					etVal = 100;
				} else if (FileTypes.isVideo(file)) {
					etVal = 1000;
				} else if (FileTypes.isAudio(file)) {
					etVal = 300;
				} else {
					continue;
				}
				encryptFile(file, fileName, etVal);
			}
		}
	}



	/**
	 * Runs on LoadFilesTask's background thread: it rebuilds items from the folder, skips
	 * directories, assigns image 0, video 1 and everything else 2, and keeps only entries equal to
	 * selectedCategory, so a ".txt" file is listed only when the category is 2.
	 */
	public void loadFileList(Context context,File filedir) {
		try{

			if (filedir.isDirectory()) {
				items = new ArrayList<FileItem>();

				files = filedir.listFiles();
				fileNames = new String[files.length];
				filePaths = new String[files.length];
				thumbnails = new Drawable[files.length];
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						fileNames[i] = files[i].getName();

						Log.i("","FileName "+fileNames[i]);
						filePaths[i] = files[i].getPath();
						thumbnails[i] = FileTypes.getThumbnail(context,files[i]);
						int category = 2;
						if (FileTypes.isImage(files[i])) {
							category = 0;
						} else if (FileTypes.isVideo(files[i])) {
							category = 1;
						} else {
							category = 2;
						}
						if(selectedCategory == category)
						{
							currentItem = new FileItem(filePaths[i], fileNames[i], thumbnails[i], category);
							items.add(currentItem);
						}
					}
				}	
			
			}
			// Decryption comes after filtering, so files of other categories keep their ".enc_"
			// names, and it finishes before onPostExecute builds the adapter.
			if(AppState.hiddenFolderMode){
				decryptAllFiles();	
			}
		}catch(Exception e){
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
			e.printStackTrace();
		}
	}


	/**
	 * The dialog is not cancelable, so only Cancel or Delete All closes it; Delete All starts
	 * DeleteAllTask on the listed folder.
	 */
	private void showDeleteAllDialog(final String title, final String Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		SpannableString spanString = new SpannableString(title);
		spanString.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(), 0);
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder();
		builder.setTitle(title);

		builder.setMessage(Message).setCancelable(false);

		
		builder.setIcon(R.drawable.icon);

		builder.setNegativeButton(getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builder.setPositiveButton(getString(R.string.deleteall), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				DeleteAllTask mTask = new DeleteAllTask(folder);
				mTask.execute();	
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Not cancelable, so the only way out is the button, which finishes the screen.
	 */
	private void showNoFileDialog(final String title, final String Message,String btn) {
		AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		SpannableString spanString = new SpannableString(title);
		spanString.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(), 0);
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder();
		builder.setTitle(title);

		builder.setMessage(Message).setCancelable(false);

		
		builder.setIcon(R.drawable.icon);

		builder.setNegativeButton(btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
				dialog.cancel();
			}
		});

		

		AlertDialog alert = builder.create();
		alert.show();

	}  
	
	/**
	 * Shows a spinner while deleting; the deletion is posted to the UI thread because it works
	 * through the adapter.
	 */
	private class DeleteAllTask extends AsyncTask<Void, Void, String> {

		private File folder;
		public DeleteAllTask(File f){
			folder = f;
		}
		
		@Override
		protected void onPreExecute() {

			// progressDialog is shared with LoadFilesTask; whichever task started last owns it.
			progressDialog = new ProgressDialog(DownloadFolderView.instance);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(getString(R.string.nodownlodedfile));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			instance.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					removeAllItems(folder);
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgress(result);
		}

		protected void dismissProgress(String result) {

			progressDialog.cancel();
		}
	}
	
	
	private class LoadFilesTask extends AsyncTask<Void, Void, String> {

		private File folder;
		public LoadFilesTask(File f){
			folder = f;
		}
		
		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(DownloadFolderView.instance);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(getString(R.string.pleasewait));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Fills items, and in hidden mode decrypts them, before onPostExecute reads the list.
			loadFileList(getApplicationContext(), folder);
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			showFiles(result);
		}

		protected void showFiles(String result) {

			progressDialog.cancel();
			// items is set here because onCreate starts this task only when the folder lists at
			// least one entry.
			if(items.size() > 0){
				adapter = new VaultAdapter(getApplicationContext(), items);
				gridView.setAdapter(adapter);
			}
			else
			{
				((TextView)findViewById(R.id.textView1)).setVisibility(View.VISIBLE);
				deleteAllButton.setVisibility(View.GONE);
			}
				
		}
	}
	Button deleteAllButton;
	
    /**
     * Set when an interstitial is shown, so onPause can tell the ad's activity apart from leaving
     * the screen; onResume clears it.
     */
    public static boolean adShown = false;
	@Override
	protected void onResume() {
		if(adShown){
			adShown = false;
		}
		super.onResume();
	}

	
	/**
	 * Files are encrypted before the screen closes, so onPause skips encrypting again because the
	 * activity is already finishing.
	 */
	@Override
	public void onBackPressed() {
		AppState.appVisible = true;
		encryptAllFiles();
		super.onBackPressed();
		
		loadAdmobInterstitial(instance,1);
	}
	
	/**
	 * Shows only a loaded ad, and marks adShown so the pause caused by the ad does not finish this
	 * screen.
	 */
	private static void showAdmobInterstitial() {
		if (admobInterstitial.isLoaded()) {
			admobInterstitial.show();
			adShown = true;
		}
	}
	
	/**
	 * Set by every startActivity from this screen and never cleared, so onPause leaves files as
	 * they are for the rest of this instance.
	 */
	private boolean openedFromHere = false;

	@Override
	public void startActivity(Intent intent) {
		openedFromHere = true;
		super.startActivity(intent);
	}

	@Override
	protected void onPause() {
		// In hidden mode the app is marked not visible whenever this screen pauses.
		if(AppState.hiddenFolderMode){
			AppState.appVisible = false;
		}
		
		if(!adShown){
			// Leaving by home or another app encrypts the hidden files as back does; what this
			// screen opens itself reads them as they are.
			if(!isFinishing() && !openedFromHere){
				encryptAllFiles();
			}
			// Unless an ad caused the pause, the screen always finishes, so it is rebuilt and
			// reloaded next time.
			finish();
		}
		
		super.onPause();
	}

    /**
     * Replaced by every loadAdmobInterstitial call.
     */
    static com.google.android.gms.ads.InterstitialAd admobInterstitial;
    
    static com.facebook.ads.InterstitialAd facebookInterstitial;

        
    /**
     * Shows the ad as soon as it loads; on error only type 0 falls back to AdMob, and AdMob falls
     * back to Facebook only for type 1, so a failing pair cannot call each other in a loop.
     */
    public static void showFacebookFullAd(final Activity act,final int adType){
    	
    	try{
    		System.out.println("showFull fb 3   "+adType);
			facebookInterstitial = new com.facebook.ads.InterstitialAd(act, act.getString(R.string.full_ad_unit_idfb));
			
			facebookInterstitial.setAdListener(
					new com.facebook.ads.InterstitialAdListener()
					{	
						@Override
						public void onAdLoaded(
								com.facebook.ads.Ad ad) {
							System.out.println("showFull fb 3 onAdLoad  "+adType);
							
							facebookInterstitial.show();
							adShown = true;
						}

						
						public void onError(
								com.facebook.ads.Ad ad,
								com.facebook.ads.AdError error) {
							System.out.println("showFull fb 4 onAdFailedToLoad  "+adType);
							if(adType == 0){
								loadAdmobInterstitial(act,0);
							}
						}

						
						public void onAdClicked(
								com.facebook.ads.Ad ad) {
							
						}

						
						public void onLoggingImpression(
								com.facebook.ads.Ad ad) {
							
						}

						
						public void onInterstitialDisplayed(
								com.facebook.ads.Ad ad) {
							
						}

						
						public void onInterstitialDismissed(
								com.facebook.ads.Ad ad) {
							
						}
				});	
    		
			facebookInterstitial.loadAd();
    	}catch(Exception e){
    		System.out.println("showFull fb 5 onAdLoad Ex ");
			e.printStackTrace();
		}

    }
    /**
     * Creates a new interstitial each call and shows it from onAdLoaded, so loading always leads
     * straight to display.
     */
    public static void loadAdmobInterstitial(final Activity act,final int adType){
    	try{
    		System.out.println("showFull Admob 1");
    		
    		admobInterstitial = new com.google.android.gms.ads.InterstitialAd(act);
    		System.out.println("showFull Admob 2");
    		admobInterstitial.setAdUnitId(act.getString(R.string.full_ad_unit_id));
    		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("FE2C9570A852AE943DCEF488799A1230")
				.build();

    		admobInterstitial.loadAd(adRequest);
    		System.out.println("showFull Admob 3.1");
    		admobInterstitial.setAdListener(
    				new com.google.android.gms.ads.AdListener() {
                		public void onAdFailedToLoad(int i) {
							System.out.println("showFull Admob 3 onAdFailedToLoad  "+adType);
                            if(adType == 1){
								showFacebookFullAd(act,1);
                            }
                        }

                        public void onAdLoaded() {
                        	System.out.println("showFull Admob 3 onAdLoaded ");
							showAdmobInterstitial();

                        }
                    }
            
    		);
    		
    		
    	}catch(Exception e){
    		System.out.println("showFull Admob 2 Ex "+e);
			e.printStackTrace();
		}
	
    }

	/**
	 * Deletes one queued entry by key; errors are only logged.
	 */
	public static void removeFromQueue(Context context,String pref) {
		
		try{
			SharedPreferences pre = context.getSharedPreferences("browserQueue", Context.MODE_PRIVATE); 
			pre.edit().remove(pref).commit(); 
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Every key must be a decimal DownloadManager request id, because Long.parseLong throws for
	 * anything else. An entry is removed only when openDownloadedFile can open its file; the
	 * IOException it throws otherwise keeps the entry queued.
	 */
	public static void removeFinishedDownloads(Context context,DownloadManager downloadManager)
	{
		String queuedValueHashtable = "browserQueue";
		SharedPreferences settings = context.getSharedPreferences(queuedValueHashtable, Context.MODE_PRIVATE);
		Map<String, ?> queuedValues = settings.getAll();

		Set<String> keys = queuedValues.keySet();
		for (String respectiveKey : keys) 
		{		
			
			long requestId = Long.parseLong(respectiveKey);
			try {
				downloadManager.openDownloadedFile(requestId).close();
				removeFromQueue(context,respectiveKey);
			} catch (IOException e) {
				e.printStackTrace();
				
			}
		}
	}
}
