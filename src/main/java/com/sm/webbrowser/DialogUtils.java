/*
 * Small UI helpers that screens call directly: alerts built with AlertDialog.Builder and shown at
 * once, short toasts, and a dp to pixel conversion from the display density. The methods keep no
 * state and do not depend on each other. Each one needs only the Context or Activity it is given.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.secretwebbrowser.webbrowser.R;

/**
 * Small dialogs and messages shared by the screens, and the dp to pixel conversion.
 */
public class DialogUtils {

    /**
     * An alert with one button that only closes it.
     */
    public static void showDialog(String title, String message, String button, Activity activity) {
        // A null listener on the positive button makes it only dismiss the dialog; show() has to
        // be called on the UI thread.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }

    /**
     * Tells that the history was cleared. Callers may be on a worker thread, so the message is
     * posted to the UI thread; it is a toast, so it stays visible while the browser closes.
     */
    public static void showHistoryCleared(final Activity activity) {
        // The toast is built from the application context, which outlives the activity that may be
        // closing.
        final Context appContext = activity.getApplicationContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, appContext.getString(R.string.message_clear_history),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: with density 2.75, 10 dp gives 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * An alert with the title, the message and an OK button.
     */
    public static void showWarning(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.menu_ok), null)
                .show();
    }
}
