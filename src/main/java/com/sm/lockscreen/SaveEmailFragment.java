/*
 * Provides the email step as a fragment. It prefills the field with the first Google account name,
 * checks the typed address against a pattern and stores it under Email in the default shared
 * preferences. It may then report the address with the device ID before opening MainActivityGreen
 * and finishing the host activity. Its static helpers isValidEmail and saveSetting are also called
 * by PasswordSetting's own email form. The device ID is read through PasswordSetting.instance, so
 * that activity needs to have been created first.
 */
package com.sm.lockscreen;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.secretwebbrowser.webbrowser.R;
import com.sm.ads.AdConstants;
import com.sm.webbrowser.MainActivityGreen;
import com.sm.webbrowser.MainActivityRed;

import java.util.regex.Pattern;

public class SaveEmailFragment extends Fragment {
    
    View rootView;
    EditText emailField;
    Button saveButton;
    CheckBox subscribeBox;
    String androidId="",accountEmail="";
    String enteredEmail="";
    
    private static Account getGoogleAccount(AccountManager manager) {
        Account[] accounts = manager.getAccountsByType("com.google");
        if (accounts.length > 0) {
            return accounts[0];
        } else {
            return null;
        }
    }
    
    /**
     * Writes one string to the app's default shared preferences; commit writes synchronously, so a
     * caller on the UI thread waits for the disk write.
     */
    public static void saveSetting(String Key,String value,Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor  editor = prefs.edit();
        editor.putString(Key,value);
        editor.commit();
    }
    
    
    static String getGoogleAccountName(Context ctx) {
        AccountManager manager = AccountManager.get(ctx);
        Account account = getGoogleAccount(manager);
        if (account == null) {
            return null;
        } else {
            return account.name;
        }
    }
    
    public static boolean isValidEmail(String inputEmail){
        String regex = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        java.util.regex.Matcher m = p.matcher(inputEmail);
            return m.matches();
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        
        // Inflates without attaching, because the fragment manager adds the returned view to the
        // container itself.
        rootView =  inflater.inflate(R.layout.save_email, container,
                false);
                
        emailField = (EditText)rootView.findViewById(R.id.editText_mail);
        saveButton = (Button)rootView.findViewById(R.id.button_save);
        subscribeBox = (CheckBox)rootView.findViewById(R.id.subscribe);
        subscribeBox.setChecked(true);
        
        
        // A null account name becomes the empty string, so the field starts blank.
        accountEmail = getGoogleAccountName(getActivity());
        if(accountEmail==null){
            accountEmail="";
        }
        
            emailField.setText(accountEmail);
        
        try{
            // Any exception here, including a null PasswordSetting.instance, is caught and
            // printed, leaving androidId as the empty string.
            androidId = android.provider.Settings.Secure.getString(PasswordSetting.instance.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID); 
        
        }catch(Exception e){
            e.printStackTrace();
        }
        
        // Hides the soft keyboard only when some view in the host activity currently has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {  
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        
        
        saveButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                
                enteredEmail = emailField.getText().toString();
                // An empty field opens the dialog instead of saving.
                if(enteredEmail.length()==0){
                    showNoEmailDialog();
                }else{
                    if(isValidEmail(enteredEmail)){
                        saveSetting("Email", "" + enteredEmail, getActivity());
                        Toast.makeText(getActivity(),
                                getString(R.string.hidden_hint1),
                                Toast.LENGTH_SHORT).show();
                        
                        MainActivityGreen.emailSaved=true;
                        new SendEmailTask().execute();
                        Intent toMainActivity = new Intent(getActivity(),MainActivityGreen.class);
                        toMainActivity.putExtra("caller","LoginScreen");
                        startActivity(toMainActivity);
                        getActivity().finish();
                        
                    }else{
                        // Reached only when a non-empty address fails the pattern.
                        if(isValidEmail(enteredEmail)==false)
                        Toast.makeText(getActivity(),"Email address format error", Toast.LENGTH_SHORT).show();
                    }
                }
                
            }
        });
        
        
        return rootView;
    }
    
    
    
    /**
     * Sends only while the subscribe box is checked, and reads enteredEmail and androidId at the
     * moment it runs.
     */
    class SendEmailTask extends AsyncTask<Void,Void,Void> 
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
     * Skip here still runs the full save path with the empty entered address: it stores an empty
     * Email, sets emailSaved, starts the report task and opens MainActivityGreen.
     */
    public void showNoEmailDialog(){
        new AlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.notice))
            .setMessage(getString(R.string.nomail))
            .setPositiveButton(getString(R.string.skip), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                    dialog.dismiss();
                    saveSetting("Email", "" + enteredEmail, getActivity());
                    Toast.makeText(getActivity(),
                            getString(R.string.hidden_hint1),
                            Toast.LENGTH_SHORT).show();
                    MainActivityGreen.emailSaved=true;
                    new SendEmailTask().execute();
                    Intent toMainActivity = new Intent(getActivity(),MainActivityGreen.class);
                    toMainActivity.putExtra("caller","LoginScreen");
                    startActivity(toMainActivity);
                    getActivity().finish();
                }
             })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            // Declining clears the field and keeps the fragment on screen for another attempt.
            public void onClick(DialogInterface dialog, int which) {
                emailField.setText("");
                dialog.dismiss();
            }
        })
        .setIcon(android.R.drawable.ic_dialog_alert)
         .show();
    }
}
