/*
 * Runs one download on an AmtMultiDownloadThread and lets the caller pause, resume or cancel it.
 * download posts a START callback, then starts a worker built from the item copy, the listener,
 * the proxy config and the request string stored by setParams. Pause and cancel stop the worker
 * and drop the reference, so continueDownload must build a new thread. Cancel also deletes the
 * partial file and drops the item, after which every control call throws. Pause and resume apply
 * only to items with at most one file attribute.
 */
package com.quatetor.sdk.android.bll;

import android.content.Context;
import android.text.TextUtils;

import com.quatetor.sdk.android.bll.callback.AmtDownloadListener;
import com.quatetor.sdk.android.bll.module.AmtDownloadItem;
import com.quatetor.sdk.android.dtl.AmtMultiDownloadThread;
import com.quatetor.sdk.android.dtl.AmtProxyInfo;
import com.quatetor.sdk.android.util.AmtCallbackThreadPool;
import com.quatetor.sdk.android.util.AmtDownloadCallback;
import com.quatetor.sdk.android.util.AmtUtil;
import com.quatetor.sdk.android.util.HttpUtils;

import java.io.File;

/**
 *
 * <p>
 * 类说明:AmtFileDownloader Downloader class
 */
public class AmtFileDownloader {
  /************
   * 类属性, 类成员
   ************/
  private static final String TAG = "FileDownloader";

  /**
   * 返回文件名，类型为String
   */
  public static final String DOWNLOAD_RESULT_KEY_FILE_NAME = "picname";

  /**
   * 返回文件ID
   */
  public static final String DOWNLOAD_RESULT_KEY_FILE_ID = "picid";

  /**
   * 返回文件总大小，类型为long
   */
  public static final String DOWNLOAD_RESULT_KEY_FILE_LENGTH = "piclength";

  /**
   * 下载请求结果，类型为String
   */
  public static final String DOWNLOAD_RESULT_KEY_RESULT = "result";

  /**
   * 下载请求结果描述，类型为String
   */
  public static final String DOWNLOAD_RESULT_KEY_RESULT_DES = "resultDes";

  /**
   * Kept from download so that continueDownload reports to the same listener.
   */
  private AmtDownloadListener curDownLoadListener;

  private AmtDownloadItem curDownloadItem;

  private String params = null;

  private AmtMultiDownloadThread downloadThread;

  /**
   * @param downItem
   */
  protected AmtFileDownloader(AmtDownloadItem downItem) {
    // Works on downItem.copy() rather than the caller's object; cancel and resume read and update
    // this copy.
    curDownloadItem = downItem.copy();
  }

  protected String getParams() {
    return params;
  }

  /**
   * Must be called before download or continueDownload, which pass the stored string to each new
   * worker thread.
   */
  protected void setParams(String params) {
    this.params = params;
  }

  /**
   * download file
   *
   * @param listener
   *          the download listener
   * @param context
   *          Activity context
   */
  protected void download(AmtDownloadListener listener, Context context) {
    this.curDownLoadListener = listener;

    // START is queued on the callback pool before the worker thread is started.
    AmtDownloadCallback startCallback = new AmtDownloadCallback(AmtDownloadCallback.CALLBACK_FLAG_RECEIVE_MSG,
        curDownLoadListener, AmtDownloadListener.DOWNLOAD_STATUS_START, -1, null);
    AmtCallbackThreadPool.getInstance().callBack(startCallback);
    // A thread starts only once, so a download after an earlier one gets a new thread.
    if (downloadThread == null || downloadThread.getState() != Thread.State.NEW) {
      AmtProxyInfo proxyConfig = HttpUtils.getProxyConfig(context);
      downloadThread = new AmtMultiDownloadThread(curDownloadItem, curDownLoadListener, proxyConfig);
    }
    downloadThread.setParams(getParams());
    downloadThread.start();
  }

  /**
   * pause current downloading file,this invoked only when single file downloading, (that is
   * downList.size == 1 AmtDownloadItemFile.FileAttrList.length() == 1), otherwise method would
   * answer exception
   *
   * @throws AmtException
   */
  public void pauseDownload() throws AmtException {
    if (downloadThread == null || curDownloadItem == null) {
      throw new AmtException("download thread or DownloadItem haven't initialized");
    }

    // Checked here and in continueDownload: an item with two or more attributes can only be
    // cancelled.
    if (curDownloadItem.getFileAttrList().size() > 1) {
      throw new AmtException(
        "can not pause or continue current task since multi file download not support break point,task can only be cancled");
    }

    // false marks a pause, where cancel passes true; the reference is cleared so the stopped
    // thread is never started again.
    downloadThread.pauseTask(false);
    downloadThread = null;
  }

  /**
   * cancle current downloading task
   *
   * @throws AmtException
   */
  public void cancleDownload() throws AmtException {
    if (downloadThread == null || curDownloadItem == null) {
      throw new AmtException("download thread or DownloadItem haven't initialized");
    }
    downloadThread.pauseTask(true);
    downloadThread = null;

    // delete the downloading file
    if (!TextUtils.isEmpty(curDownloadItem.getFileName())) {
      // The path is plain concatenation, so getFileDir must end with a separator for this to point
      // at the partial file.
      File file = new File(curDownloadItem.getFileDir() + curDownloadItem.getFileName());
      try {
        file.delete();
      } catch (Exception ep) {
        AmtUtil.log(TAG, "delete file failure:" + ep.getMessage(), "e");
      }

      // clear the downloaded data
      curDownloadItem.setDownloadedSize(0);
      curDownloadItem.setFileName(null);
    }

    // After cancel, pause, cancel and continueDownload throw.
    curDownloadItem = null;
  }

  /**
   * continue current unfinished downloading task
   *
   * @param context
   *          the Activity Context
   * @throws AmtException
   */
  public void continueDownload(Context context) throws AmtException {
    // Only the item is checked, not the thread, so this still works after pauseDownload has
    // cleared the thread.
    if (curDownloadItem == null) {
      throw new AmtException("DownloadItem haven't initialized");
    }
    if (curDownloadItem.getFileAttrList().size() > 1) {
      throw new AmtException(
        "can not pause or continue task since multi file download not support break point,task can only be cancled");
    }

    AmtDownloadCallback resumeCallback = new AmtDownloadCallback(AmtDownloadCallback.CALLBACK_FLAG_RECEIVE_MSG,
        curDownLoadListener, AmtDownloadListener.DOWNLOAD_STATUS_RESUME, -1, null);
    AmtCallbackThreadPool.getInstance().callBack(resumeCallback);

    AmtProxyInfo proxyConfig =  HttpUtils.getProxyConfig(context);

    // A new thread is built every time because a Java thread cannot be started twice; resumeTask
    // is called before start so the resume setting is in place before the thread runs.
    downloadThread = new AmtMultiDownloadThread(curDownloadItem, curDownLoadListener, proxyConfig);
    if (curDownloadItem != null) {
      AmtUtil.log(TAG, "current downloaded length=" + curDownloadItem.getDownloadedSize(), "i");
    }
    downloadThread.setParams(getParams());
    downloadThread.resumeTask();
    downloadThread.start();
  }
}
