/*
 * Describes one network task: a type code, label, URL, destination path and the callbacks that
 * carry it out, namely a WorkProcessInterface for the transfer steps, an optional
 * DictOperateInterface and an optional NotifyListener. Instances come only from the static Builder
 * methods, because the constructor is private. The status is a bit set that grows through
 * setFlags, and the background and foreground switches report to a BackgroundService when one is
 * assigned and the request is not hidden. Static helpers turn the type and status codes into text
 * for toString.
 */
package com.sohu.inputmethod.internet;

import org.apache.http.client.HttpClient;

public class Request {
    public static final int NO_FIND = -1;

    public static final int DICT_BACKUP = 1;
    public static final int DICT_RESTORE = 2;
    public static final int DICT_PC_MERGE = 3;
    public static final int DICT_UPDATE = 4;
    public static final int SOFTWARE_UPDATE = 5;
    public static final int SOFTWARE_STATISTICS = 6;
    public static final int FEEDBACK = 7;
    public static final int IMPROVEMENT = 8;
    public static final int VOICE_UPLOAD = 9;
    public static final int THEME_RECOMMEND = 10;
    public static final int THEME_AD = 11;
    public static final int THEME_WIDGET = 12;
    public static final int SILENCE_SOFTWARE_UPDATE = 13;
    public static final int SCEL_DOWNLOAD = 52;
    public static final int THEME_DOWNLOAD = 51;

    public static final int EMULATOR_WORK = 200;

    /**
     * The large range borrows its bounds from the other two, so the three ranges are contiguous
     * (0–50, 50–100, 100–150). 51 and 52 fall in the large range, 101 and 102 in the special one,
     * and 200 lies outside all three.
     */
    public static final int NORMAL_TYPE_BEGIN = 0;
    public static final int NORMAL_TYPE_END = 50;
    public static final int SPECIAL_TYPE_BEGIN = 100;
    public static final int SPECIAL_TYPE_END = 150;
    public static final int LARGE_TYPE_BEGIN = NORMAL_TYPE_END;
    public static final int LARGE_TYPE_END = SPECIAL_TYPE_BEGIN;

    public static final int LOGIN = 101;
    public static final int REGISTE = 102;

    /**
     * Each flag is a distinct power of two, so several can be held in mStatus at once.
     */
    public static final int FLAG_CANCELED = 1;
    public static final int FLAG_READY = 1 << 1;
    public static final int FLAG_RUN = 1 << 2;
    public static final int FLAG_FINISH = 1 << 3;

    int mType;
    String mUrl;
    String mName;
    String mDestPath;
    /**
     * Bit set of FLAG_* values. It starts at 0, which getStatusString renders as "Unknow_Status".
     */
    int mStatus;
    boolean modifyDict;
    WorkProcessInterface mWork;
    DictOperateInterface mDictOperator;
    NotifyListener mNotifyListener;
    boolean mIsBackground;
    /**
     * When true, switching between background and foreground changes only mIsBackground and leaves
     * mBgService uninformed.
     */
    boolean mHide = false;
    /**
     * While this is null, the switch methods only update mIsBackground.
     */
    BackgroundService mBgService;

    private Request(int rqType, String label, String url, String destPath,
            WorkProcessInterface work, DictOperateInterface ditct_OperateInterface,
            NotifyListener l, boolean modify) {
        mType = rqType;
        mName = label;
        mUrl = url;
        mDestPath = destPath;
        mWork = work;
        mDictOperator = ditct_OperateInterface;
        mNotifyListener = l;
        mStatus = 0;
        modifyDict = modify;
        mIsBackground = false;
    }

    public boolean isBackground() {
        return mIsBackground;
    }

    /**
     * Only ORs bits in, so a flag once set stays set on this request.
     */
    public void setFlags(int flags) {
        mStatus |= flags;
    }

    public void setHide(boolean enable) {
        mHide = enable;
    }

    /**
     * Works one way only: it changes state only from foreground to background, and passing false
     * or calling it again does nothing. setForeground is the way back, and the service hears about
     * the first transition only.
     */
    public void setBackgroud(boolean background) {
        if (!mIsBackground) {
            if (background) {
                mIsBackground = background;
                if (background && mBgService != null && !mHide) {
                    mBgService.updateBackgroundStatus(this);
                }
            }
        }
    }

