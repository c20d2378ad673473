/*
 * Builds a browser settings screen whose checkboxes start from the private "settings" preferences
 * and write each change back through one shared Editor, committing at once. onCreate loads the
 * preferences and a ClearResultHandler, then setupViews finds every view, sets starting states and
 * attaches listeners. Most rows only flip a checkbox, so the checkbox listener does the saving.
 * Clearing history and cookies runs on a new thread after a confirm dialog and reports back
 * through the handler by message code, while the cache is cleared on the calling thread. onPause
 * finishes the activity unless the change-email dialog is open.
 */
package com.sm.webbrowser;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.lanritor.view.Help;
import com.lanritor.view.Introduction;
import com.secretwebbrowser.webbrowser.R;
import com.sm.lockscreen.PasswordSetting;
import com.sm.lockscreen.SaveEmailFragment;

public class SettingsActivityRed extends Activity {

   /**
    * Rows and checkboxes filled in by setupViews; each row's click handler flips its checkbox, and
    * the checkbox listener stores the value.
    */
   RelativeLayout faceDownLockLayout,adBlockLayout, enableCookiesLayout, flashLayout, javascriptLayout, clearHistoryLayout, clearCookiesLayout, clearCacheLayout, textSizeLayout, fullScreenLayout, changePasswordLayout,uninstallPreventLayout,changeEmailLayout;
    CheckBox faceDownLockCheckBox,adBlockCheckBox, enableCookiesCheckBox, flashCheckBox, javascriptCheckBox, fullScreenCheckBox,uninstallPreventCheckBox;
    EditText oldEmailEdit, newEmailEdit, confirmEmailEdit;
    
   
    /**
     * Created in onCreate on the main thread, so messages sent from the clear-history and
     * clear-cookies threads are handled on the main thread.
     */
    private Handler handler;
    private SharedPreferences prefs;
    /**
     * One Editor shared by every listener; each put is followed by commit, so a change is written
     * before the listener returns.
     */
    private Editor prefsEditor;
    private Context context;
    private Activity activity;
    /**
     * Read in setupViews with defaults 1, "about:home" and Environment.DIRECTORY_DOWNLOADS.
     */
    private int userAgentChoice;
    private String homePage, downloadDir;
   /**
    * Set by clearHistory and read-and-reset by consumeHistoryCleared. It is static, so it outlives
    * this activity instance.
    */
   static boolean historyCleared = false;
    /**
     * True while the change-email dialog is up; onPause reads it so that the activity is not
     * finished under the dialog.
     */
    private boolean dialogOpen = false;
    /**
     * Read once when the class loads and compared against KITKAT, JELLY_BEAN_MR1 and
     * JELLY_BEAN_MR2 below.
     */
    private static int sdkVersion = android.os.Build.VERSION.SDK_INT;
    /**
     * Starts true, and this class only ever sets it to false. It is static, so a false value
     * outlives this activity instance.
     */
    public static boolean telephonyOk = true;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
     
        super.onCreate(savedInstanceState);
        
	setContentView(R.layout.settingsred);
	context = this;
	activity = this;
	prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
    // The handler is bound to the main thread's looper here, before setupViews wires the rows
    // whose background work posts to it.
    handler = new ClearResultHandler(context);
    
