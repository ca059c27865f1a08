/*
 * Keeps input-method settings in static fields, loaded from SharedPreferences when the shared
 * instance is created. The constructor reads the preference key names from string resources, then
 * initConfs loads each value with a default. getInstance counts callers, and releaseInstance drops
 * the instance when that count returns to zero. The setters change only the in-memory values, and
 * writeBack saves them all in one commit.
 */
package com.android.inputmethod.seemore;

import android.content.Context;
import android.content.SharedPreferences;

/*  A singleton class that manages the settings      */
public class Settings {

    /**
     * Key names must be resolved before initConfs runs, because initConfs reads preferences under
     * those keys.
     */
    protected Settings(SharedPreferences pref, Context currContext) {
        mSharedPref = pref;
        mContext = currContext;
        ANDPY_CONFS_SHUANGPIN_KEY = mContext.getString(R.string.setting_shuangpin_key);
        ANDPY_CONFS_AUTO_UPDATE_DICT_KEY = mContext.getString(R.string.auto_update_dict_key);
        ANDPY_CONFS_LAST_UPDATE_DATE_SUCCESS_KEY = mContext.getString(R.string.last_update_date_success_key);
        ANDPY_CONFS_LAST_UPDATE_DATE_KEY = mContext.getString(R.string.last_update_date_key);
        ANDPY_CONFS_LAST_DICT_TIME_KEY = mContext.getString(R.string.last_dict_time_key);
        ANDPY_CONFS_UPDATE_DICT_URL_KEY = mContext.getString(R.string.pref_hotdict_web_url);
        ANDPY_CONFS_CN_LAYOUT_KEY = mContext.getString(R.string.cn_layout_key); 
        ANDPY_CONFS_CN_SKIN_PEELER_KEY = mContext.getString(R.string.cn_Skin_peeler_key);
        ANDPY_CONFS_CN_SWITCH_INPUT_KEY = mContext.getString(R.string.cn_Switch_input_key);
        ANDPY_CONFS_CN_PROMPT_KEY = mContext.getString(R.string.cn_Skin_peeler_key); 
        initConfs();
    }

    /**
     * Only the first call uses its arguments; later calls return the existing instance and ignore
     * pref and currContext. Every call adds one to the count that releaseInstance decrements.
     */
    public static Settings getInstance(SharedPreferences pref, Context currContext) {
        if (mInstance == null) {
            mInstance = new Settings(pref, currContext);
        }
        assert(pref == mSharedPref);
        ++mRefCount;
        return mInstance;
    }

    public static void writeBack() {
        // Collects the cached values in one editor; commit writes them synchronously. Needs an
        // earlier getInstance, since mSharedPref is null until then.
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(ANDPY_CONFS_PREDICTION_KEY, mPrediction);
        editor.putString(ANDPY_CONFS_SHUANGPIN_KEY, String.valueOf(mShuangpinMode));
        editor.putBoolean(ANDPY_CONFS_AUTO_UPDATE_DICT_KEY, mAutoUpdateEnable);
        editor.putString(ANDPY_CONFS_LAST_UPDATE_DATE_SUCCESS_KEY, mLastUpdateDateSuccess);
        editor.putString(ANDPY_CONFS_LAST_UPDATE_DATE_KEY, mLastUpdateDate);
        editor.putString(ANDPY_CONFS_LAST_DICT_TIME_KEY, mLastDictTime);
        editor.putString(ANDPY_CONFS_UPDATE_DICT_URL_KEY, mUpdateDictUrl);
        editor.putString(ANDPY_CONFS_CN_LAYOUT_KEY, mCnLayout);
        editor.putString(ANDPY_CONFS_CN_SKIN_PEELER_KEY, mCnSkinPeeler);
        editor.putString(ANDPY_CONFS_CN_SWITCH_INPUT_KEY, mCnSwitchInput);
        editor.commit();
    }

    /**
     * Clearing mInstance leaves the static values in place. The next getInstance builds a new
     * instance that reloads them from preferences, so unsaved changes are lost unless writeBack
     * ran first.
     */
    public static void releaseInstance() {
        --mRefCount;
        if (mRefCount == 0) {
            mInstance = null;
        }
    }

    private void initConfs() {
        mPrediction = mSharedPref.getBoolean(ANDPY_CONFS_PREDICTION_KEY, true);
        // The shuangpin mode is stored as a string and parsed here; a stored value that is not a
        // decimal integer makes Integer.valueOf throw.
        mShuangpinMode = Integer.valueOf(mSharedPref.getString(ANDPY_CONFS_SHUANGPIN_KEY,
                String.valueOf(0)));
        mAutoUpdateEnable = mSharedPref.getBoolean(ANDPY_CONFS_AUTO_UPDATE_DICT_KEY, true);
        mLastUpdateDateSuccess = mSharedPref.getString(
                ANDPY_CONFS_LAST_UPDATE_DATE_SUCCESS_KEY, "");
        mLastUpdateDate = mSharedPref.getString(
                ANDPY_CONFS_LAST_UPDATE_DATE_KEY, "");
        mLastDictTime = mSharedPref.getString(
                ANDPY_CONFS_LAST_DICT_TIME_KEY, "");
        // With no stored URL, the default comes from a string resource.
        mUpdateDictUrl = mSharedPref.getString(ANDPY_CONFS_UPDATE_DICT_URL_KEY,
                mContext.getString(R.string.hotdict_web_url));
        // Layout, skin and switch-input modes are kept as strings with default 0 and parsed back
        // to int by their getters.
        mCnLayout = mSharedPref.getString(ANDPY_CONFS_CN_LAYOUT_KEY, "0");
        mCnSkinPeeler = mSharedPref.getString(ANDPY_CONFS_CN_SKIN_PEELER_KEY, "0");
        mCnSwitchInput = mSharedPref.getString(ANDPY_CONFS_CN_SWITCH_INPUT_KEY, "0");
    }

