/*
 * Prompts the user to rate the app once it has been launched at least five times and at least five
 * days have passed since the first recorded launch. maybeShowRateDialog updates the counters in
 * the "apprater" preferences on each call and passes its open editor to showRateDialog. The
 * dialog's buttons either stop further prompts, reset the launch count, or open the store page.
 * maybeShowRateDialog also fills the static appName and packageName fields that the dialog reads,
 * so it must run before showRateDialog.
 */
package com.sm.webbrowser;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.secretwebbrowser.webbrowser.R;

public class AppRater {
    private static String appName;
    private static String packageName;

    public static void maybeShowRateDialog(final Context context) {
        appName = context.getResources().getString(R.string.app_name);
        packageName = context.getPackageName();
        prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("dontshowagain", false)) {
            final Editor editor = prefs.edit();
            // Increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);
            // Get date of first launch
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // Zero means no launch has been recorded yet, so the first call stores the current
            // time and the five-day wait runs from that moment.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            if (launch_count >= 5) {
                // 5 * 86,400,000 ms is 432,000,000 ms, or five days; this still fits in an int
                // before it is added to the long.
                if (System.currentTimeMillis() >= date_firstLaunch + (5 * (1000 * 60 * 60 * 24))) {
                    showRateDialog(context, editor);
                }
            }

            // The counter is committed even when the dialog was shown; the dialog's buttons later
            // commit through this same editor.
            editor.commit();
        }
    }

    static SharedPreferences prefs;

    public static void showRateDialog(final Context context,
            final Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(appName);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(context);
        tv.setText(context.getString(R.string.rateus1) + " " + appName + " "
                + context.getString(R.string.rateus2));
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);
        Button b1 = new Button(context);
        b1.setText(context.getString(R.string.Rate) + " " + appName);
        b1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Opens the store listing for this package, then marks the prompt as done so it
                // never appears again.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                context.startActivity(i);
                dialog.dismiss();
                editor.putBoolean("dontshowagain", true);
                editor.commit();
            }
        });
        ll.addView(b1);
        Button b2 = new Button(context);
        b2.setText(context.getString(R.string.remindlater));
        b2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Editor ed = context.getSharedPreferences(
                        "apprater", Context.MODE_PRIVATE).edit();
                // Only the count is reset, not the first-launch date, so the dialog returns after
                // five more launches.
                ed.putLong("launch_count", 0);
                ed.commit();
                dialog.dismiss();
            }
        });
        ll.addView(b2);
        Button b3 = new Button(context);
        b3.setText(context.getString(R.string.neverremindme));
        b3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();
                editor.putBoolean("dontshowagain", true);
                editor.commit();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        try {

            // The dialog is shown only through the running BrowserActivity, on its UI thread; with
            // no instance, nothing appears.
            if (BrowserActivity.instance != null) {
                BrowserActivity.instance.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dialog.show();

                    }
                });
            }
        } catch (Exception e) {
            System.out.println("dddddddd" + e);
        }
    }
}
