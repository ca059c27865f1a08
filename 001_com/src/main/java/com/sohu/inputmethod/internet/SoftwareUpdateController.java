/*
 * Runs a software-update request as a Request.WorkProcessInterface. onPrepare records the request
 * and its background mode, then onWork calls updateSoftware, which queries InternetConnection and,
 * if the reply holds an "updateurl" entry, downloads the package to Environment.APK_FILE_PATH.
 * Transfer progress goes to the TransferListener from setOnSoftwareUpdateListener, or, in
 * background mode without one, into a progress notification built by updateNotifyStatusBar. Window
 * callbacks fire only while a ForegroundWindowListener is set and the mode is foreground, and the
 * switch methods change that mode and those listeners between calls. checkSoftwareUpdate runs only
 * the query step, and every result code is an InternetConnection constant.
 */
package com.sohu.inputmethod.internet;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.android.inputmethod.seemore.R;
import com.sohu.inputmethod.shotdict.Environment;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;

public class SoftwareUpdateController implements Request.WorkProcessInterface {
    /**
     * Assigned in onPrepare. cancel uses it to mark the request canceled, so a cancel before
     * onPrepare only stops the download.
     */
    private Request mRq;
    /**
     * Outcome of the last updateSoftware run, handed to onWindowStop.
     */
    private int mResult;
    private int mApkTotalSize;
    private int mApkDownloadSize;
    private HttpClients.Interfaces.TransferListener mListener;
    private ForegroundWindowListener mForegroundListener;

    /**
     * Copied from the request in onPrepare, then changed by the switch callbacks.
     */
    private boolean mIsBackgroundMode = false;
    /**
     * Becomes true only after a successful download; onCancel resets it, and isOK reports it.
     */
    private boolean done = false;
    /**
     * Lets onSwitchToForeground know whether there is a background notification to cancel.
     */
    private boolean statusBarIsShowing = false;

    private InternetConnection mIC;
    /**
     * Downloaded byte count at the last notification refresh, used to throttle refreshes.
     */
    private int mApkDownloadProgress;

    private Context mContext;

    private static final String TAG = "SoftwareUpdateController";
    private static final boolean DEBUG = false;
    /**
     * Notification id shared by clearNofity and cancelNotify.
     */
    public static final int SOFTWARE_UPDATE_PROCESS_ID = 100;

    public SoftwareUpdateController(Context context) {
        super();
        this.mContext = context;
        // One connection per controller, shared by the update, the check, getContent and both
        // cancel paths.
        mIC = new InternetConnection(mContext, Environment.MESSAGE_FILE_PATH);
    }

    public void setOnSoftwareUpdateListener(HttpClients.Interfaces.TransferListener t) {
        mListener = t;
    }

    public void setForegroundWindow(ForegroundWindowListener l) {
        mForegroundListener = l;
    }

    @Override
    public void onPrepare(HttpClient hc, Request rq) {
        mRq = rq;
        mIsBackgroundMode = rq.isBackground();
        if (mForegroundListener != null && !mIsBackgroundMode) {
            mForegroundListener.onWindowCreate();
        } else if (mIsBackgroundMode && mForegroundListener == null) {
            int totalSize = 1;
            int downloadsize = 0;
            updateNotifyStatusBar(totalSize, downloadsize);
        }
    }

    @Override
    public void onWork(HttpClient hc, Request rq) {
        if (mForegroundListener != null && !mIsBackgroundMode) {
            mForegroundListener.onWindowStart();
        }

        mResult = updateSoftware();

        if (mForegroundListener != null && !mIsBackgroundMode) {
            mForegroundListener.onWindowStop(mResult);
        }

        if (mForegroundListener == null && mIsBackgroundMode) {
            if (mResult == InternetConnection.INTERNET_CONNECTION_FAIL) {
            }
        }
    }

    @Override
    public void onFinish(HttpClient hc, Request rq) {
        if (mForegroundListener != null && !mIsBackgroundMode) {
            mForegroundListener.onWindowDestory();
        }
    }

    @Override
    public void onCancel(HttpClient hc, Request rq) {
        mIC.cancelDownload();
        mIC.disConnect();
        done = false;
        if (mForegroundListener != null && !mIsBackgroundMode) {
            mForegroundListener.onWindowHide();
            mForegroundListener = null;
        }
    }

