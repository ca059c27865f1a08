/*
 * Requests one page of the ranking from rankinglist.do and sends the parsed AppInfoItem list as
 * msg.obj with REFRESH_PAGE_HANDLER_ID. Its parsing matches RecommendRequest, with a debug log of
 * the result added.
 */
package com.lorvitro.appstore.logic.request.impl;

import android.os.Handler;
import android.os.Message;

import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.model.AppInfoItem;
import com.lorvitro.appstore.logic.request.Request;
import com.lorvitro.appstore.util.LogX;
import com.lorvitro.appstore.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankinglistRequest extends Request {
	private static final String TAG = RankinglistRequest.class.getSimpleName();
	
	private int page;
	private int size;
	
	public RankinglistRequest(Handler mHandler,int page,int size) {
		super();
		this.mHandler = mHandler;
		url = "rankinglist.do";
		this.page = page;
		this.size = size;
	}
	
	@Override
	public void onReceiveDataPostProcess(String result) {
		List<AppInfoItem> mList = new ArrayList<AppInfoItem>();
		try {
			JSONObject o = new JSONObject(result);
			JSONObject data = (JSONObject) o.get("data");
			// data.apps is required. A missing apps key, or a JSONException from any entry, drops
			// the whole page as a network error, while an empty array sends an empty list.
			JSONArray apps = data.getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				AppInfoItem item = Util.getAppInfoItemFromJSONObject(app);
				mList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			noticeNetworkError();
			return;
		}
		// Prints every field of every item through AppInfoItem.toString, so the log line grows
		// with the page size.
		LogX.d(TAG, "mList is: " + mList);
		Message msg = mHandler.obtainMessage();
		msg.what = FusionCode.REFRESH_PAGE_HANDLER_ID;
		msg.obj = mList;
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
