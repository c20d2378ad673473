/*
 * Plays the file named by AppConstants.videoFile full screen with on-screen media controls. The
 * face-down sensor lock is registered while the screen is resumed and unregistered when it pauses.
 * Pressing back stops playback and opens the download folder view. Coming back to this screen
 * after it has stopped closes both this screen and the folder view.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.widget.MediaController;
import android.widget.VideoView;

import com.secretwebbrowser.webbrowser.R;

public class VideoPlayerActivity extends Activity implements Animation.AnimationListener{
	
	MediaController mediaController;
	VideoView videoView;
	DisplayMetrics displayMetrics;

	public void setupPlayer() {
		
		videoView=(VideoView) findViewById(R.id.video_player_view);
		mediaController = new MediaController(this);
		
		displayMetrics = new DisplayMetrics();
        // The display size in pixels is used as the view's minimum size, so the player is at least
        // as large as the screen.
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
		
        videoView.setMinimumWidth(width);
		videoView.setMinimumHeight(height);
		
		videoView.setMediaController(mediaController);
		
		videoView.setVideoPath(AppConstants.videoFile.toString());
		videoView.start();
		// A timeout of 0 keeps the controls visible until they are hidden explicitly.
		mediaController.show(0);
	}

	@Override
	public void onAnimationEnd(Animation arg0) {}

	@Override
	public void onAnimationRepeat(Animation arg0) {}

	@Override
	public void onAnimationStart(Animation arg0) {}
	
	@Override
	public void onBackPressed() {
		videoView.stopPlayback();
		// The folder view is started before super.onBackPressed finishes this activity, so the
		// user lands there instead of on whatever was beneath.
		startActivity(new Intent(VideoPlayerActivity.this, DownloadFolderView.class));

		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		System.out.println("Calling_checkActivity");
		FaceDownLockController.getInstance(this,this);
		
		try {
			// The action bar exists from Honeycomb on; getActionBar can return null, and the catch
			// turns that into a logged exception instead of a crash.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getActionBar().hide();
			}
		} catch (Exception e) { e.printStackTrace(); }
		
		setupPlayer();
		
	}

	@Override
	protected void onPause() {
		FaceDownLockController.unregisterSensors();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		finish();
		// Right after finish, isFinishing is true, so the download folder view is also closed
		// whenever this screen restarts.
		if(isFinishing()){
			DownloadFolderView.instance.finish();		}
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		// Sensors are registered before super.onResume and unregistered in onPause, so listening
		// happens only while the screen is in the foreground.
		FaceDownLockController.registerSensors();		
		super.onResume();
	}
	
}
