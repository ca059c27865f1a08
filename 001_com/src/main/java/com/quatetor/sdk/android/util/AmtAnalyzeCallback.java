/*
 * Wraps a success or failure message for an AmtAnalyzeListener in a queued task; when it runs,
 * call() chooses onSuccess or onFail from the what code.
 */
package com.quatetor.sdk.android.util;

import com.quatetor.sdk.android.bll.callback.AmtAnalyzeListener;

public class AmtAnalyzeCallback extends AmtCallbackObj {
	
	public static final int ANALYZE_SUCCESS = 0;
	public static final int ANALYZE_FAIL = 1;
	
	private AmtAnalyzeListener listener;
	private int what;
	private String msg;

	public AmtAnalyzeCallback(AmtAnalyzeListener listener, int what, String msg) {
		this.listener = listener;
		this.what = what;
		this.msg = msg;
	}

	@Override
	public void call() {
		// A what value other than these two codes calls no listener method.
		switch (what) {
		case ANALYZE_SUCCESS:
			listener.onSuccess(msg);
			break;
		case ANALYZE_FAIL:
			listener.onFail(msg);
			break;		
		}
	}

}
