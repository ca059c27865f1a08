/*
 * Wraps one AmtAnalyzeThread built from the given proxy settings. sendAnalyzeRequest hands it the
 * JSON parameters and listener, then starts it.
 */
package com.quatetor.sdk.android.bll;

import com.quatetor.sdk.android.bll.callback.AmtAnalyzeListener;
import com.quatetor.sdk.android.dtl.AmtAnalyzeThread;
import com.quatetor.sdk.android.dtl.AmtProxyInfo;

/**
 * AMT SDK 应用统计分析任务，在独立线程中上报统计请求
 */
public class AmtAnalyzeTask {
	private AmtAnalyzeThread analyzeThread;
	
	protected AmtAnalyzeTask(AmtProxyInfo proxyInfo){
		analyzeThread = new AmtAnalyzeThread(proxyInfo); 
	}
	
	protected void sendAnalyzeRequest(String requestJSONParmas,AmtAnalyzeListener listener){
		if(analyzeThread != null){
			// The parameters and listener are set before start(), so both are in place when the
			// thread begins.
			analyzeThread.setParams(requestJSONParmas);
			analyzeThread.setListener(listener);
			analyzeThread.start();
		}
	}
}
