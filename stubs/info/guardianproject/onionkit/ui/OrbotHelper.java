package info.guardianproject.onionkit.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Stand-in for the Orbot helper library: finds out whether the Orbot app (the Tor proxy) is
 * installed and running, and asks it to start.
 */
public class OrbotHelper {
    static final String ORBOT_PACKAGE = "org.torproject.android";
    static final String ACTION_START = "org.torproject.android.intent.action.START";
    static final String EXTRA_PACKAGE_NAME = "org.torproject.android.intent.extra.PACKAGE_NAME";

    private final Context context;

    public OrbotHelper(Context context) {
        this.context = context;
    }

    /** Whether the package manager knows Orbot. */
    public boolean isOrbotInstalled() {
        try {
            context.getPackageManager().getPackageInfo(ORBOT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether an Orbot process is among the running processes. */
    public boolean isOrbotRunning() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName != null && process.processName.startsWith(ORBOT_PACKAGE)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Broadcasts Orbot's start intent. */
    public void requestOrbotStart(Activity activity) {
        Intent intent = new Intent(ACTION_START);
        intent.setPackage(ORBOT_PACKAGE);
        intent.putExtra(EXTRA_PACKAGE_NAME, activity.getPackageName());
        activity.sendBroadcast(intent);
    }
}
