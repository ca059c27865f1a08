/*
 * Runs the hot-word dictionary upgrade as a Request's work and reports it to an optional window.
 * The request calls onPrepare, onWork and onFinish, or onCancel; onWork keeps the code of
 * upgrade() in mResult for isOK. bindRequest must come first, since onPrepare reads the bound
 * request. Window calls go out only while a listener is set and the request is in the foreground.
 * A switch to the background hides and drops the listener, so one must be set again before a
 * return to the foreground can resume a window.
 */
package com.sohu.inputmethod.internet;

import android.content.Context;

import com.sohu.inputmethod.settings.HotdictUtil;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.shotdict.Environment;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;

/**
 * The hot-word dictionary upgrade, request type 4: first asks whether a newer release exists, then
 * for the words newer than the last ones received. The reply also holds the hot-word page, which
 * replaces the hot-word cache that the hot-word screen shows. The foreground window gets the result:
 * 1 a newer release exists, 4 new words, 30 nothing new, 32 the server is busy, 33 it timed out,
 * 18 cancelled, 5 any other failure.
 */
public class UpgradeDictionary implements Request.WorkProcessInterface {
    private final Context mContext;
    /**
     * Built on Environment.MESSAGE_FILE_PATH, the file that upgrade() later copies into the
     * hot-word cache; onCancel cancels on this same connection.
     */
    private final InternetConnection mIC;
    private ForegroundWindowListener mForegroundListener;
    private Request mRequest;
    private boolean mIsBackgroundMode;
    private int mResult;

    public UpgradeDictionary(Context context) {
        mContext = context;
        mIC = new InternetConnection(context, Environment.MESSAGE_FILE_PATH);
    }

    public void setForegroundWindow(ForegroundWindowListener l) {
        mForegroundListener = l;
    }

    public void bindRequest(Request rq) {
        mRequest = rq;
    }

    private boolean inForeground() {
        return mForegroundListener != null && !mIsBackgroundMode;
    }

    @Override
    public void onPrepare(HttpClient hc, Request rq) {
        // Taken from the request before any window call, so a request started in the background
        // opens no window at all.
        mIsBackgroundMode = mRequest.isBackground();
        if (inForeground()) {
            mForegroundListener.onWindowCreate();
        }
    }

    @Override
    public void onWork(HttpClient hc, Request rq) {
        if (inForeground()) {
            mForegroundListener.onWindowStart();
        }
        mResult = upgrade();
        if (inForeground()) {
            mForegroundListener.onWindowStop(mResult);
        }
    }

    @Override
    public void onFinish(HttpClient hc, Request rq) {
        if (inForeground()) {
            mForegroundListener.onWindowDestory();
        }
    }

    @Override
    public void onCancel(HttpClient hc, Request rq) {
        // A cancelled status from the connection is passed back unchanged by the switch in
        // upgrade().
        mIC.cancelDownload();
        if (inForeground()) {
            mForegroundListener.onWindowHide();
        }
    }

    @Override
    public void onError(HttpClient hc, Request rq) {
    }

    @Override
    public void onSwitchToBackground(Request rq) {
        if (mForegroundListener != null) {
            mForegroundListener.onWindowHide();
            mForegroundListener = null;
        }
        mIsBackgroundMode = true;
    }

    @Override
    public void onSwitchToForeground(Request rq) {
        if (mForegroundListener != null) {
            mForegroundListener.onWindowResume();
        }
        mIsBackgroundMode = false;
    }

    @Override
    public void setForegroundWindowListener(ForegroundWindowListener l) {
        mForegroundListener = l;
    }

    @Override
    public boolean isOK() {
        return mResult == InternetConnection.UPGRADE_DICTIONARY_SUCCESS;
    }

    @Override
    public String getResultString() {
        return null;
    }

    private int upgrade() {
        SettingManager settings = SettingManager.getInstance(mContext);
        StatisticsData stats = StatisticsData.getInstance(mContext);
        int code = mIC.updateSoftware();
        if (code == HttpStatus.SC_OK) {
            // An "updateurl" entry in the reply means a newer release exists, and the words
            // request is skipped.
            if (mIC.getMessages().containsKey("updateurl")) {
                return InternetConnection.NEED_UPGRADE_SOFTWARE;
            }
            String date = settings.getDownloadHotdictTime();
            // The query is the usage counts plus the date of the last words received, or an empty
            // date when there is none, e.g. "hotdict_page_show=3&date=" before the first download.
            code = mIC.updateWords(stats.getData() + "&date=" + (date == null ? "" : date));
        }
        // code is the status of the last request that ran: the software check when it failed, else
        // the words request. 503 becomes SERVER_BUSY and 408 CONN_TIMEOUT; any other status but
        // 200 and the cancelled code becomes a failure.
        switch (code) {
            case HttpStatus.SC_OK:
                break;
            case InternetConnection.INTERNET_CONNECTION_CANCELED:
                return code;
            case HttpStatus.SC_SERVICE_UNAVAILABLE:
                return InternetConnection.SERVER_BUSY;
            case HttpStatus.SC_REQUEST_TIMEOUT:
                return InternetConnection.CONN_TIMEOUT;
            default:
                return InternetConnection.UPGRADE_DICTIONARY_FAIL;
        }
        // Counts are cleared only after a 200 from the words request, so counts from a failed try
        // go out with the next one; they are cleared even when no new words come.
        stats.resetData();
        ArrayList<String> words = mIC.getUpdatedWordList().get("text");
        if (words == null || words.isEmpty()) {
            return InternetConnection.UPGRADE_DICTIONARY_VAIN;
        }
        // the new page replaces the cache, with the images of the old one
        HotdictUtil.deleteAbslutePath(HotdictUtil.HOTDICT_DIR);
        if (!HotdictUtil.copyFile(Environment.MESSAGE_FILE_PATH, HotdictUtil.HOTDICT_DIR,
                HotdictUtil.HOTDICT_FILENAME)) {
            return InternetConnection.UPGRADE_DICTIONARY_FAIL;
        }
        // The date is stored only once the cache holds the new page, so the next request asks for
        // words after it.
        settings.setDownloadHotdictTime(mIC.getMessages().get("date"));
        settings.setIsDownloadHotdict(true);
        return InternetConnection.UPGRADE_DICTIONARY_SUCCESS;
    }

    /** Usage counts gathered since the last successful upload. */
    public static class StatisticsData {
        private static StatisticsData sInstance;

        public int hotdictPageShowCounts;

        public static synchronized StatisticsData getInstance(Context context) {
            if (sInstance == null) {
                sInstance = new StatisticsData();
            }
            return sInstance;
        }

        /** The counts as the text of an upload. */
        public String getData() {
            return "hotdict_page_show=" + hotdictPageShowCounts;
        }

        public void resetData() {
            hotdictPageShowCounts = 0;
        }
    }
}
