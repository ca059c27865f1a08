/*
 * Static helpers for the SDK's client requests. They read device facts (OS release, screen size,
 * model, first non-loopback IP, telephony ID, Wi-Fi MAC), build random strings, check e-mail
 * syntax, convert between JSON objects and maps and between ints and four big-endian bytes, and
 * read HTTP headers. buildCommonRequestParams combines the device getters with the stored app id
 * and key and fills a caller's map with the shared request fields. The only state is the static
 * log flag: setLogTag writes it and log reads it, so logging stays silent until it is turned on.
 */
package com.quatetor.sdk.android.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quatetor.sdk.android.dtl.AmtSharedPreferencesManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class AmtUtil {
	
	/**
	 * 
	 * 此处为打开或关闭日志的tag
	 */
	private static boolean logFlagIsOpen = false;
	
	public static final String FORMAT_YMD_1 = "yyyy-MM-dd";
	
	/**
	 * 获得设备的软件版本
	 */
	public static String getDeviceSoftwareVersion() {
		// The release string is appended with no separator, so release "4.4.2" gives
		// "Android4.4.2".
		return "Android" + Build.VERSION.RELEASE;
	}
	
	/**
	 * 获得设备的屏幕尺寸 
	 */
	public static String getDeviceScreenSize(Context context) {
	    DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    
	    // Height comes first, so a display 1080 pixels wide and 1920 high gives "1920*1080".
	    StringBuilder screenSizeStr = new StringBuilder(String.valueOf(dm.heightPixels));
	    screenSizeStr.append('*').append(String.valueOf(dm.widthPixels));
	    return screenSizeStr.toString();
	}

	/**
	 * 获得设备的型号
	 */
	public static String getDeviceModel() { 
		return Build.MODEL; 
	}

	/**
	 * 获取设备的IP
	 * @return
	 */
	public static String getDeviceIp() {
		try {
			// Walks the interfaces and their addresses in enumeration order and returns the first
			// non-loopback address, which may be IPv4 or IPv6. It returns null when there is no
			// such address or when enumeration throws SocketException.
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface networkInterface = en.nextElement();
				for (Enumeration<InetAddress> ipAddr = networkInterface
						.getInetAddresses(); ipAddr.hasMoreElements();) {
					InetAddress inetAddress = ipAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取IMEI值
	 * @param context
	 * @return
	 */
	public static String getDeviceID(Context context)
	{
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);		
		// The identifier from TelephonyManager is passed on unchecked and may be null.
		return tm.getDeviceId();
	}
	public static String getLocalMacAddress(Context context) {
		 WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);              
		 WifiInfo info = wifi.getConnectionInfo();             
		 // Reads the MAC from the current Wi-Fi connection info; buildCommonRequestParams replaces
		 // a null result with an empty string.
		 return info.getMacAddress();         
	} 

	/**
	 * 获取随机字符串(数字和字母)
	 * @return
	 */
	public static String getRandomNumber() {
		// The alphabet has 62 symbols: ten digits, then lower-case letters, then upper-case
		// letters.
		String codes = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		Random random = new Random();
		int length = 20;
		
		StringBuffer sb = new StringBuffer();
		// Draws 20 independent indexes in [0, 62) from a newly created java.util.Random, so each
		// call yields a 20-character string; nothing prevents two calls from producing the same
		// string.
		for (int i = 0; i < length; i++) {
			String code = String.valueOf(codes.charAt(random.nextInt(codes.length())));
			sb.append(code);
		}
		return sb.toString();
	}
	
	/**
	 * 验证邮箱格式
	 * @param email
	 */
	public static boolean validateEmail(String email) {
		// Letters, digits and single separators in the local part, hyphenated labels in the
		// domain, and a top-level domain of at least two letters. Each separator goes with the
		// character after it, so a local part can be split only one way and a rejected address
		// fails at once. A null email throws NullPointerException.
		String check = "^[a-z0-9A-Z]([-|\\._]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		return matcher.matches();
	}
	 
	public static void log(String tag,String msg,String logType){
		// Nothing happens when the flag is off or when logType is not one of "i", "e", "d", "v" or
		// "w". A null tag or message is logged as an empty string.
		if(logFlagIsOpen){
			if("i".equals(logType))Log.i(tag==null?"":tag, msg==null?"":msg);
			else if("e".equals(logType))Log.e(tag==null?"":tag, msg==null?"":msg);
			else if("d".equals(logType))Log.d(tag==null?"":tag, msg==null?"":msg);
			else if("v".equals(logType))Log.v(tag==null?"":tag, msg==null?"":msg);
			else if("w".equals(logType))Log.w(tag==null?"":tag, msg==null?"":msg);
		}
	}
	
	public static void setLogTag(boolean openOrClose){
		logFlagIsOpen = openOrClose;
	}
	/**
	 * 把hashRequest参数集合传递过来创建成固定的json对象
	 * @param hashMap
	 * @return
	 * @throws JSONException 
	 */
	public static JSONObject getJsonObject(HashMap hashMap) throws JSONException{
		// Uses the org.json Map constructor, so the map's keys become JSON names and its entries
		// become JSON values.
		return new JSONObject(hashMap);
	}
	/**
	 * 把json格式的字符串转换成固定的HashMap集合
	 * @param str
	 * @return
	 * @throws JSONException 
	 */
	public static HashMap<String,String> toMapObj(String str) throws JSONException{
		// Throws JSONException when str is not the text of a JSON object.
		JSONObject jsobj = new JSONObject(str);
		 HashMap<String,String> valueMap = new HashMap<String, String>();
		 Iterator<String> keyIter = jsobj.keys();
		 String tempKey = null;
		 String tempValue = null;
		 while(keyIter.hasNext()){
			 tempKey = keyIter.next();
			 // Every value must be a JSON string. A number, boolean, nested object, array or JSON
			 // null fails this cast with ClassCastException.
			 tempValue = (String) jsobj.get(tempKey);
			 valueMap.put(tempKey, tempValue);
		}
		return valueMap;
	}
	public static HashMap<String,Object> toMapObj(JSONObject jsObj) throws JSONException{
		 HashMap<String,Object> valueMap = new HashMap<String,Object>();
		 Iterator<String> keyIter = jsObj.keys();
		 String tempKey = null;
		 while(keyIter.hasNext()){
			 tempKey = keyIter.next();
			 // Values are stored as get returns them, so nested objects and arrays stay JSONObject
			 // or JSONArray instead of becoming maps or lists.
			 valueMap.put(tempKey, jsObj.get(tempKey));
		}
		return valueMap;
	}
	/**
	 * 将4个byte(高字节在前)转成int类型
	 * @param b
	 * @return
	 */
	public static int getIntFromByte(byte[] b)
	{
		// Big-endian, so b[0] is the high byte. The array needs at least four elements, and bytes
		// after index 3 are ignored.
		int a = 0;
		// Each byte is sign-extended to int before the shift, so the mask keeps only that byte's
		// eight bits. For example, {0, 0, 1, (byte)0xFF} gives 0x000001FF = 511; without the mask
		// on b[3], its value of -1 would set every bit of the result.
		a |= b[0] << 24 & 0xFF000000;
		a |= b[1] << 16 & 0xFF0000;
		a |= b[2] << 8 & 0xFF00;
		a |= b[3] << 0 & 0xFF;
		return a;
	}
	/**
	 * 将指定的int类型转成byte
	 * @param a
	 * @return
	 */
	public static byte[] getBytesFromInt(int a)
	{
		byte[] b = new byte[4];
		// Inverse of getIntFromByte: 511 becomes {0, 0, 1, -1}, and passing that array back
		// returns 511.
		b[0] = (byte)(a >> 24 & 0xFF); //高字节
		b[1] = (byte)(a >> 16 & 0xFF);
		b[2] = (byte)(a >> 8 & 0xFF);
		b[3] = (byte)(a >> 0 & 0xFF); //低字节
		return b;
	}

    /**
     * 将null转为空串
     * @param orgStr
     * @return
     */
	public static String trimNull(String orgStr) {
		if (orgStr == null) {
			orgStr = "";
		}
		return orgStr;
	}
	
	/**
	 * 返回一个Http op response的Header的第一个值, 如果不存在,返回null
	 * @param headeName
	 * @param httpOpResponse
	 * @return
	 */
	public static String getFirstHeaderValue(String headeName, HttpResponse httpOpResponse){
		String headerValue = null;
		
		// When the response has several headers with this name, only the first one's value is
		// returned; null comes back when there is none.
		Header[] headers = httpOpResponse.getHeaders(headeName);
		
		if (headers != null && headers.length > 0 && headers[0] != null) {
			headerValue = headers[0].getValue();
		}
		
		return headerValue;
	}
	/**
	 * 组合公共请求参数
	 * @param hashRequest
	 * @param context
	 */
    public static void buildCommonRequestParams(HashMap<String, String> hashRequest, Context context) {
		
    	// Writes into the caller's map and replaces any existing values under these keys. The app
    	// id and key are read from stored shared preferences.
    	hashRequest.put("APP_ID", AmtSharedPreferencesManager.getSharedPreferences("app_id",context));
		hashRequest.put("APP_KEY", AmtSharedPreferencesManager.getSharedPreferences("app_key",context));
		hashRequest.put("CLIENT_OS", AmtUtil.getDeviceSoftwareVersion());
		hashRequest.put("CLIENT_SCREEN_SIZE", AmtUtil.getDeviceScreenSize(context));
		hashRequest.put("CLIENT_TYPE", AmtConstants.CLIENT_TYPE_VALUE);
		hashRequest.put("CLIENT_BRAND", AmtUtil.getDeviceModel());
		hashRequest.put("USER_TOKEN", "");
		hashRequest.put("CLIENT_SDK_VERSION",AmtConstants.CLIENT_SDK_VERSION_VALUE);//sdk版本
		// Puts null when getDeviceIp finds no non-loopback address.
		hashRequest.put("CLIENT_IP_ADDRESS", AmtUtil.getDeviceIp());
		// Only the MAC is null-guarded: a null MAC is sent as an empty string, while the IMEI
		// below is put exactly as it is returned.
		String localmacAddress = AmtUtil.getLocalMacAddress(context);
		if (localmacAddress==null) {
			localmacAddress="";
		}
		hashRequest.put("CLIENT_MAC_ADDRESS",localmacAddress);
		hashRequest.put("CLIENT_IMEI", AmtUtil.getDeviceID(context));
		
	}
}
