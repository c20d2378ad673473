/*
 * Drives the password, PIN, email and sign-up screens through their views and reads the results
 * back from PreferenceStore, toasts and alert dialogs. Helpers find views (root, top), type text,
 * click and idle the main looper so posted work runs. next scans the started-intent queue for one
 * activity class. reset keeps the browser's onCreate offline and clears Introduction.instance and
 * the red-mode flag, which are static and would otherwise carry over between tests.
 */
package com.sm.lockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.garralia.introduction.SignUp;
import com.lanritor.view.Introduction;
import com.secretwebbrowser.webbrowser.R;
import com.sm.webbrowser.AppConstants;
import com.sm.webbrowser.AppState;
import com.sm.webbrowser.MainActivityGreen;
import com.sm.webbrowser.MainActivityRed;
import com.sm.webbrowser.PreferenceStore;
import com.sm.webbrowser.ResetPin;
import com.sm.webbrowser.SettingsActivityGreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Setting and changing the password, resetting the PIN, changing the email, signing up. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * Assigned in reset, before every test.
     */
    Context ctx;

    @Before
    public void reset() {
        ctx = RuntimeEnvironment.getApplication();
        // no site-list download from the browser's onCreate
        ctx.getSharedPreferences("hB_udi_t", 0).edit().putLong("LastSavedTime", System.currentTimeMillis()).commit();
        Introduction.instance = null;
        AppState.isRedMode = false;
    }

    private String pref(String key) {
        // Returns null when the key was never stored, which the refusal tests depend on.
        return PreferenceStore.getStringPref(key, ctx, null);
    }

    private static Intent next(Activity a, Class<?> cls) {
        // Each call consumes the queue, so intents for other classes are skipped and lost to later
        // calls. Returns null when none match.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        return null;
    }

    private static View root(Activity a) {
        // The decor view holds the whole window, so findViewById reaches any view of the
        // activity's layout.
        return a.getWindow().getDecorView();
    }
    /** PasswordSetting's steps are stacked in fragment_place: the last one is the one shown. */
    private static View top(PasswordSetting p) {
        ViewGroup place = p.findViewById(R.id.fragment_place);
        // With no child, getChildAt(-1) gives null, and callers then fail on findViewById.
        return place.getChildAt(place.getChildCount() - 1);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling runs posted work such as fragment transactions, so the next step's view is in
        // place before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The two password screens: type, OK, retype, OK. */
    private static void enterTwice(PasswordSetting p, String first, String second) {
        type(top(p), R.id.editText_pass, first);
        // After this OK the retype step is on top, so the next top call reaches it.
        click(top(p), R.id.button_ok_1);
        type(top(p), R.id.editText_pass, second);
        click(top(p), R.id.button_ok_1);
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void setPasswordFromLockIcon() {
        MainActivityGreen browser = Robolectric.buildActivity(MainActivityGreen.class).setup().get();
        click(root(browser), R.id.lockscreen);
        Intent set = next(browser, PasswordSetting.class);
        // SET opens the screen to set a first password. UPDATE is used from settings.
        assertEquals("SET", set.getStringExtra("caller"));
        PasswordSetting p = Robolectric.buildActivity(PasswordSetting.class, set).setup().get();
        enterTwice(p, "4321", "4321");
        assertEquals("4321", pref(AppConstants.PASSWORD_KEY));
        // The password is also written to a second preferences file under another key, and both
        // must hold it.
        assertEquals("4321", ctx.getSharedPreferences("wbhLockSetting", 0).getString("wbhfoldername", null));

        ((CheckBox) top(p).findViewById(R.id.subscribe)).setChecked(false); // nothing is sent out
        type(top(p), R.id.editText_mail, "me@x.org");
        click(top(p), R.id.button_save);
        assertEquals("me@x.org", pref(AppConstants.EMAIL_KEY));
        // Saving the email finishes setup and starts the normal browser.
        assertTrue(p.isFinishing());
        Intent main = next(p, MainActivityGreen.class);
        MainActivityGreen again = Robolectric.buildActivity(MainActivityGreen.class, main).setup().get();
        // Once a password exists, the browser hides the lock icon.
        assertEquals(View.GONE, again.findViewById(R.id.lockscreen).getVisibility());
    }

    @Test
    public void setPasswordRefusals() {
        Intent set = new Intent(ctx, PasswordSetting.class).putExtra("caller", "SET");
        PasswordSetting p = Robolectric.buildActivity(PasswordSetting.class, set).setup().get();
        type(top(p), R.id.editText_pass, "12");
        click(top(p), R.id.button_ok_1);
        // Two digits is below the minimum of three, so the first step stays on top.
        assertEquals("Password can not be less than 3 digits", ShadowToast.getTextOfLatestToast());
        enterTwice(p, "123", "124");
        assertEquals(p.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
        // The mismatch stored nothing.
        assertNull(pref(AppConstants.PASSWORD_KEY));

        // The retype step is still on top and holds the first entry 123, so typing 123 once now
        // matches and saves.
        type(top(p), R.id.editText_pass, "123");
        click(top(p), R.id.button_ok_1);
        assertEquals("123", pref(AppConstants.PASSWORD_KEY));
        ((CheckBox) top(p).findViewById(R.id.subscribe)).setChecked(false);
        type(top(p), R.id.editText_mail, "not an email");
        click(top(p), R.id.button_save);
        assertEquals("Email address format error", ShadowToast.getTextOfLatestToast());
        // A malformed address stores nothing and keeps the email step open.
        assertNull(pref(AppConstants.EMAIL_KEY));
        type(top(p), R.id.editText_mail, "");
        click(top(p), R.id.button_save);
        // An empty email is answered with a dialog rather than a toast. OK then goes on to the
        // browser without saving an email.
        assertEquals(p.getString(R.string.nomail), alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(next(p, MainActivityGreen.class));
    }

    @Test
    public void changePasswordOpensHiddenBrowser() {
        PreferenceStore.setStringPref(AppConstants.PASSWORD_KEY, "111", ctx);
        SettingsActivityGreen settings = Robolectric.buildActivity(SettingsActivityGreen.class).setup().get();
        click(root(settings), R.id.changepassword);
        Intent update = next(settings, PasswordSetting.class);
        assertEquals("UPDATE", update.getStringExtra("caller"));
        PasswordSetting p = Robolectric.buildActivity(PasswordSetting.class, update).setup().get();
        enterTwice(p, "999", "999");
        assertEquals("999", pref(AppConstants.PASSWORD_KEY));
        assertEquals(p.getString(R.string.savesussess), ShadowToast.getTextOfLatestToast());
        // In update mode, saving toasts success and opens the hidden browser rather than the
        // normal one.
        assertNotNull(next(p, MainActivityRed.class));
    }

    private ResetPin resetPin(String old, String pin, String again) {
        ResetPin r = Robolectric.buildActivity(ResetPin.class).setup().get();
        type(root(r), R.id.enter_pin_edit_text, old);
        // The new PIN goes into email_edit_text_box and its repeat into Reenter_pin_edit_text.
        type(root(r), R.id.email_edit_text_box, pin);
        type(root(r), R.id.Reenter_pin_edit_text, again);
        click(root(r), R.id.savebutton);
        return r;
    }

    @Test
    public void resetPinStoresNewPin() {
        PreferenceStore.setStringPref(AppConstants.PASSWORD_KEY, "111", ctx);
        // Matching old PIN and two equal new ones of four digits finish the screen.
        assertTrue(resetPin("111", "2222", "2222").isFinishing());
        assertEquals("2222", pref(AppConstants.PASSWORD_KEY));
    }

    @Test
    public void resetPinRefusals() {
        PreferenceStore.setStringPref(AppConstants.PASSWORD_KEY, "111", ctx);
        // Each row is old PIN, new PIN, repeat and expected alert. Each row breaks one rule and
        // passes the others, so the alert names that rule.
        String[][] cases = {
                {"000", "2222", "2222", ctx.getString(R.string.oldnewnotmatch)},
                {"111", "", "2222", ctx.getString(R.string.Please_Enter_Password)},
                {"111", "22", "22", ctx.getString(R.string.password_less_then_min_3_character)},
                {"111", "2222", "3333", ctx.getString(R.string.password_not_match)}};
        for (String[] c : cases) {
            // A fresh ResetPin per row keeps one refusal's typed text from carrying into the next.
            assertFalse(resetPin(c[0], c[1], c[2]).isFinishing());
            assertEquals(c[3], alertMessage());
        }
        // No refusal replaced the stored PIN.
        assertEquals("111", pref(AppConstants.PASSWORD_KEY));
    }

    /** The settings screen's change-email dialog; the app was not started through Introduction. */
    private void changeEmail(String old, String email, String confirm, int message) {
        SettingsActivityGreen s = Robolectric.buildActivity(SettingsActivityGreen.class).setup().get();
        click(root(s), R.id.changeemail);
        // The click opens the change-email dialog, which is the latest dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.old_passwd)).setText(old);
        ((EditText) d.findViewById(R.id.new_passwd)).setText(email);
        ((EditText) d.findViewById(R.id.confirm_passwd)).setText(confirm);
        d.findViewById(R.id.change_password_button).performClick();
        // Success and refusals are both toasts, compared by their resource text.
        assertEquals(s.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeEmail() {
        PreferenceStore.setStringPref(AppConstants.EMAIL_KEY, "old@x.org", ctx);
        // The old address must equal the stored one, and the new one must equal its confirmation.
        changeEmail("old@x.org", "new@x.org", "new@x.org", R.string.emailchangesuccess);
        assertEquals("new@x.org", pref(AppConstants.EMAIL_KEY));
    }

    @Test
    public void changeEmailRefusals() {
        PreferenceStore.setStringPref(AppConstants.EMAIL_KEY, "old@x.org", ctx);
        changeEmail("bad@x.org", "new@x.org", "new@x.org", R.string.oldemailnotmatch);
        changeEmail("old@x.org", "new@x.org", "new2@x.org", R.string.oldeandnewemailmatch);
        // An address with no dot after the @ is refused even when both fields match.
        changeEmail("old@x.org", "new@mail", "new@mail", R.string.please_write_valid_email);
        assertEquals("old@x.org", pref(AppConstants.EMAIL_KEY));
    }

    private SignUp signUp(String pin, String again, int question, String answer, String email) {
        SignUp s = Robolectric.buildActivity(SignUp.class).setup().get();
        type(root(s), R.id.enter_pin_edit_text, pin);
        type(root(s), R.id.Reenter_pin_edit_text, again);
        ((Spinner) s.findViewById(R.id.osversions)).setSelection(question);
        type(root(s), R.id.Answer, answer);
        type(root(s), R.id.email_edit_text_box, email);
        click(root(s), R.id.savebutton);
        return s;
    }

    @Test
    public void signUpStoresEverything() {
        SignUp s = signUp("5555", "5555", 2, "Smith", "me@x.org");
        assertEquals("5555", pref(AppConstants.PASSWORD_KEY));
        assertEquals("me@x.org", pref(AppConstants.EMAIL_KEY));
        assertEquals(s.securityQuestions[2], pref(AppConstants.SECURITY_QUESTION_KEY));
        assertEquals("Smith", pref(AppConstants.SECURITY_ANSWER_KEY));
        // EmailSecuritySet becomes Yes only after a complete sign-up.
        assertEquals("Yes", pref("EmailSecuritySet"));
    }

    @Test
    public void signUpRefusals() {
        // Each row is PIN, repeat, question index, answer, email and expected message resource,
        // with exactly one rule broken. For example, the answer Sm has two characters and is
        // refused, while Smith passes.
        Object[][] cases = {
                {"", "5555", 2, "Smith", "me@x.org", R.string.Please_Enter_Password},
                {"55", "55", 2, "Smith", "me@x.org", R.string.password_less_then_min_3_character},
                {"5555", "5556", 2, "Smith", "me@x.org", R.string.password_not_match},
                {"5555", "5555", 0, "Smith", "me@x.org", R.string.please_fill_all_field},
                {"5555", "5555", 2, "Sm", "me@x.org", R.string.answer_less_then},
                {"5555", "5555", 2, "Smith", "me@mail", R.string.please_write_valid_email}};
        for (Object[] c : cases) {
            // A new SignUp screen is built per row, so each case starts from empty fields.
            signUp((String) c[0], (String) c[1], (Integer) c[2], (String) c[3], (String) c[4]);
            assertEquals(ctx.getString((Integer) c[5]), alertMessage());
        }
        // No refusal set the flag or stored the email.
        assertNull(pref("EmailSecuritySet"));
        assertNull(pref(AppConstants.EMAIL_KEY));
    }
}
