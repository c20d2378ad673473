/*
 * Robolectric tests cover the hidden browser MainActivityRed: typing the stored password into
 * MainActivityGreen's address bar starts it, and each browser's cookies are moved aside while the
 * other one runs. They also check its own history and red styling, the FaceDownLockController that
 * switches away when the phone lies face down, and its downloads into a hidden folder. reset sets
 * the password to 1234 and clears static state, sensors and cookies, since these outlive a single
 * test. Sensor events and the front task are simulated through shadows, so the controller sees the
 * app in front.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.secretwebbrowser.webbrowser.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The hidden browser (MainActivityRed), its password entry, kept-apart cookies, face-down switch, folder. */
@RunWith(RobolectricTestRunner.class)
public class HiddenBrowserTest {
    /**
     * One URL per browser, so each cookie shows which jar was restored.
     */
    private static final String NORMAL = "http://normal.example/", HIDDEN = "http://hidden.example/";
    private Context app;
    private CookieManager jar;
    private SensorManager sensorManager;
    private ShadowSensorManager sensors;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("hB_udi_t", 0).edit().putLong("LastSavedTime", System.currentTimeMillis()).commit();
        SettingsActivityGreen.saveLanguage(app, 0);
        // enter types this password.
        PreferenceStore.setStringPref(AppConstants.PASSWORD_KEY, "1234", app);
        AppState.isRedMode = AppState.redModeStarted = AppState.hiddenFolderMode = false;
        AppState.activity = null;
        BrowserActivity.instance = null;
        BrowserActivity.splashPending = true;
        BrowserActivity.cookieUrls.clear();
        FaceDownLockController.instance = null;
        // Drops sensors and listeners added by an earlier test.
        ShadowSensorManager.reset();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(sensorManager);
        jar = CookieManager.getInstance();
        // Cookies persist in the JVM-wide manager, so the jar starts empty.
        jar.removeAllCookie();
    }

    private ActivityController<MainActivityGreen> green() {
        return Robolectric.buildActivity(MainActivityGreen.class).setup();
    }

    /** Types into the address bar; returns the screen that started, if any. */
    private Intent type(BrowserActivity browser, String text) {
        ((AutoCompleteTextView) browser.findViewById(R.id.enterUrl)).setText(text);
        // Only text is set, with no Go, so the switch happens on the typed text itself; returns
        // null if nothing started.
        return shadowOf(browser).getNextStartedActivity();
    }

    private ActivityController<MainActivityRed> enter(MainActivityGreen browser) {
        Intent intent = type(browser, "1234");
        assertEquals(MainActivityRed.class.getName(), intent.getComponent().getClassName());
        // Builds the hidden browser from the intent the normal one sent.
        return Robolectric.buildActivity(MainActivityRed.class, intent).setup();
    }

    /** A page load as the tab's WebViewClient reports it, setting a cookie. */
    private void visit(BrowserActivity browser, String url, String cookie) {
        WebView view = browser.currentTab.getWebView();
        // Reports the URL as a finished page before the cookie is set, as a real load would.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        jar.setCookie(url, cookie);
    }

    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapMenuRow(BrowserActivity browser, int row) {
        ((ListView) browser.findViewById(R.id.smboptions)).performItemClick(null, row, row);
    }

    @Test
    public void passwordInAddressBarOpensHiddenBrowserAndSavesNormalCookies() {
        MainActivityGreen browser = green().get();
        visit(browser, NORMAL, "n=1");
        enter(browser);
        // After the switch the address bar is cleared, so the password is no longer shown.
        assertEquals("", ((AutoCompleteTextView) browser.findViewById(R.id.enterUrl)).getText().toString());
        // Normal cookies are saved under their URL in setRedModeCookie and then removed from the
        // jar.
        assertTrue(app.getSharedPreferences("setRedModeCookie", 0).contains(NORMAL));
        assertNull(jar.getCookie(NORMAL));
    }

    @Test
    public void wrongTextOrNoPasswordOpensNothing() {
        MainActivityGreen browser = green().get();
        // Text that only starts with the password does not switch.
        assertNull(type(browser, "12345"));
        // Without a stored password even 1234 opens nothing.
        PreferenceStore.setStringPref(AppConstants.PASSWORD_KEY, null, app);
        assertNull(type(browser, "1234"));
    }

    @Test
    public void hiddenBrowserWorksAsTheNormalOneWithRedMenusAndItsOwnHistory() throws Exception {
        MainActivityRed red = enter(green().get()).get();
        AutoCompleteTextView url = red.findViewById(R.id.enterUrl);
        url.setText("example.com");
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
        WebView view = red.currentTab.getWebView();
        assertEquals("http://example.com", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Hidden page");
        // Row 3 bookmarks as in the normal browser, into the same hwbbmg.dat.
        tapMenuRow(red, 3);
        assertEquals("http://example.com", new BookmarkStore(app, "hwbbmg.dat").loadBookmarks(true, "hwbbmg.dat").get(0).getUrl());

        ListView menu = red.findViewById(R.id.smboptions);
        View row = menu.getAdapter().getView(0, null, menu);
        // Menu icons use the red drawable dr and the top bar turns red.
        assertEquals(R.drawable.dr, shadowOf(row.findViewById(R.id.option_icon).getBackground()).getCreatedFromResId());
        assertEquals(Color.RED, ((ColorDrawable) red.findViewById(R.id.tableRow1).getBackground()).getColor());
        String page = "";
        for (int i = 0; i < 300 && !page.contains("Hidden page"); i++) {
            Thread.sleep(10); // history is written by a worker thread
            tapMenuRow(red, 2);
            page = new String(Files.readAllBytes(Paths.get(URI.create(shadowOf(view).getLastLoadedUrl()))));
        }
        assertTrue(page.contains("http://example.com"));
        // History goes to HSDBManagerRed, apart from the normal database.
        assertTrue(app.getDatabasePath("HSDBManagerRed").exists());
    }

    @Test
    public void cookiesOfEachBrowserAreKeptApart() {
        ActivityController<MainActivityGreen> normal = green();
        visit(normal.get(), NORMAL, "n=1");
        ActivityController<MainActivityRed> hidden = enter(normal.pause().get());
        assertNull(jar.getCookie(NORMAL));
        visit(hidden.get(), HIDDEN, "h=1");

        // The normalmode button leaves the hidden browser; after resume the normal cookie is back
        // and the hidden one is gone.
        hidden.get().findViewById(R.id.normalmode).performClick();
        hidden.pause();
        normal.resume();
        assertEquals("n=1", jar.getCookie(NORMAL));
        assertNull(jar.getCookie(HIDDEN));

        enter(normal.pause().get());
        // Entering again restores the hidden cookie and moves the normal one aside.
        assertEquals("h=1", jar.getCookie(HIDDEN));
        assertNull(jar.getCookie(NORMAL));
    }

    @Test
    public void leavingHidesThePageAndTheExitDialogClosesBothBrowsers() {
        ActivityController<MainActivityGreen> normal = green();
        ActivityController<MainActivityRed> hidden = enter(normal.pause().get());
        MainActivityRed red = hidden.get();
        visit(red, HIDDEN, "h=1");
        red.currentTab.setVisibility(View.VISIBLE);
        hidden.pause();
        // Pausing hides the page, even though it was made visible just before.
        assertEquals(View.GONE, red.currentTab.getWebView().getVisibility());

        hidden.resume();
        red.onBackPressed();
        // The second back shows the exit dialog; its negative button finishes both browsers.
        red.onBackPressed();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(red.isFinishing());
        assertTrue(normal.get().isFinishing());

        // The next normal start puts its cookies back and keeps the hidden ones for hidden mode.
        hidden.pause().destroy();
        MainActivityGreen again = green().get();
        // A later normal start leaves the hidden cookie out of the jar.
        assertNull(jar.getCookie(HIDDEN));
        enter(again);
        assertEquals("h=1", jar.getCookie(HIDDEN));
    }

    /** The device's sensors, with the app's screen in front. */
    private void device(boolean magnetometer) {
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        if (magnetometer) {
            sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        }
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        // The controller checks the top task, so MainActivityRed is reported in front.
        front.topActivity = new ComponentName(app.getPackageName(), MainActivityRed.class.getName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
    }

    private void reading(int type, float... values) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        // Delivers a made-up event to listeners registered for the default sensor of that type.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    @Test
    public void fiveFaceDownReadingsSwitchToTheNormalBrowser() {
        app.getSharedPreferences("settings", 0).edit().putBoolean("facedownlock", true).commit();
        device(true);
        ActivityController<MainActivityRed> hidden = Robolectric.buildActivity(MainActivityRed.class).setup();
        // With facedownlock on, setup registers the controller as a sensor listener.
        assertTrue(sensors.hasListener(FaceDownLockController.instance));
        reading(Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -30);
        for (int i = 0; i < 4; i++) {
            // z of -9.8 is read as face down; four readings don't switch yet.
            reading(Sensor.TYPE_ACCELEROMETER, 0, 0, -9.8f);
        }
        assertNull(shadowOf(hidden.get()).getNextStartedActivity());
        reading(Sensor.TYPE_ACCELEROMETER, 0, 0, -9.8f);
        // The fifth reading starts the normal browser.
        assertEquals(MainActivityGreen.class.getName(), started(hidden.get()));
        assertEquals(1, BrowserActivity.getCookiesNumber(app));
        hidden.pause();
        // Pausing unregisters the listener.
        assertFalse(sensors.hasListener(FaceDownLockController.instance));
    }

    @Test
    public void faceDownListensOnlyWithTheSettingOnAndFollowsTheMode() {
        device(false);
        ActivityController<MainActivityRed> hidden = Robolectric.buildActivity(MainActivityRed.class).setup();
        // With the setting off no listener is registered, even with the accelerometer present.
        assertFalse(sensors.hasListener(FaceDownLockController.instance));

        app.getSharedPreferences("settings", 0).edit().putBoolean("facedownlock", true).putInt("facedownmode", 3).commit();
        // The setting is read on resume, so pause and resume bring the listener in.
        hidden.pause().resume();
        assertTrue(sensors.hasListener(FaceDownLockController.instance));
        // A face-up reading does nothing.
        reading(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        assertNull(shadowOf(hidden.get()).getNextStartedActivity());
        reading(Sensor.TYPE_ACCELEROMETER, 0, 0, -9.8f);
        // With facedownmode 3 one face-down reading, with no magnetometer present, goes to the
        // home screen.
        assertTrue(shadowOf(hidden.get()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void hiddenBrowserDownloadsAndListsFilesInItsOwnFolder() throws Exception {
        app.getSharedPreferences("wbhLockSetting", 0).edit().putString("wbhfoldername", "secret").commit();
        MainActivityRed red = enter(green().get()).get();
        File storage = Environment.getExternalStorageDirectory();
        // Entering hidden mode creates the hidden folder named by the setting.
        assertTrue(new File(storage, ".abcd_secret").isDirectory());
        new File(storage, "abcd/plain.txt").createNewFile();

        WebView view = red.currentTab.getWebView();
        shadowOf(view).getDownloadListener().onDownloadStart("http://files.example/a.pdf", "UA", null, "application/pdf", 10);
        answer(AlertDialog.BUTTON_POSITIVE);
        long id = Long.parseLong(app.getSharedPreferences("browserQueue", 0).getAll().keySet().iterator().next());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The hidden browser saves downloads into its own folder, not abcd.
        assertEquals(new File(storage, ".abcd_secret/a.pdf").getPath(),
                shadowOf(shadowOf(manager).getRequest(id)).getDestination().getPath());

        tapMenuRow(red, 0);
        assertEquals(FileManagerDirectory.class.getName(), started(red));
        // Row 0 opens the file manager; the file list is then built the way the manager would
        // start it.
        Robolectric.buildActivity(DownloadFolderView.class).setup();
        // the hidden folder is empty: plain.txt in /abcd is not listed
        assertEquals(app.getString(R.string.nodownlodedfile), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
