package com.lorvitro.appstore.ui.manager.model;

/**
 * An event about one app: its new status and download percent, and whether it is fired off the
 * UI thread.
 */
public class EObject {
	/**
	 * Starts at null, 0 and false; appId must be set before firing, since EmitterImpl compares it.
	 */
	private String appId;
	private int status;
	private int percent;
	private boolean nonUiThread;

	public EObject buildAppId(String appId) {
		this.appId = appId;
		return this;
	}

	public EObject buildStatus(int status) {
		this.status = status;
		return this;
	}

	public EObject buildPercent(int percent) {
		this.percent = percent;
		return this;
	}

	public EObject buildNonUiThread(boolean nonUiThread) {
		this.nonUiThread = nonUiThread;
		return this;
	}

	public String getAppId() {
		return appId;
	}

	public int getStatus() {
		return status;
	}

	public int getPercent() {
		return percent;
	}

	public boolean isNonUiThread() {
		return nonUiThread;
	}
}
