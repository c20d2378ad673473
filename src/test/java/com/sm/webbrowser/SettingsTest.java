/*
 * Exercises the two settings screens with Robolectric. It covers checkbox rows writing the shared
 * settings file, the text size dialog, and clearing history, cookies and cache. It also covers
 * rows that start other screens and the registration of the face-down sensor listener. reset
 * clears static mode, activity, browser, history-flag, lock-controller and sensor state before
 * each test, because static fields outlive an activity. open fully sets up a screen, tap clicks a
 * view and drains the main looper, and confirmAndWait presses yes on the latest alert and waits
 * for toasts posted from a worker thread.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lanritor.view.Help;
import com.secretwebbrowser.webbrowser.R;
import com.sm.lockscreen.PasswordSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens (SettingsActivityRed, SettingsActivityGreen). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context app;
    /**
     * The same preferences file the screens write, read directly to check the values they store.
     */
    private SharedPreferences settings;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences("settings", 0);
        // the default sites were checked just now: the browser fetches nothing
        app.getSharedPreferences("hB_udi_t", 0).edit().putLong("LastSavedTime", System.currentTimeMillis()).commit();
        AppState.isRedMode = false;
        AppState.activity = null;
        BrowserActivity.instance = null;
        SettingsActivityRed.historyCleared = false;
        FaceDownLockController.instance = null;
        ShadowSensorManager.reset();
    }

    private <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /** Runs the confirm dialog's yes and waits for the worker thread's messages. */
    private void confirmAndWait(String message, int toasts) throws InterruptedException {
        // Resetting first means only toasts caused by this confirmation are counted.
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls up to 500 times at 10 ms, idling the looper each pass so that messages posted by
        // the worker run. The loop stops as soon as the expected number of toasts has been shown,
        // and the last toast must then match message.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() < toasts; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchRowsShowAndWriteSettingsThatTheBrowserApplies() {
        // The screen must reflect these stored values: JavaScript off and face-down lock on, with
        // the other switches at their defaults.
        settings.edit().putBoolean("java", false).putBoolean("facedownlock", true).commit();
        ActivityController<MainActivityGreen> browser = Robolectric.buildActivity(MainActivityGreen.class).setup();
        ((ListView) browser.get().findViewById(R.id.smboptions)).performItemClick(null, 1, 1);
        Intent intent = shadowOf(browser.get()).getNextStartedActivity();
        assertEquals(SettingsActivityGreen.class.getName(), intent.getComponent().getClassName());
        browser.pause();
        ActivityController<SettingsActivityGreen> screen = Robolectric.buildActivity(SettingsActivityGreen.class, intent).setup();
        SettingsActivityGreen s = screen.get();

        assertFalse(checked(s, R.id.cbjavascript));
        assertTrue(checked(s, R.id.cbfacedownlock));
        assertTrue(checked(s, R.id.adblockcheckbox));
        assertTrue(checked(s, R.id.cbenablecookies));
        assertFalse(checked(s, R.id.cbfullscreenlayout));
        // Each tap flips its row's checkbox and immediately writes the inverted value.
        tap(s, R.id.rjavascript);
        tap(s, R.id.facedownlock);
        tap(s, R.id.layoutAdBlock);
        tap(s, R.id.renablecookies);
        tap(s, R.id.layoutFullScreen);
        assertTrue(settings.getBoolean("java", false));
        assertFalse(settings.getBoolean("facedownlock", true));
        assertFalse(settings.getBoolean("AdsRem", true));
        assertFalse(settings.getBoolean("cookies", true));
        assertTrue(settings.getBoolean("fullscreen", false));
        assertTrue(checked(s, R.id.cbfullscreenlayout));

        // Flash cannot be turned on here: the row only warns.
        tap(s, R.id.layoutFlash);
        assertEquals(s.getString(R.string.dialog_adobe_dead), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(checked(s, R.id.cbflash));
        assertEquals(0, settings.getInt("enableflash", -1));

        // Pausing the settings screen finishes it. Resuming the browser then applies JavaScript
        // on, cookies off, and urlBar inside holder for full screen.
        screen.pause();
        assertTrue(s.isFinishing());
        browser.resume();
        WebSettings web = browser.get().currentTab.getWebView().getSettings();
        assertTrue(web.getJavaScriptEnabled());
        assertFalse(CookieManager.getInstance().acceptCookie());
        assertEquals(R.id.holder, ((android.view.View) browser.get().findViewById(R.id.urlBar).getParent()).getId());
    }

    @Test
    public void textSizeDialogStoresOneToFive() {
        SettingsActivityRed s = open(SettingsActivityRed.class);
        tap(s, R.id.r10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With nothing stored, index 2 is checked. Item i is stored as i + 1, so 0 gives 1 and 4
        // gives 5.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0);
        assertEquals(1, settings.getInt("textsize", 0));
        shadowOf(dialog).clickOnItem(4);
        assertEquals(5, settings.getInt("textsize", 0));
    }

    @Test
    public void clearHistoryCookiesAndCache() throws Exception {
        // Creating both databases shows which one each screen deletes. Red removes only
        // HSDBManagerRed and sets the flag that consumeHistoryCleared returns.
        app.openOrCreateDatabase("HSDBManagerRed", 0, null).close();
        app.openOrCreateDatabase("HSDBManagerGreen", 0, null).close();
        SettingsActivityRed red = open(SettingsActivityRed.class);
        tap(red, R.id.rClearHistory);
        // The test waits for two toasts, and the last one must be the history-cleared message.
        confirmAndWait(red.getString(R.string.message_clear_history), 2);
        assertFalse(app.getDatabasePath("HSDBManagerRed").exists());
        assertTrue(app.getDatabasePath("HSDBManagerGreen").exists());
        assertTrue(SettingsActivityRed.consumeHistoryCleared());

        SettingsActivityGreen green = open(SettingsActivityGreen.class);
        tap(green, R.id.rClearHistory);
        confirmAndWait(green.getString(R.string.message_clear_history), 2);
        assertFalse(app.getDatabasePath("HSDBManagerGreen").exists());

        // Clearing cookies empties the WebView CookieManager and both per-mode cookie preference
        // files.
        CookieManager.getInstance().setCookie("http://example.com", "a=1");
        app.getSharedPreferences("setRedModeCookie", 0).edit().putString("http://example.com", "x").commit();
        app.getSharedPreferences("setGreenModeCookie", 0).edit().putString("http://example.org", "y").commit();
        tap(green, R.id.rclearcookies);
        confirmAndWait(green.getString(R.string.message_cookies_cleared), 1);
        assertNull(CookieManager.getInstance().getCookie("http://example.com"));
        assertTrue(app.getSharedPreferences("setRedModeCookie", 0).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("setGreenModeCookie", 0).getAll().isEmpty());

        tap(green, R.id.rClearCache);
        // Clearing the cache shows its toast synchronously, so no wait is needed.
        assertEquals(green.getString(R.string.message_cache_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsOpenHelpFeedbackWebsitePasswordAndEmail() {
        SettingsActivityGreen s = open(SettingsActivityGreen.class);
        tap(s, R.id.layouthelp);
        assertEquals(Help.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // Feedback wraps an rfc822 send intent in a chooser, and its text carries the device model
        // and the SDK level in parentheses.
        tap(s, R.id.feedback);
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Model : " + Build.MODEL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("(" + Build.VERSION.SDK_INT + ")"));

        tap(s, R.id.changepassword);
        Intent password = shadowOf(s).getNextStartedActivity();
        assertEquals(PasswordSetting.class.getName(), password.getComponent().getClassName());
        // The UPDATE caller extra is what PasswordSetting receives from this row.
        assertEquals("UPDATE", password.getStringExtra("caller"));

        tap(s, R.id.changeemail);
        Dialog email = ShadowDialog.getLatestDialog();
        assertTrue(email.isShowing());
        assertNotNull(email.findViewById(R.id.old_passwd));

        // About opens a VIEW intent in the browser of the screen's own mode and finishes the
        // settings screen.
        tap(s, R.id.aboutus);
        Intent site = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivityGreen.class.getName(), site.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertNotNull(site.getData());
        assertTrue(s.isFinishing());

        // The hidden browser's settings open the page in the hidden browser.
        SettingsActivityRed red = open(SettingsActivityRed.class);
        tap(red, R.id.aboutus);
        assertEquals(MainActivityRed.class.getName(), shadowOf(red).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void faceDownSensorsListenOnlyWhileTheSettingIsOn() {
        // With facedownlock unset, setup registers no listener for the controller. Once the
        // setting is stored true, setup registers one. Tapping the row off and then pausing
        // removes it.
        ActivityController<SettingsActivityRed> off = Robolectric.buildActivity(SettingsActivityRed.class).setup();
        assertFalse(shadowOf(sensors()).hasListener(FaceDownLockController.instance));
        off.pause();

        settings.edit().putBoolean("facedownlock", true).commit();
        ActivityController<SettingsActivityRed> on = Robolectric.buildActivity(SettingsActivityRed.class).setup();
        assertTrue(shadowOf(sensors()).hasListener(FaceDownLockController.instance));
        tap(on.get(), R.id.facedownlock);
        on.pause();
        assertFalse(shadowOf(sensors()).hasListener(FaceDownLockController.instance));
    }

    private android.hardware.SensorManager sensors() {
        return (android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }
}
