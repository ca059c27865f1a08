package com.quatetor.sdk.android.bll.callback;

import java.util.HashMap;

/**
*@Description: 下载回调
*@FileName: AmtDownloadListener.java 
 */
public interface AmtDownloadListener {

	/**
	 * 赋给下载url一个标识。
	 */
	int DOWNLOAD_STATUS_START = 0;
	/**
	 * The codes run from 0 to 6 and are meant for onReceiveMessage's msgType. They do not match
	 * AmtAppVersionListener, where pause is 0, so never mix the two sets.
	 */
	int DOWNLOAD_STATUS_PAUSE = 1;
	int DOWNLOAD_STATUS_RESUME = 2;
	int DOWNLOAD_STATUS_FINISH = 3;
	int DOWNLOAD_STATUS_FAILURE = 4;
	int DOWNLOAD_STATUS_CANCEL = 5;// 取消下载队列
	/**
	 * This is the highest code. A new status needs a value above 6 so that existing codes keep
	 * their meaning.
	 */
	int DOWNLOAD_STATUS_START_CONNECT_TO_SERVER = 6;

	/**
	 * 获得下载的所有文件的数量。
	 * 
	 * @param size 所有文件的数量
	 */
	public void onGetAllFileSize(int size);

    /**
     * onOneFileDownloadFinish
     *
     * @param fileCount  当前文件序号
     * @param allFileSize  所有文件数量
     * @param filePath  文件路径
     */
    public void onOneFileDownloadFinish(int fileCount,int allFileSize,String filePath);

	/**
	 * 获取当前下载的文件的属性信息。
	 * 
	 * @param attributes
	 *            文件对应的属性列表
	 */
	public void onGetFileAttributes(HashMap<String, String> attributes);

	/**
	 * 监听下载进度，返回下载的文件的大小、下载文件的总大小和下载的速值等
	 *
	 * @param downSize
	 *            已经下载的文件大小。
	 * @param allFileSize  文件总大小
	 * @param curSpeed  当前下载的速率
	 * @param isOneFileDownloadFinish  一个文件是否下载完成
	 * @param isAllFileDownloadFinish  所有文件是否下载完成
	 */
	public void onProgressChanged(int downSize, int allFileSize, int curSpeed, boolean isOneFileDownloadFinish, boolean isAllFileDownloadFinish);

	/**
	 * 监听下载任务状态
	 * 
	 * @param msgType
	 *            消息的类型
	 * @param curNum
	 *            当前基本信息，取决于 msgType的值
	 * @param body
	 */
	public void onReceiveMessage(int msgType, int curNum,Object body);
}
