/*
 * Application subclass that stores its application context in the public static mAppContxet during
 * onCreate and keeps a free-form state string with a getter and setter.
 */
package com.sohu.inputmethod.shotdict;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class SogouAppApplication extends Application {
	
	private static final String TAG = "SogouAppApplication";
	private String myState;

	public static Context mAppContxet;
	
	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		
		super.onCreate();
		
		//初始化
		mAppContxet = this.getApplicationContext();
	}
	
	public String getState() {
		return myState;
	}
	public void setState( String state ) {
		this.myState = state;
	}
}
