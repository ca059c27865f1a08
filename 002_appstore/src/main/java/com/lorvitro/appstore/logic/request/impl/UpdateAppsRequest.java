/*
 * Sends the appID and versionCode of each given app to updateapps.do, and turns the reply's
 * data.apps into UpdateAppsInfoItem objects posted as msg.obj with REFRESH_PAGE_HANDLER_ID. Unlike
 * the other requests here that parse JSON, a reply that fails to parse still produces that success
 * message. The message then carries whatever entries were read before the failure.
 */
package com.lorvitro.appstore.logic.request.impl;

import android.os.Handler;
import android.os.Message;

import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.model.AppInfoItem;
import com.lorvitro.appstore.logic.model.UpdateAppsInfoItem;
import com.lorvitro.appstore.logic.request.Request;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppsRequest extends Request {
	
	/**
	 * Only appId and versionCode are read from each item.
	 */
	private List<AppInfoItem> list;
	
	public UpdateAppsRequest(Handler mHandler,List<AppInfoItem> list) {
		super();
		this.mHandler = mHandler;
		url = "updateapps.do";
		this.list = list;
	}

	@Override
	public void onReceiveDataPostProcess(String result) {
		List<UpdateAppsInfoItem> items = new LinkedList<UpdateAppsInfoItem>();
		try {
			JSONObject o = new JSONObject(result);
			JSONObject data = (JSONObject) o.get("data");
			JSONArray apps = data.getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				UpdateAppsInfoItem updateAppsInfoItem = new UpdateAppsInfoItem();
				updateAppsInfoItem.setAppID(app.getString("appID"));
				updateAppsInfoItem.setNotes(app.getString("notes"));
				updateAppsInfoItem.setVersion(app.getString("version"));
				updateAppsInfoItem.setVersionCode(app.getInt("versionCode"));
				updateAppsInfoItem.setSize(app.getString("size"));
				updateAppsInfoItem.setUrl(app.getString("downloadUrl"));
				// The score is kept as the server's text here, not converted to a float.
				updateAppsInfoItem.setScore(app.getString("score"));
				updateAppsInfoItem.setName(app.getString("name"));
				updateAppsInfoItem.setUpdateTime(app.getString("updateTime"));
				items.add(updateAppsInfoItem);
			}
		} catch (Exception e) {
			// Every Exception is caught. So if the third entry lacks a key, the first two stay in
			// the list, and a missing data or apps key sends an empty list as success.
			e.printStackTrace();
		}
		Message msg = mHandler.obtainMessage();
		msg.what = FusionCode.REFRESH_PAGE_HANDLER_ID;
		msg.obj = items;
		mHandler.sendMessage(msg);
	}

	@Override
	protected Map<String, Object> buildBodyMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONArray jsonArray = new JSONArray();
		// A null or empty list still sends an empty apps array.
		if (list != null && list.size() > 0) {
			for (AppInfoItem appInfoItem : list) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject();
					jsonObject.put("appID", appInfoItem.getAppId());
					jsonObject.put("versionCode", appInfoItem.getVersionCode());
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					// A failure on one item skips only that item, and the rest are still added.
					e.printStackTrace();
				}
			}
		}
		map.put("apps", jsonArray);
		return map;
	}

}
