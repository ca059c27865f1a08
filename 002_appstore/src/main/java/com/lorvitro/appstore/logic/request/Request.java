/*
 * Base for each server call: a subclass sets mHandler and url in its constructor, overrides
 * buildBodyMap and implements onReceiveDataPostProcess. sendHttpRequest merges header and body
 * into one JSON string and hands it, with url, to CommonThreadPool, passing this object as the
 * IRequestCallback. onReceiveData then sends failures to noticeNetworkError and passes other
 * results to the subclass.
 */
package com.lorvitro.appstore.logic.request;

import android.os.Handler;
import android.os.Message;

import com.lorvitro.appstore.logic.global.FusionCode;
import com.lorvitro.appstore.service.async.IRequestCallback;
import com.lorvitro.appstore.util.CommonThreadPool;
import com.lorvitro.appstore.util.HttpClientUtils;
import com.lorvitro.appstore.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class Request implements IRequestCallback<String> {

	private static final String TAG = Request.class.getSimpleName();
	protected Handler mHandler;
	protected String url;

	public void sendHttpRequest() {
		Map<String, String> header = buildHeaderMap();
		Map<String, Object> body = buildBodyMap();
		try {
			String requestJsonStr = HttpClientUtils.buildRequestJson(header,
					body);
			CommonThreadPool.processRequest(url, requestJsonStr, this);
		} catch (Exception e) {
			// A failure while building or queuing the request is only printed here, so mHandler
			// receives neither data nor an error message.
			e.printStackTrace();
		}
	}

	@Override
	public void onReceiveData(String result, Exception e) {
		// Checked first, so subclasses only ever parse a non-empty result that arrived without an
		// exception.
		if (e != null || StringUtils.isEmpty(result)) {
			noticeNetworkError();
			return;
		}
		onReceiveDataPostProcess(result);
	}

	public abstract void onReceiveDataPostProcess(String result);

	protected void noticeNetworkError() {
		Message msg = mHandler.obtainMessage();
		// 500 signals a network error to the handler
		msg.what = FusionCode.NETWORK_ERROR_ID;
		mHandler.sendMessage(msg);
	}

	protected Map<String, String> buildHeaderMap() {
		return HttpClientUtils.getCommonHeader();
	}

	protected Map<String, Object> buildBodyMap() {
		return new HashMap<String, Object>();
	}
}
