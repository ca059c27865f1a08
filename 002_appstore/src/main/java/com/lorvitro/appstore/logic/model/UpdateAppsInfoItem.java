/*
 * Plain holder for one entry of the update list; only appID has a getter, and the other fields are
 * set but not read here.
 */
package com.lorvitro.appstore.logic.model;

/**
 * A newer version of an installed app, as updateapps.do names it.
 */
public class UpdateAppsInfoItem {
	private String appID;
	private String notes;
	private String version;
	private int versionCode;
	/**
	 * Size and score stay the server's text rather than numbers; only versionCode is an int, 0
	 * until set.
	 */
	private String size;
	private String url;
	private String score;
	private String name;
	private String updateTime;

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setNotes(String notes) {
		this.notes = notes;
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

	public void setUrl(String url) {
		this.url = url;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
