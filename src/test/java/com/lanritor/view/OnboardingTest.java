/*
 * Robolectric tests of the onboarding flow. They cover Introduction's first start (language list,
 * agreement dialog, analytics events), LanguageSelectionActivity's list and saved choice, the four
 * intro slides, and Help opened from settings. Results are read from shadows: the next started
 * intent, the latest AlertDialog, log lines under the "Analytics" tag and the default shared
 * preferences. setUp resets Help.isIntroRunning and fixes the default locale to English. tearDown
 * restores the earlier locale, because several tests change it.
 */
package com.lanritor.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.secretwebbrowser.webbrowser.R;
import com.sm.webbrowser.LanguageSelectionActivity;
import com.sm.webbrowser.MainActivityGreen;
import com.sm.webbrowser.SettingsActivityGreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** First start, language list, intro slides and Help. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * Captured when the test object is created, before setUp changes the default locale.
     */
    private final Locale saved = Locale.getDefault();
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The static flag is reset so that one test's Help state does not carry into the next.
        Help.isIntroRunning = false;
        Locale.setDefault(Locale.ENGLISH);
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
    }

    private Introduction start() {
        // Forgetting earlier dialogs makes getLatestAlertDialog report only what this start shows.
        ShadowAlertDialog.reset();
        // setup() runs the activity through create, start and resume, so its first-start logic has
        // already run on return.
        return Robolectric.buildActivity(Introduction.class).setup().get();
    }

    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started; each call takes one intent from the shadow's
        // queue.
        return i == null ? null : i.getComponent().getClassName();
    }

    private static String analytics() {
        StringBuilder s = new StringBuilder();
        // Joins every message logged under "Analytics" with newlines, so contains() can look for
        // an event name.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) s.append(item.msg).append('\n');
        return s.toString();
    }

    private static void clickThrough(Activity a, int clicks) {
        // Each click presses the slider_next button once.
        for (int i = 0; i < clicks; i++) a.findViewById(R.id.slider_next).performClick();
    }

    // First start opens the language list, the agreement, the install event and the slides.
    @Test
    public void firstStartShowsLanguageListAgreementAndSlides() {
        Introduction intro = start();
        // No language is saved yet (loadLanguage would give -1), so Introduction opens the
        // language list first.
        assertEquals(LanguageSelectionActivity.class.getName(), next(intro));
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        assertTrue(shadowOf(eula).getMessage().toString().startsWith("Terms of use"));
        assertTrue(analytics(), analytics().contains("INSTALL_V1"));
        assertNotNull(intro.findViewById(R.id.slider_text));

        eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the prefs are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("eula_1", false));
        // Clearing the log means the second start's events are checked on their own.
        ShadowLog.clear();
        start();
        // Once eula_1 is true, the next start shows no agreement and logs OPEN_V1 instead of
        // INSTALL_V1.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(analytics(), analytics().contains("OPEN_V1"));
    }

    // First-start rules: Cancel closes the screen and stores nothing; without network no event is sent.
    @Test
    public void agreementCancelClosesAndAsksAgainAndNoNetworkSendsNothing() {
        // Marks the default network inactive, the condition under which the test expects no event
        // to be logged.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setDefaultNetworkActive(false);
        Introduction intro = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(intro.isFinishing());
        assertFalse(prefs.contains("eula_1"));
        // An empty string means no line was logged under "Analytics" at all, not even the install
        // event.
        assertEquals("", analytics());
        start();
        // Because Cancel stored nothing, the next start shows the agreement again.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // Ten languages with the device's ticked; a tap saves it, sets the locale, and the next start applies it.
    @Test
    public void languageTapSavesAndNextStartAppliesIt() {
        // With a Japanese device locale the test expects the tick on row 7; row 6 is the position
        // that maps to French.
        Locale.setDefault(Locale.JAPANESE);
        LanguageSelectionActivity langs = Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get();
        ListView list = langs.findViewById(R.id.simpleGridView);
        assertEquals(10, list.getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(i == 7 ? View.VISIBLE : View.GONE, row.findViewById(R.id.icon).getVisibility());
        }
        assertEquals(-1, SettingsActivityGreen.loadLanguage(langs));

        // performItemClick with position 6 and id 6 goes through the list's item-click listener as
        // a tap would.
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
        assertEquals(6, SettingsActivityGreen.loadLanguage(langs));
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals(Introduction.class.getName(), next(langs));
        assertTrue(langs.isFinishing());

        // Resetting the default to English shows that the later "fr" comes from the saved
        // position, not from the locale already set.
        Locale.setDefault(Locale.ENGLISH);
        Introduction intro = start();
        assertEquals("fr", Locale.getDefault().getLanguage());
        // With a saved language, Introduction does not open the language list again.
        assertNotEquals(LanguageSelectionActivity.class.getName(), next(intro));
    }

    // Four slides; the last button stores "introdone" and opens the browser; the next start skips them.
    @Test
    public void lastSlideStoresIntroDoneAndOpensBrowser() {
        // Saving a language first makes Introduction skip the language list, so the next started
        // intent is the browser's.
        SettingsActivityGreen.saveLanguage(app, 1);
        Introduction intro = start();
        TextView text = intro.findViewById(R.id.slider_text);
        String first = text.getText().toString();
        // Three clicks move from the first slide to the fourth; the text changes and nothing has
        // been started yet.
        clickThrough(intro, 3);
        assertNotEquals(first, text.getText().toString());
        assertFalse(intro.isFinishing());
        assertNull(next(intro));
        // The fourth click presses the button on the last slide.
        clickThrough(intro, 1);
        assertEquals("Yes", prefs.getString("introdone", null));
        assertEquals(MainActivityGreen.class.getName(), next(intro));
        assertTrue(intro.isFinishing());

        intro = start();
        // A null slider_text shows that later starts no longer load the slides layout and go
        // straight to MainActivityGreen.
        assertNull(intro.findViewById(R.id.slider_text));
        assertEquals(MainActivityGreen.class.getName(), next(intro));
    }

    // Settings -> Help shows the same slides; the last button only closes Help.
    @Test
    public void helpFromSettingsReplaysSlidesAndOnlyCloses() {
        SettingsActivityGreen settings = Robolectric.buildActivity(SettingsActivityGreen.class).setup().get();
        // The layouthelp row in settings starts Help.
        settings.findViewById(R.id.layouthelp).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Help.class.getName(), intent.getComponent().getClassName());
        // Help is built from the intent settings sent, so it gets whatever extras that intent
        // carries.
        Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
        // Four clicks reach and press the last slide's button.
        clickThrough(help, 4);
        assertTrue(help.isFinishing());
        assertNull(shadowOf(help).getNextStartedActivity());
        // Unlike the intro, Help's last button leaves "introdone" unset.
        assertFalse(prefs.contains("introdone"));
    }
}
