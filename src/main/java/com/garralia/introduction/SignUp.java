/*
 * Collects a PIN typed twice, a security question, its answer and an email, and stores them as
 * string preferences only after every check passes. The save button copies all view text into the
 * public fields and then calls validatePin, which checks the PIN pair and passes control to
 * saveSecurityDetails for the remaining checks and the writes. Each failed check ends in one alert
 * from showAlert and writes nothing, so a half-filled form leaves the stored preferences as they
 * were.
 */
package com.garralia.introduction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.secretwebbrowser.webbrowser.R;
import com.sm.webbrowser.AppConstants;
import com.sm.webbrowser.PreferenceStore;

import java.util.regex.Pattern;

public class SignUp extends Activity {

    private ImageView backButton;
    public EditText pinEditText;

    public Spinner securityQuestionSpinner;
    /**
     * securityQuestion, answer, reenteredPin, pin and email are set only by the save button's
     * click handler, so the validation methods see the values from the latest tap, not live view
     * text.
     */
    public String securityQuestion;
    public String answer;
    public String[] securityQuestions;

    public EditText reenterPinEditText;
    public String reenteredPin;
    public String pin;

    EditText answerEditText;
    EditText emailEditText;


    public String email;

    /**
     * Holds the most recently built dialog so the Runnable in showAlert can reach it; each new
     * alert replaces the reference.
     */
    AlertDialog alertDialog;


    /**
     * Runs the PIN checks in a fixed order and stops at the first failure: empty, then shorter
     * than 3 characters, then mismatch.
     */
    public void validatePin() {
        if (pin.isEmpty() || reenteredPin.isEmpty()) {
            showEnterPasswordAlert();
            return;
        }
        // For example, "12" and "12" give the too-short alert, while "123" and "124" pass this
        // check and reach the mismatch alert.
        if (pin.length() < 3 || reenteredPin.length() < 3) {
            showPasswordTooShortAlert();
            return;
        }
        if (pin.equals(reenteredPin)) {
            savePassword(this.pin);
        }
        else {
            showPasswordMismatchAlert();
        }
    }

    /**
     * The values written come from the fields, including pin, inside saveSecurityDetails.
     */
    public void savePassword(String userPassword) {
        saveSecurityDetails();
    }

    /**
     * Display a alert dialog with specified message title and button name
     */
    public void showAlert(final String title, final String message, final String button) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        SpannableString ssBuilder = new SpannableString(title);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        ssBuilder.setSpan(foregroundColorSpan, 0, title.length(), 0);
        SpannableStringBuilder str = new SpannableStringBuilder();
        builder.setTitle(title);
        // Because the dialog is not cancelable, back presses and outside taps do not close it;
        // only its single button does.
        builder.setMessage(message).setCancelable(false);
        builder.setIcon(R.drawable.icon);
        builder.setNegativeButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        alertDialog = builder.create();
        // Showing is posted with runOnUiThread so the dialog is displayed on the main thread
        // whichever thread calls showAlert.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.show();
            }
        });

    }

    public void showPasswordMismatchAlert() {
        showAlert(getString(R.string.Alert), getString(R.string.password_not_match), getString(R.string.TryAgain));
    }

    public boolean isValidEmail(String str) {
        return Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(str).matches();
    }

    public void showEnterPasswordAlert() {
        showAlert(getString(R.string.Alert), getString(R.string.Please_Enter_Password), getString(R.string.TryAgain));
    }

    public void showPasswordTooShortAlert() {
        showAlert(getString(R.string.Alert), getString(R.string.password_less_then_min_3_character), getString(R.string.TryAgain));
    }

    public void showFillAllFieldsAlert() {
        showAlert(getString(R.string.Alert), getString(R.string.please_fill_all_field), getString(R.string.TryAgain));
    }

    public void saveSecurityDetails() {

        // Position 0 of the spinner counts as no question chosen, so the first entry of the array
        // is never accepted.
        int pos = this.securityQuestionSpinner.getSelectedItemPosition();
        // Email format is checked only after the presence checks pass, so an empty email gives the
        // fill-all-fields alert rather than the invalid-email one.
        if (this.email.length() > 0 && this.answer.length() >= 3 && pos != 0) {
            if (isValidEmail(this.email)) {
                // All five preferences are written only on this branch; "EmailSecuritySet" = "Yes"
                // is written last, after the PIN, email, question and answer.
                PreferenceStore.setStringPref(AppConstants.PASSWORD_KEY, pin, getApplicationContext());
                PreferenceStore.setStringPref(AppConstants.EMAIL_KEY, email, getApplicationContext());
                PreferenceStore.setStringPref(AppConstants.SECURITY_QUESTION_KEY, securityQuestion, getApplicationContext());
                PreferenceStore.setStringPref(AppConstants.SECURITY_ANSWER_KEY, answer, getApplicationContext());
                PreferenceStore.setStringPref("EmailSecuritySet", "Yes", getApplicationContext());
            } else {
                showAlert(getString(R.string.Alert), getString(R.string.please_write_valid_email), getString(R.string.TryAgain));
            }
        } else if (this.email.length() > 0 && this.answer.length() < 3 && pos != 0) {
            showAnswerTooShortAlert();
        } else {
            showFillAllFieldsAlert();
        }
    }

    private void showAnswerTooShortAlert() {
        showAlert(getString(R.string.Alert), getString(R.string.answer_less_then), getString(R.string.TryAgain));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_risk1);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Amperzand.ttf");
        ((TextView) findViewById(R.id.textView1)).setTypeface(font);
        ((TextView) findViewById(R.id.textView2)).setTypeface(font);
        ((TextView) findViewById(R.id.textView3)).setTypeface(font);
        ((TextView) findViewById(R.id.textView4)).setTypeface(font);

        ((TextView) findViewById(R.id.textView41)).setTypeface(font);
        ((TextView) findViewById(R.id.textView42)).setTypeface(font);

        securityQuestionSpinner = (Spinner) findViewById(R.id.osversions);
        securityQuestions = getResources().getStringArray(R.array.securirty_question_list);
        // The adapter shows the string array in index order, so the spinner position and the array
        // index refer to the same question.
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, securityQuestions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        securityQuestionSpinner.setAdapter(adapter);

        answerEditText = (EditText) findViewById(R.id.Answer);
        emailEditText = (EditText) findViewById(R.id.email_edit_text_box);

        pinEditText = (EditText) findViewById(R.id.enter_pin_edit_text);
        reenterPinEditText = (EditText) findViewById(R.id.Reenter_pin_edit_text);

        backButton = (ImageView) findViewById(R.id.backbtn);

        // The back button is removed from the layout, so its empty listener never runs.
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button is hidden on this screen and has no action.
            }
        });

        Button saveButton = (Button) findViewById(R.id.savebutton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every field is read before validatePin runs, because the validation methods read
                // these fields and not the views.
                answer = answerEditText.getText().toString();
                email = emailEditText.getText().toString();
                securityQuestion = (String) securityQuestionSpinner.getSelectedItem();

                pin = pinEditText.getText().toString();
                reenteredPin = reenterPinEditText.getText().toString();

                validatePin();
            }
        });
    }
}