    public static boolean getPrediction() {
        return mPrediction;
    }

    public static void setPrediction(boolean v) {
        if (mPrediction != v) {
            mPrediction = v;
        }
    }

    public static int getShuangpinMode() {
        return mShuangpinMode;
    }

    public static void setShuangpinMode(int v) {
        if (mShuangpinMode != v) {
            mShuangpinMode = v;
        }
    }

    public static boolean isShuangpinMode() {
        // Any non-zero mode counts as shuangpin, not only 1.
        return mShuangpinMode != 0;
    }

    public static void setAutoUpdateEnable(boolean b) {
        if (mAutoUpdateEnable != b) {
            mAutoUpdateEnable = b;
        }
    }
    public static boolean getAutoUpdateEnable() {
        return mAutoUpdateEnable;
    }

    public static void setLastUpdateDate(String str) {
        if (!mLastUpdateDate.equals(str)) {
            mLastUpdateDate = str;
        }
    }
    public static String getLastUpdateDate() {
        return mLastUpdateDate;
    }

    public static void setLastUpdateDateSuccess(String str) {
        if (!mLastUpdateDateSuccess.equals(str)) {
            mLastUpdateDateSuccess= str;
        }
    }
    public static String getLastUpdateDateSuccess() {
        return mLastUpdateDateSuccess;
    }

    public static String getLastDictTime() {
        return mLastDictTime;
    }

    public static void setLastDictTime(String str) {
        if (!mLastDictTime.equals(str)) {
            mLastDictTime = str;
        }
    }

    public static void setUpdateDictUrl(String str) {
        if (!mUpdateDictUrl.equals(str)) {
            mUpdateDictUrl = str;
        }
    }
    public static String getUpdateDictUrl() {
        return mUpdateDictUrl;
    }

    public static int getCnLayoutMode() {
        // Parses the stored string on every call; e.g. it returns 0 after initConfs finds no
        // stored value.
        return Integer.valueOf(mCnLayout);
    }

    public static void setCnLayoutMode(int newMode) {
        // Stores the mode as its decimal string so writeBack can save it with putString; the
        // change stays in memory until writeBack.
        String strMode = String.valueOf(newMode);
        if (!mCnLayout.equals(strMode)) {
            mCnLayout = strMode;
        }
    }
    
    public static void setCnSkinPeelerMode (int newMode) {
        String strMode = String.valueOf(newMode);
        if (!mCnSkinPeeler.equals(strMode)) {
            mCnSkinPeeler = strMode;
        }
    }
    
    public static int getCnSkinPeelerMode () {
        return Integer.valueOf(mCnSkinPeeler);
    }
    
    public static void setCnSwitchInputMode (int newMode) {
        String strMode = String.valueOf(newMode);
        if (!mCnSwitchInput.equals(strMode)) {
            mCnSwitchInput = strMode;
        }
    }
    
    public static int getCnSwitchInputMode () {
        return Integer.valueOf(mCnSwitchInput);
    }

    /* the prediction on/off switch */
    private static boolean mPrediction;
    public final static String ANDPY_CONFS_PREDICTION_KEY = "Prediction";

    /* the shuangpin mode */
    private static int mShuangpinMode;
    /**
     * Most key names below are filled from resources by the constructor; the prediction key is the
     * only fixed literal.
     */
    public static String ANDPY_CONFS_SHUANGPIN_KEY = null;
    private static boolean mAutoUpdateEnable;
    public static String ANDPY_CONFS_AUTO_UPDATE_DICT_KEY = null;
    private static String mLastUpdateDateSuccess;
    public static String ANDPY_CONFS_LAST_UPDATE_DATE_SUCCESS_KEY = null;
    private static String mLastUpdateDate;
    public static String ANDPY_CONFS_LAST_UPDATE_DATE_KEY = null;
    public static String ANDPY_CONFS_LAST_UPDATE_FAIL_DATE_KEY = null;
    private static String mLastDictTime;
    public static String ANDPY_CONFS_LAST_DICT_TIME_KEY = null;
    private static String mUpdateDictUrl;
    public static String ANDPY_CONFS_UPDATE_DICT_URL_KEY = null;
    private static String mCnLayout;
    public static String ANDPY_CONFS_CN_LAYOUT_KEY = null;
    private static String mCnSkinPeeler;
    public static String ANDPY_CONFS_CN_SKIN_PEELER_KEY = null;
    private static String mCnSwitchInput;
    public static String ANDPY_CONFS_CN_SWITCH_INPUT_KEY = null;
    public static String ANDPY_CONFS_CN_PROMPT_KEY = null;

    private static Context mContext = null;
    /**
     * mInstance and mRefCount back the shared-instance counting done by getInstance and
     * releaseInstance.
     */
    private static Settings mInstance = null;
    private static int mRefCount = 0;
    /**
     * Set by each constructor call and never cleared, so writeBack still works after
     * releaseInstance drops the instance.
     */
    private static SharedPreferences mSharedPref = null;
}
