/*
 * Answers WebView download requests by asking the user to confirm before handing the download to
 * DownloadHelper. A boolean "isLive" in the "isLiveCheck" preferences acts as a guard. It is set
 * once the confirm dialog is on screen and cleared when the user downloads, cancels or dismisses
 * it. While it is set, further download requests are ignored, so only one prompt is open at a
 * time.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.secretwebbrowser.webbrowser.R;

public class DownloadStartListener implements DownloadListener {
    private Activity activity;

    DownloadStartListener(Activity context) {
        activity = context;
    }

    /**
     * Writes the guard flag synchronously with commit, so a request arriving right afterwards sees
     * the new value; failures are only printed.
     */
    private void storeLiveState(Context context, boolean isLive) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    "isLiveCheck", android.content.Context.MODE_PRIVATE)
                    .edit();
            editor.putBoolean("isLive", isLive);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the guard; an absent value or any failure counts as not live, which lets a prompt
     * through.
     */
    private boolean isLive(Context context) {
        boolean isLive = false;
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    "isLiveCheck", android.content.Context.MODE_PRIVATE);
            isLive = settings.getBoolean("isLive", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLive;
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent,
            final String contentDisposition, final String mimetype,
            long contentLength) {
        if (isLive(activity.getApplicationContext()) == false) {
            // The file name shown as the dialog title is guessed from the URL, the
            // Content-Disposition header and the MIME type.
            final String fileName = URLUtil.guessFileName(url,
                    contentDisposition, mimetype);

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        // A missing MIME type, or one of at most one character such as an empty
                        // string, is passed on as null so DownloadHelper receives no type. Any
                        // longer value is passed through unchanged.
                        if (mimetype == null) {

                            DownloadHelper.startDownload(activity,
                                    url, userAgent, contentDisposition,
                                    null, false);
                        } else {

                            if (mimetype.length() <= 1) {
                                DownloadHelper.startDownload(
                                        activity, url, userAgent,
                                        contentDisposition, null,
                                        false);
                            } else {
                                DownloadHelper.startDownload(
                                        activity, url, userAgent,
                                        contentDisposition, mimetype,
                                        false);
                            }
                        }
                        // Every way out of the dialog, including the cancel listener below, clears
                        // the guard; a path that skipped this would block all later downloads.
                        dialog.dismiss();
                        storeLiveState(
                                activity.getApplicationContext(),
                                false);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        storeLiveState(
                                activity.getApplicationContext(),
                                false);
                        break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    activity);
            builder.setTitle(fileName)
                    .setMessage(
                            activity.getResources().getString(
                                    R.string.dialog_download))
                    .setPositiveButton(
                            activity.getResources().getString(
                                    R.string.menu_download),
                            dialogClickListener)
                    .setNegativeButton(
                            activity.getResources().getString(
                                    R.string.menu_cancel),
                            dialogClickListener)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            storeLiveState(activity.getApplicationContext(), false);
                        }
                    }).show();
            Log.i("hwb", "Downloading" + fileName);

            // show returns at once, so the guard is set while the dialog is still waiting for the
            // user.
            storeLiveState(activity.getApplicationContext(), true);
        }
    }
}