    @Override
    public void onError(HttpClient hc, Request rq) {

    }

    @Override
    public boolean isOK() {
        return done;
    }

    @Override
    public String getResultString() {
        return getContent();
    }

    @Override
    public void onSwitchToBackground(Request rq) {
        if (mForegroundListener != null) {
            mForegroundListener.onWindowHide();
            mForegroundListener = null;
            mListener = null;
        }
        mIsBackgroundMode = true;
    }

    @Override
    public void onSwitchToForeground(Request rq) {
        if (mForegroundListener != null) {
            mForegroundListener.onWindowResume();
        }
        mIsBackgroundMode = false;

        // 重新显示前台时，就不要在状态栏显示下载信息了
        if (statusBarIsShowing) {
            statusBarIsShowing = false;
            cancelNotify();
        }
    }

    @Override
    public void setForegroundWindowListener(ForegroundWindowListener l) {
        mForegroundListener = l;
    }

    public int getTotalSize() {
        return mApkTotalSize;
    }

    public int getDownloadSize() {
        return mApkDownloadSize;
    }

    public void cancel() {
        // Flags the request as canceled and stops the download.
        mForegroundListener = null;
        if (mRq != null) {
            mRq.setFlags(Request.FLAG_CANCELED);
        }

        if (mForegroundListener != null && !mIsBackgroundMode) {
            mForegroundListener.onWindowHide();
            mForegroundListener = null;
        }

        mIC.cancelDownload();
    }

    private int updateSoftware() {
        // Returns CANCELED or FAIL for a non-200 query, NO_NEED when no update URL is offered,
        // NEED after a successful download, and FAIL when the download fails, since result still
        // holds its initial value.
        LOGD("[[updateSoftware]]");
        // Removes any earlier update notification before a new run.
        clearNofity();

        InternetConnection ic = mIC;
        int statuesCode = ic.updateSoftware();
        int result = InternetConnection.INTERNET_CONNECTION_FAIL;
        if (statuesCode != HttpStatus.SC_OK) {
            if (statuesCode == InternetConnection.INTERNET_CONNECTION_CANCELED) {
                result = InternetConnection.INTERNET_CONNECTION_CANCELED;
            } else {
                result = InternetConnection.INTERNET_CONNECTION_FAIL;
            }
            return result;
        }

        HashMap<String, String> messages = ic.getMessages();
        if (messages == null || !messages.containsKey("updateurl")) {
            result = InternetConnection.NO_NEED_TO_UPGRADE_SOFTWARE;
            LOGD("[[updateSoftware]] no need to upgrade software");
            return result;
        }

        // Resets the throttle baseline for this download.
        mApkDownloadProgress = 0;
        ic.setDownloadListener(new HttpClients.Interfaces.TransferListener() {
            public void onStartTransfer(int totalSize) {
                mApkTotalSize = totalSize;
                if (mListener != null) {
                    mListener.onStartTransfer(totalSize);
                } else if (mIsBackgroundMode) {
                    int downloadsize = 0;
                    updateNotifyStatusBar(totalSize, downloadsize);
                    statusBarIsShowing = true;
                    LOGD("[[onStartTransfer]] clear the old notify");
                }

            }

            public void onTransfer(int downloadSize, int totalSize) {
                mApkTotalSize = totalSize;
                mApkDownloadSize = downloadSize;
                if (mListener != null) {
                    mListener.onTransfer(downloadSize, totalSize);
                } else if (mIsBackgroundMode) {
                    // Refreshes while under 5% overall, or once progress has moved more than 5%
                    // since the last refresh. For example, with a total of 1000, a last refresh at
                    // 100 and 160 now, the difference is 0.06 and the view refreshes.
                    float progressDiff = (float) (mApkDownloadSize - mApkDownloadProgress)
                            / mApkTotalSize;
                    if (((float) mApkDownloadSize / mApkTotalSize < 0.05) || (progressDiff > .05)) {
                        updateNotifyStatusBar(totalSize, downloadSize);
                        mApkDownloadProgress = mApkDownloadSize;
                    }
                    statusBarIsShowing = true;
                }
            }

            public void onFinishTransfer(int downloadSize, int totalSize) {
                // The final callback records sizes but does not refresh the progress view.
                mApkTotalSize = totalSize;
                mApkDownloadSize = downloadSize;
                if (mListener != null) {
                    mListener.onFinishTransfer(downloadSize, totalSize);
                } else if (mIsBackgroundMode) {
                    statusBarIsShowing = true;
                }
            }
        });

        // Removes any previous package so the download writes a fresh file.
        File file = new File(Environment.APK_FILE_PATH);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        LOGD("[[updateSoftware]] download from url = " + messages.get("updateurl"));
        if (ic.downloadFile(messages.get("updateurl"), Environment.APK_FILE_PATH)
                == InternetConnection.DOWNLOAD_FILE_SUCCESS) {
            try {
                // Sets mode 644 on the file. A failure here is only printed and still counts as
                // success.
                Runtime.getRuntime().exec("chmod 644 " + Environment.APK_FILE_PATH);
            } catch (IOException e) {
                e.printStackTrace();
            }
            done = true;
            return InternetConnection.NEED_UPGRADE_SOFTWARE;
        }

        return result;
    }

