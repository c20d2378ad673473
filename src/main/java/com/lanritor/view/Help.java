/*
 * Shows the introduction slider again as a help screen, using the same layout and a SliderFragment
 * built with 4. onCreate publishes this activity in the static instance and sets isIntroRunning to
 * true, while Introduction sets it to false when it shows the slider. The screen finishes whenever
 * it pauses, so it never stays in the back stack.
 */
package com.lanritor.view;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.secretwebbrowser.webbrowser.R;

public class Help extends android.support.v4.app.FragmentActivity {
    public static Help instance = null;
    public static boolean isLaunched = false;
    public static boolean isActive = true;

    public static boolean isIntroRunning = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Marks the slider as opened from help; Introduction clears this flag before it shows the
        // same slider on first run.
        isIntroRunning = true;

        try {
            // Any exception from hiding the action bar, such as getActionBar returning null, is
            // swallowed, and the layout is still set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getActionBar().hide();
            }
        } catch (Exception e) {
        }

        setContentView(R.layout.introduction);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        SliderFragment mFrag = new SliderFragment(4);
        fragmentTransaction.add(R.id.slider_image, mFrag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();


    }

    @Override
    protected void onPause() {
        System.out.println("onResumedebug introduction pause");
        super.onPause();
        // Finishing on every pause means that leaving this screen, even briefly, ends it.
        finish();
    }

    @Override
    protected void onResume() {
        System.out.println("onResumedebug introduction");
        super.onResume();
    }

}
