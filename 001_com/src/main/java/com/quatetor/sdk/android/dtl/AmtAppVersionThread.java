/*
 * Runs one app-version request on its own thread, chosen by curTemplateId. Version-check and
 * feedback requests are posted through AmtHttpManager and answered with at most one
 * AmtAppVersionCallback through AmtCallbackThreadPool. An install-file request runs an
 * AmtDownloadApp synchronously, and that object sends its own callbacks. The setters must run
 * before start. The pause, resume and delete methods act on the AmtDownloadApp, so it must already
 * exist, from setDownloadFileParams or a download request.
 */
package com.quatetor.sdk.android.dtl;

import com.quatetor.sdk.android.bll.AmtException;
import com.quatetor.sdk.android.bll.callback.AmtAppVersionListener;
import com.quatetor.sdk.android.util.AmtAppVersionCallback;
import com.quatetor.sdk.android.util.AmtCallbackThreadPool;
import com.quatetor.sdk.android.util.AmtConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class AmtAppVersionThread extends Thread {

	public static final String TAG = "AmtAppVersionThread";

	private AmtAppVersionListener listener;
	private String params;
	private String curTemplateId;
	private AmtDownloadApp downloadApp;
	/**
	 * Copied into AmtDownloadApp only when that object is created or setDownloadFileParams runs,
	 * so it must be set before those calls to take effect.
	 */
	private boolean needMD5Check = false;
	private AmtProxyInfo proxyInfo = null;
	public AmtAppVersionThread(AmtProxyInfo proxyInfo,
			AmtAppVersionListener listener) {
		this.proxyInfo = proxyInfo;
		this.listener = listener;
	}

	@Override
	public void run() {
		doRequest();
	}

	private void doRequest() {
		AmtAppVersionCallback cb = null;
		if ("vm_checkappversion".equals(this.curTemplateId)
				|| "vm_getFeedBack"
						.equals(this.curTemplateId)) {
			AmtHttpManager ahm = new AmtHttpManager(
					AmtConstants.POST, "http://api.push-backend.example/0/services/controller", proxyInfo);
			// params是表单json数据
			Object result = ahm.sendHttpRequest(params,	AmtConstants.RESPONSE_DATA_TYPE_STRING);
			// A result that is neither a String nor an AmtException leaves cb null, so no callback
			// is sent.
			if (result instanceof String) {
				// For feedback, any String response counts as success; its body is not read.
				if ("vm_getFeedBack".equals(this.curTemplateId)) {
					cb = new AmtAppVersionCallback(AmtAppVersionCallback.GET_VERSION_FEEDBACK_SUCCESS, listener,
							"success");
				} else if("vm_checkappversion".equals(this.curTemplateId)){
					String stringResult = (String) result;
					try {
						JSONObject jsonObject = new JSONObject(stringResult);
						if (jsonObject.has("result")) {
							String reqResult = jsonObject
									.getString("result");
							// Only the "same" and "diff" statuses produce a callback; a missing
							// "result" key or any other status also leaves cb null.
							if ("success"
									.equals(reqResult)) {
								String status = jsonObject
										.getString("versionstatus");
								if ("same".equals(status)) {
									// "same" gives true with null version data; "diff" gives false
									// with the server's appversion and appversionDes.
									cb = new AmtAppVersionCallback(AmtAppVersionCallback.GET_VERSION_CHECK_SUCCESS,
											listener, true, null, null);
								} else if ("diff".equals(status)) {
									String versionNew = jsonObject
											.getString("appversion");
									String versionDes = jsonObject
											.getString("appversionDes");
									cb = new AmtAppVersionCallback(AmtAppVersionCallback.GET_VERSION_CHECK_SUCCESS,
											listener, false, versionNew,
											versionDes);
								} 
							} else {
								String fail = jsonObject
										.getString("resultDes");
								cb = new AmtAppVersionCallback(AmtAppVersionCallback.GET_VERSION_FAIL,
										listener, fail);
							}
						}

					} catch (JSONException e) {
						cb = new AmtAppVersionCallback(AmtAppVersionCallback.GET_VERSION_FAIL, listener,
								"result JSONException");
					}
				}
			} else if (result instanceof AmtException) {
				String msg = ((AmtException) result).getMessage();
				cb = new AmtAppVersionCallback(AmtAppVersionCallback.GET_VERSION_FAIL, listener, msg);
			}
		} else if ("vm_getAppInstallFile"
				.equals(this.curTemplateId)) {
			// A downloader already set up by setDownloadFileParams is reused as it is, keeping its
			// path and name. One created here gets only the params and falls back to the default
			// path when the file is opened.
			if (this.downloadApp == null) {
				this.downloadApp = new AmtDownloadApp(proxyInfo, listener);
				this.downloadApp.setParams(params);
				this.downloadApp.setNeedMD5Check(this.needMD5Check);
			}
			// execute returns only once the download ends, fails, pauses or is cancelled, and it
			// sends its own callbacks, so cb stays null here.
			this.downloadApp.execute();
		} else {
			String msg = "unknown request template id";
			cb = new AmtAppVersionCallback(AmtAppVersionCallback.GET_VERSION_FAIL, listener, msg);
		}

		if (cb != null) {
			AmtCallbackThreadPool.getInstance().callBack(cb);
		}
	}

	public void pauseTask(boolean isCancle) {
		this.downloadApp.pauseTask(isCancle);
	}

	public void resumeTask() {
		this.downloadApp.resumeTask();
	}

	public void deleteFile() {
		this.downloadApp.deleteFile();
	}

	public void setParams(String params) {
		this.params = params;
	}

	public void setCurTemplateId(String curTemplateId) {
		this.curTemplateId = curTemplateId;
	}

	public void setDownloadFileParams(String params, String filePath,
			String fileName) {
		if (this.downloadApp == null) {
			this.downloadApp = new AmtDownloadApp(proxyInfo, listener);
		}
		this.downloadApp.setParams(params);
		this.downloadApp.setFilePath(filePath);
		this.downloadApp.setFileName(fileName);
		this.downloadApp.setNeedMD5Check(this.needMD5Check);
	}

	public void setNeedMD5Check(boolean needMD5Check) {
		this.needMD5Check = needMD5Check;
	}
}
