/*
 * Lets the user replace the stored PIN after entering the current one. A button press copies the
 * three text fields into fields of the activity and then validates them. Each failed check shows a
 * one-button alert, and the first failing check wins. On success the new PIN is saved through
 * PreferenceStore and the screen closes.
 */
package com.sm.webbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.secretwebbrowser.webbrowser.R;

public class ResetPin extends Activity {

	public EditText enterPinBox, reenterPinBox;
	public String enteredPin, newPin, reenteredPin;
	 /**
	  * Holds the first new-PIN field, found by the view id email_edit_text_box.
	  */
	 EditText  newPinBox;
	AlertDialog dialog;

	
	public void validateInput() {

		// Falls back to the empty string when no PIN is stored, so with nothing saved an empty
		// current-PIN field passes the check below.
		String savedPin = PreferenceStore.getStringPref(AppConstants.PASSWORD_KEY,
				getApplicationContext(), "");

		// The comparison ignores case, so a stored "abc" accepts "ABC" as the current PIN.
		if (enteredPin.equalsIgnoreCase(savedPin)) {// check saved pin to the
													// previous pin

			if (!reenteredPin.isEmpty() && !newPin.isEmpty()) {

				// Emptiness is checked before length: new "12" and re-entered "12" are both
				// non-empty, so this length check fails them with the too-short alert, and they
				// never reach the match check.
				if (reenteredPin.length() < 3 || newPin.length() < 3) {
					showPinTooShort();
				} else if(reenteredPin.equals(newPin)){
					storeNewPin(reenteredPin);
				}else{
					showPinMismatch();
				}

			} else {
				showPinEmpty();
			}

		} else {
			
			showDialog(getString(R.string.Alert),
					getString(R.string.oldnewnotmatch),
					getString(R.string.TryAgain));

		}

	}

	/**
	 * Overwrites the stored PIN and closes the screen; the caller has already checked the length
	 * and the match.
	 */
	public void storeNewPin(String pinText) {
		PreferenceStore.setStringPref(AppConstants.PASSWORD_KEY,
				pinText, getApplicationContext());
		finish();
	}

	public void showDialog(String title, String message, String btnText) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		Spannable wordToSpan = new SpannableString(title);

		wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), 0,
				title.length(), 0);

		Spannable mss = new SpannableStringBuilder();

		builder.setTitle(title);
		builder.setMessage(message).setCancelable(false)

		;
		builder.setIcon(R.drawable.icon);

		builder.setNegativeButton(btnText, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		// dialog keeps only the most recent alert, and the show call is posted to the UI thread so
		// this method can also be called from other threads.
		dialog = builder.create();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
	}

	public void showPinMismatch() {

		showDialog(getString(R.string.Alert),
				getString(R.string.password_not_match),
				getString(R.string.TryAgain));

	}

	public void showPinEmpty() {
		showDialog(getString(R.string.Alert),
				getString(R.string.Please_Enter_Password),
				getString(R.string.TryAgain));

	}

	public void showPinTooShort() {

		showDialog(
				getString(R.string.Alert),
				getString(R.string.password_less_then_min_3_character),
				getString(R.string.TryAgain));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpin);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/Amperzand.ttf");

		TextView lockAppTitleTV = (TextView) findViewById(R.id.textView1);

		lockAppTitleTV.setTypeface(tf);

		newPinBox = (EditText) findViewById(R.id.email_edit_text_box);
		enterPinBox = (EditText) findViewById(R.id.enter_pin_edit_text);
		reenterPinBox = (EditText) findViewById(R.id.Reenter_pin_edit_text);

		Button saveButton = (Button) findViewById(R.id.savebutton);

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				newPin = newPinBox.getText().toString();
				enteredPin = enterPinBox.getText().toString();
				reenteredPin = reenterPinBox.getText().toString();
				validateInput();
			}

		});

	}

}
