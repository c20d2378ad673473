/*
 * Runs a password setup flow in one activity: a numeric password is typed, then typed again to
 * confirm, and when a new password is being set an email form follows. The static step and mode
 * fields carry the flow's state. onCreate picks mode from the caller extra, onClick appends keypad
 * digits to passwordField, and submitPassword stores the first entry and then checks the second
 * against it. On a confirmed match the password is written to several stores and passed to
 * BrowserActivity.setFolderName. The email form checks the address with SaveEmailFragment's
 * helpers, saves it, may report it in the background, and opens MainActivityGreen.
 */
package com.sm.lockscreen;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.secretwebbrowser.webbrowser.R;
import com.sm.ads.AdConstants;
import com.sm.ads.AdTracker;
import com.sm.webbrowser.AppConstants;
import com.sm.webbrowser.BrowserActivity;
import com.sm.webbrowser.MainActivityGreen;
import com.sm.webbrowser.MainActivityRed;
import com.sm.webbrowser.PreferenceStore;

public class PasswordSetting extends FragmentActivity 
implements View.OnClickListener
{

	// 1 = first password entry, 2 = confirmation, 3 = email form
	public static int step = 1;
	// 1 = setting a new password, 2 = updating an existing one
	public static int mode=1;
	EditText passwordField;
	ImageView firstImage;
	/**
	 * Set in onCreate to the latest created instance; the email form uses it as the Context for
	 * toasts and intents.
	 */
	public static PasswordSetting instance;
	
	Button okButton,oneButton,twoButton,threeButton,
	fourButton,fiveButton,sixButton,sevenButton,eightButton,nineButton,zeroButton,deleteButton,previousButton;
	
	
	
    EditText emailField;
    Button saveButton;
    CheckBox subscribeBox;
    /**
     * androidId is filled by initEmailForm and read by SendAddressTask; email holds the prefilled
     * account address.
     */
    String androidId="",email="";
    /**
     * Holds the text read when save is pressed; both the validity check and the background report
     * read this field.
     */
    String enteredEmail="";
	
	
	/**
	 * Returns the first account of type com.google in the array AccountManager gives back, or null
	 * when the device has none.
	 */
	private static Account getGoogleAccount(AccountManager manager) {
		Account[] accounts = manager.getAccountsByType("com.google");
		if (accounts.length > 0) {
			return accounts[0];
		} else {
			return null;
		}
	}


	/**
	 * Supplies the default address for the email form, passing null through when no such account
	 * exists.
	 */
	static String getGoogleAccountName(Context ctx) {
		AccountManager manager = AccountManager.get(ctx);
		Account account = getGoogleAccount(manager);
		if (account == null) {
			return null;
		} else {
			return account.name;
		}
	}


	/**
	 * Must run after setContentView with the save_email layout, because all three views are looked
	 * up in the current content view; it prefills the address, reads the device ID for the report
	 * and wires the save button.
	 */
	private void initEmailForm() 
	{

		emailField = (EditText) findViewById(R.id.editText_mail);
		saveButton = (Button) findViewById(R.id.button_save);
		subscribeBox = (CheckBox) findViewById(R.id.subscribe);
		// Subscribing starts checked, so the background report is sent unless the user clears the
		// box.
		subscribeBox.setChecked(true);

		email = getGoogleAccountName(PasswordSetting.this);
		// A null account name becomes the empty string, so the field starts blank rather than
		// receiving null.
		if (email == null) {
			email = "";
		}

		emailField.setText(email);

		// A failure here only prints the trace; androidId then keeps its previous value, which
		// starts as the empty string.
		try {
			androidId = android.provider.Settings.Secure.getString(
					this.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);

		} catch (Exception e) {
			e.printStackTrace();
		}

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				enteredEmail = emailField.getText().toString();
				// An empty field opens the skip-or-retry dialog instead of saving anything.
				if (enteredEmail.length() == 0) { 
					showNoEmailDialog();
				} else {
					if (SaveEmailFragment.isValidEmail(enteredEmail)) {
						SaveEmailFragment.saveSetting("Email", "" + enteredEmail, getApplicationContext());
						Toast.makeText(PasswordSetting.instance,
								getString(R.string.hidden_hint1),
								Toast.LENGTH_LONG).show();

						MainActivityGreen.emailSaved = true;

						// The task reads enteredEmail and subscribeBox when it runs in the
						// background, so it picks up whatever those fields hold at that moment.
						new PasswordSetting.SendAddressTask().execute();
						Intent toMainActivity = new Intent(PasswordSetting.instance,
								MainActivityGreen.class);
						toMainActivity.putExtra("caller", "LoginScreen");
						startActivity(toMainActivity);
						PasswordSetting.this.finish();
						BrowserActivity.instance.openSplash();

					} else {
						// Reached only for a non-empty address that fails the pattern, for example
						// a@b, which has no dot-separated domain.
						if (SaveEmailFragment.isValidEmail(enteredEmail) == false) {
							Toast.makeText(PasswordSetting.instance,
									"Email address format error", Toast.LENGTH_SHORT)
							.show();
						}
					}
				}

			}
		});
	}


	/**
	 * Builds a report URL from the app version, the device ID and the address, and fetches it
	 * through MainActivityRed.fetchUrl off the main thread, but only while the subscribe box is
	 * checked; it produces no result.
	 */
	class SendAddressTask extends AsyncTask<Void,Void,Void> 
    {
		protected Void doInBackground(Void... param) {
			return reportAddress(param);
		}

		protected Void reportAddress(Void... param) {
			String urlStr = "https://www.appvendor.example/ec/ipaddress.php?"
					+ "appid=" + AdConstants.appVersion + "&androidid="
					+ androidId + "&email=" + Uri.encode(enteredEmail);
			if (subscribeBox.isChecked()) {
				MainActivityRed.fetchUrl(urlStr);
			}
			return null;
		}
	}
    
    /**
     * onCreate always sets this to true before calling initViews, so the on-screen digit keys are
     * hidden and the system keyboard is used.
     */
    public boolean keypadHidden=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		instance = this;
		
		Bundle extras = getIntent().getExtras();
	    // Without extras mode keeps whatever static value it already had; SET selects 1, UPDATE
	    // selects 2, and any other value leaves it unchanged.
	    if (extras != null) 
	    {
	        String value = extras.getString("caller");
	        if(value.equalsIgnoreCase("SET"))
	        {
	        	mode=1;
	        }
	        else if(value.equalsIgnoreCase("UPDATE"))
	        {
	        	mode=2;
	        }
    		
	    }
    		
		keypadHidden=true;
		// Above KITKAT_WATCH only the combined layout is set, and neither step nor initViews is
		// touched here; on older releases the flow restarts at step 1 with set_password1 and its
		// views are wired.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT_WATCH){
		setContentView(R.layout.set_password_activity);
		}
		else{
			step=1;
			setContentView(R.layout.set_password1);
			initViews(keypadHidden);
		}
	}
	

	
	@Override
	public void onBackPressed()
	{
		// Mode 1 returns to MainActivityGreen and mode 2 to MainActivityRed; either way this
		// activity finishes instead of running the default back handling.
		if(mode==1)
		{
			startActivity(new Intent(this,MainActivityGreen.class));
			finish();
		}
		else
		{
			startActivity(new Intent(this,MainActivityRed.class));
			finish();
		}
		
	}
	
	/**
	 * Looks up the field, step images and keys in the current layout, so it must follow
	 * setContentView. When hideKeypad is true, every digit, delete and previous key is hidden.
	 * When it is false, TYPE_NULL and hideSoftInputFromWindow keep the soft keyboard away, so only
	 * the on-screen keys enter digits.
	 */
	public void initViews(boolean hideKeypad)
    {
		
		firstImage = (ImageView) findViewById(R.id.firstimg);
		passwordField = (EditText) findViewById(R.id.editText_pass);
		okButton = (Button) findViewById(R.id.button_ok_1);
    	oneButton = (Button) findViewById(R.id.button_one);
    	twoButton = (Button) findViewById(R.id.button_two);
    	threeButton = (Button) findViewById(R.id.button_three);
    	fourButton = (Button) findViewById(R.id.button_four);
    	fiveButton = (Button) findViewById(R.id.button_five);
    	sixButton = (Button) findViewById(R.id.button_six);
    	sevenButton = (Button) findViewById(R.id.button_seven);
    	eightButton = (Button) findViewById(R.id.button_eight);
    	nineButton = (Button) findViewById(R.id.button_nine);
    	zeroButton = (Button) findViewById(R.id.button_zero);
    	deleteButton = (Button) findViewById(R.id.button_delete);
    	previousButton = (Button) findViewById(R.id.button_previous);
    	
    	
    	
    	if(hideKeypad)
		{
			oneButton.setVisibility(View.GONE);
    	    twoButton.setVisibility(View.GONE);
    	    threeButton.setVisibility(View.GONE);
    	    fourButton.setVisibility(View.GONE);
    	    fiveButton.setVisibility(View.GONE);
    	    sixButton.setVisibility(View.GONE);
    	    sevenButton.setVisibility(View.GONE);
    	    eightButton.setVisibility(View.GONE);
    	    nineButton.setVisibility(View.GONE);
    	    zeroButton.setVisibility(View.GONE);
    	    deleteButton.setVisibility(View.GONE);
    	    previousButton.setVisibility(View.GONE);
		}
		else
		{
			passwordField.setInputType(InputType.TYPE_NULL);
			View view = this.getCurrentFocus();
			if (view != null) {  
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
    	// Listeners are attached even to hidden keys; views set to GONE receive no taps, so
    	// onClick sees them only when the keypad is visible.
    	oneButton.setOnClickListener(this);
    	twoButton.setOnClickListener(this);
    	threeButton.setOnClickListener(this);
    	fourButton.setOnClickListener(this);
    	fiveButton.setOnClickListener(this);
    	sixButton.setOnClickListener(this);
    	sevenButton.setOnClickListener(this);
    	eightButton.setOnClickListener(this);
    	nineButton.setOnClickListener(this);
    	zeroButton.setOnClickListener(this);
    	deleteButton.setOnClickListener(this);
    	previousButton.setOnClickListener(this);
    	okButton.setOnClickListener(this);
    	
    	
    }


	

	
	
	
	@Override
	public void onClick(View v) 
	{
		
		// Each digit key appends its digit, shows the cursor and moves the selection to the end;
		// for example, 12 followed by key 3 becomes 123 with the cursor after the 3.
		switch(v.getId())
		{
			case R.id.button_one:
			{
				passwordField.setCursorVisible(true);
				passwordField.setText(passwordField.getText()+"1");
				passwordField.setSelection(passwordField.getText().length());
				
				break;
			}
			case R.id.button_two:
			{
				passwordField.setCursorVisible(true);
				passwordField.setText(passwordField.getText()+"2");
				passwordField.setSelection(passwordField.getText().length());
				
				break;
			}
			case R.id.button_three:
			{
				passwordField.setCursorVisible(true);
				passwordField.setText(passwordField.getText()+"3");
				passwordField.setSelection(passwordField.getText().length());
				
				break;
			}
			case R.id.button_four:
			{
	
				passwordField.setCursorVisible(true);
				passwordField.setText(passwordField.getText()+"4");
				passwordField.setSelection(passwordField.getText().length());
	
				break;
			}
	
			case R.id.button_five:
			{
	
				passwordField.setCursorVisible(true);
				passwordField.setText(passwordField.getText()+"5");
				passwordField.setSelection(passwordField.getText().length());
	
				break;
			}
	
			case R.id.button_six:
			{
	
				passwordField.setCursorVisible(true);
				passwordField.setText(passwordField.getText()+"6");
				passwordField.setSelection(passwordField.getText().length());
	
				break;
			}
	
			case R.id.button_seven:
			{
	
				passwordField.setCursorVisible(true);
				passwordField.setText(passwordField.getText()+"7");
				passwordField.setSelection(passwordField.getText().length());
	
				break;
			}
			case R.id.button_eight:
			{
				passwordField.setCursorVisible(true);
	
				passwordField.setText(passwordField.getText()+"8");
				passwordField.setSelection(passwordField.getText().length());
	
				break;
			}
	
			case R.id.button_nine:
			{
				passwordField.setCursorVisible(true);
	
				passwordField.setText(passwordField.getText()+"9");
				passwordField.setSelection(passwordField.getText().length());
	
				break;
			}
	
			case R.id.button_zero:
			{
	
				passwordField.setCursorVisible(true);
				passwordField.setText(passwordField.getText()+"0");
				passwordField.setSelection(passwordField.getText().length());
	
				break;
			}
	
			
			// Removes only the last character and does nothing on an empty field; the cursor is
			// hidden as soon as the field becomes empty.
			case R.id.button_delete:
			{
				if(passwordField.getText().length()>0)
				{
					passwordField.getText().delete(passwordField.getText().length()-1,passwordField.getText().length());
				}
	
				if(passwordField.getText().length()==0)
					passwordField.setCursorVisible(false);
				break;
			}
	
			case R.id.button_previous:
			{
				resetToFirstStep();
				break;
			}
	
			case R.id.button_ok_1:
			{
				submitPassword();
				break;
			}
		}
	}
	
	/**
	 * Acts only in step 2: it clears the entry, restores the first-step hint and swaps the second
	 * dot and connecting line back to their first-step images. The first entry stays stored until
	 * the next step-1 submission saves again under the same key.
	 */
	private void resetToFirstStep()
	{
		if(step==2)
		{
			step =1;
			passwordField.setText("");
			passwordField.setHint("Welcome, please create your password first");
			
			ImageView secondImage = (ImageView) findViewById(R.id.secondimg);
	        secondImage.setBackgroundResource(R.drawable.dot2);
	        ImageView fline = (ImageView) findViewById(R.id.fline);
	        fline.setBackgroundResource(R.drawable.l2);
		}
		
	}
	
	/**
	 * In step 1 a long enough entry is stored under Password and the screen switches to
	 * confirmation; in step 2 the trimmed entry is compared case-insensitively with that stored
	 * value.
	 */
	private void submitPassword()
    {
    	if(step==1)
    	{
    		// Requires three or more characters, so 12 is ignored without any message while 123
    		// advances.
    		if(passwordField.getText().length()>2)
    		{
    			FragmentOne.savePreference("Password", passwordField.getText().toString().trim(), PasswordSetting.this);
    			
    			step = 2;
    			passwordField.setText("");
    			passwordField.setHint("Please re-enter your password");
	            firstImage.setBackgroundResource(R.drawable.bdot1);    			
	    		ImageView secondImage = (ImageView) findViewById(R.id.secondimg);
	    		secondImage.setBackgroundResource(R.drawable.bdot2);
	    		ImageView fline = (ImageView) findViewById(R.id.fline);
                fline.setBackgroundResource(R.drawable.l1);
    		}
    	}
    	else if(step==2)
    	{
    		// Compares trimmed text against the first entry, which was also trimmed before it was
    		// stored.
    		if(passwordField.getText().toString().trim().equalsIgnoreCase(FragmentOne.getPreference("Password",getApplicationContext())))
    		{
    			// On a match the same trimmed password goes to three places: the ConfirmedPassword
    			// preference, PreferenceStore under PASSWORD_KEY, and
    			// BrowserActivity.setFolderName.
    			SetPasswordFragment.savePreference("ConfirmedPassword", passwordField.getText().toString().trim(), getApplicationContext());
    			PreferenceStore.setStringPref(AppConstants.PASSWORD_KEY, passwordField.getText().toString().trim(), PasswordSetting.this.getApplicationContext());
    			BrowserActivity.setFolderName(PasswordSetting.instance.getApplicationContext(), passwordField.getText().toString().trim());
    			
    			// Mode 1 swaps this same activity to the email layout and sets step 3; mode 2 goes
    			// straight to MainActivityGreen and finishes.
    			if(mode==1)
    			{
    				step=3;
    				setContentView(R.layout.save_email);
    				initEmailForm();
    				
    				AdTracker.getInstance().sendEvent("Enter Hidden Browser",getApplicationContext(), PasswordSetting.this,
    						PasswordSetting.class.getSimpleName(), "5");

    				
    			}
    			else if(mode==2)
    			{
    				Intent toMainActivity = new Intent(PasswordSetting.instance,MainActivityGreen.class);
    	    		toMainActivity.putExtra("caller","LoginScreen");
    	    		startActivity(toMainActivity);
    	    		finish();
    				
    			}
    		}
    		else
    		{
    			// On a mismatch step stays at 2 and the field keeps its text, so the user can edit
    			// and retry or press previous to start over.
    			Toast.makeText(this, getString(R.string.password_not_match), Toast.LENGTH_SHORT).show();
    		}
    	}
    }
	/**
	 * Skip opens MainActivityGreen without saving any address; the negative button clears the
	 * field and leaves the form open.
	 */
	public void showNoEmailDialog(){
        new AlertDialog.Builder(this)
            .setTitle(getString(R.string.notice))
            .setMessage(getString(R.string.nomail))
            .setPositiveButton(getString(R.string.skip), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                    dialog.dismiss();
                    Intent toMainActivity = new Intent(PasswordSetting.this,MainActivityGreen.class);
                    toMainActivity.putExtra("caller", "LoginScreen");
                    startActivity(toMainActivity);
                    finish();
                }
             })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                emailField.setText("");
                dialog.dismiss();
            }
        })
        .setIcon(android.R.drawable.ic_dialog_alert)
         .show();
    }

   
}
