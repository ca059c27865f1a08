/*
 * Guides the user through three setup steps, chosen from the state of this package's input method:
 * not enabled, enabled but not default, or default. Step one opens the system input method
 * settings, step two shows the input method picker, and step three opens SettingsActivity and
 * finishes. updateView checks the status again and sets the matching layout on create, on resume
 * and whenever the window regains focus, so the guide moves to the next step when the user comes
 * back from the system screens.
 */
package com.android.inputmethod.seemore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import java.util.List;

public class SettingsHelpActivity extends Activity implements View.OnClickListener {
    private Button mBtnNext1Intent = null;
    private Button mBtnNext2Intent = null;
    private Button mBtnNext3Intent = null;
    private final Boolean testBaas = false;
    private static String TAG="SettingsHelpActivity";
    /**
     * Values stored under "state" in the "renzheng" preferences; only STATE_FAIL changes
     * behaviour, by blocking the picker.
     */
    private final static int STATE_INIT = 0;
    private final static int STATE_SUCCESS = 1;
    private final static int STATE_FAIL = 2;
    /**
     * Results of getImeUseStatus, each mapped to one layout in updateView.
     */
    private final static int DISABLE_NO_DEFAULT = 0;
    private final static int ENABLE_NO_DEFAULT = 1;
    private final static int ENABLE_DEFAULT = 2;
    private boolean isnet;
    private final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        updateView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Picking an input method in the picker dialog may not trigger onResume, so the view is
        // refreshed when focus returns.
        if(hasFocus){
            updateView();
        }
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.next_button_1:
            	 Intent intent1 = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
                 startActivity(intent1);
                break;        
            case R.id.next_button_2:
            	// STATE_INIT is used when nothing is stored, so the picker opens unless a failure
            	// state has been saved.
            	if(getSavedState() != STATE_FAIL){
            		 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                     imm.showInputMethodPicker();
            	}
                break;
            case R.id.next_button_3:
                	Intent intent3 = new Intent();
                	// Leaves the guide for the real settings screen, which checks the default
                	// input method again.
                	intent3.setClass(this, SettingsActivity.class);
                	startActivity(intent3);
                	finish();
                break;
            default:
                break;
        }
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    
    /**
     * Returns on the first enabled input method from this package: ENABLE_DEFAULT if its id is the
     * default, otherwise ENABLE_NO_DEFAULT. A null list or no match gives DISABLE_NO_DEFAULT.
     */
    private int getImeUseStatus(){
    	int status = DISABLE_NO_DEFAULT;
    	String defaultImeId = android.provider.Settings.Secure.getString(getContentResolver(),
    			android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
		Log.d(TAG,"defaultImeId:" + defaultImeId);
		
		final InputMethodManager imm = (InputMethodManager)
				getSystemService(INPUT_METHOD_SERVICE);

		final List<InputMethodInfo> imi = imm.getEnabledInputMethodList();
		final int N = imi == null ? 0 : imi.size();
		for (int i = 0; i < N; i++) {
			final InputMethodInfo info = imi.get(i);
			if(info.getPackageName().equals(getPackageName())){
				if(info.getId().equals(defaultImeId)){
					status = ENABLE_DEFAULT;
					Log.d(TAG,"IME is enabled and defualt");
					return status;
				}else{
					status = ENABLE_NO_DEFAULT;
					Log.d(TAG,"IME is enabled but no defualt");
					return status;
				}
			}
		}
		Log.d(TAG,"IME is disabled and no defualt");
    	return status;
    }
    
	/**
	 * Each call replaces the content view, so the step's button must be found and given its
	 * listener again; the other button fields keep views that are no longer shown.
	 */
	private void updateView(){
        int res = getImeUseStatus();
        switch(res){
            case DISABLE_NO_DEFAULT:
                setContentView(R.layout.activity_settings_help_1);
                setTitle(R.string.setting_title_1);
                mBtnNext1Intent = (Button) findViewById(R.id.next_button_1);
                mBtnNext1Intent.setOnClickListener(this);
                break;
            case ENABLE_NO_DEFAULT:
                setContentView(R.layout.activity_settings_help_2);
                setTitle(R.string.setting_title_2);
                mBtnNext2Intent = (Button) findViewById(R.id.next_button_2);
                mBtnNext2Intent.setOnClickListener(this);
                break;
            case ENABLE_DEFAULT:
                setContentView(R.layout.activity_settings_help_3);
                setTitle(R.string.setting_title_3);
                mBtnNext3Intent = (Button) findViewById(R.id.next_button_3);
                mBtnNext3Intent.setOnClickListener(this);
                break;
        }
    	
    }
	/**
	 * Reads the stored state, or STATE_INIT when the key is absent.
	 */
	private int getSavedState(){
        SharedPreferences prefs = getSharedPreferences("renzheng",
                MODE_PRIVATE);
        return prefs.getInt("state", STATE_INIT);
	}

}
