/*
 * Preference screen for the input method: onCreate loads the preferences from XML and looks up
 * three PreferenceScreen entries by their key strings, and onPreferenceTreeClick compares the
 * clicked preference with each of them. The download entry opens a save-location dialog and then a
 * download link in a viewer, the upgrade entry runs SoftwareUpdateDialog, and the share entry
 * sends a text message through ACTION_SEND.
 */
package com.sohu.inputmethod.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.android.inputmethod.seemore.R;

import java.io.File;

/**
 * Sogou IME settings view.
 *
 */
public class SogouIMESettings extends PreferenceActivity {
    /** 
     * SharedPreferences used to store the preferences. 
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    
    private PreferenceScreen mSogouIMEDownload;
    private PreferenceScreen mSogouIMECoreUpgrade;
    private PreferenceScreen mSogouIMEFriendShare;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.sogou_prefs);
        getPreferenceManager();
        
        // Default shared preferences, the same store the XML preferences write to.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mEditor = mSharedPreferences.edit();

        // Keys come from string resources and must match the keys in sogou_prefs; a missing key
        // leaves the field null, and that entry is then never matched.
        mSogouIMEDownload = (PreferenceScreen) findPreference(getString(R.string.pref_sogou_ime_full_version_download));
        mSogouIMECoreUpgrade = (PreferenceScreen) findPreference(getString(R.string.pref_sogou_ime_core_upgrade));
        mSogouIMEFriendShare = (PreferenceScreen) findPreference(getString(R.string.pref_sogou_ime_friend_share));
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference.equals(mSogouIMEDownload)) {
            LayoutInflater factory = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View textEntryView = factory.inflate(R.layout.ime_download_save, null);
            // Both fields are final so the OK listener can read their text when it is clicked.
            final EditText sdPath = (EditText)textEntryView.findViewById(R.id.sogou_ime_settings_save_to_sd_edit);
            final EditText fileName = (EditText)textEntryView.findViewById(R.id.sogou_ime_settings_save_filename_edit);
            new AlertDialog.Builder(this)
                .setTitle(R.string.sogou_ime_settings_save_as)
                .setView(textEntryView)
                .setPositiveButton(R.string.sogou_ime_settings_save_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Creates the typed directory, including missing parents, when it does not
                        // exist yet.
                        File f = new File(sdPath.getText().toString());
                        if (!f.exists()) {
                            f.mkdirs();
                        }
                        String savePath = sdPath.getText().toString() + fileName.getText().toString() + ".apk";
                        Uri uri = Uri.parse("http://ime-download.example/d5");
                        // The download itself is left to whichever activity handles ACTION_VIEW
                        // for the fixed address.
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                })
                .setNegativeButton(R.string.sogou_ime_settings_save_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton) {
                        ;
                    }
                })
                .show();            
            } else if (preference.equals(mSogouIMECoreUpgrade)) {
                // The update dialog checks the unknown-sources install setting before any network
                // work.
                new SoftwareUpdateDialog(this).show();
            } else if (preference.equals(mSogouIMEFriendShare)) {
                // To share the IME with friends as plain text.
                Intent it = new Intent(Intent.ACTION_SEND);
                it.setType("text/plain");
                it.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.msg_sms_share));
                startActivity(it);          
            }
        // Every click, matched or not, also goes to the superclass, which handles opening nested
        // preference screens.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
