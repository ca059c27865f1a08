/*
 * Downloads a file over HTTP with resume, pause and cancel, reporting through
 * AmtAppVersionCallback objects handed to AmtCallbackThreadPool. execute runs downFile on the
 * caller's thread. getHttpPost measures any partial file on disk and asks for the rest with a
 * Range header. The response headers are then checked, and the body is appended to the file with
 * progress updates and verified by length and, optionally, by MD5. pauseTask and resumeTask flip
 * volatile flags from another thread, and the read loop polls them. filePath, fileName and
 * downloadedLength persist between runs.
 */
package com.quatetor.sdk.android.dtl;

import android.text.TextUtils;

import com.quatetor.sdk.android.bll.callback.AmtAppVersionListener;
import com.quatetor.sdk.android.util.AmtAppVersionCallback;
import com.quatetor.sdk.android.util.AmtCallbackThreadPool;
import com.quatetor.sdk.android.util.AmtConstants;
import com.quatetor.sdk.android.util.AmtUtil;
import com.quatetor.sdk.android.util.HttpUtils;
import com.quatetor.sdk.android.util.SecurityUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AmtDownloadApp {

    private static final String TAG = "AmtDownloadAppThread";
    /**
     * Divides the total length into this many steps; a progress callback is sent whenever the
     * downloaded length passes the next step.
     */
    private static final int PROGRESS_MAX_UPDATE_COUNT = 15;
    private static final String CHARSET_NAME = "utf-8";
    /**
     * Its value must be "chunked", together with a File-RES of "success", for the body to be read
     * as file data; otherwise the body is parsed as a JSON error reply.
     */
    private static final String RESPONSE_HEADER_KEY_ENCODING = "Transfer-Encoding";
    private static final String RESPONSE_HEADER_KEY_FILE_NAME = "File-Name";
    private static final String RESPONSE_HEADER_KEY_ALL_FILE_LENGTH = "AllFile-Length";
    private static final String RESPONSE_HEADER_KEY_FILE_RESULT = "File-RES";
    private static final String RESPONSE_HEADER_KEY_MD5_CODE = "MD5";
    private static final String REQUEST_HEADER_KEY_RANGE = "Range";
    private static final int BUFFER = 1024;

    private AmtAppVersionListener listener = null;
    private String params;
    private String filePath;
    private String fileName;
    /**
     * Bytes already on disk. It is set from the existing file's size before each request and
     * advanced as bytes are written, so it is both the resume offset and the progress figure.
     */
    private int downloadedLength = 0;
    private int fileTotalLength = 0;
    /**
     * Volatile because pauseTask sets these from another thread while the read loop in downFile
     * checks paused after each chunk.
     */
    private volatile boolean canceled = false;
    private volatile boolean paused = false;
    private boolean needMD5Check = false;

    private HttpClient httpClient;
    private RandomAccessFile raf;
    private InputStream ins;
    private BufferedInputStream bins;
    private AmtProxyInfo proxyInfo = null;
    public AmtDownloadApp(AmtProxyInfo proxyInfo,
            AmtAppVersionListener listener) {
        this.listener = listener;
        this.proxyInfo = proxyInfo;
    }

    public String getParams() {
        return this.params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Null or empty input falls back to AmtConstants.SD_PATH rather than clearing the path.
     */
    public void setFilePath(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            this.filePath = filePath;
        } else {
            this.filePath = AmtConstants.SD_PATH;
        }

    }

    /**
     * Null or empty input is ignored and the previous name is kept; with no name set, getFile uses
     * the name the server sends.
     */
    public void setFileName(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            this.fileName = fileName;
        }
    }

    /**
     * Blocks the calling thread until the download finishes, fails or is paused. Protocol, I/O and
     * JSON errors from downFile become a GET_VERSION_FAIL callback, and a pause becomes a
     * status-change callback; on every other path downFile sends its own callbacks.
     */
    public void execute() {
        AmtAppVersionCallback callback = null;
        try {
            downFile();
        } catch (ClientProtocolException e) {
            callback = new AmtAppVersionCallback(
                    AmtAppVersionCallback.GET_VERSION_FAIL, listener,
                    "ClientProtocolException");
        } catch (IOException e) {
            callback = new AmtAppVersionCallback(
                    AmtAppVersionCallback.GET_VERSION_FAIL, listener, "IOException");
        } catch (JSONException e) {
            callback = new AmtAppVersionCallback(
                    AmtAppVersionCallback.GET_VERSION_FAIL, listener,
                    "服务器返回数据异常");
        } catch (InterruptedException e) {
            // pauseTask always sets paused, so canceled is checked first. A cancel deletes the
            // partial file, while a pause keeps it so that the next execute resumes from its size.
            if (canceled) {
                callback = new AmtAppVersionCallback(
                        AmtAppVersionCallback.GET_FILE_DOWNLOAD_STATUS_CHANGE, listener,
                        AmtAppVersionListener.DOWNLOAD_STATUS_CANCLE);
                deleteFile();
            } else if (paused) {
                callback = new AmtAppVersionCallback(
                        AmtAppVersionCallback.GET_FILE_DOWNLOAD_STATUS_CHANGE, listener,
                        AmtAppVersionListener.DOWNLOAD_STATUS_PAUSE);
            }
        } finally {
            // The client is shut down and dropped, so the next execute gets a client from
            // HttpUtils again.
            if (httpClient != null
                    && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
                httpClient = null;
            }
            closeStream();
        }
        if (callback != null) {
            AmtCallbackThreadPool.getInstance().callBack(callback);
        }
    }

    /**
     * Only sets flags. The running loop notices after its next read and stops before writing that
     * chunk; passing true also cancels, which deletes the file.
     */
    public void pauseTask(boolean isCancle) {
        canceled = isCancle;
        paused = true;
    }

    /**
     * Only clears the flag. Nothing restarts until execute is called again, which then resumes
     * from the file's current size.
     */
    public void resumeTask() {
        paused = false;
    }

    /**
     * Problems with the response's headers or content send a failure callback and return here;
     * protocol, I/O, JSON and pause exceptions go up to execute.
     */
    private void downFile() throws ClientProtocolException, IOException,
            InterruptedException, JSONException {

        HttpPost httpPost = getHttpPost();
        httpClient = HttpUtils.getHttpClient();
        if(proxyInfo!=null && !TextUtils.isEmpty(proxyInfo.getProxyHost())){
            HttpHost myproxy = new HttpHost(proxyInfo.getProxyHost(),
                    proxyInfo.getProxyPort());
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, myproxy);
        }
      
        
        HttpResponse response = httpClient.execute(httpPost);
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
            String contentType = getHeaderValue(response,
                    RESPONSE_HEADER_KEY_ENCODING);
            String fileResult = getHeaderValue(response,
                    RESPONSE_HEADER_KEY_FILE_RESULT);
            if ("chunked".equals(contentType)
                    && "success".equals(fileResult)) {
                String resFileSize = getHeaderValue(response,
                        RESPONSE_HEADER_KEY_ALL_FILE_LENGTH);
                String resFileName = getHeaderValue(response,
                        RESPONSE_HEADER_KEY_FILE_NAME);
                String md5Code = getHeaderValue(response,
                        RESPONSE_HEADER_KEY_MD5_CODE);
                // The MD5 header is required only when needMD5Check is set.
                if (TextUtils.isEmpty(resFileSize)
                        || TextUtils.isEmpty(resFileName)
                        || (this.needMD5Check && TextUtils.isEmpty(md5Code))) {
                    AmtAppVersionCallback callback = new AmtAppVersionCallback(
                            AmtAppVersionCallback.GET_FILE_DOWNLOAD_FAIL, listener,
                            "服务端返回参数错误！");
                    AmtCallbackThreadPool.getInstance().callBack(callback);
                    return;
                } else {
                    // The name arrives URL-encoded in UTF-8; for example, "my%20app.apk" becomes
                    // "my app.apk".
                    resFileName = URLDecoder.decode(resFileName, CHARSET_NAME);
                }
                // The decoded name becomes a file under filePath, so it must be a bare name;
                // "../x.apk" or "a/b.apk" end the download here.
                if (!isPlainFileName(resFileName)) {
                    AmtAppVersionCallback callback = new AmtAppVersionCallback(
                            AmtAppVersionCallback.GET_FILE_DOWNLOAD_FAIL, listener,
                            "服务端返回参数错误！");
                    AmtCallbackThreadPool.getInstance().callBack(callback);
                    return;
                }

                try {
                    // A non-numeric length header ends the download with a failure callback
                    // instead of an exception.
                    fileTotalLength = Integer.valueOf(resFileSize);
                } catch (NumberFormatException e) {
                    AmtAppVersionCallback callback = new AmtAppVersionCallback(
                            AmtAppVersionCallback.GET_FILE_DOWNLOAD_FAIL, listener,
                            "服务端返回参数错误！");
                    AmtCallbackThreadPool.getInstance().callBack(callback);
                    return;
                }
                // Tells the listener the server's file name and total size before any data is
                // written.
                AmtAppVersionCallback callback = new AmtAppVersionCallback(
                        AmtAppVersionCallback.GET_FILE_MSG, listener, resFileName,
                        fileTotalLength);
                AmtCallbackThreadPool.getInstance().callBack(callback);
                File file = getFile(resFileName);
                if (file == null) {
                    throw new IOException("can not create " + resFileName);
                }
                this.raf = new RandomAccessFile(file, "rw");
                // Writing starts where the existing file ends, so resumed bytes follow the earlier
                // ones.
                this.raf.seek(downloadedLength);
                this.ins = response.getEntity().getContent();
                this.bins = new BufferedInputStream(ins);
                int updateCount = 1;
                int bytesReadcount;
                byte[] nextContentBytes = new byte[BUFFER];
                // For a 30000-byte file the step is 2000 bytes, so progress is reported as the
                // count passes 2000, 4000 and so on. Below fifteen bytes the step is 0, and every
                // chunk is reported.
                int unitLength = fileTotalLength / PROGRESS_MAX_UPDATE_COUNT;
                // Caps each read so the loop never asks for more than the announced length. Once
                // this reaches 0, readByBytes tries a full buffer and returns -1 at the end of the
                // stream.
                int unReadByBytes = this.fileTotalLength - downloadedLength;

                while ((bytesReadcount = readByBytes(nextContentBytes,
                        this.bins, unReadByBytes)) != -1) {

                    // Checked after the read but before the write, so this chunk's bytes are not
                    // saved and are fetched again on resume.
                    if (paused) {
                        throw new InterruptedException();
                    }

                    raf.write(nextContentBytes, 0, bytesReadcount);
                    this.downloadedLength += bytesReadcount;
                    unReadByBytes = this.fileTotalLength - downloadedLength;

                    // updateCount rises by one per report, so a resumed run that starts past
                    // several steps reports every chunk until the count catches up. A chunk
                    // shorter than the buffer, such as the last one, is reported as well.
                    if (downloadedLength >= unitLength * updateCount
                            || bytesReadcount < BUFFER) {
                        callback = new AmtAppVersionCallback(
                                AmtAppVersionCallback.GET_FILE_DOWNLOAD_PROGRESS,
                                listener, downloadedLength, false);
                        AmtCallbackThreadPool.getInstance().callBack(callback);
                        updateCount++;
                    }
                }

                // The hash is checked before the length. A mismatch or a hashing error deletes the
                // file, so a later run starts from zero.
                if (this.needMD5Check) {
                    String fileMD5;
                    try {
                        fileMD5 = SecurityUtil.getHash(file.getAbsolutePath(),
                                "MD5");

                        if (!md5Code.equalsIgnoreCase(fileMD5)) {
                            deleteFile();
                            callback = new AmtAppVersionCallback(
                                    AmtAppVersionCallback.GET_FILE_DOWNLOAD_FAIL,
                                    listener,
                                    "the downloaded file inconsistent with the original one.");
                            AmtCallbackThreadPool.getInstance().callBack(
                                    callback);
                            return;
                        }
                    } catch (Exception e) {
                        AmtUtil.log(TAG, "get MD5 faild: " + e.getMessage(),
                                "e");
                        deleteFile();
                        callback = new AmtAppVersionCallback(
                                AmtAppVersionCallback.GET_FILE_DOWNLOAD_FAIL,
                                listener, "get MD5 faild");
                        AmtCallbackThreadPool.getInstance().callBack(callback);
                        return;
                    }
                }
                // Example: 3000 bytes announced but only 2500 sent. Two full 1024-byte chunks are
                // written; then the read for the remaining 952 gets 452 bytes and hits the end, so
                // readByBytes returns -1 and those bytes are dropped. 2048 differs from 3000, and
                // the file is deleted.
                if (this.downloadedLength != fileTotalLength) {
                    deleteFile();
                    callback = new AmtAppVersionCallback(
                            AmtAppVersionCallback.GET_FILE_DOWNLOAD_FAIL, listener,
                            "下载文件长度与实际文件长度不一致");
                } else {
                    // On success, a final progress callback with the finished flag goes out first,
                    // then the finish callback carrying fileName, which may be the server's name
                    // chosen in getFile.
                    callback = new AmtAppVersionCallback(
                            AmtAppVersionCallback.GET_FILE_DOWNLOAD_PROGRESS,
                            listener, downloadedLength, true);
                    AmtCallbackThreadPool.getInstance().callBack(callback);
                    callback = new AmtAppVersionCallback(
                            AmtAppVersionCallback.GET_FILE_DOWNLOAD_FINISH, listener,
                            downloadedLength, fileName, file.getAbsolutePath());
                }
                AmtCallbackThreadPool.getInstance().callBack(callback);
            } else {
                // Without chunked encoding and a "success" result, the body is read as a JSON
                // error reply.
                String stringResult = EntityUtils.toString(
                        response.getEntity(), "UTF-8");
                downloadFileFail(stringResult);
                return;
            }

        } else {
            AmtAppVersionCallback callback = new AmtAppVersionCallback(
                    AmtAppVersionCallback.GET_FILE_DOWNLOAD_FAIL, listener, "request fail, error code:" + statusCode);
            AmtCallbackThreadPool.getInstance().callBack(callback);
        }
    }

    /**
     * Uses the current filePath and fileName, so it does nothing before a name is known; an
     * exception from the delete is only logged.
     */
    public void deleteFile() {

        if (!TextUtils.isEmpty(this.filePath)
                && !TextUtils.isEmpty(this.fileName)) {
            File file = new File(this.filePath, fileName);
            try {
                file.delete();
            } catch (Exception ep) {
                AmtUtil.log(TAG,
                        "delete file failure:" + ep.getMessage(), "e");
            }
        }
    }

    /**
     * Only a JSON reply whose result is "fail" produces a callback, carrying resultDes; any other
     * reply ends with no callback, and malformed JSON throws to execute.
     */
    private void downloadFileFail(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        if (jsonObject.has("result")) {
            String reqResult = jsonObject
                    .getString("result");
            if ("fail".equals(reqResult)) {
                String fail = jsonObject.getString("resultDes");
                AmtAppVersionCallback callback = new AmtAppVersionCallback(
                        AmtAppVersionCallback.GET_FILE_DOWNLOAD_FAIL, listener, fail);
                AmtCallbackThreadPool.getInstance().callBack(callback);
            }
        }
    }

    /**
     * Returns 0 when the path or name is unset or the file does not exist; getHttpPost uses the
     * result as the resume offset.
     */
    public int getFileSize() {
        if (!TextUtils.isEmpty(this.filePath)
                && !TextUtils.isEmpty(this.fileName)) {
            File file = new File(this.filePath, fileName);
            try {
                if (file.exists()) {
                    return (int) file.length();
                }
            } catch (Exception ep) {
                AmtUtil.log(TAG,
                        "get file length:" + ep.getMessage(), "e");
            }
        }
        return 0;
    }

    /**
     * Fills an unset filePath with AmtConstants.SD_PATH and an unset fileName with the server's
     * name, then creates the directory and the file if they are missing. mkdir creates only the
     * last directory level. Returns null if creation throws, and downFile turns that into an
     * IOException.
     */
    public File getFile(String resFileName) {
        File file = null;
        if (TextUtils.isEmpty(getFilePath())) {
            this.filePath = AmtConstants.SD_PATH;
        }

        if (TextUtils.isEmpty(this.fileName)) {
            this.fileName = resFileName;
        }

        File dir = new File(this.filePath);
        try {
            if (!dir.exists()) {
                dir.mkdir();
            }
            file = new File(this.filePath, this.fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            AmtUtil.log(TAG,
                    "create or createNewFile file failure:" + e.getMessage(),
                    "e");
            file = null;
        }

        return file;
    }

    private HttpPost getHttpPost() throws UnsupportedEncodingException {
        HttpPost httpPost = new HttpPost("http://api.push-backend.example/0/services/controller");
        StringEntity strEntity = new StringEntity(this.getParams(), CHARSET_NAME);
        httpPost.setEntity(strEntity);
        httpPost.addHeader(new BasicHeader("Content-Type", "application/json"));
        // The offset is read from disk on every request, so a partial file left by a pause, or any
        // earlier file with the same name, makes the request resume.
        downloadedLength = getFileSize();
        if (downloadedLength > 0) {
            setBreakPointHeader(httpPost);
        }

        return httpPost;
    }

    private void closeStream() {
        try {
            if (this.raf != null) {
                this.raf.close();
            }
            if (this.ins != null) {
                this.ins.close();
            }
            if (this.bins != null) {
                this.bins.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    private void setBreakPointHeader(HttpRequestBase httpRequest) {
        // With 5120 bytes on disk the header is "Range: bytes=5120-", asking for everything from
        // that offset to the end.
        StringBuffer breakPointStr = new StringBuffer("bytes=");
        breakPointStr.append(downloadedLength);
        breakPointStr.append("-");
        httpRequest.setHeader(REQUEST_HEADER_KEY_RANGE,
                breakPointStr.toString());
    }

    private String getHeaderValue(HttpResponse res, String headerName) {

        Header[] headers = res.getHeaders(headerName);
        if (headers != null && headers.length > 0) {
            return headers[0].getValue();
        } else {
            return null;
        }
    }

    /**
     * Reads one byte at a time, up to the smaller of the buffer size and remainSize, or a full
     * buffer when remainSize is 0 or less.
     */
    private int readByBytes(byte[] bytes, InputStream is, int remainSize)
            throws IOException {
        int temp = bytes.length;
        if (remainSize > 0) {
            temp = Math.min(bytes.length, remainSize);
        }
        int b = -1;
        int count = 0;
        while (count < temp && (b = is.read()) != -1) {
            bytes[count] = (byte) b;
            count++;

        }

        // reaching the end of the stream reports -1, even after a partial read
        return b == -1 ? -1 : count;
    }

    void setNeedMD5Check(boolean needMD5Check) {
        this.needMD5Check = needMD5Check;
    }

    /**
     * Example: "app.apk" passes, while "a/b.apk" fails because getName returns "b.apk", and ".."
     * fails even though it has no separator.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name)
                && name.equals(new File(name).getName())
                && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf('\0') < 0;
    }
}
