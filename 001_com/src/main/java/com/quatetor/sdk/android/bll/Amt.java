/*
 * Keeps the application ID and key in static fields and stores them through
 * AmtSharedPreferencesManager under "app_id" and "app_key". The getters read storage whenever the
 * field is empty. Timeout settings go straight to HttpUtils.
 */
package com.quatetor.sdk.android.bll;

import android.content.Context;
import android.text.TextUtils;

import com.quatetor.sdk.android.dtl.AmtSharedPreferencesManager;
import com.quatetor.sdk.android.util.HttpUtils;

public class Amt{
	
	//存取应用的ID和KEY
	private static String appId;
	private static String appKey;
	
	/**
	 * 初始化AMT配置
	 * @param appID 应用ID
	 * @param appkey 应用的密钥
	 * @param context Context类型的变量
	 */
	public static void initialize(final String appID, final String appkey, Context context){
		String sValue_appID = AmtSharedPreferencesManager.getSharedPreferences("app_id", context);
		String sValue_appKey = AmtSharedPreferencesManager.getSharedPreferences("app_key", context);
		// When both stored values are non-empty and match the arguments, nothing is written. The
		// static fields are then left as they were, and the getters load them from storage on
		// first use.
		if(!"".equals(sValue_appID) && !"".equals(sValue_appKey) && appID.equals(AmtSharedPreferencesManager.getSharedPreferences("app_id", context)) && appkey.equals(AmtSharedPreferencesManager.getSharedPreferences("app_key", context))){
			return;
		}
		AmtSharedPreferencesManager.setSharedPreferences("app_id", appID, context);
		AmtSharedPreferencesManager.setSharedPreferences("app_key", appkey, context);
		appId = appID;
		appKey = appkey;
	}
	
	/**
	 * 取得在前台注册的AMT应用ID
	 * @param context
	 * @return
	 */
	public static String getAmtAppId(Context context){
		// TextUtils.isEmpty is true for both null and "". A stored empty value is therefore read
		// from storage again on every call.
		if(TextUtils.isEmpty(appId)){
			appId = AmtSharedPreferencesManager.getSharedPreferences("app_id", context);
		}
		return appId;
	}
	
	/**
	 * 取得在前台注册的AMT应用Key
	 * @param context
	 * @return
	 */
	public static String getAmtAppKey(Context context){
		if(TextUtils.isEmpty(appKey)){
			appKey = AmtSharedPreferencesManager.getSharedPreferences("app_key", context);
		}
		return appKey;
	}
	
	/** 
	 *设置连接超时和读取数据超时时间
	 *@param pConTimeOut 配置连接超时时间
	 *@param pSocketTimeOut 配置读取数据超时时间
	 *@return 无
	 */ 
	public static void setTimeOutParams(int pConTimeOut, int pSocketTimeOut){
		HttpUtils.setTimeOutParams(pConTimeOut,pSocketTimeOut);
	}
}
