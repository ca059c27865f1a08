/*
 * Stores, reads and removes string values in the private "amt_file" preferences. Writes use
 * commit, so callers get the synchronous success result.
 */
package com.quatetor.sdk.android.dtl;

import android.content.Context;

/**
 * SharedPreferences存取工具
 */
public class AmtSharedPreferencesManager {

	/**
	 * 保存值
	 * */
	public static boolean setSharedPreferences(String propertyName,
			String propertyValue, Context context) {
		return context
				.getSharedPreferences("amt_file",
						Context.MODE_PRIVATE).edit()
				.putString(propertyName, propertyValue).commit();
	}

	/**
	 * 获取值
	 * */
	public static String getSharedPreferences(String propertyName, Context context) {
		// A missing key returns "", so an absent key and a stored empty value look the same to
		// callers.
		return context
				.getSharedPreferences("amt_file",
						Context.MODE_PRIVATE).getString(propertyName, "");
	}

	/**
	 * 移除值
	 * */
	public static boolean removepropertyValue(String propertyName,
			Context context) {
		return context
				.getSharedPreferences("amt_file",
						Context.MODE_PRIVATE).edit().remove(propertyName)
				.commit();

	}

}
