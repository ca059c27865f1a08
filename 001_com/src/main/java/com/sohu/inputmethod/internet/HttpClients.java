package com.sohu.inputmethod.internet;

import android.content.Context;

import com.sohu.inputmethod.settings.NetWorkSettingInfoManager;
import com.sohu.inputmethod.shotdict.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * One HTTP exchange at a time with the update server: a GET (from an offset) or a POST of a file,
 * a form or a text, then the reply saved to a file with progress reported to the listeners. The
 * parameters and the GET's headers are the network settings' ones.
 */
public class HttpClients {
    private static final int BUFFER_SIZE = 8192;

    public interface SizeListener extends EventListener {
        void onSizeChanged(SizeEvent e);
    }

    public static class SizeEvent extends EventObject {
        private final int mSize;
        private final int mTotalSize;

        public SizeEvent(Object source, int size, int totalSize) {
            super(source);
            mSize = size;
            mTotalSize = totalSize;
        }

        public int getSize() {
            return mSize;
        }

        public int getTotalSize() {
            return mTotalSize;
        }
    }

    public static class Interfaces {
        public interface TransferListener {
            void onStartTransfer(int totalSize);

            void onTransfer(int size, int totalSize);

            void onFinishTransfer(int size, int totalSize);
        }
    }

    /** Told the size of an uploaded file when its upload starts and when it ends. */
    public interface UploadListener extends Interfaces.TransferListener {
    }

    /**
     * These hold the latest request only, so one exchange runs at a time per instance.
     */
    private String mUrl;
    private HttpRequestBase mRequest;
    private HttpResponse mResponse;
    private boolean mTimedOut;
    private final NetWorkSettingInfoManager mSettings;
    /**
     * Volatile as cancelDownload may run on another thread than save's loop.
     */
    private volatile boolean mCanceled;
    private final Set<SizeListener> mSizeListeners = new HashSet<SizeListener>();
    private UploadListener mUploadListener;
    private Interfaces.TransferListener mDownloadListener;

    public HttpClients(Context context) {
        mSettings = NetWorkSettingInfoManager.getInstance(context);
    }

    public void setURL(String url) {
        mUrl = url;
    }

    /** GET from the given byte offset on (0 = the whole reply). */
    public HttpResponse openConnection(int offset) {
        HttpGet get = new HttpGet(mUrl);
        mSettings.setHeader(get);
        if (offset > 0) {
            // An offset of 1000 asks for bytes 1000 onward; downloadFile with resume then appends
            // them.
            get.setHeader("Range", "bytes=" + offset + "-");
        }
        return execute(get);
    }

    /** POST the file (no body when it is null). */
    public HttpResponse openConnection(File file) {
        HttpPost post = new HttpPost(mUrl);
        int size = file == null ? 0 : (int) file.length();
        if (file != null) {
            post.setEntity(new FileEntity(file, "application/octet-stream"));
        }
        if (mUploadListener != null) {
            mUploadListener.onStartTransfer(size);
        }
        HttpResponse response = execute(post);
        if (mUploadListener != null) {
            // 0 bytes done when no reply came, the full size otherwise.
            mUploadListener.onFinishTransfer(response == null ? 0 : size, size);
        }
        return response;
    }

