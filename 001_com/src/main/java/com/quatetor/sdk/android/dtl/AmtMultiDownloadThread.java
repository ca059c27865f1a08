/*
 * Downloads one or more files from a single HTTP POST on its own thread and reports each step to
 * an AmtDownloadListener through AmtCallbackThreadPool. run calls execute, which calls downFile to
 * send the multipart request; downFile then loops over the response body, and each record is a
 * 4-byte length, a JSON header of that length and, on success, the file bytes, which readOneFile
 * writes through a RandomAccessFile. Resuming uses the item's stored size, a Range header and a
 * seek. pauseTask flips volatile flags from another thread; the read loops turn them into an
 * InterruptedException that execute maps to a pause or cancel callback.
 */
package com.quatetor.sdk.android.dtl;

import android.text.TextUtils;

import com.quatetor.sdk.android.bll.AmtException;
import com.quatetor.sdk.android.bll.callback.AmtDownloadListener;
import com.quatetor.sdk.android.bll.module.AmtDownloadItem;
import com.quatetor.sdk.android.util.AmtCallbackThreadPool;
import com.quatetor.sdk.android.util.AmtConstants;
import com.quatetor.sdk.android.util.AmtDownloadCallback;
import com.quatetor.sdk.android.util.AmtUtil;
import com.quatetor.sdk.android.util.HttpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;

public class AmtMultiDownloadThread extends Thread {

	private static final String TAG = "AmtMultiDownloadThread";

	private static final int BUFFER = 1024;

	/**
	 * Each file's total length is split into this many slices, and readOneFile sends roughly one
	 * progress callback per slice, plus one for every short read.
	 */
	private static final int PROGRESS_MAX_UPDATE_COUNT = 15;

	/**
	 * 请求下载的对象
	 */
	private AmtDownloadItem downItem = null;

	/**
	 * 断点续传header的range字段
	 */
	private static final String REQUEST_HEADER_KEY_RANGE = "Range";

	/**
	 * 断点续传header的文件大小字段
	 */
	private static final String RESPONSE_HEADER_KEY_ALL_FILE_LENGTH = "AllFile-Length";

	/**
	 * 已下载的数据大小
	 */
	private int downLoadedLength = 0;

	/**
	 * Bytes already on disk when the thread was built. It is added to per-file progress and
	 * cleared after the first file finishes, so only that file counts it.
	 */
	private int initialDownloadedLength = 0;

	/**
	 * 当前文件已经下载的大小
	 */
	private int curDownloadedLength = 0;

	/**
	 * 当前文件的总长度
	 */
	private int curTotalLength = 0;

	/**
	 * 当前文件的ID
	 */
	private int curFileId = -1;

	/**
	 * 是否已经取消了下载
	 */
	private volatile boolean canceled = false;

	/**
	 * 是否是暂停状态
	 */
	private volatile boolean paused = false;

	/**
	 * 输入流
	 */
	private InputStream ins = null;

	/**
	 * Wraps ins; all body reads go through it one byte at a time in readByBytes.
	 */
	private BufferedInputStream bins = null;
	/**
	 * 文件写流
	 */
	private RandomAccessFile raf = null;

	/**
	 * 每读这个字节头的长度
	 */
	private static final int FIRST_LENGTH_TO_READ = 4;

	private static final String FILE_STATUS_SUCCESS = "success";

	private static final String CHARSET_NAME = "utf-8";

	/**
	 * Passed to MultipartEntity as the boundary between form parts, in BROWSER_COMPATIBLE mode.
	 */
	private static final String BOUNDARY = "WebKitFormBoundaryuwYcfA2AIgxqIxA0";

	private HttpClient httpClient;

	/**
	 * Read once in downFile and sent as the only form part, named "params", encoded as UTF-8.
	 */
	private String params;

	private AmtDownloadListener mListener;

	private AmtProxyInfo proxyInfo;

	/**
	 * @param downItem
	 * @param downListener
	 * @param proxyInfo
	 * */
	public AmtMultiDownloadThread(AmtDownloadItem downItem,
			AmtDownloadListener downListener, AmtProxyInfo proxyInfo) {
		// The item's stored size is taken only for an item with exactly one file attribute and a
		// known name and directory. These are the same tests isBreakpointContinue makes, so any
		// other item starts from zero.
		this.downItem = downItem;
		if (this.downItem != null
				&& this.downItem.getFileAttrList().size() == 1
				&& !TextUtils.isEmpty(this.downItem.getFileName())
				&& !TextUtils.isEmpty(this.downItem.getFileDir())) {
			this.initialDownloadedLength = downItem.getDownloadedSize();
			this.downLoadedLength = downItem.getDownloadedSize();
		}
		this.mListener = downListener;
		this.proxyInfo = proxyInfo;

	}

