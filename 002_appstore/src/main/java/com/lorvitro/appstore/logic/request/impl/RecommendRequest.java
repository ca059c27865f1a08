/*
 * Posts page and size to recommend.do and turns each element of data.apps into an AppInfoItem with
 * Util.getAppInfoItemFromJSONObject. It then sends the list in server order as msg.obj under
 * REFRESH_PAGE_HANDLER_ID.
 */
package com.lorvitro.appstore.logic.request.impl;

import android.os.Handler;
import android.os.Message;

import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.model.AppInfoItem;
import com.lorvitro.appstore.logic.request.Request;
import com.lorvitro.appstore.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recommended apps by page; an answer that does not parse is sent as a network error.
 */
public class RecommendRequest extends Request {
	
	private int page;
	private int size;
	
	/**
	 * The arguments come as page then size, and both go into the body as numbers.
	 */
	public RecommendRequest(Handler mHandler,int page,int size) {
		super();
		this.mHandler = mHandler;
		url = "recommend.do";
		this.page = page;
		this.size = size;
	}

	@Override
	public void onReceiveDataPostProcess(String result) {
		List<AppInfoItem> items = new ArrayList<AppInfoItem>();
		try {
			JSONObject o = new JSONObject(result);
			JSONObject data = (JSONObject) o.get("data");
			// Parsing is all or nothing. An empty apps array sends an empty list, but a
			// JSONException from any entry discards the items built so far.
			JSONArray apps = data.getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				AppInfoItem item = Util.getAppInfoItemFromJSONObject(app);
				items.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			noticeNetworkError();
			return;
		}

		Message msg = mHandler.obtainMessage();
		msg.what = FusionCode.REFRESH_PAGE_HANDLER_ID;
		msg.obj = items;
		mHandler.sendMessage(msg);
	}

	@Override
	protected Map<String, Object> buildBodyMap() {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("size", size);
		body.put("page", page);
		return body;
	}

}
