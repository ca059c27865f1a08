package com.lorvitro.appstore.util;

import android.util.Log;

import com.lorvitro.appstore.logic.global.FusionField;

/**
 * Log wrapper; FusionField.isLogOpen turns all of it on or off.
 */
public class LogX {

	/**
	 * The flag is read on every call, but the caller builds the message even while logging is off.
	 */
	public static void i(String tag, String msg) {
		if (FusionField.isLogOpen) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (FusionField.isLogOpen) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (FusionField.isLogOpen) {
			Log.e(tag, msg);
		}
	}
}
