/*
 * Requests one page of apps from applications.do, optionally filtered by a keyword. It sends the
 * AppInfoItem list as msg.obj with REFRESH_PAGE_HANDLER_ID, and totalSize as arg1.
 */
package com.lorvitro.appstore.logic.request.impl;

import android.os.Handler;
import android.os.Message;

import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.model.AppInfoItem;
import com.lorvitro.appstore.logic.request.Request;
import com.lorvitro.appstore.util.StringUtils;
import com.lorvitro.appstore.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationsRequest extends Request {
	
	private int page;
	private int size;
	private String keyword;
	/**
	 * Stays -1 for plain listing, because only a keyword request reads a real total, so receivers
	 * can tell the two cases apart by arg1.
	 */
	private int totalSize = -1;
	
	public ApplicationsRequest(Handler mHandler,int page,int size,String keyword) {
		super();
		this.mHandler = mHandler;
		url = "applications.do";
		this.page = page;
		this.size = size;
		this.keyword = keyword;
	}

	@Override
	public void onReceiveDataPostProcess(String result) {
		List<AppInfoItem> items = new ArrayList<AppInfoItem>();
		try {
			JSONObject o = new JSONObject(result);
			JSONObject data = (JSONObject) o.get("data");
			// This is the same keyword test as in buildBodyMap, so totalSize is read, and
			// required, only when a keyword was sent. If it is missing, the whole page is dropped
			// as a network error.
			if (StringUtils.isNotEmpty(keyword)) {
				totalSize = data.getInt("totalSize");
			}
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
		msg.arg1 = totalSize;
		mHandler.sendMessage(msg);
	}

	@Override
	protected Map<String, Object> buildBodyMap() {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("size", size);
		body.put("page", page);
		// An empty or null keyword is left out of the body entirely.
		if (StringUtils.isNotEmpty(keyword)) {
			body.put("keyword", keyword);
		}
		return body;
	}
	
}
