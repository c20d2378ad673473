/*
 * Launch screen that applies the saved language, starts analytics, shows the licence agreement if
 * needed, and records the install or open with the ad tracker. It then either shows the
 * introduction slider, when the "introdone" preference is not "Yes", or starts MainActivityGreen
 * directly. Back presses are ignored, and the activity finishes when it pauses, so it does not
 * stay behind the screen it opens.
 */
package com.lanritor.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.secretwebbrowser.webbrowser.R;
import com.sm.ads.AdTracker;
import com.sm.webbrowser.EulaManager;
import com.sm.webbrowser.LanguageSelectionActivity;
import com.sm.webbrowser.MainActivityGreen;
import com.sm.webbrowser.PreferenceStore;
import com.sm.webbrowser.SettingsActivityGreen;

import java.util.Locale;

public class Introduction extends android.support.v4.app.FragmentActivity {
    public static Introduction instance = null;
    public static boolean isLaunched = false;
    public static boolean isActive = true;
    private com.google.firebase.analytics.FirebaseAnalytics analytics;

    /**
     * loadLanguage returns an index into languageCodes, or -1 when no language has been chosen, in
     * which case LanguageSelectionActivity is started instead of changing the locale.
     */
    public static void applyLocale(Activity activity) {
        if (SettingsActivityGreen.loadLanguage(activity) != -1) {
            String lang = LanguageSelectionActivity.languageCodes[SettingsActivityGreen.loadLanguage(activity)];
            Locale myLocale = new Locale(lang);
            Locale.setDefault(myLocale);
            // A new Configuration carrying only the locale is applied to this activity's
            // resources, so strings loaded afterwards use the chosen language.
            Configuration config = new Configuration();
            config.locale = myLocale;
            activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
        } else {
            activity.startActivity(new Intent(activity, LanguageSelectionActivity.class));
        }

    }

    /**
     * Logs one "select_content" event whose bundle carries the three given values under "item_id",
     * "item_name" and "content_type".
     */
    public static void logContentSelection(Activity activity, String itemId, String itemName, String contentType) {
        com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(activity);

        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("item_name", itemName);
        bundle.putString("content_type", contentType);
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on the introduction screen.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("Introduction.onCreate() come here disco");
        // Read with "" as the default, so a first run that has no stored value takes the slider
        // branch below.
        final String introDone = PreferenceStore.getStringPref("introdone", getApplicationContext(), "");
        instance = this;


        analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        analytics.setAnalyticsCollectionEnabled(true);
        // The locale is applied before any layout is inflated, so the slider is built with strings
        // in the chosen language.
        applyLocale(instance);


        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getActionBar().hide();
            }
        } catch (Exception e) {
        }

        new EulaManager(this).showEulaIfNeeded(getApplicationContext());

        getApplicationContext().getSharedPreferences("settings", MODE_PRIVATE);

        AdTracker.getInstance().trackInstallOrOpen(getApplicationContext(), this);

        // The comparison ignores case, so "yes" or "YES" also skip the introduction.
        if (!(introDone.equalsIgnoreCase("Yes"))) {
            setContentView(R.layout.introduction);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Clears the flag that Help sets, marking this slider as the first-run introduction
            // rather than the help screen.
            Help.isIntroRunning = false;
            SliderFragment mFrag = new SliderFragment(4);
            fragmentTransaction.add(R.id.slider_image, mFrag);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        } else {

            PreferenceStore.getStringPref("EmailSecuritySet", getApplicationContext(), null);


            // This activity does not finish here; it ends when onPause runs as the new activity
            // covers it.
            startActivity(new Intent(this, MainActivityGreen.class));
        }
    }

    @Override
    protected void onPause() {
        System.out.println("onResumedebug introduction pause");
        super.onPause();
        // Finishing on pause, together with the ignored back press, keeps users from returning to
        // the launch screen.
        finish();
    }

    @Override
    protected void onResume() {
        System.out.println("onResumedebug introduction");
        super.onResume();
    }

}
