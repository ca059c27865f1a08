/*
 * Plain holder for an app's download record, with every field boxed so that null can stand for a
 * value not given.
 */
package com.lorvitro.appstore.logic.model;

/**
 * One row of the table AppInfo: an app's download record. A field left null is not written by
 * DatabaseDao.saveOrUpdate over a stored value.
 */
public class AppInfoBean {
	private String appId;
	private String filepath;
	/**
	 * One of FusionCode's STATUS_* codes, as DownloadBtnListener stores it.
	 */
	private Integer status;
	/**
	 * Total bytes of the APK; DownloadBtnListener stores it only when a download begins and
	 * compares the file's length with it to tell a whole file.
	 */
	private Integer size;
	private String packageName;
	/**
	 * 0 to 100, computed from the bytes written against that total.
	 */
	private Integer downloadPercent;
	private Integer versionCode;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Integer getDownloadPercent() {
		return downloadPercent;
	}

	public void setDownloadPercent(Integer downloadPercent) {
		this.downloadPercent = downloadPercent;
	}

	public Integer getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}
}
