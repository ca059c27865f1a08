/*
 * Sends the user's text to feedback.do under the key content, and reports success with
 * REFRESH_PAGE_HANDLER_ID.
 */
package com.lorvitro.appstore.logic.request.impl;

import android.os.Handler;
import android.os.Message;

import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.logic.request.Request;

import java.util.HashMap;
import java.util.Map;

public class FeedbackRequest extends Request {
	
	private String text;
	
	public FeedbackRequest(Handler mHandler,String text) {
		super();
		this.mHandler = mHandler;
		this.text = text;
		url = "feedback.do";
	}

	@Override
	public void onReceiveDataPostProcess(String result) {
		// The reply text is never read, so any non-empty answer counts as success, and the message
		// carries no msg.obj.
		Message msg = mHandler.obtainMessage();
		msg.what = FusionCode.REFRESH_PAGE_HANDLER_ID;
		mHandler.sendMessage(msg);
	}

	@Override
	protected Map<String, Object> buildBodyMap() {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("content", text);
		return body;
	}

}