    setupViews();
    FaceDownLockController.getInstance(this, this);
    
    }

    @SuppressLint("NewApi")
    public void setupViews() {

    	ActionBar ab = getActionBar();
	
    	// getActionBar returns null when the theme has no action bar, so every call on it is
    	// guarded.
    	if(ab != null) {  
    		ab.setHomeButtonEnabled(true);
    		ab.setDisplayHomeAsUpEnabled(true);
    		// A transparent drawable replaces the app icon, leaving only the up arrow beside the
    		// title.
    		ab.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    	}
	
    	// With "hidestatus" set, the status bar is hidden for this screen too.
    	if (prefs.getBoolean("hidestatus", false)) {
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    				WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}

	// Fetched before any listener is attached, because every listener writes through it.
	prefsEditor = prefs.edit();
	
	
	fullScreenLayout = (RelativeLayout) findViewById(R.id.layoutFullScreen);
	changePasswordLayout = (RelativeLayout) findViewById(R.id.changepassword);
	 changeEmailLayout = (RelativeLayout) findViewById(R.id.changeemail);
	 uninstallPreventLayout= (RelativeLayout) findViewById(R.id.uninstallpreventL);
	 // The row is hidden, but its checkbox is still loaded from "DEVICEADMIN" below.
	 uninstallPreventLayout.setVisibility(View.GONE);
	clearHistoryLayout = (RelativeLayout) findViewById(R.id.rClearHistory);
	clearCacheLayout = (RelativeLayout) findViewById(R.id.rClearCache);
	flashLayout = (RelativeLayout) findViewById(R.id.layoutFlash);
	enableCookiesLayout = (RelativeLayout) findViewById(R.id.renablecookies);
	javascriptLayout = (RelativeLayout) findViewById(R.id.rjavascript);
	textSizeLayout = (RelativeLayout) findViewById(R.id.r10);
	faceDownLockLayout=(RelativeLayout) findViewById(R.id.facedownlock);
	
	adBlockLayout=(RelativeLayout) findViewById(R.id.layoutAdBlock);
	
	faceDownLockCheckBox = (CheckBox) findViewById(R.id.cbfacedownlock);
	adBlockCheckBox = (CheckBox) findViewById(R.id.adblockcheckbox);
	
	
	javascriptCheckBox = (CheckBox) findViewById(R.id.cbjavascript);
	fullScreenCheckBox = (CheckBox) findViewById(R.id.cbfullscreenlayout);
	
	 uninstallPreventCheckBox = (CheckBox) findViewById(R.id.uninstallpreventC);
	flashCheckBox = (CheckBox) findViewById(R.id.cbflash);
	enableCookiesCheckBox = (CheckBox) findViewById(R.id.cbenablecookies);
	clearCookiesLayout = (RelativeLayout) findViewById(R.id.rclearcookies);

	// Starting states are set before any listener is bound further down, so loading them neither
	// writes preferences back nor opens the flash dialog.
	javascriptCheckBox.setChecked(prefs.getBoolean("java", true));
	// getSubscriberId throws a SecurityException when the phone-state permission is missing; any
	// exception here counts as telephony not usable.
	try{
	checkTelephony();
	}catch(Exception e){
		telephonyOk = false;
	}
    // Writing 0 before the read below means that on API 19 and above enableflash is always 0 and
    // both flash controls start unchecked.
    if(sdkVersion >= Build.VERSION_CODES.KITKAT){
	  // flash is turned off from KitKat (API 19) on
	  prefsEditor.putInt("enableflash", 0);
	  prefsEditor.commit();
    }
	// 0 is off; showFlashDialog stores 1 or 2, and any value above 0 shows as checked.
	int enableflash = prefs.getInt("enableflash", 0);
	boolean fullscreen = prefs.getBoolean("fullscreen", false);
	
	fullScreenCheckBox.setChecked(fullscreen);
	
	faceDownLockCheckBox.setChecked(prefs.getBoolean("facedownlock", false));
	
	adBlockCheckBox.setChecked(prefs.getBoolean("AdsRem", true));
	
	enableCookiesCheckBox.setChecked(prefs.getBoolean("cookies", true));
	
	uninstallPreventCheckBox.setChecked(prefs.getBoolean("DEVICEADMIN", false));
	
	if (enableflash > 0) {
	    flashCheckBox.setChecked(true);
	} else {
	    flashCheckBox.setChecked(false);
	}
	
	// Rows are linked before or after their checkbox listeners; the order does not matter, since a
	// row click only reaches the listener at click time.
	linkFaceDownRow(faceDownLockLayout);
	
	linkAdBlockRow(adBlockLayout);
	linkUninstallPreventRow(uninstallPreventLayout);
	
	bindFaceDownSwitch(faceDownLockCheckBox);
	bindAdBlockSwitch(adBlockCheckBox);
	
	linkFlashRow(flashLayout);
	linkCookiesRow(enableCookiesLayout);
	bindCookiesSwitch(enableCookiesCheckBox);
	bindUninstallPreventSwitch(uninstallPreventCheckBox);
	bindFlashSwitch(flashCheckBox);
	bindFullScreenSwitch(fullScreenCheckBox);
	bindJavascriptSwitch(javascriptCheckBox);
	linkJavascriptRow(javascriptLayout);
	bindClearHistoryRow(clearHistoryLayout);
	bindClearCookiesRow(clearCookiesLayout);
	bindClearCacheRow(clearCacheLayout);
	bindTextSizeRow(textSizeLayout);
	userAgentChoice = prefs.getInt("agentchoose", 1);
	homePage = prefs.getString("home", "about:home");
	downloadDir = prefs.getString("download",
		Environment.DIRECTORY_DOWNLOADS);
	
	// If the package lookup fails, version stays empty and the stack trace is printed.
	String version = "";
	try {
	    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	} catch (NameNotFoundException e) {
	    e.printStackTrace();
	}

	((RelativeLayout) findViewById(R.id.layouthelp)).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, Help.class);
			startActivity(intent);
			
		}
	});
	
	
	((RelativeLayout) findViewById(R.id.feedback)).setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			sendFeedbackEmail();
			
		}
	});
	
	
	// These Switch widgets are made in code and are not added to any layout in this method;
	// bindSwitches gives them their own preference-writing listeners.
	Switch fullScreenSwitch = new Switch(this);
	Switch flashSwitch = new Switch(this);
	Switch adsSwitch = new Switch(this);
	fullScreenSwitch.setChecked(fullscreen);
	
	if (enableflash > 0) {
		 flashSwitch.setChecked(true);
		} else {
			 flashSwitch.setChecked(false);
		}
	
	adsSwitch.setChecked(prefs.getBoolean("AdsRem", false));
	
	// Called after the switches get their starting states, so those setChecked calls fire no
	// listener.
	bindSwitches(fullScreenSwitch, flashSwitch, adsSwitch);
	// A View keeps a single OnClickListener, so this call replaces the listener linkFlashRow put
	// on flashLayout. The flash and full-screen rows flip the checkboxes that show.
	bindSwitchRows(fullScreenLayout, flashLayout, fullScreenSwitch,
		flashSwitch, adsSwitch);
	
	final RelativeLayout aboutus = (RelativeLayout) findViewById(R.id.aboutus);
	
	bindChangePasswordRow(changePasswordLayout);
	bindChangeEmailRow(changeEmailLayout);
	bindWebsiteRow(aboutus);
	// Run last, after every view and listener is in place, so an override sees the finished
	// screen.
	setupExtras();
	setupOptional();
    }
    
    /**
     * Saves "facedownlock" on every change, including flips made by the row click below.
     */
    private void bindFaceDownSwitch(final CheckBox checkBox) {
    	checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

    	    @Override
    	    public void onCheckedChanged(CompoundButton button, boolean checked) {
    		prefsEditor.putBoolean("facedownlock", checked);
    		prefsEditor.commit();
    	    }
    	});
    	
    }
    
    /**
     * Flipping the checkbox fires its checked listener, which does the save, so the row itself
     * never touches preferences.
     */
    private void linkFaceDownRow(final RelativeLayout layout) {

    	layout.setOnClickListener(new OnClickListener() {
    	    @Override
    	    public void onClick(View view) {
    		faceDownLockCheckBox.setChecked(!faceDownLockCheckBox.isChecked());
    	    }
    	});
        }

    public static void setHistoryCleared(boolean flag){
    	historyCleared = flag;
    }
    
    /**
     * Returns true at most once for each setHistoryCleared(true), because reading the flag clears it.
     */
    public static boolean consumeHistoryCleared(){
    	// Trace: after setHistoryCleared(true), the first call sees true, resets the flag and
    	// returns true; a second call returns false.
    	boolean pending = false;
    	if(historyCleared){
    		pending = true;
    		historyCleared = false;
    	}
    	return pending;
    }
    
    /**
     * Saves "AdsRem"; the same key is also written by the adBlockSwitch listener in bindSwitches.
     */
    private void bindAdBlockSwitch(final CheckBox checkBox) {
    	checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

    	    @Override
    	    public void onCheckedChanged(CompoundButton button, boolean checked) {
    		prefsEditor.putBoolean("AdsRem", checked);
    		prefsEditor.commit();
    	    }
    	});
    	
    }
    
    private void linkAdBlockRow(final RelativeLayout layout) {

    	layout.setOnClickListener(new OnClickListener() {
    	    @Override
    	    public void onClick(View view) {
    		adBlockCheckBox.setChecked(!adBlockCheckBox.isChecked());
    	    }
    	});
    	
        }
    
    /**
     * Saves "cookies" on each change, including flips from linkCookiesRow.
     */
    private void bindCookiesSwitch(final CheckBox checkBox) {
	checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

	    @Override
	    public void onCheckedChanged(CompoundButton button, boolean checked) {
		prefsEditor.putBoolean("cookies", checked);
		prefsEditor.commit();
	    }
	});
	
}
    
    private void bindUninstallPreventSwitch(final CheckBox checkBox) {
    	checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

    	    @Override
    	    public void onCheckedChanged(CompoundButton button, boolean checked) {
    	    }
    	});
    	
        }
    
    /**
     * The row is set to GONE in setupViews, so this handler only runs if something later makes the
     * row visible.
     */
    private void linkUninstallPreventRow(final RelativeLayout layout) {

    	layout.setOnClickListener(new OnClickListener() {
    	    @Override
    	    public void onClick(View view) {
    	    	uninstallPreventCheckBox.setChecked(!uninstallPreventCheckBox.isChecked());
    	    }
    	});
    	
        }

	/**
	 * Saves "fullscreen"; the row that flips this checkbox is bound in bindSwitchRows.
	 */
	private void bindFullScreenSwitch(final CheckBox checkBox) {
	checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

	    @Override
	    public void onCheckedChanged(CompoundButton button, boolean checked) {
		prefsEditor.putBoolean("fullscreen", checked);
		prefsEditor.commit();
	    }
	});
	
}

	/**
	 * Below API 19, checking opens showFlashDialog, whose buttons store 1 or 2 later, and
	 * unchecking stores 0. The Adobe package check then runs for either state. On API 19 and above
	 * any change is undone by unchecking and a warning is shown.
	 */
	private void bindFlashSwitch(final CheckBox checkBox) {
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if(sdkVersion < Build.VERSION_CODES.KITKAT){
					if (checked) {
						showFlashDialog();
					} else {
						prefsEditor.putInt("enableflash", 0);
						prefsEditor.commit();
					}
					boolean adobeInstalled = false;
					try {
						// getApplicationInfo throws NameNotFoundException when the package is
						// absent, which leaves adobeInstalled false.
						ApplicationInfo info = getPackageManager().getApplicationInfo("com.adobe.flashplayer", 0);
						if (info != null) {
							adobeInstalled = true;
						}
					} catch (NameNotFoundException e) {
					}
					if (!adobeInstalled && checked) {
						DialogUtils.showWarning(SettingsActivityRed.this, getResources().getString(R.string.title_warning),
								getResources().getString(R.string.dialog_adobe_not_installed));
						// Unchecking here fires this same listener again with checked false, which
						// also stores 0 before the explicit write below.
						checkBox.setChecked(false);
						prefsEditor.putInt("enableflash", 0);
						prefsEditor.commit();
					} else if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						if (checked) {
						}
					}
				} else {
					// Trace from API 19: a user check fires this listener with true;
					// setChecked(false) fires it again with false, and the box ends unchecked.
					flashCheckBox.setChecked(false);
					DialogUtils.showWarning(context, getResources().getString(R.string.title_warning), getResources()
							.getString(R.string.dialog_adobe_dead));
				}
			}
		});
	}

	private void linkFlashRow(final RelativeLayout layout) {

		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				flashCheckBox.setChecked(!flashCheckBox.isChecked());
			}
		});
	}

	private void linkCookiesRow(final RelativeLayout layout) {

		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				enableCookiesCheckBox.setChecked(!enableCookiesCheckBox.isChecked());
			}
		});
	}

	private void bindJavascriptSwitch(final CheckBox checkBox) {
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				prefsEditor.putBoolean("java", checked);
				prefsEditor.commit();
			}
		});
	}

	private void linkJavascriptRow(final RelativeLayout layout) {

		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				javascriptCheckBox.setChecked(!javascriptCheckBox.isChecked());
			}
		});
	}

	/**
	 * The confirm dialog's yes button starts clearHistory on a new thread; no just closes the
	 * dialog.
	 */
	private void bindClearHistoryRow(RelativeLayout item) {
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivityRed.this);
				alert.setTitle(getResources().getString(R.string.history));
				alert.setMessage(getResources().getString(R.string.dialog_history));
				alert.setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Database work runs off the main thread; the finish message comes back
						// through the handler as code 1.
						new Thread(new Runnable() {
							@Override
							public void run() {
								clearHistory();
							}
						}).start();
					}
				});
				alert.setNegativeButton(getResources().getString(R.string.menu_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alert.show();
			}
		});
	}
	/**
	 * Leaves telephonyOk unchanged only when a non-empty subscriber ID exists, the device reports
	 * FEATURE_TELEPHONY and the SIM state is READY; each other case sets it to false.
	 */
	private void checkTelephony(){
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));

		String subID = telephonyManager.getSubscriberId();

		if (subID != null && subID.length() > 0) {
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				System.out.println("FEATURE_TELEPHONY Persend");
				int simState = telephonyManager.getSimState();
				if(simState != TelephonyManager.SIM_STATE_READY){
					telephonyOk = false;
				}
			} else {
				System.out.println("NO FEATURE_TELEPHONY");
				telephonyOk = false;
			}
		} else {
			telephonyOk = false;
		}
	}
	
	/**
	 * Same confirm flow as the history row; yes runs clearCookies on a new thread, and its result
	 * arrives as handler code 2.
	 */
	private void bindClearCookiesRow(RelativeLayout layout) {
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivityRed.this);
				alert.setTitle(getResources().getString(R.string.clear_cookies));
				alert.setMessage(getResources().getString(R.string.dialog_cookies));
				alert.setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								clearCookies();
							}
						}).start();
					}
				});
				alert.setNegativeButton(getResources().getString(R.string.menu_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alert.show();
			}
		});
	}
	
	/**
	 * The body starts with "Help" and adds, each on its own line, the kernel version with the
	 * incremental build, the release with the SDK level, and the device model.
	 */
	private void sendFeedbackEmail() {
		try {
			String newline = "\n";
			String body = "Help";
			body += newline + " OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
			body += newline + " OS API Level: " + android.os.Build.VERSION.RELEASE + "(" + android.os.Build.VERSION.SDK_INT + ")";
			body += newline + " Model : " + Build.MODEL;
			Intent intent = new Intent(Intent.ACTION_SEND);
			String aEmailList[] = { "support@browser.example" };
			String subject = getString(R.string.app_name);
			// The message/rfc822 type limits the chooser to apps that accept mail.
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			try {
				// the user can choose the email client
				startActivity(Intent.createChooser(intent, getString(R.string.msg_sending_email)));
			} catch (android.content.ActivityNotFoundException ex) {
				// Shown when no app can take the send intent; any other exception is caught by the
				// outer block and dropped.
				Toast.makeText(this, getString(R.string.noemailclient), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * No confirm step here; clearCache runs on the main thread when the row is tapped.
	 */
	private void bindClearCacheRow(RelativeLayout layout) {
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCache();
			}
		});
	}

	/**
	 * Three outcomes: the manual button stores 1, the auto button stores 2, and cancelling with
	 * back or an outside tap stores 0, since the dialog is cancelable.
	 */
	private void showFlashDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(context.getResources().getString(R.string.title_flash));
		alert.setMessage(getResources().getString(R.string.flash)).setCancelable(true)
				.setPositiveButton(getResources().getString(R.string.menu_manual), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						prefsEditor.putInt("enableflash", 1);
						prefsEditor.commit();
					}
				}).setNegativeButton(getResources().getString(R.string.menu_auto), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						prefsEditor.putInt("enableflash", 2);
						prefsEditor.commit();
					}
				}).setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						prefsEditor.putInt("enableflash", 0);
						prefsEditor.commit();
					}
				});
		alert.create().show();
	}
	
	/**
	 * The stored size is 1-based and the list index 0-based. Trace: with the default 3, item 2 is
	 * preselected; tapping item 0 stores 1.
	 */
	private void bindTextSizeRow(RelativeLayout item){
		
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivityRed.this);
				alert.setTitle(getResources().getString(R.string.title_text_size));
				alert.setSingleChoiceItems(R.array.text_size, prefs.getInt("textsize", 3) - 1, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each tap saves at once, so the OK button below only closes the dialog.
						prefsEditor.putInt("textsize", which + 1);
						prefsEditor.commit();
					}
				});
				alert.setNeutralButton(getResources().getString(R.string.menu_ok), new 
				DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				});
				alert.show();
			}
	    });
	}
	
	/**
	 * dialogOpen is set before the dialog is built, so an onPause while it shows does not finish
	 * the activity.
	 */
	private void	showChangeEmailDialog(){
		try{
			dialogOpen = true;
			final Dialog 	dialog 		= new Dialog(this);
			dialog.setContentView(R.layout.changeemail);
			dialog.setTitle(getString(R.string.changeemail));
			dialog.setCanceledOnTouchOutside(false);
			Button menuChangeEmail 	= (Button)dialog.findViewById(R.id.change_password_button);
			Button menuCancel 			= (Button)dialog.findViewById(R.id.cancel_button);
			oldEmailEdit 		= (EditText)dialog.findViewById(R.id.old_passwd);
			newEmailEdit 	= (EditText)dialog.findViewById(R.id.new_passwd);
			confirmEmailEdit 	= (EditText)dialog.findViewById(R.id.confirm_passwd);
			
			menuChangeEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String storedEmail 		= PreferenceStore.getStringPref(AppConstants.EMAIL_KEY, SettingsActivityRed.this.getApplicationContext(), "");
					String oldEmailText 		= oldEmailEdit.getText().toString();
					String newEmailText 		= newEmailEdit.getText().toString();
					String confirmEmailText 	= confirmEmailEdit.getText().toString();
					// Both checks ignore case: the old value against the stored one, and the new
					// value against the confirmation. The new value is saved only if
					// SaveEmailFragment.isValidEmail accepts it.
					if(storedEmail.equalsIgnoreCase(oldEmailText)){
						if(newEmailText.equalsIgnoreCase(confirmEmailText)){
							boolean validemail = SaveEmailFragment.isValidEmail(newEmailText);
							if(validemail){
								PreferenceStore.setStringPref(AppConstants.EMAIL_KEY, newEmailText, getApplicationContext());
								Toast.makeText(getApplicationContext(), getString(R.string.emailchangesuccess), Toast.LENGTH_LONG).show();
								// Only the success path clears dialogOpen and dismisses; each
								// failure shows a toast and leaves the dialog open for another
								// try.
								dialogOpen = false;
								dialog.dismiss();
							}
							else{
								Toast.makeText(getApplicationContext(), getString(R.string.please_write_valid_email), Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(getApplicationContext(), getString(R.string.oldeandnewemailmatch), Toast.LENGTH_LONG).show();
						}
					}
					else{
						Toast.makeText(getApplicationContext(), getString(R.string.oldemailnotmatch), Toast.LENGTH_LONG).show();
					}
				}
			});
			menuCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogOpen = false;
					dialog.dismiss();
				}
			});
			// Called from a row click on the main thread, so runOnUiThread runs show at once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.show();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens PasswordSetting with the "caller" extra set to "UPDATE"; leaving this screen goes
	 * through onPause, which finishes it.
	 */
	private void bindChangePasswordRow(RelativeLayout item) {
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), PasswordSetting.class);
				i.putExtra("caller", "UPDATE");
				startActivity(i);
			}
		});
	}
	
	private void bindChangeEmailRow(RelativeLayout item) {
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showChangeEmailDialog();
			}
		});
	}
	
	/**
	 * Called last in setupViews; this one and setupOptional are public, so a subclass override
	 * runs after all bindings.
	 */
	public void setupExtras(){
	}
	public void setupOptional(){}
	/**
	 * Mirrors the checkbox listeners for the code-made switches: "AdsRem", the flash choice and
	 * "fullscreen".
	 */
	public void bindSwitches(Switch fullScreenSwitch, Switch flashSwitch, Switch adBlockSwitch) {
		adBlockSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				prefsEditor.putBoolean("AdsRem", checked);
				prefsEditor.commit();
			}
		});
		// The flash switch is enabled only below API 19, matching the API 19 rule in
		// bindFlashSwitch.
		flashSwitch.setEnabled(sdkVersion < Build.VERSION_CODES.KITKAT);
		flashSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (checked) {
					showFlashDialog();
				} else {
					prefsEditor.putInt("enableflash", 0);
					prefsEditor.commit();
				}
				boolean adobeInstalled = false;
				try {
					ApplicationInfo info = getPackageManager().getApplicationInfo("com.adobe.flashplayer", 0);
					if (info != null) {
						adobeInstalled = true;
					}
				} catch (NameNotFoundException e) {
				}
				if (!adobeInstalled && checked) {
					DialogUtils.showWarning(SettingsActivityRed.this, getResources().getString(R.string.title_warning),
							getResources().getString(R.string.dialog_adobe_not_installed));
					// Unchecking fires this listener again with checked false, which also stores
					// 0.
					button.setChecked(false);
					prefsEditor.putInt("enableflash", 0);
					prefsEditor.commit();
				} else if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (checked) {
					}
				}
			}
		});
		fullScreenSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				prefsEditor.putBoolean("fullscreen", checked);
				prefsEditor.commit();
			}
		});
	}
	/**
	 * Both row handlers work on the on-screen checkboxes, whose listeners store the value.
	 */
	public void bindSwitchRows(RelativeLayout fullScreenLayout, RelativeLayout flashLayout, final Switch fullScreenSwitch, final Switch flashSwitch, final Switch adBlockSwitch) {
		fullScreenLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fullScreenCheckBox.setChecked(!fullScreenCheckBox.isChecked());
			}
		});
		flashLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On API 19 and above the row only shows the warning and never flips the checkbox.
				if(sdkVersion < Build.VERSION_CODES.KITKAT){
				flashCheckBox.setChecked(!flashCheckBox.isChecked());
				} else {
				  DialogUtils.showWarning(context, getResources().getString(R.string.title_warning),
						    getResources().getString(R.string.dialog_adobe_dead));
				}
			}
			
		});
	}
	/**
	 * The VIEW intent is aimed at MainActivityRed by class, so that activity opens the address;
	 * finish then closes settings.
	 */
	public void bindWebsiteRow(RelativeLayout item) {
        item.setOnClickListener(new OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.browser.example"), context, MainActivityRed.class);
    		startActivity(i);
    		finish();
    	    }
    	});
    }
    
    /**
     * Runs on the thread started by the cookies dialog. Message 2 is sent only when both helper
     * calls return normally; if either throws, the trace is printed and no message is shown.
     */
    public void clearCookies() {
    	CookieManager.getInstance().removeAllCookie();
    	try {
    		BrowserActivity.clearSavedCookies(getApplicationContext());
    		AppState.clearWebData(getApplicationContext());
    		handler.sendEmptyMessage(2);
       	}catch(Exception e){
       		e.printStackTrace();
       	}
    }
    
	/**
	 * Deletes the "HSDBManagerRed" database, then WebView form data and HTTP auth logins; below
	 * API 18 it also clears saved passwords and favicons. It then raises the history flag and
	 * sends message 1.
	 */
	public void clearHistory() {
        deleteDatabase("HSDBManagerRed");// Clear SQLiteDatabase
    	WebViewDatabase m_webViewDb_App = WebViewDatabase.getInstance(this);
        m_webViewDb_App.clearFormData();
        m_webViewDb_App.clearHttpAuthUsernamePassword();
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
        	// only for API levels below 18
        	m_webViewDb_App.clearUsernamePassword();
        	WebIconDatabase.getInstance().removeAllIcons();
        } 
    		// After this, the next consumeHistoryCleared call returns true exactly once.
    		setHistoryCleared(true);
    		DialogUtils.showHistoryCleared(this);
    		handler.sendEmptyMessage(1);
    }
    
    /**
     * WebView.clearCache works on the cache shared by the app's WebViews, so a throwaway WebView
     * is created, cleared with disk files included, and destroyed.
     */
    public void clearCache() {
    	WebView web = new WebView(this);
    	web.clearCache(true);
    	web.destroy();
    	DialogUtils.showMessage(context, getResources().getString(R.string.message_cache_cleared));
    }
    
    /**
     * Static nested class, so it holds no hidden reference to the activity, only the context
     * passed in. Code 1 reports history cleared, code 2 cookies cleared, and others are ignored.
     */
    private static class ClearResultHandler extends Handler {

    	Context context;
	
    	public ClearResultHandler(Context context) {
    		this.context = context;
    	}
	
    	@Override
    	public void handleMessage(Message msg) {
	    
    		switch (msg.what) {
				case 1:
					DialogUtils.showMessage(context, context.getResources().getString(R.string.message_clear_history));
					break;
				case 2:
					DialogUtils.showMessage(context, context.getResources().getString(R.string.message_cookies_cleared));
					break;
				default:
					break;
    		}
    		super.handleMessage(msg);
    	}
	
    }
    
    /**
     * Every menu item, the up arrow included, just finishes this screen.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SettingsActivityRed.this.finish();
		return true;
	}
    
    /**
     * Unless the email dialog is open, any pause finishes the activity. Example: opening Help or
     * PasswordSetting pauses it, so returning from them does not land back on settings.
     */
    @Override
	protected void onPause() {
    	FaceDownLockController.unregisterSensors();
	    if(!dialogOpen)
	    finish();
		super.onPause();
	}
    
    @Override
	protected void onResume() {
    	// Sensors are registered again and AppState.resumed is set before super.onResume runs.
    	FaceDownLockController.registerSensors();
    	AppState.resumed = true;
    	
    	super.onResume();
    }
}
