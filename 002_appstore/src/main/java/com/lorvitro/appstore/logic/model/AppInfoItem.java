/*
 * Holds one app's data as plain fields, and every instance field has a getter and setter with no
 * checks, so unset fields stay null, zero or false. Instances are mutable and shared by reference.
 * ApplicationdetailRequest fills a caller's instance in place and posts that same object to its
 * handler. The list requests get their instances from Util.getAppInfoItemFromJSONObject, and
 * UpdateAppsRequest reads appId and versionCode from each item to build its body.
 */
package com.lorvitro.appstore.logic.model;

import android.os.Handler;

import java.io.Serializable;
import java.util.ArrayList;

public class AppInfoItem implements Serializable {

	/**
	 * A fixed stream version lets serialized instances stay readable after compatible edits to the
	 * class; changing this value makes them fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -3954469179620684565L;
	private String appId;
	private String name;
	private String version;
	/**
	 * Text, not a number; ApplicationdetailRequest stores it with a unit suffix already attached.
	 */
	private String size;
	/**
	 * ApplicationdetailRequest fills this from the server's downloadUrl key.
	 */
	private String url;
	private int status;
	private int downloadPercent;
	private String iconUrl;
	private String downloadTimes;
	private String company;
	/**
	 * A float, but ApplicationdetailRequest only ever stores whole numbers here because it rounds
	 * the server score first.
	 */
	private float score;
	/**
	 * ApplicationdetailRequest writes the server's version key here and leaves version untouched,
	 * so the two can differ on one item.
	 */
	private String lastestVersion;
	/**
	 * The getter hands out this same list, not a copy, so a caller that adds to it changes the
	 * item. It stays null until set, and ApplicationdetailRequest sets an empty list when the
	 * server sends an empty screenshot array.
	 */
	private ArrayList<ScreenShotInfoItem> screenShots;
	private String summary;
	private String price;
	private String lastModified;
	private String language;
	private boolean isHasAd;
	private boolean isHasLicence;
	private int iconId;
	private Handler handler;
	private String savePath;
	private String apkPackage;
	private String apkPackageSize;
	private String apkVersion;
	private String appSavePath;
	/**
	 * UpdateAppsRequest sends this with appId for each item, so a value that was never set goes
	 * out as 0.
	 */
	private int versionCode;

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getApkPackage() {
		return apkPackage;
	}

	public void setApkPackage(String apkPackage) {
		this.apkPackage = apkPackage;
	}

	public String getApkPackageSize() {
		return apkPackageSize;
	}

	public void setApkPackageSize(String apkPackageSize) {
		this.apkPackageSize = apkPackageSize;
	}

	public String getApkVersion() {
		return apkVersion;
	}

	public void setApkVersion(String apkVersion) {
		this.apkVersion = apkVersion;
	}

	public String getAppSavePath() {
		return appSavePath;
	}

	public void setAppSavePath(String appSavePath) {
		this.appSavePath = appSavePath;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSize() {
		return size;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDownloadPercent() {
		return downloadPercent;
	}

	public void setDownloadPercent(int downloadPercent) {
		this.downloadPercent = downloadPercent;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDownloadTimes() {
		return downloadTimes;
	}

	public void setDownloadTimes(String downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getLastestVersion() {
		return lastestVersion;
	}

	public void setLastestVersion(String lastestVersion) {
		this.lastestVersion = lastestVersion;
	}

	public ArrayList<ScreenShotInfoItem> getScreenShots() {
		return screenShots;
	}

	public void setScreenShots(ArrayList<ScreenShotInfoItem> screenShots) {
		this.screenShots = screenShots;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public boolean isHasAd() {
		return isHasAd;
	}

	public void setHasAd(boolean isHasAd) {
		this.isHasAd = isHasAd;
	}

	public boolean isHasLicence() {
		return isHasLicence;
	}

	public void setHasLicence(boolean isHasLicence) {
		this.isHasLicence = isHasLicence;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	@Override
	public String toString() {
		// Includes every instance field. screenShots expands through each ScreenShotInfoItem's own
		// toString and prints "null" when unset. RankinglistRequest logs whole lists through this
		// method, so long pages give long log lines.
		return "AppInfoItem [appId=" + appId + ", name=" + name + ", version="
				+ version + ", size=" + size + ", url=" + url + ", status="
				+ status + ", downloadPercent=" + downloadPercent
				+ ", iconUrl=" + iconUrl + ", downloadTimes=" + downloadTimes
				+ ", company=" + company + ", score=" + score
				+ ", lastestVersion=" + lastestVersion + ", screenShots="
				+ screenShots + ", summary=" + summary + ", price=" + price
				+ ", lastModified=" + lastModified + ", language=" + language
				+ ", isHasAd=" + isHasAd + ", isHasLicence=" + isHasLicence
				+ ", iconId=" + iconId + ", handler=" + handler
				+ ", savePath=" + savePath + ", apkPackage=" + apkPackage
				+ ", apkPackageSize=" + apkPackageSize + ", apkVersion="
				+ apkVersion + ", appSavePath=" + appSavePath
				+ ", versionCode=" + versionCode + "]";
	}
}
