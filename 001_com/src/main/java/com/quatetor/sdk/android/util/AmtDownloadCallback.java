/*
 * Delivers one download event to an AmtDownloadListener as a queued task. The what flag picks the
 * listener method, and params holds that method's arguments by position. Before each listener
 * call, call() checks that params is non-null and long enough. When it is not, call() logs an
 * error through AmtUtil.log and skips the listener.
 */
package com.quatetor.sdk.android.util;

import com.quatetor.sdk.android.bll.callback.AmtDownloadListener;

import java.util.HashMap;

public class AmtDownloadCallback extends AmtCallbackObj {
	public static final String TAG = "AmtDownloadCallback";
	
	public static final int CALLBACK_FLAG_GET_ALL_FILE_SIZE = 1;
	public static final int CALLBACK_FLAG_GET_FILE_ATTR = 2;
	public static final int CALLBACK_FLAG_PROGRESS_CHANGE = 3;
	public static final int CALLBACK_FLAG_ONE_FILE_FINISH = 4;
	public static final int CALLBACK_FLAG_RECEIVE_MSG = 5;
	
	private int what;
	/**
	 * The guards check only the count, so an element of the wrong type still throws
	 * ClassCastException when the task runs.
	 */
	private Object[] params;
	private AmtDownloadListener listener;
	
	public AmtDownloadCallback(int what, AmtDownloadListener listener,
			Object... params) {
		super();
		this.what = what;
		this.params = params;
		this.listener = listener;
	}

	@Override
	public void call() {				
		// An unknown what value matches no case and is not logged.
		switch (what) {
		case CALLBACK_FLAG_GET_ALL_FILE_SIZE:
			if (null == params || params.length <= 0) {
				AmtUtil.log(TAG, "Call back error[onGetAllFileSize], params not correct", "e");
			} else {				
				this.listener.onGetAllFileSize((Integer)params[0]);
			}
			break;
		case CALLBACK_FLAG_GET_FILE_ATTR:
			if (null == params || params.length <= 0) {
				AmtUtil.log(TAG, "Call back error[onGetFileAttributes], params not correct", "e");
			} else {
				// Raw HashMap cast; the map's key and value types are not checked here.
				this.listener.onGetFileAttributes((HashMap)params[0]);
			}
			break;
		case CALLBACK_FLAG_PROGRESS_CHANGE:
			// Needs five elements: length 4 fails the <= 4 test and is only logged, while length 5
			// passes three Integers then two Booleans.
			if (null == params || params.length <= 4) {
				AmtUtil.log(TAG, "Call back error[onProgressChanged], params not correct", "e");
			} else {
				this.listener.onProgressChanged((Integer)params[0], (Integer)params[1], (Integer)params[2], (Boolean)params[3], (Boolean)params[4]);
			}
			break;
		case CALLBACK_FLAG_ONE_FILE_FINISH:
			// Needs at least three elements; elements past index 2 are ignored.
			if (null == params || params.length <= 2) {
				AmtUtil.log(TAG, "Call back error[onOneFileDownloadFinish], params not correct", "e");
			} else {
				this.listener.onOneFileDownloadFinish((Integer)params[0], (Integer)params[1], (String)params[2]);
			}
			break;
		case CALLBACK_FLAG_RECEIVE_MSG:
			if (null == params || params.length <= 2) {
				AmtUtil.log(TAG, "Call back error[onReceiveMessage], params not correct", "e");
			} else {
				// The third argument goes through as a plain Object with no cast, so any type is
				// accepted.
				this.listener.onReceiveMessage((Integer)params[0], (Integer)params[1], params[2]);
			}
			break;
		}
		
	}

}
