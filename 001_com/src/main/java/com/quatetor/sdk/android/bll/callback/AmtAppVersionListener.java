package com.quatetor.sdk.android.bll.callback;

/**
 *@Description: 版本更新接口
 *@FileName: AmtAppVersionListener.java 
 */
public interface AmtAppVersionListener {
	/**
	 * 添加反馈信息成功
	 * @param object
	 */
	public void onSubmitFeedBackSuccess(String object);
	/**
	 * 返回是否是最新版本，之后回调得到是否是最新版本
	 * @param result true 最新版本 false 是不是最新版本
	 * @param versionInfo 版本信息
	 * @param url 下载路径
	 */
	public void onCheckAPPVersionIsNew(boolean result, String versionInfo, String url);
	/**
	 * 下载发生错误
	 * @param errCode
	 */
	public void onDownloadFail(String errCode);
	/**
	 * @param fileName
	 * @param version
	 */
	public void onGetFileNameAndSize(String fileName, int version);
	/**
	 * 文件下载过程
	 * @param bytesRead 此次返回的字节数
	 * @param done 下载是否完成
	 */
	public void onProgressChanged(int bytesRead, boolean done);
	/**
	 * 文件下载完成
	 * @param code
	 * @param fileName
	 * @param path 当前下载的文件路径
	 */
	public void onFileDownloadFinish(int code, String fileName, String path);
	/**
	 * getresult失败
	 * @param object
	 */
	public void onFail(String object);
	/**
	 * 下载的状态改变
	 * @param status
	 * 0 - 下载暂停
	 * 1 - 下载取消
	 */
	int DOWNLOAD_STATUS_PAUSE = 0;
	/**
	 * These values differ from the same-named constants in AmtDownloadListener, where pause is 1
	 * and cancel is 5, so a status passed to onDownloadDownloadStatusChange must be compared
	 * against this interface's constants only.
	 */
	int DOWNLOAD_STATUS_CANCLE = 1;
	public void onDownloadStatusChange(int status);

}
