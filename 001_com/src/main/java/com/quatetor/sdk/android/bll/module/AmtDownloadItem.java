/*
 * Describes one file to download and how much of it is already on disk, so a download can resume
 * from that size. The constructor reads the size of any existing local file, and copy makes a
 * separate item that keeps the same progress.
 */
package com.quatetor.sdk.android.bll.module;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 *@Description: 下载item
 *@FileName: AmtDownloadItem.java 
 */
public class AmtDownloadItem {
	private String fileName;
	private int downloadedSize = 0;

	/**
	 * Fixed default with no setter, so every item, copies included, returns this value from
	 * getDownloadURL.
	 */
	private String downloadURL = "http://api.sdkservice.example/0/services/stream/";
	private String appId;
	private String userName;

	private HashMap<String, String> fileAttrList = null; // 保存文件的属性和属性值
	public static final String KEY_FILE_ATTR_LIST = "fileAttrList";

	/**
	 * 缺省文件的保存路径
	 */
	private String fileDir;
	private String imgDataIds;// 图片的数据
	

	/**
	 * 构造函数。已经下载的大小由本地已存在的文件得出。
	 * @param remoteFileName
	 *            文件名字。保存至本地的
	 * @param fileSaveDir
	 *            文件的保存路径。
	 */
	public AmtDownloadItem(String remoteFileName, String fileSaveDir) {
		this.fileName = remoteFileName;
		this.fileDir = fileSaveDir;
		initDownloadedSize();
	}

	/**
	 * 只有当文件名字和保存路径给出后，此函数才有用。
	 */
	private void initDownloadedSize() {
		// Skips the disk read when a size is already set, or when the name or the directory is
		// null or empty; the size then stays at 0.
		if (downloadedSize > 0 || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileDir)) {
			return;
		}
		// The path is a plain concatenation with no separator added, so fileDir must end with one:
		// for "/sdcard/dl/" and "a.jpg" the file read is "/sdcard/dl/a.jpg". A missing file gives
		// size 0.
		File file = new File(fileDir + fileName);
		downloadedSize = (int) (file.exists() ? file.length() : 0);
	}

	public String getFileName() {
		return this.fileName;
	}

	public String getDownloadURL() {
		return this.downloadURL;
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(int downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public HashMap<String, String> getFileAttrList() {
		return fileAttrList;
	}

	public void setFileAttrList(HashMap<String, String> fileAttrList) {

		this.fileAttrList = fileAttrList;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFileDir() {
		return fileDir;
	}

	public void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public AmtDownloadItem copy() {
		// The constructor reads the disk size again, but the call below overwrites it with this
		// item's size. The attribute map is cloned, so later puts on either item leave the other
		// alone. imgDataIds is not carried over.
		AmtDownloadItem des = new AmtDownloadItem(fileName, fileDir);
		des.setAppId(appId);
		des.setUserName(userName);
		des.setDownloadedSize(downloadedSize);
		if (null != fileAttrList) {
			des.fileAttrList = (HashMap<String, String>) fileAttrList.clone();
		}
		return des;
	}


	public String getImgDataIds() {
		return imgDataIds;
	}

	public void setImgDataIds(String imgDataIds) {
		this.imgDataIds = imgDataIds;
	}
	

}
