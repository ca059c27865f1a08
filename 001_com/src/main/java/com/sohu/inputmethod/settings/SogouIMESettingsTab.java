/*
 * Tab host for the settings area: onCreate first initialises Environment with the application
 * context, then adds three tabs, each hosting its own activity through an Intent, and opens the
 * first one. The SETTINGS_TAB_ constants match the order in which the tabs are added.
 */
package com.sohu.inputmethod.settings;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.android.inputmethod.seemore.R;
import com.sohu.inputmethod.shotdict.Environment;

/**
 * Tab activity to show IME settings.
 */
public class SogouIMESettingsTab extends TabActivity {
	/**
	 * Tab indices, valid because addTab below appends the settings, hotwords and celldict tabs in
	 * this order.
	 */
	public final static int SETTINGS_TAB_SETTINGS = 0;
	public final static int SETTINGS_TAB_HOTWORDS = 1;
	public final static int SETTINGS_TAB_CELLDICT = 2;
	
	TabHost mTabHost;
	Resources mResources;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the paths that the tabs' downloads use
        Environment.initInstance(getApplicationContext());
        
        mTabHost = getTabHost();
        mResources = getResources();
        
        mTabHost.addTab(mTabHost.newTabSpec("settings")
                .setIndicator(mResources.getString(R.string.sogou_ime_settings), 
                			  mResources.getDrawable(R.drawable.settings_base))
                .setContent(new Intent(this, SogouIMESettings.class)));
         
        mTabHost.addTab(mTabHost.newTabSpec("hotwords")
                .setIndicator(mResources.getString(R.string.sogou_ime_hotwords), 
                			  mResources.getDrawable(R.drawable.settings_hotwords))
                .setContent(new Intent(this, SettingHotdictXmlActivity.class)));
        
        mTabHost.addTab(mTabHost.newTabSpec("celldict")
                .setIndicator(mResources.getString(R.string.sogou_ime_celldict),
                			  mResources.getDrawable(R.drawable.settings_celldict))
                .setContent(new Intent(this, CellDictManagerList.class)));

        // Starts on the tab that hosts SogouIMESettings.
        mTabHost.setCurrentTab(SETTINGS_TAB_SETTINGS);     
    }  
}
