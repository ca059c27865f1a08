/*
 * Fetches one app's details from applicationdetail.do for an AppInfoItem whose appId is already
 * set. It writes the answer into that same object and sends it back as msg.obj with
 * REFRESH_PAGE_HANDLER_ID. Screenshots are rebuilt as a fresh list of ScreenShotInfoItem pairs,
 * each with a thumbnail URL and an original URL.
 */
package com.lorvitro.appstore.logic.request.impl;

import android.os.Handler;
import android.os.Message;

import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.model.AppInfoItem;
import com.lorvitro.appstore.logic.model.ScreenShotInfoItem;
import com.lorvitro.appstore.logic.request.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationdetailRequest extends Request {
	
	/**
	 * Shared with the caller: buildBodyMap reads its appId before sending, and the reply
	 * overwrites its fields afterwards.
	 */
	private AppInfoItem item;
	
	public ApplicationdetailRequest(Handler mHandler,AppInfoItem item) {
		super();
		this.mHandler = mHandler;
		url = "applicationdetail.do";
		this.item = item;
	}

	@Override
	public void onReceiveDataPostProcess(String result) {
		// Fields are set one by one, so when a key is missing, the fields already written stay
		// changed on the shared item even though only a network error is sent.
		try {
			JSONObject o = new JSONObject(result);
			JSONObject data = (JSONObject) o.get("data");
			item.setAppId(data.getString("appID"));
			item.setName(data.getString("name"));
			// Rounds to the nearest whole number, for example "3.6" becomes 4.0; a non-numeric
			// score throws JSONException.
			item.setScore(Math.round((float) data.getDouble("score")));
			// The server's version goes to lastestVersion, not to version.
			item.setLastestVersion(data.getString("version"));
			// Adds a unit suffix, so a size of "12.5" is stored as "12.5M".
			item.setSize(data.getString("size") + "M");
			item.setIconUrl(data.getString("icon"));
			item.setLastModified(data.getString("lastModified"));
			item.setDownloadTimes(data.getString("downloads"));
			item.setPrice(data.getString("price"));
			item.setCompany(data.getString("company"));
			item.setSummary(data.getString("summary"));
			item.setVersionCode(data.getInt("versionCode"));
			item.setUrl(data.getString("downloadUrl"));
			ArrayList<ScreenShotInfoItem> screenShots = new ArrayList<ScreenShotInfoItem>();
			// This key is required; an empty array gives an empty list rather than null.
			JSONArray screenshot = data.getJSONArray("screenshot");
			for (int i = 0; i < screenshot.length(); i++) {
				JSONObject s = screenshot.getJSONObject(i);
				String thumbnail = s.getString("thumbnail");
				String original = s.getString("original");
				ScreenShotInfoItem screenShotInfoItem = new ScreenShotInfoItem();
				screenShotInfoItem.setThumbnailUrl(thumbnail);
				screenShotInfoItem.setOriginalUrl(original);
				screenShots.add(screenShotInfoItem);
			}
			item.setScreenShots(screenShots);
		} catch (JSONException e) {
			e.printStackTrace();
			noticeNetworkError();
			return;
		}

		Message msg = mHandler.obtainMessage();
		msg.what = FusionCode.REFRESH_PAGE_HANDLER_ID;
		msg.obj = item;
		mHandler.sendMessage(msg);
	}

	@Override
	protected Map<String, Object> buildBodyMap() {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("appID", item.getAppId());
		return body;
	}

}
