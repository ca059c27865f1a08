/*
 * Shows this input method's preference screen, but only while an input method from this package is
 * the system default; otherwise it opens SettingsHelpActivity and finishes. On creation it loads
 * the preferences from XML, binds five of them, sets up the Settings singleton from the default
 * shared preferences and copies its values into the widgets. Changes to shared preferences are
 * copied back into Settings and shown as summaries. onPause pushes every widget value to Settings
 * and calls writeBack, and onDestroy releases the singleton. Switch-input mode 1 disables the
 * layout list and fills the shuangpin list with prompt entries instead.
 */
package com.android.inputmethod.seemore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class SettingsActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private ListPreference mShuangpinModePref;
    private ListPreference mCnLayoutModePref;
    private CheckBoxPreference mPredictionPref; // Prediction
    private ListPreference mCnSkinPeelerModePref;
    private ListPreference mCnSwitchInputModePref;
    private static String TAG="SettingsActivity";
    /**
     * Set true in onCreate and false in onDestroy; while false, onSharedPreferenceChanged only
     * disables the layout list for switch-input mode 1 and does nothing else.
     */
    private static boolean isFlag = true;
    /**
     * Boolean extra key and action of the broadcast built by sendBroadcastToVB.
     */
    public static final String SWITCH_INPUT = "switch_input";
    public static final String SWITCH_INPUT_ACTION = "switch_action_SeemoreIME";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        isFlag = true;
        // With isSetting false, a later change to the switch-input key is handled as a change made
        // on this screen and sends a broadcast, rather than being reset to the Settings value.
        PinyinIME.isSetting = false;
        // The shortcut request is sent only when the launcher query finds no favorite with this
        // activity's title.
        if (!hasInstallShortcut()) {
            addShortcutToDesktop();
        }
        // Without a default input method from this package, the screen is skipped and the setup
        // guide is shown instead.
        if(!getImeUseStatus()){
	        Intent intent = new Intent();
	        intent.setClass(this, SettingsHelpActivity.class);
	        startActivity(intent);
	        finish();
        }
        else{
	        addPreferencesFromResource(R.xml.settings);

	        PreferenceScreen prefSet = getPreferenceScreen();
	        mPredictionPref = (CheckBoxPreference) prefSet
	                .findPreference(getString(R.string.setting_prediction_key));
	        mCnLayoutModePref = (ListPreference) prefSet
	                .findPreference(getString(R.string.cn_layout_key));
	        mShuangpinModePref = (ListPreference) prefSet
	                .findPreference(getString(R.string.setting_shuangpin_key));
	        // Must run before getCnSwitchInputMode and updateWidgets, which both read from
	        // Settings.
	        Settings.getInstance(PreferenceManager
	                .getDefaultSharedPreferences(getApplicationContext()), this);
	        
	        // Mode 1 turns the shuangpin list into a prompt list with its own titles, entries and
	        // values; any other mode restores the shuangpin set.
	        if(Settings.getCnSwitchInputMode() == 1){
	        	mCnLayoutModePref.setEnabled(false);
	        	mCnLayoutModePref.setTitle(R.string.cn_layout_title_no);
	        	mShuangpinModePref.setTitle(R.string.cn_Prompt_title);
	        	mShuangpinModePref.setEntries(R.array.entries_cn_Prompt);
	        	mShuangpinModePref.setEntryValues(R.array.entries_values_cn_Prompt);
	        	mShuangpinModePref.setDialogTitle(R.string.cn_Prompt_title);
	        }
	        else{
	        	mCnLayoutModePref.setEnabled(true);
	        	mCnLayoutModePref.setTitle(R.string.cn_layout_title);
	        	mShuangpinModePref.setTitle(R.string.setting_shuangpin_title);
	        	mShuangpinModePref.setEntries(R.array.entries_shuangpin);
	        	mShuangpinModePref.setEntryValues(R.array.entries_values_shuangpin);
	        	mShuangpinModePref.setDialogTitle(R.string.setting_shuangpin_title);
	        }
	        
	        mCnSkinPeelerModePref = (ListPreference) prefSet
	                .findPreference(getString(R.string.cn_Skin_peeler_key));     
	        mCnSwitchInputModePref = (ListPreference) prefSet.findPreference(getString(R.string.cn_Switch_input_key));
	        // Registered here and unregistered in onDestroy; it drives onSharedPreferenceChanged.
	        PreferenceManager.getDefaultSharedPreferences(this)
	                .registerOnSharedPreferenceChangeListener(this);
	        prefSet.setOnPreferenceChangeListener(this);
	        // Removes the advanced entry when no installed activity can handle its intent.
	        updatePreference(prefSet, getString(R.string.setting_advanced_key));
	        updateWidgets();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume because the user may change the default input method while
        // this screen is paused.
        if(!getImeUseStatus()){
	        Intent intent = new Intent();
	        intent.setClass(this, SettingsHelpActivity.class);
	        startActivity(intent);
	        finish();
        }else{
			updateWidgets();       	
        }
    }
    @Override
    protected void onDestroy() {
        Settings.releaseInstance();
		isFlag = false;
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Integer.valueOf needs each list value to be a decimal string; writeBack runs only after
        // all five values are set.
        Settings.setPrediction(mPredictionPref.isChecked());
        Settings.setShuangpinMode(Integer.valueOf(mShuangpinModePref.getValue()));
        Settings.setCnLayoutMode(Integer.valueOf(mCnLayoutModePref.getValue()));
        Settings.setCnSkinPeelerMode(Integer.valueOf(mCnSkinPeelerModePref.getValue()));
        Settings.setCnSwitchInputMode(Integer.valueOf(mCnSwitchInputModePref.getValue()));
        Settings.writeBack();
    }

    /**
     * Accepting every change lets the value be stored, after which onSharedPreferenceChanged
     * updates Settings and the summary.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Each key branch copies the new list value into Settings and shows the chosen entry's
        // label as the summary.
        if (key.equals(getString(R.string.setting_shuangpin_key)) ) {
            Settings.setShuangpinMode(Integer.valueOf(mShuangpinModePref.getValue()));
            mShuangpinModePref.setSummary(mShuangpinModePref.getEntry());
        }
        if (key.equals(getString(R.string.cn_layout_key))) {
            Settings.setCnLayoutMode(Integer.valueOf(mCnLayoutModePref.getValue()));
            mCnLayoutModePref.setSummary(mCnLayoutModePref.getEntry());
        }
        if (key.equals(getString(R.string.cn_Skin_peeler_key))) {
            Settings.setCnSkinPeelerMode(Integer.valueOf(mCnSkinPeelerModePref.getValue()));
            mCnSkinPeelerModePref.setSummary(mCnSkinPeelerModePref.getEntry());
        }
        if (key.equals(getString(R.string.cn_Switch_input_key))) {
        	if(isFlag){
        		// While PinyinIME.isSetting is true, the widget is set back to the Settings value
        		// and no broadcast is sent.
        		if(PinyinIME.isSetting){
        			mCnSwitchInputModePref.setValue(String.valueOf(Settings.getCnSwitchInputMode()));
        		}
        		else if(mCnSwitchInputModePref.getValue().equals("0")){
                	 sendBroadcastToVB(true);
                }else{
                	sendBroadcastToVB(false);
                }
        		Settings.setCnSwitchInputMode(Integer.valueOf(mCnSwitchInputModePref.getValue()));
        		mCnSwitchInputModePref.setSummary(mCnSwitchInputModePref.getEntry());
	    		if(Settings.getCnSwitchInputMode() == 1){     			
	            	mCnLayoutModePref.setEnabled(false);
	            	mCnLayoutModePref.setTitle(R.string.cn_layout_title_no);
	            	mShuangpinModePref.setTitle(R.string.cn_Prompt_title);
	            	mShuangpinModePref.setEntries(R.array.entries_cn_Prompt);
	            	mShuangpinModePref.setEntryValues(R.array.entries_values_cn_Prompt);
	            	mShuangpinModePref.setDialogTitle(R.string.cn_Prompt_title);
	            	
	            	// getEntry is null when the stored value is not among the new entry values
	            	// (for example a value kept from the shuangpin list that the prompt list
	            	// lacks), so the value resets to "0" and a fallback summary is shown.
	            	if(mShuangpinModePref.getEntry() == null){
	            		mShuangpinModePref.setValue(String.valueOf(0));
	            		mShuangpinModePref.setSummary(getString(R.string.cn_Prompt_ifnull));
	            	}
	            	else {
	            		mShuangpinModePref.setSummary(mShuangpinModePref.getEntry());
	            	}
	            }
	        	else{
	        		mCnLayoutModePref.setEnabled(true);
	            	mCnLayoutModePref.setTitle(R.string.cn_layout_title);
	            	mShuangpinModePref.setTitle(R.string.setting_shuangpin_title);
	            	mShuangpinModePref.setEntries(R.array.entries_shuangpin);
	            	mShuangpinModePref.setEntryValues(R.array.entries_values_shuangpin);
	            	mShuangpinModePref.setDialogTitle(R.string.setting_shuangpin_title);
	            	
	            	// Only changes the default; the summary still comes from the current value's
	            	// entry.
	            	mShuangpinModePref.setDefaultValue(0);
	            	mShuangpinModePref.setSummary(mShuangpinModePref.getEntry());		        	
	        	}     
        	}else if(Settings.getCnSwitchInputMode() == 1){     			
            	// After onDestroy, the only effect left is keeping the layout list disabled in
            	// mode 1.
            	mCnLayoutModePref.setEnabled(false);               	
        	}
        }
    }
    
    /**
     * Copies Settings into all five widgets; runs in onCreate and on every onResume that does not
     * redirect.
     */
    private void updateWidgets() {
        mPredictionPref.setChecked(Settings.getPrediction());
        mShuangpinModePref.setValue(String.valueOf(Settings.getShuangpinMode()));
        // Same fallback as in the switch-input handler, for a stored mode that the current entry
        // values lack.
        if(mShuangpinModePref.getEntry() == null){
    		mShuangpinModePref.setValue(String.valueOf(0));
    		mShuangpinModePref.setSummary(getString(R.string.cn_Prompt_ifnull));
    	}
    	else {
    		mShuangpinModePref.setSummary(mShuangpinModePref.getEntry());
    	}
        mCnLayoutModePref.setValue(String.valueOf(Settings.getCnLayoutMode()));
        mCnLayoutModePref.setSummary(mCnLayoutModePref.getEntry());

        mCnSkinPeelerModePref.setValue(String.valueOf(Settings.getCnSkinPeelerMode()));
        mCnSkinPeelerModePref.setSummary(mCnSkinPeelerModePref.getEntry());

        mCnSwitchInputModePref.setValue(String.valueOf(Settings.getCnSwitchInputMode()));
        mCnSwitchInputModePref.setSummary(mCnSwitchInputModePref.getEntry());
    }

    /**
     * Finds the preference by key in the group; if it has an intent that no activity resolves, it
     * is removed from the group. A missing key or a missing intent leaves the group as it is.
     */
    public void updatePreference(PreferenceGroup parentPref, String prefKey) {
        Preference preference = parentPref.findPreference(prefKey);
        if (preference != null) {
            Intent intent = preference.getIntent();
            if (intent != null) {
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
                int listSize = list.size();
                // Drop the entry when nothing can handle its intent
                if (listSize == 0)
                    parentPref.removePreference(preference);
            }
        }
    }
    
    /**
     * True only if an enabled input method from this package has an id equal to the secure
     * DEFAULT_INPUT_METHOD setting. A null list gives N = 0, so the result is false, and a null
     * default id never matches.
     */
    private boolean getImeUseStatus(){
    	boolean isDefault = false;
    	String defaultImeId = android.provider.Settings.Secure.getString(getContentResolver(),
    			android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
		android.util.Log.d(TAG,"defaultImeId:" + defaultImeId);
		final InputMethodManager imm = (InputMethodManager)
				getSystemService(INPUT_METHOD_SERVICE);

		final List<InputMethodInfo> imi = imm.getEnabledInputMethodList();
		final int N = imi == null ? 0 : imi.size();
		for (int i = 0; i < N; i++) {
			final InputMethodInfo info = imi.get(i);
			if(info.getPackageName().equals(getPackageName())
					&& info.getId().equals(defaultImeId)){
				isDefault = true;
				break;
			}
		}
    	return isDefault;
    }
    
    /**
     * Asks the launcher, through a broadcast, to add a desktop shortcut that opens this activity
     * with ACTION_MAIN, labelled with the settings name and the logo icon.
     */
    private void addShortcutToDesktop() {

        Log.d(TAG, "addShortcutToDesktop");
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");// 使用广播，是系统配置
        // 不能重复添加
        shortcut.putExtra("duplicate", false);
        // 设置名字
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.ime_settings_activity_name));
        // 设置图像
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(this, R.drawable.logo));
        // 设置意图
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                new Intent(this, this.getClass()).setAction(Intent.ACTION_MAIN));
        // 发送广播
        sendBroadcast(shortcut);
    }

    /**
     * Queries the launcher favorites for rows whose title equals the settings name. A null cursor
     * counts as not installed, so onCreate then sends the shortcut request.
     */
    private boolean hasInstallShortcut() {
        boolean hasInstall = false;
        final Uri CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
        Cursor cursor = getContentResolver().query(
                CONTENT_URI,
                new String[] {
                        "title", "iconResource"
                }, "title=?",
                new String[] {
                    getString(R.string.ime_settings_activity_name)
                }, null);

        if (cursor != null && cursor.getCount() > 0) {
            hasInstall = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return hasInstall;
    }
    
    /**
     * Broadcasts SWITCH_INPUT_ACTION with a boolean SWITCH_INPUT extra; receivers are not set, so
     * any registered receiver may get it.
     */
    private void sendBroadcastToVB(boolean flag){
        Intent intent = new Intent();  
        intent.setAction(SWITCH_INPUT_ACTION);
        intent.putExtra(SWITCH_INPUT, flag);
        sendBroadcast(intent);
    }
}
