/*
 * Runs the confirmation step of a numeric password setup. The user re-enters digits on an
 * on-screen keypad. OK compares the trimmed entry, ignoring case, with the value
 * FragmentOne.getPreference returns for "Password". On a match the value is saved and the flow
 * goes on to SaveEmailFragment when PasswordSetting.mode is 1; otherwise it shows a toast, opens
 * MainActivityRed and finishes the current activity. On a mismatch only a toast is shown. Fragment
 * swaps go through the static PasswordSetting.instance, and onCreateView must run before any
 * click, because initViews fills the fields that onClick reads.
 */
package com.sm.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.secretwebbrowser.webbrowser.R;
import com.sm.ads.AdTracker;
import com.sm.webbrowser.AppConstants;
import com.sm.webbrowser.BrowserActivity;
import com.sm.webbrowser.MainActivityRed;
import com.sm.webbrowser.PreferenceStore;

/**
 * Fragment for setting the browser password.
 * Confirms the password entered on the previous screen.
 */
public class SetPasswordFragment extends Fragment implements View.OnClickListener {
    /**
     * Inflated layout root. It is set in onCreateView before initViews is called, and initViews
     * finds every view through it.
     */
    View rootView;
    /**
     * Holds the digits typed so far. The keypad appends to it, delete trims it, and OK reads its
     * trimmed text.
     */
    EditText passwordField;
    Button buttonOk;
    Button buttonOne;
    Button buttonTwo;
    Button buttonThree;
    Button buttonFour;
    Button buttonFive;
    Button buttonSix;
    Button buttonSeven;
    Button buttonEight;
    Button buttonNine;
    Button buttonZero;
    Button buttonDelete;
    Button buttonPrevious;
    /**
     * Second step-indicator image. Unlike the first dot and the line image, it is kept in a field.
     */
    ImageView secondDot;

