/*
 * Shows the bmactivity layout and nothing else; it holds no state and handles no input.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.os.Bundle;

import com.secretwebbrowser.webbrowser.R;

public class FavoriteActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bmactivity);
	}	
	
}
