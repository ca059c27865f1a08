/*
 * Plain holder for the client's own update; notes, version and url can be read back, while
 * versionCode, size and updateTime are only set.
 */
package com.lorvitro.appstore.logic.model;

/**
 * A newer version of this client, as updateapk.do names it; no url means none.
 */
public class UpdateClientInfoItem {
	private String notes;
	private String version;
	/**
	 * 0 until setVersionCode is called.
	 */
	private int versionCode;
	private String size;
	private String url;
	private String updateTime;

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