    public int getType() {
        return mType;
    }

    public void setForeground() {
        mIsBackground = false;
        if (mBgService != null && !mHide) {
            mBgService.updateForegroundStatus(this);
        }
    }

    public WorkProcessInterface getWorkProcess() {
        return mWork;
    }

    /**
     * Forwards to mWork, so mWork must be non-null here.
     */
    public void setForegroundWindowListener(ForegroundWindowListener l) {
        mWork.setForegroundWindowListener(l);
    }

    public interface NotifyListener {
        public void notifyRequestFinish(Request rq);
    }

    public interface DictOperateInterface {
        public boolean doWork(Request rq);
    }

    public interface WorkProcessInterface {
        public void onPrepare(HttpClient hc, Request rq);

        public void onWork(HttpClient hc, Request rq);

        public void onFinish(HttpClient hc, Request rq);

        public void onCancel(HttpClient hc, Request rq);

        public void onError(HttpClient hc, Request rq);

        public void onSwitchToBackground(Request rq);

        public void onSwitchToForeground(Request rq);

        public void setForegroundWindowListener(ForegroundWindowListener l);

        public boolean isOK();

        public String getResultString();
    }

    /**
     * The shorter overloads pass null for the dictionary operator and/or the notify listener.
     * Every request starts in foreground, unhidden, with status 0.
     */
    public static class Builder {
        public static Request build(int type, String label, String url, String destPath,
                WorkProcessInterface work, boolean modifydict) {
            return new Request(type, label, url, destPath, work, null, null, modifydict);
        }

        public static Request build(int type, String label, String url, String destPath,
                WorkProcessInterface work, DictOperateInterface dictOperatorInterface,
                boolean modifydict) {
            return new Request(type, label, url, destPath, work, dictOperatorInterface, null,
                    modifydict);
        }

        public static Request build(int type, String label, String url, String destPath,
                WorkProcessInterface work, DictOperateInterface dictOperatorInterface,
                NotifyListener l, boolean modifydict) {
            return new Request(type, label, url, destPath, work,
                    dictOperatorInterface, l, modifydict);
        }
    }

    public String toString() {
        // The value after "Canceled =" is getStatusString of the whole status, not only the cancel
        // bit.
        String information = "Type = " + getTypeString(mType) + " Canceled = "
                + getStatusString(mStatus) + "]" + " Label = " + "[" + mName + "]" + " Url = "
                + "[" + mUrl + "]";
        return information;
    }

    public static String getStatusString(int status) {
        // Bits are tested in a fixed order and the first match wins, so 9 (canceled plus finished)
        // gives "Canceled".
        String flag = "Unknow_Status";
        if ((status & FLAG_CANCELED) != 0) {
            flag = "Canceled";
        } else if ((status & FLAG_READY) != 0) {
            flag = "Ready";
        } else if ((status & FLAG_RUN) != 0) {
            flag = "Running";
        } else if ((status & FLAG_FINISH) != 0) {
            flag = "Finished";
        }
        return flag;
    }

    public static String getTypeString(Request rq) {
        return getTypeString(rq.mType);
    }

    public static String getTypeString(int type) {
        // Codes with no case, such as IMPROVEMENT through SILENCE_SOFTWARE_UPDATE (8–13), come
        // back as "unknow".
        String typeString = "unknow";
        switch (type) {
            case DICT_BACKUP:
                typeString = "dict_backup";
                break;
            case DICT_RESTORE:
                typeString = "dict_restore";
                break;
            case DICT_PC_MERGE:
                typeString = "dict_pc_merge";
                break;
            case DICT_UPDATE:
                typeString = "dict_update";
                break;
            case SOFTWARE_UPDATE:
                typeString = "softeare_update";
                break;
            case SOFTWARE_STATISTICS:
                typeString = "software_statistics";
                break;
            case FEEDBACK:
                typeString = "feedback";
                break;
            case SCEL_DOWNLOAD:
                typeString = "secl_download";
                break;
            case THEME_DOWNLOAD:
                typeString = "theme_download";
                break;
            case LOGIN:
                typeString = "login";
                break;
            case REGISTE:
                typeString = "resigter";
                break;
            case EMULATOR_WORK:
                typeString = "EMULATOR_WORK";
                break;
        }
        return typeString;
    }
}
