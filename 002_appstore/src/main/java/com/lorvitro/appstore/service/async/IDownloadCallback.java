package com.lorvitro.appstore.service.async;

import com.lorvitro.appstore.logic.model.DownloadResultItem;

/**
 *  下载文件的回调方法
 */
public interface IDownloadCallback {
	/*
	 * 校验当前下载文件是否下载完成、下载文件是否在SD卡中有无记录、下载文件是否已经删除.
	 */
	 boolean checkDownloadExists();
	 
	/*
	 *开始下载.
	 */ 
	 void onDownloadBegin(String file,int filesize,int downloadSize,boolean addOrPause);
	 
	/**
	 * 正在下载.
	 */ 
	 void onDownloading(int percent);
	 
	 /**
	 * 下载完成.
	 */
	 void onFinishDownload(DownloadResultItem data);
	 
	 /**
	 * 下载暂停.
	 */ 
	 void onInterrupted(DownloadResultItem data);
}
