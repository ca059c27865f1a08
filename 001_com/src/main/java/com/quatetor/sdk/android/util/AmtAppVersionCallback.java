/*
 * Delivers one app-version, feedback or install-file download event to an AmtAppVersionListener as
 * a queued task. The what code picks the listener method. params holds that method's arguments by
 * position, and call() casts each one to a fixed type without checking the array's length or
 * element types.
 */
package com.quatetor.sdk.android.util;

import com.quatetor.sdk.android.bll.callback.AmtAppVersionListener;

public class AmtAppVersionCallback extends AmtCallbackObj {

	public static final int GET_VERSION_CHECK_SUCCESS = 0;
	public static final int GET_VERSION_FEEDBACK_SUCCESS = 1;
	/**
	 * No code here uses the value 2, so a what of 2 reaches the default branch and does nothing.
	 */
	public static final int GET_VERSION_FAIL = 3;
	public static final int GET_FILE_MSG = 4;
	public static final int GET_FILE_DOWNLOAD_PROGRESS = 5;
	public static final int GET_FILE_DOWNLOAD_FINISH = 6;
	public static final int GET_FILE_DOWNLOAD_STATUS_CHANGE = 7;
	public static final int GET_FILE_DOWNLOAD_FAIL = 8;
	
	private int what;
	private AmtAppVersionListener listener;
	/**
	 * Arguments per code: check success takes Boolean, String, String; file message takes String,
	 * Integer; progress takes Integer, Boolean; finish takes Integer, String, String; feedback,
	 * fail, status change and download fail each take one.
	 */
	private Object[] params;
	
	
	public AmtAppVersionCallback(int what, AmtAppVersionListener listener,
			Object...objects) {
		super();
		this.what = what;
		this.listener = listener;
		this.params = objects;
	}

	@Override
	public void call() {
		switch (what) {
		// Too few params or a wrong type throws ArrayIndexOutOfBoundsException or
		// ClassCastException on the pool thread, not in the code that queued the task.
		case GET_VERSION_CHECK_SUCCESS:
			// callback the version info
            listener.onCheckAPPVersionIsNew((Boolean)params[0], (String)params[1], (String)params[2]);	
			break;
		case GET_VERSION_FEEDBACK_SUCCESS:
			// callback the submit feedback info
			listener.onSubmitFeedBackSuccess((String)params[0]);
			break;
		case GET_VERSION_FAIL:
			// callback the fail msg info
			listener.onFail((String)params[0]);
			break;
		case GET_FILE_MSG:
			// callback the file name and size
			listener.onGetFileNameAndSize((String)params[0], (Integer)params[1]);
			break;
		case GET_FILE_DOWNLOAD_PROGRESS:
			// callback the download progress info 
			listener.onProgressChanged((Integer)params[0], (Boolean)params[1]);	
			break;
		case GET_FILE_DOWNLOAD_FINISH:
			// callback the download finish info
			listener.onFileDownloadFinish((Integer) params[0], (String) params[1], (String)params[2]);
			break;
		// params[0] must be an Integer.
		case GET_FILE_DOWNLOAD_STATUS_CHANGE:
			listener.onDownloadStatusChange((Integer)params[0]);
			break;
		case GET_FILE_DOWNLOAD_FAIL:
			listener.onDownloadFail((String)params[0]);
			break;
		// Unknown codes are ignored without any log.
		default:
			break;
		}
	}

}
