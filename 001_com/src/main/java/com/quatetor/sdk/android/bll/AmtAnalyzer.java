/*
 * Reports application install, start and uninstall events. Each public method passes its own
 * template ID to appAnalyze. appAnalyze rejects a null listener, reads the proxy configuration,
 * builds a JSON request from the app credentials and device details, and starts an AmtAnalyzeTask
 * with it. The returned task is already running, and the outcome reaches the listener.
 */
package com.quatetor.sdk.android.bll;

import android.content.Context;

import com.quatetor.sdk.android.bll.callback.AmtAnalyzeListener;
import com.quatetor.sdk.android.dtl.AmtProxyInfo;
import com.quatetor.sdk.android.util.AmtConstants;
import com.quatetor.sdk.android.util.AmtUtil;
import com.quatetor.sdk.android.util.HttpUtils;

import java.util.HashMap;

import org.json.JSONException;

/**
 * AMT SDK 应用统计分析 <br>
 * 上报应用的安装、启动和卸载统计
 */
public class AmtAnalyzer {
	
	private static final String TAG = "AmtAnalyzer";
	
	/**
	 * Builds the request on the calling thread, including every device lookup. Returns the JSON
	 * text, or "" if conversion fails.
	 */
	private String buildRequestParams(Context context,String templateid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("APP_ID", Amt.getAmtAppId(context));
		map.put("APP_KEY", Amt.getAmtAppKey(context));
		map.put("CLIENT_OS", AmtUtil.getDeviceSoftwareVersion());
		map.put("CLIENT_SCREEN_SIZE", AmtUtil.getDeviceScreenSize(context));
		map.put("CLIENT_TYPE", AmtConstants.CLIENT_TYPE_VALUE);
		map.put("CLIENT_BRAND", AmtUtil.getDeviceModel());
		map.put("USER_TOKEN", "");
		map.put("CLIENT_SDK_VERSION", AmtConstants.CLIENT_SDK_VERSION_VALUE);
		map.put("CLIENT_IP_ADDRESS", AmtUtil.getDeviceIp());
		String localmacAddress = AmtUtil.getLocalMacAddress(context);
		// A null MAC address is replaced so that the map always holds a string for this key.
		if (localmacAddress == null) {
			localmacAddress = "";
		}
		map.put("CLIENT_MAC_ADDRESS", localmacAddress);
		map.put("TEMPLATE_ID", templateid);
		map.put("COMPOMENT_ID", "");
		map.put("CLIENT_IMEI", AmtUtil.getDeviceID(context));

		String jsonStr = "";
		try {
			// If conversion throws, jsonStr stays "", and appAnalyze still sends that empty body.
			jsonStr = AmtUtil.getJsonObject(map).toString();
		} catch (JSONException e) {
			AmtUtil.log(TAG,"ERROR: " + e.getMessage(),"e");
		}
		// 请求参数中含有APP_KEY，不输出内容
		AmtUtil.log(TAG,"jsonStr length: " + jsonStr.length(),"i");
		return jsonStr;
	}
	
	
	private AmtAnalyzeTask appAnalyze(Context context, AmtAnalyzeListener listener,String templateID) throws AmtException{
		// This check runs before any work, so a null listener surfaces as an exception thrown to
		// the caller rather than through a callback.
		if(listener == null){
			throw new AmtException("AmtAnalyzeListener can not be null");
		}
		AmtProxyInfo proxyInfo = HttpUtils.getProxyConfig(context);
		AmtAnalyzeTask task = new AmtAnalyzeTask(proxyInfo);
		// Only the sending happens on the task's thread. The parameters are built here first, on
		// the calling thread.
		task.sendAnalyzeRequest(buildRequestParams(context, templateID), listener);
		return task;
	}
	
	/**
	 * 构造应用安装统计监控请求参数
	 * @param context
	 * @param listener 监听结果处理，异常接口返回
	 */
	public AmtAnalyzeTask appInstallAnalyze(Context context,AmtAnalyzeListener listener) throws AmtException{
		
		// All three public methods differ only in the template ID passed to appAnalyze.
		return appAnalyze(context, listener, "as_appInstall");
	}
	
	/**
	 * 构造应用启动运行统计监控请求参数
	 * @param context
	 * @param listener 监听结果处理，异常接口返回
	 */
	public AmtAnalyzeTask appStartAnalyze(Context context,AmtAnalyzeListener listener)  throws AmtException{
		
		return appAnalyze(context, listener, "as_activeClients");
	}
	
	/**
	 * 构造应用卸载统计监控请求参数
	 * @param context
	 * @param listener 监听结果处理，异常接口返回
	 */
	public AmtAnalyzeTask appUninstallAnalyze(Context context,AmtAnalyzeListener listener)  throws AmtException{
		
		return  appAnalyze(context, listener, "as_appUninstall");
	}

}
