/*
 * Polls a push-message endpoint over HTTP and turns a non-empty message list into a broadcast
 * limited to this app's package. The constructor builds one client and one POST request, and every
 * poll reuses them. Each getPushMessage call refreshes the proxy route, builds a JSON body through
 * buildRequestParams, executes the request and passes the response to processResponse. The
 * parameter map is cached in a field after it is first built, so later polls refresh only a few
 * entries. shutdownConn releases the client's connections when the owner is done with this object.
 */
package com.quatetor.sdk.android.bll;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quatetor.sdk.android.dtl.AmtProxyInfo;
import com.quatetor.sdk.android.util.AmtConstants;
import com.quatetor.sdk.android.util.AmtUtil;
import com.quatetor.sdk.android.util.HttpUtils;

import java.util.HashMap;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AmtPushManager {

	/**
	 * Every poll shares this client from HttpUtils, and its params also hold the proxy route that
	 * is set on each call.
	 */
	private HttpClient httpClient;
	/**
	 * Built once; each poll replaces only its entity, so the headers added in the constructor go
	 * out with every request.
	 */
	private HttpPost request = null;
	/**
	 * Null until the first buildRequestParams call fills and stores it; after that it holds the
	 * cached app and device fields.
	 */
	private HashMap<String, Object> paramsMap;

	protected AmtPushManager() {
		httpClient = HttpUtils.getHttpClient();
		request = new HttpPost("http://api.push-service.example/0/services/controller");
		request.addHeader(new BasicHeader("Content-Type", "application/json"));
		request.addHeader(new BasicHeader("Accept-Charset", "UTF-8"));
		request.addHeader(new BasicHeader("Connection", "close"));
	}
	
	protected void getPushMessage(Context context, String userId) {
		AmtProxyInfo proxyInfo = HttpUtils.getProxyConfig(context);
		// The proxy is read again on every poll. A host becomes the default route, while a missing
		// config or empty host removes any route left by an earlier poll.
		if(proxyInfo!=null && !TextUtils.isEmpty(proxyInfo.getProxyHost())) {
			HttpHost proxy = new HttpHost(proxyInfo.getProxyHost(), proxyInfo.getProxyPort());
			httpClient.getParams().setParameter(org.apache.http.conn.params.ConnRoutePNames.DEFAULT_PROXY, proxy);
		} else {
			httpClient.getParams().removeParameter(org.apache.http.conn.params.ConnRoutePNames.DEFAULT_PROXY);
		}
		String params = buildRequestParams(paramsMap, context, userId, "pu_getPushMsg");
		// params carry the app key, so they are not written to the log
		AmtUtil.log("AmtPushService", "requesting push messages", "d");
		// Any failure here is only logged, so nothing reaches the caller, including a non-JSON
		// body or a bad msg value thrown from processResponse.
		try {
			StringEntity strEntity = new StringEntity(params, "UTF-8");
			request.setEntity(strEntity);
			HttpResponse response = httpClient.execute(request);
			processResponse(context, response);
		} catch (Exception e) {
			Log.e("AmtPushService", "getPushMessage error: " + e.getMessage());
		}
	}
	
	private String buildRequestParams(HashMap<String, Object> map, Context context, String userId, String templateid) {
		// On the first call the map is null or empty, so every field is gathered and the map is
		// stored in paramsMap. Later calls take the else branch and refresh only the IP, IMEI and
		// user id, so the other values stay as first read.
		if(map==null || map.isEmpty()) {
			map = new HashMap<String, Object>();
			map.put("APP_ID", Amt.getAmtAppId(context));
			map.put("APP_KEY", Amt.getAmtAppKey(context));
			map.put("CLIENT_OS", AmtUtil.getDeviceSoftwareVersion());
			map.put("CLIENT_SCREEN_SIZE", AmtUtil.getDeviceScreenSize(context));
			map.put("CLIENT_TYPE", AmtConstants.CLIENT_TYPE_VALUE);
			map.put("CLIENT_BRAND", AmtUtil.getDeviceModel());
			map.put("USER_TOKEN", "");
			map.put("CLIENT_SDK_VERSION", AmtConstants.CLIENT_SDK_VERSION_VALUE);//normal params
			map.put("CLIENT_IP_ADDRESS", AmtUtil.getDeviceIp());
			String localmacAddress = AmtUtil.getLocalMacAddress(context);
			// A missing MAC address is sent as an empty string rather than null.
			if (localmacAddress == null) {
				localmacAddress = "";
			}
			map.put("CLIENT_MAC_ADDRESS", localmacAddress);//normal params
			map.put("TEMPLATE_ID", templateid);//algorithm params
			map.put("COMPOMENT_ID", "");//algorithm params
			map.put("CLIENT_IMEI", AmtUtil.getDeviceID(context));//algorithm params
			// A null user id becomes an empty string; the service passes null when its intent had
			// no extra.
			map.put("userid", userId==null? "" : userId);//push message params
			map.put("channel_id", "");//push message params
			paramsMap = map;
		} else {
			map.put("CLIENT_IP_ADDRESS", AmtUtil.getDeviceIp());
			map.put("CLIENT_IMEI", AmtUtil.getDeviceID(context));
			map.put("userid", userId==null? "" : userId);
		}
		String jsonStr = "";
		// If the map cannot be turned into JSON, the error is dropped and the empty string is
		// posted as the body.
		try {
			jsonStr = AmtUtil.getJsonObject(map).toString();
		} catch (JSONException e) {
		}
		return jsonStr;
	}
	
	private void processResponse(Context context, HttpResponse response) throws Exception {
		int responseCode = response.getStatusLine().getStatusCode();
		// Only HTTP 200 is parsed. Any other status is logged with its code and the body is left
		// unread.
		if(responseCode == HttpStatus.SC_OK) {
			// get entity and parse
			String stringResult = EntityUtils.toString(response.getEntity(), "UTF-8");
			AmtUtil.log("AmtPushService", "response = " + stringResult, "d");
			JSONObject resultJSON = new JSONObject(stringResult);
			if(resultJSON.has("result")) {
				String resultState = resultJSON.getString("result");
				// Both "success" and "S" count as success. For any other value, the optional
				// resultDes text is logged as a warning.
				if("success".equals(resultState) || "S".equals(resultState)) {
					if(resultJSON.has("msg")) {
						// msg holds the list as a JSON string, so it is read as a string and
						// parsed again as an array. A value that is not an array throws
						// JSONException to getPushMessage.
						String arrayJsonStr = resultJSON.getString("msg");
						JSONArray messageListJSON = new JSONArray(arrayJsonStr);
						if(messageListJSON!=null && messageListJSON.length()>0) {
							// send broadcast if need
							Intent intent = new Intent();
							intent.setAction(AmtPushService.PUSH_RECEIVER_ACTION);
							// The broadcast carries the whole response body under messagesResult,
							// not just the msg array. An empty array sends nothing.
							intent.setPackage(context.getPackageName());
							intent.putExtra("messagesResult", stringResult);
							context.sendBroadcast(intent);
						}
					}
				} else {
					if(resultJSON.has("resultDes")) {
						String errorMsg = resultJSON.getString("resultDes");
						AmtUtil.log("AmtPushService", "get push msg error: " + errorMsg, "w");
					}
				}
				
			}
		} else {
			Log.w("AmtPushService", "response incorrect, code:" + responseCode);
		}
	}
	
	protected void shutdownConn() {
		if(httpClient!=null) {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
