/*
 * Assembles the JSON text that each request posts. getCommonHeader gathers device and client
 * fields from FusionField into a string map. buildRequestJson wraps that map and a body map as the
 * "header" and "body" objects of one JSON object.
 */
package com.lorvitro.appstore.util;

import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.global.FusionField;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds the JSON that every request posts: {"header":{device fields},"body":{request fields}}.
 */
public class HttpClientUtils {

	/** The device and client fields that go with every request. */
	public static Map<String, String> getCommonHeader() {
		Map<String, String> header = new HashMap<String, String>();
		header.put("osType", FusionField.OS_TYPE);
		header.put("osVersion", FusionField.OS_VERSION);
		header.put("screenSize", FusionField.SCREEN_SIZE);
		header.put("brand", FusionField.DEVICE_BRAND);
		header.put("mac", FusionField.MAC_ADDRESS);
		header.put("imei", FusionField.IMEI);
		// Only two language codes are ever sent, and the Chinese-language flag picks between them.
		header.put("language", FusionField.IS_LANGUAGE_CHINESE ? FusionCode.LANGUAGECODE_CHINESE
				: FusionCode.LANGUAGECODE_ENGLISH);
		// The client version goes in as text because the header map holds only strings.
		header.put("version", String.valueOf(FusionField.mClientCurrentVersion));
		return header;
	}

	public static String buildRequestJson(Map<String, String> header, Map<String, Object> body)
			throws Exception {
		JSONObject json = new JSONObject();
		// Values in the body map keep their JSON types, so numbers stay numbers, while every
		// header value is a string.
		json.put("header", new JSONObject(header));
		json.put("body", new JSONObject(body));
		return json.toString();
	}
}
