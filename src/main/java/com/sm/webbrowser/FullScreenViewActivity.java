/*
 * Shows media files in a full-screen ViewPager starting at the "position" extra, with a face-down
 * lock controller whose sensors are on only while resumed. It also reads total RAM into the static
 * ramSizeMb. Every pause finishes this screen, and a restart also closes DownloadFolderView; back
 * opens a new DownloadFolderView.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.secretwebbrowser.webbrowser.R;
import com.sm.tabs.MediaFileLister;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FullScreenViewActivity extends Activity{
	
	private FullScreenPagerAdapter pagerAdapter;
	private ViewPager pager = null;
	private MediaFileLister mediaProvider;
	public static String album = null;
	private static String ramSizeText = "";
	public static int ramSizeMb = 0;
	
	/**
	 * Reads only the first line of /proc/meminfo and keeps its last digit run in kB; "MemTotal:
	 * 2048000 kB" gives 2048000 / 1024 = 2000, returned as "2000", while a value of 1 MB or less
	 * is returned in kB with "KB" appended.
	 */
	public String readTotalMemory(){
		DecimalFormat twoDecimal = new DecimalFormat("#.##");
		String result = "";
		RandomAccessFile reader = null;
		String load = null;
		double totalMem = 0;
		try {
		reader = new RandomAccessFile("/proc/meminfo", "r");
		load = reader.readLine();
		 
		// Get the Number value from the String
		Pattern p = Pattern.compile("(\\d+)");
		 Matcher m = p.matcher(load);
		 String value = "";
		 // Each match overwrites the last, so the final number on the line wins.
		 while (m.find()) {
		     value = m.group(1);
		}
		 reader.close();
		  
		  totalMem = Double.parseDouble(value);
		  double mb = totalMem / 1024.0;
		  
		  if(mb > 1){
		   result = twoDecimal.format(mb);
		  }else{
		   result = twoDecimal.format(totalMem) + "KB";
		  }
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	 
		return result;
	}



	
	@Override
	public void onBackPressed() {
	
		super.onBackPressed();
		startActivity(new Intent(FullScreenViewActivity.this, DownloadFolderView.class));
		
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);
        pager = (ViewPager) findViewById(R.id.pager);
       
        mediaProvider = new MediaFileLister(getApplicationContext());
        Intent i = getIntent();
        int position = i.getIntExtra("position", 0);
        album = i.getStringExtra("Album");
        ramSizeText = readTotalMemory();
        try {
			// Both formats use the default locale, so "1995.12" parses and truncates to 1995; an
			// empty result throws ParseException and leaves ramSizeMb unchanged.
			ramSizeMb = NumberFormat.getInstance().parse(ramSizeText).intValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
        System.out.println("RAM_SIZE"+ramSizeMb);
        
        // Uses DownloadFolderView.instance as the adapter's Activity, so that screen must have
        // been created first.
        pagerAdapter = new FullScreenPagerAdapter(DownloadFolderView.instance, mediaProvider.listMediaFiles());
        pager.setAdapter(pagerAdapter);
        
        pager.setCurrentItem(position);
        FaceDownLockController.getInstance(FullScreenViewActivity.this, FullScreenViewActivity.this);
    }
    
    @Override
    protected void onPause() {
    	FaceDownLockController.unregisterSensors();
    	finish();
    	super.onPause();
    }
    
    @Override
    protected void onRestart() {
    	// finish() marks this screen as finishing, so the check below always closes
    	// DownloadFolderView as well.
    	finish();
    	
    	if(isFinishing()){
    		DownloadFolderView.instance.finish();
    	}
    	super.onRestart();
    }
    
    @Override
    protected void onResume() {
    	FaceDownLockController.registerSensors();
    	super.onResume();
    }
}
