/*
 * This is the first step of setting a password: the user enters at least three characters, which
 * are saved under "Password" in the default shared preferences, and then the host's fragment
 * container switches to SetPasswordFragment. onCreateView inflates the layout, sets the static
 * isPasswordScreen flag and calls setupViews, which looks up the views and picks the input mode.
 * onClick then edits the field and moves the flow on. setupViews must run after inflation because
 * every lookup goes through rootView.
 */
package com.sm.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.secretwebbrowser.webbrowser.R;

// This class is used for showing the Set Password screen, the first screen of
// Password Setting
public class FragmentOne extends Fragment implements OnClickListener {

	/**
	 * Reads a string from the default shared preferences and returns the text "Nothing" when the
	 * key is absent, so callers must compare against that text, not against null.
	 */
	public static String getPreference(String key, Context context) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString(key, "Nothing");
	}

	/**
	 * Writes one string with commit(), which saves the value before returning.
	 */
	public static void savePreference(String key, String value, Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Static, so every instance shares it; onCreateView sets it to true and nothing here ever
	 * resets it.
	 */
	public static boolean isPasswordScreen = false;

	public FragmentOne() {
	}

	View rootView;
	Button buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive,
			buttonSix, buttonSeven, buttonEight, buttonNine, buttonZero,
			buttonDelete, buttonPrevious, buttonOk;
	EditText passwordField;
	ImageView firstImage;

	// Creates the fragment's view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.set_password1, container, false);
		isPasswordScreen = true;
		// Called from here the flag is always true, so the on-screen keypad is hidden and the soft
		// keyboard is used for entry.
		setupViews(this.isPasswordScreen);
		return rootView;
	}

	public void setupViews(boolean ispasswordscreen) {
		firstImage = (ImageView) rootView.findViewById(R.id.firstimg);
		passwordField = (EditText) rootView.findViewById(R.id.editText_pass);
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

		// True hides every keypad key, leaving only the OK button and the soft keyboard. False
		// keeps the keypad and sets the input type to none so tapping the field opens no keyboard,
		// then hides any keyboard already open for the focused view.
		if (ispasswordscreen) {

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
			buttonPrevious.setVisibility(View.GONE);
			buttonDelete.setVisibility(View.GONE);

		} else {

			passwordField.setInputType(InputType.TYPE_NULL);

			View view = this.getActivity().getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) this.getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}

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

		// Each digit key appends the string resource for its digit; the delete, previous and OK
		// keys are handled after the digits.
		switch (v.getId()) {
		case R.id.button_one:
			passwordField.setCursorVisible(true);
			passwordField
					.setText(passwordField.getText()
							+ this.getResources().getString(R.string.digit_1));
			// setText puts the cursor at the start, so this moves it back to the end; for example,
			// with "12" shown and key 3 pressed, the text becomes "123" with the cursor after the
			// 3.
			passwordField.setSelection(passwordField.getText().length());

			break;

		case R.id.button_two:
			passwordField.setCursorVisible(true);
			passwordField
					.setText(passwordField.getText()
							+ this.getResources().getString(R.string.digit_2));
			passwordField.setSelection(passwordField.getText().length());
			break;

		case R.id.button_three:
			passwordField.setCursorVisible(true);
			passwordField
					.setText(passwordField.getText()
							+ this.getResources().getString(R.string.digit_3));
			passwordField.setSelection(passwordField.getText().length());

			break;
		case R.id.button_four:
			passwordField.setCursorVisible(true);
			passwordField
					.setText(passwordField.getText()
							+ this.getResources().getString(R.string.digit_4));
			passwordField.setSelection(passwordField.getText().length());
			break;
		case R.id.button_five:
			passwordField.setCursorVisible(true);
			passwordField
					.setText(passwordField.getText()
							+ this.getResources().getString(R.string.digit_5));
			passwordField.setSelection(passwordField.getText().length());
			break;
		case R.id.button_six:
			passwordField.setCursorVisible(true);
			passwordField
					.setText(passwordField.getText()
							+ this.getResources().getString(R.string.digit_6));
			passwordField.setSelection(passwordField.getText().length());
			break;

		case R.id.button_seven:
			passwordField.setCursorVisible(true);
			passwordField
					.setText(passwordField.getText()
							+ this.getResources().getString(R.string.digit_7));
			passwordField.setSelection(passwordField.getText().length());
			break;
		case R.id.button_eight:
			passwordField.setCursorVisible(true);
			passwordField
					.setText(passwordField.getText()
							+ this.getResources().getString(R.string.digit_8));
			passwordField.setSelection(passwordField.getText().length());
			break;
		case R.id.button_nine:
			passwordField.setCursorVisible(true);
			passwordField
					.setText(passwordField.getText()
							+ this.getResources().getString(R.string.digit_9));
			passwordField.setSelection(passwordField.getText().length());
			break;
		case R.id.button_zero:
			passwordField.setCursorVisible(true);
			passwordField
					.setText(passwordField.getText()
							+ this.getResources().getString(R.string.digit_0));
			passwordField.setSelection(passwordField.getText().length());
			break;
		case R.id.button_delete:
			// Removes only the last character and does nothing when the field is empty.
			if (passwordField.getText().length() > 0) {
				passwordField.getText().delete(
						passwordField.getText().length() - 1,
						passwordField.getText().length());
			}
			// Hides the cursor once the field is empty, which matches the state before the first
			// digit.
			if (passwordField.getText().length() == 0) {
				passwordField.setCursorVisible(false);
			}
			break;
		case R.id.button_previous:

			// Clears the entered text and sends the user to the home screen through the launcher
			// intent; the fragment itself is not removed here.
			passwordField.setText("");
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
			passwordField.setCursorVisible(false);
			break;
		case R.id.button_ok_1:
			// Requires at least three characters: "12" shows the toast, while "123" is saved and
			// the flow moves on.
			if (passwordField.getText().length() > 2) {

				// Saved trimmed and as plain text, replacing any earlier value under the same key.
				savePreference("Password", passwordField.getText().toString()
						.trim(), getActivity());

				SetPasswordFragment fragmentTwo = new SetPasswordFragment();
				// Relies on PasswordSetting.instance being set by the hosting activity. The
				// transaction replaces the contents of fragment_place and is added to the back
				// stack, so Back returns to this screen.
				FragmentManager fragmentManager = PasswordSetting.instance.getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.fragment_place, fragmentTwo, "Morgan")
						.addToBackStack(null).commit();
			} else {
				Toast.makeText(getActivity(),
						"Password can not be less than 3 digits",
						Toast.LENGTH_SHORT).show();
			}
			break;

		}

	}
}
