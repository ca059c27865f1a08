/*
 * Sends one form request in the background and reports the outcome. run posts params through
 * AmtHttpManager and turns the returned object into an AmtAnalyzeCallback: a String means success
 * with that text, an AmtException means failure with its message, and anything else fails as
 * "unknown response". The callback is handed to AmtCallbackThreadPool rather than run here.
 * setParams and setListener must be called before start.
 */
package com.quatetor.sdk.android.dtl;

import com.quatetor.sdk.android.bll.AmtException;
import com.quatetor.sdk.android.bll.callback.AmtAnalyzeListener;
import com.quatetor.sdk.android.util.AmtAnalyzeCallback;
import com.quatetor.sdk.android.util.AmtCallbackThreadPool;
import com.quatetor.sdk.android.util.AmtConstants;

/**
 * 统计分析看板线程类
 * 
 */
public class AmtAnalyzeThread extends Thread {

	private String params;
	private AmtProxyInfo proxyInfo = null;
	private AmtAnalyzeListener listener = null;
	public AmtAnalyzeThread(AmtProxyInfo proxyInfo) {
		this.proxyInfo = proxyInfo;
	}

	@Override
	public void run() {
		doRequest();
	}

	private void doRequest() {
		AmtAnalyzeCallback cb = null;
		String msg = null;
		AmtHttpManager ahm = new AmtHttpManager(
				AmtConstants.POST, "http://api.push-backend.example/0/services/controller", proxyInfo);
		// params是表单json数据
		Object result = ahm.sendHttpRequest(params, AmtConstants.RESPONSE_DATA_TYPE_STRING);
		if (result instanceof String) {
			cb = new AmtAnalyzeCallback(listener,
					AmtAnalyzeCallback.ANALYZE_SUCCESS, (String) result);
		} else if (result instanceof AmtException) {
			msg = ((AmtException) result).getMessage();
			cb = new AmtAnalyzeCallback(listener,
					AmtAnalyzeCallback.ANALYZE_FAIL, msg);
		} else {
			cb = new AmtAnalyzeCallback(listener,
					AmtAnalyzeCallback.ANALYZE_FAIL, "unknown response");
		}

		AmtCallbackThreadPool.getInstance().callBack(cb);
	}

	public void setParams(String params) {
		this.params = params;
	}

	public void setListener(AmtAnalyzeListener listener) {
		this.listener = listener;
	}
}