    public int checkSoftwareUpdate() {
        // Runs the same query as updateSoftware without downloading, and it leaves the reply in
        // mIC for getContent.
        int result = InternetConnection.INTERNET_CONNECTION_FAIL;
        InternetConnection ic = mIC;
        int statuesCode = ic.updateSoftware();
        if (statuesCode != HttpStatus.SC_OK) {
            if (statuesCode == InternetConnection.INTERNET_CONNECTION_CANCELED) {
                result = InternetConnection.INTERNET_CONNECTION_CANCELED;
            } else {
                result = InternetConnection.INTERNET_CONNECTION_FAIL;
            }
            return result;
        }

        HashMap<String, String> messages = ic.getMessages();
        if (messages == null || !messages.containsKey("updateurl")) {
            result = InternetConnection.NO_NEED_TO_UPGRADE_SOFTWARE;
        } else {
            result = InternetConnection.NEED_UPGRADE_SOFTWARE;
        }
        return result;
    }

    public String getContent() {
        // Returns null when the reply map is missing or lacks a "content" entry.
        HashMap<String, String> maps = mIC.getMessages();
        if (maps != null && maps.containsKey("content")) {
            return maps.get("content").trim();
        } else {
            return null;
        }
    }

    private void updateNotifyStatusBar(int total, int downloadSize) {
        // Builds an ongoing notification with a progress layout; a total of -1 makes the bar
        // indeterminate.
        Notification notification = new Notification();

        notification.icon = R.drawable.download;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        RemoteViews contentView = new RemoteViews("com.sohu.inputmethod.sogou", R.layout.status_bar_ongoing_event_progress_bar);
        StringBuilder title = new StringBuilder(mContext.getString(R.string.title_downloading_software));
        contentView.setTextViewText(R.id.title, title);
        contentView.setProgressBar(R.id.progress_bar, total, downloadSize, total == -1);
        contentView.setTextViewText(R.id.progress_text, getDownloadingText(total, downloadSize));
        contentView.setImageViewResource(R.id.appIcon, R.drawable.download);
    }

    /**
     * Cancels by the same id as cancelNotify and is also called at the start of updateSoftware.
     */
    public void clearNofity() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(SOFTWARE_UPDATE_PROCESS_ID);
    }

    private void cancelNotify() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(SOFTWARE_UPDATE_PROCESS_ID);
    }

    // 当文件总大小未知时，返回空字符串
    private String getDownloadingText(long totalBytes, long currentBytes) {
        if (totalBytes <= 0) {
            return "";
        }

        // Integer division truncates, so 999 of 1000 gives 99%. The long arithmetic keeps
        // currentBytes * 100 from overflowing on large files.
        long progress = currentBytes * 100 / totalBytes;
        StringBuilder sb = new StringBuilder();
        sb.append(progress).append('%');
        return sb.toString();
    }

    /**
     * Discards its message.
     */
    private void LOGD(String msg) {
    }
}
