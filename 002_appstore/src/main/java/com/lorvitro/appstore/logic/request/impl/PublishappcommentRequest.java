/*
 * Posts a comment to publishappcomment.do with appID, score, content and voice. On any non-empty
 * reply it sends REFRESH_PAGE_HANDLER_ID without reading the reply.
 */
package com.lorvitro.appstore.logic.request.impl;

import android.os.Handler;
import android.os.Message;

import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.request.Request;

import java.util.HashMap;
import java.util.Map;

public class PublishappcommentRequest extends Request {
	
	private String appID;
	private float score;
	private String content;
	private String uid;
	private String voice;
	
	/**
	 * score is a boxed Float that is unboxed into the float field, so passing null throws
	 * NullPointerException here.
	 */
	public PublishappcommentRequest(Handler mHandler,String appID,Float score,String content,String voice) {
		super();
		this.mHandler = mHandler;
		this.appID = appID;
		this.score = score;
		this.content = content;
		this.voice = voice;
		url = "publishappcomment.do";
	}

	@Override
	public void onReceiveDataPostProcess(String result) {
		Message msg = mHandler.obtainMessage();
		msg.what = FusionCode.REFRESH_PAGE_HANDLER_ID;
		mHandler.sendMessage(msg);
	}

	@Override
	protected Map<String, Object> buildBodyMap() {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("appID", appID);
		body.put("score", score);
		body.put("content", content);
		// The voice key is always in the map, even when voice is null.
		body.put("voice", voice);
		return body;
	}

}