	/**
	 * 执行操作
	 */
	public void run() {
		execute();
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public void execute() {
		try {

			downFile();

		} catch (InterruptedException e) {
			// pauseTask(true) sets both flags, so canceled is tested first and a cancel is never
			// reported as a pause.
			if (canceled) { // 如果取消任务
				/**
				 * 如果返回取消了下载 那么就删掉下载的文件
				 * */
				if (!TextUtils.isEmpty(downItem.getFileName())) {
					// The directory and the name are joined with no separator added, as in
					// readOneFile.
					String filePath = downItem.getFileDir()
							+ downItem.getFileName();
					File file = new File(filePath);
					if (file.exists()) {
						try {
							file.delete();
						} catch (Exception e1) {

							AmtUtil.log(TAG, "delete file failure:"
									+ e1.getMessage(), "e");
						}
					}
				}
				// Cancel and pause callbacks carry -1 instead of curFileId.
				AmtDownloadCallback db = new AmtDownloadCallback(
						AmtDownloadCallback.CALLBACK_FLAG_RECEIVE_MSG, mListener,
						AmtDownloadListener.DOWNLOAD_STATUS_CANCEL, -1, null);
				AmtCallbackThreadPool.getInstance().callBack(db);
			} else if (paused) { // 如果暂停任务
				AmtDownloadCallback db = new AmtDownloadCallback(
						AmtDownloadCallback.CALLBACK_FLAG_RECEIVE_MSG, mListener,
						AmtDownloadListener.DOWNLOAD_STATUS_PAUSE, -1, null);
				AmtCallbackThreadPool.getInstance().callBack(db);
			}
			return;
		} catch (Exception e) {
			AmtDownloadCallback db;
			// Each failure becomes exactly one FAILURE callback. curFileId is still -1 if the
			// failure happens before the first record header is parsed.
			if (e instanceof JSONException) {
				db = new AmtDownloadCallback(
						AmtDownloadCallback.CALLBACK_FLAG_RECEIVE_MSG,
						mListener,
						AmtDownloadListener.DOWNLOAD_STATUS_FAILURE,
						curFileId,
						"Bad response,response format not correct");
			} else if (e instanceof SocketTimeoutException
					|| e instanceof ConnectTimeoutException) {
				// 连接超时异常
				db = new AmtDownloadCallback(
						AmtDownloadCallback.CALLBACK_FLAG_RECEIVE_MSG,
						mListener,
						AmtDownloadListener.DOWNLOAD_STATUS_FAILURE,
						curFileId,
						"connection time out.");
			} else {
				// AmtException and other exceptions pass their own message to the listener.
				db = new AmtDownloadCallback(
						AmtDownloadCallback.CALLBACK_FLAG_RECEIVE_MSG,
						mListener,
						AmtDownloadListener.DOWNLOAD_STATUS_FAILURE,
						curFileId,
						e.getMessage());
			}
			AmtCallbackThreadPool.getInstance().callBack(db);
			AmtUtil.log(TAG, "File download failed:" + e.getMessage(), "e");

			return;
		} finally {
			// The finally block runs on every path, including the early returns, so the client is
			// shut down and the streams closed once per run.
			if (httpClient != null
					&& httpClient.getConnectionManager() != null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
			closeStream();
		}
	}

	private void downFile() throws Exception {

		// When the network is down and the task is not paused, a failure is reported and nothing
		// is sent. The method returns normally, so execute adds no further callback.
		if (!AmtConstants.netConnected && !paused) {
			AmtDownloadCallback db = new AmtDownloadCallback(
					AmtDownloadCallback.CALLBACK_FLAG_RECEIVE_MSG,
					mListener,
					AmtDownloadListener.DOWNLOAD_STATUS_FAILURE,
					curFileId,
					"Download Failure, Network not available!");
			AmtCallbackThreadPool.getInstance().callBack(db);
			AmtUtil.log(TAG,
					"network not available", "e");
			return;
		}

		HttpPost httpPost = new HttpPost(downItem.getDownloadURL());
		// The Range header is sent only when resuming, starting at downLoadedLength.
		if (isBreakpointContinue()) {
			setBreakPointHeader(httpPost);
		}
		StringBody sb = new StringBody(getParams(), Charset.forName(CHARSET_NAME));
		MultipartEntity multipartEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY,
				Charset.forName(CHARSET_NAME));

		multipartEntity.addPart("params", sb);
		httpPost.setEntity(multipartEntity);

		httpClient = HttpUtils.getHttpClient();

		if (proxyInfo != null && !TextUtils.isEmpty(proxyInfo.getProxyHost())) {
			HttpHost proxy = new HttpHost(proxyInfo.getProxyHost(),
					proxyInfo.getProxyPort());
			httpClient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		AmtDownloadCallback db = new AmtDownloadCallback(
				AmtDownloadCallback.CALLBACK_FLAG_RECEIVE_MSG,
				mListener,
				AmtDownloadListener.DOWNLOAD_STATUS_START_CONNECT_TO_SERVER,
				curFileId,
				"Start connect to server");
		AmtCallbackThreadPool.getInstance().callBack(db);
		HttpResponse res = httpClient.execute(httpPost);

		if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			// If the header is missing, getHeaderValue returns null and Integer.valueOf throws
			// NumberFormatException, which is rethrown as an AmtException.
			String allFileSize = getHeaderValue(res,
					RESPONSE_HEADER_KEY_ALL_FILE_LENGTH);
			try {
				db = new AmtDownloadCallback(
						AmtDownloadCallback.CALLBACK_FLAG_GET_ALL_FILE_SIZE, mListener,
						Integer.valueOf(allFileSize));
				AmtCallbackThreadPool.getInstance().callBack(db);
			} catch (NumberFormatException e) {
				throw new AmtException("Bad response, response header not correct.");
			}

			HttpEntity resEntity = res.getEntity();
			ins = resEntity.getContent();

			bins = new BufferedInputStream(ins);

			// The loop ends when the stream ends before a full 4-byte prefix, because readByBytes
			// then returns -1.
			byte[] nextContentBytes = new byte[AmtMultiDownloadThread.FIRST_LENGTH_TO_READ];
			while (readByBytes(nextContentBytes, bins, -1) != -1) {
				// A pause is checked here once per record and inside readOneFile once per buffer.
				if (paused) {
					throw new InterruptedException(); // 暂停时，返回中断异常
				}
				nextContentBytes = readOneFile(nextContentBytes);
			}
			// The final progress callback carries the completion flag true, followed by the FINISH
			// status.
			db = new AmtDownloadCallback(
					AmtDownloadCallback.CALLBACK_FLAG_PROGRESS_CHANGE,
					mListener,
					curFileId,
					curDownloadedLength + this.initialDownloadedLength,
					downLoadedLength, true, false);
			AmtCallbackThreadPool.getInstance().callBack(db);
			db = new AmtDownloadCallback(
					AmtDownloadCallback.CALLBACK_FLAG_RECEIVE_MSG,
					mListener,
					AmtDownloadListener.DOWNLOAD_STATUS_FINISH,
					curFileId,
					"Download Finished!");
			AmtCallbackThreadPool.getInstance().callBack(db);

		} else {
			db = new AmtDownloadCallback(
					AmtDownloadCallback.CALLBACK_FLAG_RECEIVE_MSG,
					mListener,
					AmtDownloadListener.DOWNLOAD_STATUS_FAILURE,
					curFileId,
					"Download Failure!");
			AmtCallbackThreadPool.getInstance().callBack(db);
		}
	}

	/**
	 * 读流
	 * 
	 * @param nextContentBytes
	 *            下一段内容的长度
	 * @return 返回下一个文件头的字节信息
	 * */
	private byte[] readOneFile(byte[] nextContentBytes) throws Exception {
		// This counter is per file, so it is reset for each record. downLoadedLength keeps growing
		// across records.
		curDownloadedLength = 0;
		int downBufferNum = 1;
		AmtDownloadCallback db;
		int len;

		// 取得json字符串的长度
		len = AmtUtil.getIntFromByte(nextContentBytes);
		byte[] headerBytes = new byte[len];
		// 读取服务器返回结果json
		readByBytes(headerBytes, bins, -1);
		// 取得图片的json字符串
		String jsonStr = new String(headerBytes, CHARSET_NAME);
		HashMap<String, String> resultMap = AmtUtil.toMapObj(jsonStr);
		// A missing or non-numeric picid throws NumberFormatException, which execute reports as a
		// failure.
		curFileId = Integer.valueOf(resultMap.get("picid"));
		if (!FILE_STATUS_SUCCESS.equals(resultMap.get("result"))) {

			String failDes = resultMap.get("resultDes");
			db = new AmtDownloadCallback(
					AmtDownloadCallback.CALLBACK_FLAG_RECEIVE_MSG,
					mListener,
					AmtDownloadListener.DOWNLOAD_STATUS_FAILURE,
					curFileId, failDes);
			AmtCallbackThreadPool.getInstance().callBack(db);

			// A failed record carries no file bytes, so the next 4 bytes in the stream are the
			// next record's length.
			return new byte[FIRST_LENGTH_TO_READ];
		} else { // 返回为下载成功，根据返回的对象信息，设置下载对象的各个属性。
			// fileSizeToRead is the number of bytes in this response. When resuming, the map's
			// piclength is raised by the size already on disk, so the listener and curTotalLength
			// see the whole file. Example: 3000 bytes stored and piclength 5000 gives 8000
			// reported, 5000 read, and a seek to 3000.
			int fileSizeToRead = Integer.valueOf(resultMap.get("piclength"));
			if (isBreakpointContinue()) {
				int temp = Integer.valueOf(resultMap.get("piclength"));
				temp += downItem.getDownloadedSize();
				resultMap.put("piclength", temp + "");
			}
			curTotalLength = Integer.valueOf(resultMap.get("piclength"));
			db = new AmtDownloadCallback(
					AmtDownloadCallback.CALLBACK_FLAG_GET_FILE_ATTR,
					mListener,
					resultMap);
			AmtCallbackThreadPool.getInstance().callBack(db);
			// 获取文件名
			String fileName = resultMap.get("picname");
			String path = downItem.getFileDir();
			if (TextUtils.isEmpty(fileName)) {
				throw new AmtException("can not get file name from server");
			}
			if (TextUtils.isEmpty(path)) {
				path = AmtConstants.SD_PATH;
			}
			// No separator is inserted between the directory and the name.
			String filePath = path + fileName;
			File file = new File(filePath);
			// Canonical paths resolve ".." and links, so a name that points outside the directory
			// is rejected before anything is written.
			if (!isInsideDir(path, file)) {
				throw new AmtException("bad file name from server");
			}
			downItem.setFileName(fileName);

			// 创建文件
			try {
				// An existing file is kept only when resuming. Creation errors are only logged;
				// RandomAccessFile in "rw" mode creates a missing file anyway.
				if (!file.exists()) {
					file.createNewFile();
				} else if (file.exists() && !isBreakpointContinue()) {
					file.delete();
					file.createNewFile();
				}
			} catch (Exception ep) {
				AmtUtil.log(TAG, "create or delete file failure:"
						+ ep.getMessage(), "e");
			}
			// One RandomAccessFile is held at a time, so the previous record's file is closed
			// before the next is opened.
			if (raf != null) {
				raf.close(); // the previous file of the stream
			}
			raf = new RandomAccessFile(file, "rw");
			if (isBreakpointContinue()) {
				raf.seek(downItem.getDownloadedSize());
			}
			byte[] buffer = new byte[BUFFER];
			len = fileSizeToRead;
			int readLength = 0;
			// 当前文件已写入的字节数
			int offset = 0;
			// Files larger than one buffer are read in a loop. Smaller ones take a single read and
			// a single progress callback.
			if (len > BUFFER) {
				// 循环读取文件数据
				while (curDownloadedLength < len && (readLength = readByBytes(
						buffer, bins, len - curDownloadedLength)) != -1) {

					// The pause check comes after a read returns, so a blocked read delays it.
					if (paused) {
						throw new InterruptedException();
					}
					// 数据写文件
					raf.write(buffer, 0, readLength);
					// 更新已下载的数据大小
					downLoadedLength += readLength;

					curDownloadedLength += readLength;

					// 更新主页面的文件对象的状态
					downItem.setDownloadedSize(downLoadedLength);

					// Example: a curTotalLength of 150000 gives unitBytes 10000, so callbacks fire
					// after 10240, 20480 and so on bytes, and on any read shorter than 1024 bytes,
					// which includes the last chunk.
					int unitBytes = curTotalLength / PROGRESS_MAX_UPDATE_COUNT;

					if ((curDownloadedLength >= unitBytes * downBufferNum)
							|| readLength < BUFFER) {
						db = new AmtDownloadCallback(
								AmtDownloadCallback.CALLBACK_FLAG_PROGRESS_CHANGE,
								mListener,
								curFileId,
								curDownloadedLength
										+ this.initialDownloadedLength,
								downLoadedLength,
								false,
								offset == 0);
						AmtCallbackThreadPool.getInstance().callBack(db);
						downBufferNum++;
					}
					// offset only marks the first chunk: its callback's last flag is true while
					// offset is still 0.
					offset += readLength;
				}
			} else {
				readLength = readByBytes(buffer, bins, len);
				// 数据写文件
				raf.write(buffer, 0, readLength);
				// 更新已下载的数据大小
				downLoadedLength += readLength;
				curDownloadedLength += readLength;
				// 更新主页面的文件对象的状态
				downItem.setDownloadedSize(downLoadedLength);
				db = new AmtDownloadCallback(
						AmtDownloadCallback.CALLBACK_FLAG_PROGRESS_CHANGE,
						mListener,
						curFileId,
						curDownloadedLength + this.initialDownloadedLength,
						downLoadedLength,
						false,
						true);
				AmtCallbackThreadPool.getInstance().callBack(db);

			}
			// If the stream ended before fileSizeToRead bytes arrived, the counts differ and the
			// record is reported as a failure.
			if (curDownloadedLength == fileSizeToRead) {
				// 如果返回文件大小与实际大小一致
				db = new AmtDownloadCallback(
						AmtDownloadCallback.CALLBACK_FLAG_ONE_FILE_FINISH,
						mListener,
						Integer.valueOf(resultMap.get("picid")),
						Integer.valueOf(resultMap.get("piclength")),
						resultMap.get("picname"));
				AmtCallbackThreadPool.getInstance().callBack(db);

				// Cleared so that later files in the same response neither add the resumed bytes
				// nor count as resuming.
				this.initialDownloadedLength = 0;
			} else {
				throw new AmtException("read file from response failed, bad response");
			}
		}

		// A fresh 4-byte buffer is returned for the next record's length prefix.
		return new byte[FIRST_LENGTH_TO_READ];
	}

	/**
	 * 判断文件是否位于指定目录之下
	 */
	private static boolean isInsideDir(String dir, File file) throws IOException {
		// A separator is appended so that a directory like /data/dl does not accept /data/dl2/x.
		// getCanonicalPath may throw IOException, which reaches execute.
		String base = new File(dir).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * 关闭流
	 */
	private void closeStream() {
		try {
			if (raf != null) {
				raf.close();
			}
			if (ins != null) {
				ins.close();
			}
			if (bins != null) {
				bins.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 断点续传设置range头字段
	 * 
	 * @param httpRequest
	 *            HttpRequestBase请求对象
	 */
	private void setBreakPointHeader(HttpRequestBase httpRequest) {
		// Yields an open-ended range, e.g. "bytes=3000-" after 3000 bytes.
		StringBuffer breakPointStr = new StringBuffer("bytes=");
		// 断点的起始点
		breakPointStr.append(downLoadedLength);
		// 断点的结束点
		breakPointStr.append("-");
		httpRequest.setHeader(REQUEST_HEADER_KEY_RANGE,
				breakPointStr.toString());
	}

	/**
	 * 中断任务
	 */
	public void pauseTask(boolean isCancle) {
		// Takes effect only at the next flag check in the read loops. true also makes execute
		// delete the file.
		canceled = isCancle;
		paused = true;
	}

	/**
	 * 重新开始任务
	 */
	public void resumeTask() {
		// Only clears the flag. A run that has already stopped on a pause is not restarted here.
		paused = false;
	}

	/**
	 * 根据HttpResponse来获取header字段值
	 * 
	 * @param res
	 *            HttpResponse
	 * @param headerName
	 *            字段值
	 * @return 第一个同名header的值，没有则为null
	 */
	private String getHeaderValue(HttpResponse res, String headerName) {
		Header[] headerArray = res.getHeaders(headerName);
		if (headerArray != null && headerArray.length > 0) {
			return headerArray[0].getValue();
		} else {
			return null;
		}
	}

	/**
	 * 是否为断点续传
	 * 
	 * @return true，为断点续传，false，不是断点续传
	 */
	private boolean isBreakpointContinue() {
		// Resuming needs the constructor's single-file conditions plus bytes already on disk.
		if (downItem != null
				&& downItem.getFileAttrList().size() == 1
				&& !TextUtils.isEmpty(downItem.getFileName())
				&& !TextUtils.isEmpty(downItem.getFileDir())
				&& this.initialDownloadedLength > 0) {
			return true;
		}
		return false;
	}

	private int readByBytes(byte[] buffer, InputStream bis, int lengthToRead)
			throws IOException {
		int temp = -1;
		int len = 0;
		int lenFlag;
		// A positive lengthToRead caps the read at the bytes still expected. Zero or a negative
		// value fills the whole buffer.
		if (lengthToRead > 0) {
			lenFlag = Math.min(buffer.length, lengthToRead);
		} else {
			lenFlag = buffer.length;
		}
		while (len < lenFlag && (temp = bis.read()) != -1) {
			buffer[len++] = (byte) temp;
		}
		// Returns -1 whenever the stream ends before the limit, even if some bytes were stored.
		// For example, 2 of 4 prefix bytes gives -1, which ends the record loop.
		if (temp == -1) {
			len = -1;
		}
		return len;
	}

}
