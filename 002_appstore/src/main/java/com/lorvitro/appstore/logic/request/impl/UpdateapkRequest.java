/*
 * Asks updateapk.do whether a newer client exists, sending FusionField.mClientCurrentVersion, and
 * copies the answer into the caller's UpdateClientInfoItem. The handler then gets only an empty
 * message: UPDATE_ID when the stored url is non-empty, and NO_UPDATE_ID otherwise. Receivers
 * therefore read the details from that shared item.
 */
package com.lorvitro.appstore.logic.request.impl;

import android.os.Handler;

import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.global.FusionField;
import com.lorvitro.appstore.logic.model.UpdateClientInfoItem;
import com.lorvitro.appstore.logic.request.Request;
import com.lorvitro.appstore.util.StringUtils;
import com.lorvitro.appstore.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateapkRequest extends Request {
	
	/**
	 * This item is written in place and never sent in a message, so the caller must keep its own
	 * reference to read the result.
	 */
	private UpdateClientInfoItem mUpdateClientInfoItem;
	
	public UpdateapkRequest(Handler mHandler,
			UpdateClientInfoItem updateClientInfoItem) {
		super();
		this.mHandler = mHandler;
		mUpdateClientInfoItem = updateClientInfoItem;
		url = "updateapk.do";
	}

	@Override
	public void onReceiveDataPostProcess(String result) {
		try {
			JSONObject o = new JSONObject(result);
			// A missing data object throws, and the exception is only printed, leaving the item as
			// it was. Missing keys inside data become empty strings, and versionCode becomes 0,
			// through the opt methods.
			JSONObject data = o.getJSONObject("data");
			mUpdateClientInfoItem.setNotes(data.optString("notes"));
			mUpdateClientInfoItem.setVersion(data.optString("version"));
			mUpdateClientInfoItem.setSize(data.optString("size"));
			mUpdateClientInfoItem.setUrl(data.optString("url"));
			mUpdateClientInfoItem.setUpdateTime(data.optString("updateTime"));
			mUpdateClientInfoItem.setVersionCode(data.optInt("versionCode"));
		} catch (JSONException e) {
			// After a parse failure the code still falls through to the url check below, so the
			// decision uses whatever url the item already held.
			e.printStackTrace();
		}
		// without an sdcard the message is delayed by 5 seconds
		if (StringUtils.isEmpty(mUpdateClientInfoItem
				.getUrl())) {
			// The choice rests on url alone, not on comparing versionCode.
			if (Util.isSdcardAvailable()) {
				mHandler.sendEmptyMessage(FusionCode.NO_UPDATE_ID);
			} else {
				mHandler.sendEmptyMessageDelayed(
						FusionCode.NO_UPDATE_ID,
						5000L);
			}
		} else {
			if (Util.isSdcardAvailable()) {
				mHandler.sendEmptyMessage(FusionCode.UPDATE_ID);
			} else {
				mHandler.sendEmptyMessageDelayed(
						FusionCode.UPDATE_ID,
						5000L);
			}
		}
	}

	@Override
	protected Map<String, Object> buildBodyMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("version", FusionField.mClientCurrentVersion);
		return map;
	}
}