    /** POST the map as a form. */
    public HttpResponse openConnection(Map<String, String> form) {
        HttpPost post = new HttpPost(mUrl);
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> e : form.entrySet()) {
            pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        try {
            // On the encoding error nothing is sent and null returns, but mResponse and the
            // response code stay those of the last request.
            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return execute(post);
    }

    /** POST the text. */
    public HttpResponse openConnection(String data) {
        HttpPost post = new HttpPost(mUrl);
        try {
            post.setEntity(new StringEntity(data, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return execute(post);
    }

    /** POSTs the text when there is one; with null the reply of the last request stays. */
    public HttpResponse postRequest(String data) {
        return data == null ? mResponse : openConnection(data);
    }

    private HttpResponse execute(HttpRequestBase request) {
        // Each request clears the cancel flag, so a cancel made before this call does not stop it.
        mCanceled = false;
        mRequest = request;
        mResponse = null;
        mTimedOut = false;
        try {
            // A new client per request, with the network settings' parameters.
            mResponse = new DefaultHttpClient(mSettings.getParams()).execute(request);
        } catch (InterruptedIOException e) {
            // an abort by disConnect interrupts it too
            mTimedOut = !request.isAborted();
        } catch (IOException e) {
            // Any other failure leaves no reply: response code -1.
            mResponse = null;
        }
        return mResponse;
    }

    /** The HTTP status of the last reply: 408 when it timed out, -1 when there was none. */
    public int getResponseCode() {
        // A time-out reports 408 even though no reply came; an abort reports -1.
        if (mTimedOut) {
            return HttpStatus.SC_REQUEST_TIMEOUT;
        }
        return mResponse == null ? -1 : mResponse.getStatusLine().getStatusCode();
    }

    public boolean isValidResponse() {
        return mResponse != null && mResponse.getEntity() != null;
    }

    public void addSizeListener(SizeListener listener) {
        synchronized (mSizeListeners) {
            mSizeListeners.add(listener);
        }
    }

    public void setUploadListener(UploadListener listener) {
        mUploadListener = listener;
    }

    public void setDownloadListener(Interfaces.TransferListener listener) {
        mDownloadListener = listener;
    }

    /** Saves the last reply to the file; 0 when it is saved. */
    public int receiveXMLFile(String path) {
        // Failure codes differ: 1 here, -1 from downloadFile.
        return save(mResponse, path, false) ? 0 : 1;
    }

    /** Saves the reply to the file, after what it holds when resume is set; 0 when it is saved. */
    public int downloadFile(HttpResponse response, String path, boolean resume) {
        return save(response, path, resume) ? 0 : -1;
    }

    private boolean save(HttpResponse response, String path, boolean append) {
        if (response == null || response.getEntity() == null) {
            return false;
        }
        HttpEntity entity = response.getEntity();
        // -1 when the length is unknown; listeners then get -1 as the total.
        int total = (int) entity.getContentLength();
        int done = 0;
        if (mDownloadListener != null) {
            mDownloadListener.onStartTransfer(total);
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = entity.getContent();
            // With append, done counts only this reply's bytes, not those already in the file.
            out = new FileOutputStream(path, append);
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            // Checked before each read, so a cancel stops within one buffer; what was written
            // stays.
            while (!mCanceled && (len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                notifySize(done, total);
                if (mDownloadListener != null) {
                    mDownloadListener.onTransfer(done, total);
                }
            }
        } catch (IOException e) {
            // A failed read or write skips onFinishTransfer; a cancel still gets it, with the
            // bytes so far.
            return false;
        } finally {
            StreamUtil.closeStream(in);
            StreamUtil.closeStream(out);
        }
        if (mDownloadListener != null) {
            mDownloadListener.onFinishTransfer(done, total);
        }
        return !mCanceled;
    }

    private void notifySize(int size, int total) {
        List<SizeListener> listeners;
        synchronized (mSizeListeners) {
            // Copied under the lock so listeners run without it and may add listeners.
            listeners = new ArrayList<SizeListener>(mSizeListeners);
        }
        for (SizeListener l : listeners) {
            l.onSizeChanged(new SizeEvent(this, size, total));
        }
    }

    public void disConnect() {
        if (mRequest != null && !mRequest.isAborted()) {
            mRequest.abort();
        }
    }

    public void cancelDownload() {
        // The flag is set first so save stops at its next check even when abort does not end the
        // read.
        mCanceled = true;
        disConnect();
    }

    public void interruptUpload() {
        // An upload has no flag to check; only the abort stops it.
        disConnect();
    }
}