    /**
     * method for writing preference
     */
    public static void savePreference(String key, String value, Context context) {
        SharedPreferences.Editor sharedPreferenceEditor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        sharedPreferenceEditor.putString(key, value);
        sharedPreferenceEditor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.set_password1, container, false);
        // The static FragmentOne.isPasswordScreen is read once, at view creation, and decides
        // whether the on-screen keypad is shown.
        initViews(FragmentOne.isPasswordScreen);
        // The cursor stays hidden until the first digit is added; delete hides it again when the
        // field becomes empty.
        passwordField.setCursorVisible(false);
        return rootView;
    }

    /**
     * initialise the views used in this layout
     */
    public void initViews(boolean isPasswordScreen) {
        ImageView firstDot = (ImageView) rootView.findViewById(R.id.firstimg);
        firstDot.setBackgroundResource(R.drawable.bdot1);
        secondDot = (ImageView) rootView.findViewById(R.id.secondimg);
        secondDot.setBackgroundResource(R.drawable.bdot2);
        ImageView fLine = (ImageView) rootView.findViewById(R.id.fline);
        fLine.setBackgroundResource(R.drawable.l1);


        passwordField = (EditText) rootView.findViewById(R.id.editText_pass);
        passwordField.setHint(getResources().getString(R.string.hidden_hint4));

        buttonOk = (Button) rootView.findViewById(R.id.button_ok_1);
        buttonOne = (Button) rootView.findViewById(R.id.button_one);
        buttonTwo = (Button) rootView.findViewById(R.id.button_two);
        buttonThree = (Button) rootView.findViewById(R.id.button_three);
        buttonFour = (Button) rootView.findViewById(R.id.button_four);
        buttonFive = (Button) rootView.findViewById(R.id.button_five);
        buttonSix = (Button) rootView.findViewById(R.id.button_six);
        buttonSeven = (Button) rootView.findViewById(R.id.button_seven);
        buttonEight = (Button) rootView.findViewById(R.id.button_eight);
        buttonNine = (Button) rootView.findViewById(R.id.button_nine);
        buttonZero = (Button) rootView.findViewById(R.id.button_zero);
        buttonDelete = (Button) rootView.findViewById(R.id.button_delete);
        buttonPrevious = (Button) rootView.findViewById(R.id.button_previous);
        // Hides the twelve keypad buttons (ten digits, delete and previous); OK is left visible.
        if (isPasswordScreen) {
            buttonOne.setVisibility(View.GONE);
            buttonTwo.setVisibility(View.GONE);
            buttonThree.setVisibility(View.GONE);
            buttonFour.setVisibility(View.GONE);
            buttonFive.setVisibility(View.GONE);
            buttonSix.setVisibility(View.GONE);
            buttonSeven.setVisibility(View.GONE);
            buttonEight.setVisibility(View.GONE);
            buttonNine.setVisibility(View.GONE);
            buttonZero.setVisibility(View.GONE);
            buttonDelete.setVisibility(View.GONE);
            buttonPrevious.setVisibility(View.GONE);
        } else {
            // getCurrentFocus returns null when no view has focus, and the keyboard call is
            // skipped then. Otherwise the soft keyboard is dismissed so it does not cover the
            // keypad.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        // Listeners are set even on buttons hidden above; GONE views receive no touches, so those
        // listeners simply never fire.
        buttonOne.setOnClickListener(this);
        buttonTwo.setOnClickListener(this);
        buttonThree.setOnClickListener(this);
        buttonFour.setOnClickListener(this);
        buttonFive.setOnClickListener(this);
        buttonSix.setOnClickListener(this);
        buttonSeven.setOnClickListener(this);
        buttonEight.setOnClickListener(this);
        buttonNine.setOnClickListener(this);
        buttonZero.setOnClickListener(this);
        buttonDelete.setOnClickListener(this);
        buttonPrevious.setOnClickListener(this);
        buttonOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed fall through to the default and do
        // nothing.
        switch (v.getId()) {
            // Each digit case works the same way: show the cursor, append that digit's string
            // resource, then move the selection to the end. For example, "12" plus button_three
            // gives "123", with the cursor at index 3.
            case R.id.button_one:
                passwordField.setCursorVisible(true);
                passwordField.setText(passwordField.getText()
                        + getResources().getString(R.string.digit_1));
                passwordField.setSelection(passwordField.getText().length());
                break;
            case R.id.button_two:
                passwordField.setCursorVisible(true);
                passwordField.setText(passwordField.getText()
                        + getResources().getString(R.string.digit_2));
                passwordField.setSelection(passwordField.getText().length());
                break;
            case R.id.button_three:
                passwordField.setCursorVisible(true);
                passwordField.setText(passwordField.getText()
                        + getResources().getString(R.string.digit_3));
                passwordField.setSelection(passwordField.getText().length());
                break;
            case R.id.button_four:
                passwordField.setCursorVisible(true);
                passwordField.setText(passwordField.getText()
                        + getResources().getString(R.string.digit_4));
                passwordField.setSelection(passwordField.getText().length());
                break;
            case R.id.button_five:
                passwordField.setCursorVisible(true);
                passwordField.setText(passwordField.getText()
                        + getResources().getString(R.string.digit_5));
                passwordField.setSelection(passwordField.getText().length());
                break;
            case R.id.button_six:
                passwordField.setCursorVisible(true);
                passwordField.setText(passwordField.getText()
                        + getResources().getString(R.string.digit_6));
                passwordField.setSelection(passwordField.getText().length());
                break;
            case R.id.button_seven:
                passwordField.setCursorVisible(true);
                passwordField.setText(passwordField.getText()
                        + getResources().getString(R.string.digit_7));
                passwordField.setSelection(passwordField.getText().length());
                break;
            case R.id.button_eight:
                passwordField.setCursorVisible(true);
                passwordField.setText(passwordField.getText()
                        + getResources().getString(R.string.digit_8));
                passwordField.setSelection(passwordField.getText().length());
                break;
            case R.id.button_nine:
                passwordField.setCursorVisible(true);
                passwordField.setText(passwordField.getText()
                        + getResources().getString(R.string.digit_9));
                passwordField.setSelection(passwordField.getText().length());
                break;
            case R.id.button_zero:
                passwordField.setCursorVisible(true);
                passwordField.setText(passwordField.getText()
                        + getResources().getString(R.string.digit_0));
                passwordField.setSelection(passwordField.getText().length());
                break;
            case R.id.button_delete:
                // Removes only the last character; on an empty field nothing is deleted.
                if (passwordField.getText().length() > 0) {
                    passwordField.getText().delete(
                            passwordField.getText().length() - 1,
                            passwordField.getText().length());
                }
                // Restores the hidden-cursor state once the field is empty, matching onCreateView.
                if (passwordField.getText().length() == 0)
                    passwordField.setCursorVisible(false);
                break;
            case R.id.button_previous:
                // Clears the entry, then replaces this fragment with a fresh FragmentOne. The
                // transaction goes on the back stack, so Back returns to this screen.
                passwordField.setText("");
                FragmentOne fragment = new FragmentOne();
                PasswordSetting.instance
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_place, fragment, "Marek")
                        .addToBackStack(null).commit();
                break;
            case R.id.button_ok_1:
                // The entry is trimmed and compared ignoring case. equalsIgnoreCase returns false
                // for a null argument, so a missing stored value leads to the mismatch toast.
                if (passwordField.getText().toString().trim()
                        .equalsIgnoreCase(FragmentOne.getPreference("Password", getActivity()))) {

                    // On a match the same trimmed value is stored three times: as
                    // ConfirmedPassword, through BrowserActivity.setFolderName, and under
                    // AppConstants.PASSWORD_KEY.
                    savePreference("ConfirmedPassword", passwordField
                            .getText().toString().trim(), getActivity());
                    BrowserActivity.setFolderName(PasswordSetting.instance
                                    .getApplicationContext(),
                            passwordField.getText().toString().trim());
                    PreferenceStore.setStringPref(AppConstants.PASSWORD_KEY, passwordField.getText().toString().trim(), getActivity());
                    // Mode 1 continues setup on the email screen; any other mode treats setup as
                    // finished.
                    if (PasswordSetting.mode == 1) {
                        SaveEmailFragment fragmentTwo = new SaveEmailFragment();
                        PasswordSetting.instance
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fragment_place, fragmentTwo, "Marek")
                                .addToBackStack(null).commit();
                        // The field is cleared after the transaction is queued. Fragment commit()
                        // runs asynchronously, so this fragment's views still exist at this point.
                        passwordField.setText("");
                        //send event
                        AdTracker
                                .getInstance()
                                .sendEvent(
                                        "Enter Hidden Browser",
                                        getActivity().getApplicationContext(),
                                        getActivity(), "FragmentTwo","5");
                    } else {

                        Toast.makeText(
                                getActivity(),
                                getString(R.string.savesussess),
                                Toast.LENGTH_SHORT).show();
                        // Starts MainActivityRed with the "caller" extra set to "LoginScreen",
                        // then finishes the hosting activity so Back does not lead back into
                        // password setup.
                        Intent intent = new Intent(getActivity(),
                                MainActivityRed.class);
                        intent.putExtra("caller", "LoginScreen");
                        startActivity(intent);
                        getActivity().finish();
                    }
                } else {
                    // On a mismatch the entry is kept, so the user can delete digits and retry.
                    Toast.makeText(
                            getActivity(),
                            getString(R.string.password_not_match),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
