package com.ntry.splash;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the ad library's splash screen. No ads are served, so it closes at once.
 */
public class OwnSplash extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
