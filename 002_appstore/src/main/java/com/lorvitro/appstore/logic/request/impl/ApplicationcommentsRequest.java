/*
 * Asks applicationcomments.do for one page of an app's comments and turns data.comments into
 * CommentItem objects. These are sent in server order as msg.obj with
 * REFRESH_COMMENTS_PAGE_HANDLER_ID. Each entry starts as a text comment and becomes a voice
 * comment only when it carries a voice key.
 */
package com.lorvitro.appstore.logic.request.impl;

import android.os.Handler;
import android.os.Message;

import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.model.CommentItem;
import com.lorvitro.appstore.logic.request.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationcommentsRequest extends Request {
	
	private String appID;
	private int size;
	private int page;
	
	/**
	 * The arguments come as page then size, the reverse of the field order, so swapping them at a
	 * call site still compiles.
	 */
	public ApplicationcommentsRequest(Handler mHandler, String appID,int page,int size) {
		super();
		this.mHandler = mHandler;
		this.appID = appID;
		this.size = size;
		this.page = page;
		url = "applicationcomments.do";
	}

	@Override
	public void onReceiveDataPostProcess(String result) {
		// A JSON error is sent as a failure (what = 500), not as the comments parsed so far.
		List<CommentItem> commments = new ArrayList<CommentItem>();
		try {
			JSONObject o = new JSONObject(result);
			JSONObject data = (JSONObject) o.get("data");
			JSONArray commentArray = data.getJSONArray("comments");
			// Each entry needs name, date, score and text, and one missing key ends the whole
			// parse. An empty array yields an empty list, which is sent as success.
			for (int i = 0; i < commentArray.length(); i++) {
				JSONObject json = commentArray.getJSONObject(i);
				CommentItem item = new CommentItem();
				String name = json.getString("name");
				item.setName(name);
				String date = json.getString("date");
				item.setDate(date);
				float score = (float) json.getDouble("score");
				item.setScore(score);
				String text = json.getString("text");
				item.setText(text);
				// 0 = text comment, 1 = voice comment
				item.setCommentType(0);
				// commentId is optional; when it is absent, setCommentId is not called.
				if(json.has("commentId")){
					item.setCommentId(json.getInt("commentId"));
				}
				if(json.has("voice")){
					String voice = json.getString("voice");
					item.setVoice(voice);
					item.setCommentType(1);
				}
				commments.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			noticeNetworkError();
			return;
		}

		Message msg = mHandler.obtainMessage();
		msg.what = FusionCode.REFRESH_COMMENTS_PAGE_HANDLER_ID;
		msg.obj = commments;
		mHandler.sendMessage(msg);
	}

	@Override
	protected Map<String, Object> buildBodyMap() {
		Map<String, Object> body = new HashMap<String, Object>();
		// The body keys are appID, size and page, with page and size sent as numbers.
		body.put("appID", appID);
		body.put("size", size);
		body.put("page", page);
		return body;
	}

}
