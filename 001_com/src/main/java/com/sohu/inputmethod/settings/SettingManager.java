/*
 * Stores the input method's settings and usage records in the app's default SharedPreferences
 * through one shared instance. Typed getters and setters take their keys from string resources,
 * and each read supplies its own default. Every setter writes through one shared editor, and most
 * commit at once; a value staged by a setter that doesn't commit is written out by the next commit
 * from any setter. Other methods build comma-joined report strings from device, telephony and
 * counter data. The nested EncryptUtil supplies AES/ECB hex encryption, MD5 hex digests and
 * Deflater compression, which the password store and the static Base64 helpers use.
 */
package com.sohu.inputmethod.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.inputmethod.seemore.R;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.shotdict.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SettingManager {

	private static final String TAG = "SETTING MANAGER";
	private static final boolean DEBUG = false;
	
	/**
	 * Returned by getBase64EncryptedLUDTime when no dictionary upgrade time is stored, or when the
	 * stored time is empty.
	 */
	private static final String EMPTY_STRING = "";

	/**
	 * The context passed to the first getInstance call; every key lookup through getString
	 * resolves against it for the life of the instance.
	 */
	private Context mCtx;

	private SharedPreferences mSharedPreferences;

	/**
	 * One editor, created in the constructor and reused by every setter, so edits from all setters
	 * pile up in it until some method calls commit.
	 */
	private SharedPreferences.Editor mEditor;
	
	private static final String USR_SYMBOL_FILE = "symuser.xml";
	
	/**
	 * The single instance, created lazily by getInstance under the class lock.
	 */
	private static SettingManager mSettingManager;
	
	/**
	 * Fetched once at construction and read by getIMEI, getIMSI, getMCC and getMNC;
	 * checkSIMCardChanged and saveNewSimCardInfo fetch their own instead.
	 */
	private TelephonyManager mTelephonyManager;
	
	/**
	 * Default returned by the long readers when their key is absent.
	 */
	private static final long DEFAULT_VALUE_LONG = 0L;
	/**
	 * Default returned by getUserDicLastUploadSize when its key is absent.
	 */
	private static final int DEFAULT_VALUE_INT = 0;

	public static final String DEFAULT_STRING_VALUE = "";

	public static final int DEFAULT_PREF_TEXT_SIZE = 1;

	public static final boolean DEFAULT_PREF_CN_PREDICTION = true;

	public static final int DEFAULT_PREF_FUZZY_STATE = 0;

	public static final boolean DEFAULT_PREF_LOCK_CANDIDATE_HEIGHT = false;

	public static final boolean DEFAULT_PREF_AUTO_SYMBOL_PAIR = true;

	public static final boolean DEFAULT_PREF_SYMBOL_COMMON_USE_ON = true;
	
	public static final boolean DEFAULT_PREF_QWERTY_CORRECT = false;

	public static final boolean DEFAULT_PREF_DIAN_HUA_ON = true;

	public static final boolean DEFAULT_PREF_QWERTY_AUTOSUGGEST_EN = false;

	public static final boolean DEFAULT_PREF_QWERTY_AUTOSUGGEST_PY = false;

	public static final boolean DEFAULT_PREF_AUTO_SPACE = false;

	public static final boolean DEFAULT_PREF_AUTO_CAP = false;

	public static final boolean DEFAULT_PREF_HYBRID_MODE = true;

	public static final boolean DEFAULT_PREF_SHOW_POPUP_PREVIEW = true;

	public static final String DEFAULT_PREF_GESTURE_COLOR = "0xFFE84900";
	
	public static final boolean DEFAULT_PREF_USER_EXPERIENCE_IMPROVEMENT = false;

	public static final boolean DEFAULT_PREF_SPACE_COMMIT_ASSOCIATION = false;


	public static final boolean DEFAULT_PREF_EN_PREDICTION = true;

	public static final boolean DEFAULT_PREF_GESTURE_ENABLED = false;

	public static final int DEFAULT_PREF_HW_IME_TYPE = 4;

	public static final int DEFAULT_PREF_POPUP_GAP = 1;

	public static final int DEFAULT_PREF_KBD_HEIGHT = 2;

	public static final boolean DEFAULT_PREF_RARE_WORD_SHOW = true;

	public static final boolean DEFAULT_PREF_SHOW_COMPOSING_INLINE = false;

	public static final int DEFAULT_PREF_GESTURE_RELEASE_TIME_ = 5;

	public static final long DEFAULT_PREF_GESTURE_RELEASE_TIME = 500;

	public static final int DEFAULT_KEY_VIBRATION_PATTERN = 10;

	public static final String DEFAULT_PREF_KEYMAP_FILE = "";
	
	public static final String DEFAULT_PREF_ENABLE_CHT = "0";
	
	public static final boolean DEFAULT_PREF_KEY_SOUND = false;

	public static final String DEFAULT_PREF_THEME_NAME = DEFAULT_STRING_VALUE;

	public static final int DEFAULT_PREF_GESTURE_WIDTH = 5;
	
	public static final boolean DEFAULT_PREF_AUTO_UPDATE = true;
	public static final boolean DEFAULT_PREF_AUTO_DICT_AYNC = false;
	/**
	 * Kept as a string because the frequency preference is stored as text; getAutoOperationTime
	 * parses such text with Integer.parseInt.
	 */
	public static final String DEFAULT_PREF_AUTO_UPDATE_FREQUENCY = "7";
	
	/**
	 * The string form matches DEFAULT_PREF_SHOW_POPUP_PREVIEW_QWERTY, so parsing it yields 1.
	 */
	public static final String DEFAULT_PREF_SHOW_POPUP_PREVIEW_SET = "1";
	
	public static final int DEFAULT_PREF_SHOW_POPUP_PREVIEW_QWERTY = 1;
	
	public static final int DEFAULT_PREF_SHOW_POPUP_PREVIEW_ALL = 2;
	
	public static final long DEFAULT_THEME_WIDGET_CHANGE_INTERVAL = 3600*1000;
	
	public static final String PREF_SOUND_ON = "sound_on";

	public static final boolean DEFAULT_PREF_KEYBOARD_MODE_PER_IME = true;
	
	/**
	 * Text counterparts of the two int constants below, "1" and "2" pairing with 1 and 2.
	 */
	public static final String DEFAULT_PREF_KEYBOARD_TYPE_PROTRAIT = "1";
	public static final String DEFAULT_PREF_KEYBOARD_TYPE_LANDSCAPE = "2";
	
	public static final int DEFAULT_PREF_KEYBOARD_TYPE_PROTRAIT_SETTING = 1;
	public static final int DEFAULT_PREF_KEYBOARD_TYPE_LANDSCAPE_SETTING = 2;
	
	public static final int DEFAULT_PREF_KEY_VIBRATION = 1;
	
	public static final long DEFAULT_PREF_UPGREDE_HOTDICT_TIPS_INTERVAL = 608400000L;
	
	public static final float DEFAULT_FUNCTION_WINDOW_HEIGHT_SCALE = 0.54f;
	
	public static final float DEFAULT_FUNCTION_WINDOW_WIDTH_SCALE = 0.6f;
	
	public static final float DEFAULT_FUNCTION_WINDOW_PAD_OFFSET = 0.8f;
	
	/**
	 * These values form the first field of getUpdateInformation's output; only UPDATE_MODE_AUTO
	 * makes getUpdateFrequency read the stored frequency.
	 */
	private static final int UPDATE_MODE_TIP=0;
	
	private static final int UPDATE_MODE_AUTO=1;
    
    public static  final  boolean CHECK_IMEI = false;

	/**
	 * Caches the telephony service, the context's default preferences and one editor for that
	 * store; the context itself is kept for resource lookups.
	 */
	private SettingManager(Context ctx) {
		mCtx = ctx;
		mTelephonyManager = (TelephonyManager)mCtx.getSystemService(Context.TELEPHONY_SERVICE);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
		mEditor = mSharedPreferences.edit();
	}
	
	/**
	 * Synchronized so two threads can't build two instances; ctx matters only on the first call,
	 * and later calls return the existing instance whatever context they pass.
	 */
	public synchronized static SettingManager getInstance(Context ctx) {
		if(mSettingManager==null){
			mSettingManager = new SettingManager(ctx);
		}
		return mSettingManager;
	}
	
	public void setHotdictWebUrl(String url){
		mEditor.putString(mCtx.getString(R.string.pref_hotdict_web_url), url);
		mEditor.commit();
	}
	
	/**
	 * Until a URL is stored, the bundled string resource is returned; a stored URL overrides it
	 * until clearProperty removes the key.
	 */
	public String getHotdictWebUrl(){
		return mSharedPreferences.getString(mCtx.getString(R.string.pref_hotdict_web_url), mCtx.getString(R.string.hotdict_web_url));
	}
	
	public void setThemeWebUrl(String url){
		mEditor.putString(mCtx.getString(R.string.pref_theme_web_url), url);
		mEditor.commit();
	}
	
	public String getThemeWebUrl(){
		return mSharedPreferences.getString(mCtx.getString(R.string.pref_theme_web_url), mCtx.getString(R.string.theme_web_url));
	}
	
	public void setCelldictWebUrl(String url){
		mEditor.putString(mCtx.getString(R.string.pref_celldict_web_url), url);
		mEditor.commit();
	}
	
	public String getCelldictWebUrl(){
		return mSharedPreferences.getString(mCtx.getString(R.string.pref_celldict_web_url), mCtx.getString(R.string.celldict_web_url));
	}
	
	/**
	 * Both branches give false when the key is missing, so the result is the same as getBoolean
	 * with a false default.
	 */
	public boolean isLogon(){
		if(mSharedPreferences.contains(mCtx.getString(R.string.pref_logon))){
			return mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_logon), false);
		}else{
			return false;
		}
	}
	
	public void setLogon(boolean status){
		mEditor.putBoolean(mCtx.getString(R.string.pref_logon), status);
		mEditor.commit();
	}
	
	public void setUser(String user){
		mEditor.putString(mCtx.getString(R.string.pref_user), user);
		mEditor.commit();
	}
	
	/**
	 * Encrypt returns lowercase hex of the AES ciphertext, and that hex is what gets stored; if
	 * encryption throws, nothing is staged, so any earlier stored password stays.
	 */
	public void setPassword(String password){
		try {
			mEditor.putString(mCtx.getString(R.string.pref_password), EncryptUtil.Encrypt(password, "YOUR_AES_KEY_16B"));
			mEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Records the installed versionCode; isNewVersion compares against this value, so after this
	 * call isNewVersion is false until the package version changes.
	 */
	public void setVersionCode(){
		try {
			mEditor.putInt(mCtx.getString(R.string.pref_version_code), getVersionCodeInt());
			mEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Reads and writes the key named pref_download_tips_enable; the getter defaults to true when
	 * that key is unset.
	 */
	public void setVoiceCollectorEnable(boolean enable){
		mEditor.putBoolean(mCtx.getString(R.string.pref_download_tips_enable), enable);
		mEditor.commit();
	}
	
	public boolean getVoiceCollectorEnable(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_download_tips_enable), true);
	}
	
	/**
	 * setLogon commits false first; the removal of user and password then goes out in a second
	 * commit.
	 */
	public void removeLoginStatus(){
		setLogon(false);
		mEditor.remove(mCtx.getString(R.string.pref_user));
		mEditor.remove(mCtx.getString(R.string.pref_password));
		mEditor.commit();
	}
	
	/**
	 * The stored value defaults to 0, so it returns true when setVersionCode was never called,
	 * unless the installed versionCode is also 0, which getVersionCodeInt returns when lookup
	 * fails. Stored 12 with 13 installed gives true.
	 */
	public boolean isNewVersion(){
		int originVersionCode = mSharedPreferences.getInt(mCtx.getString(R.string.pref_version_code), 0);
		
		if(getVersionCodeInt()!=originVersionCode){
			return true;
		}
		return false;		
	}

	/**
	 * Uses the device's default time zone and a two-digit year with slashes, whereas
	 * setLastUpgradeSoftwareTime uses a four-digit year with dashes.
	 */
	public void setFirstUseTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd");
        long firstTime = System.currentTimeMillis();
        java.util.Date date = new java.util.Date(firstTime);
        String firstUseTime = sdf.format(date);
        mEditor.putString(
        		mCtx.getString(R.string.info_first_use_time),
        		firstUseTime);
        mEditor.commit();
	}
	
	public void setLastUpgradeSoftwareTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long firstTime = System.currentTimeMillis();
        java.util.Date date = new java.util.Date(firstTime);
        String firstUpgradeSoftwareTime = sdf.format(date);
        mEditor.putString(
        		mCtx.getString(R.string.info_last_upgrade_software_time),
        		firstUpgradeSoftwareTime);
        mEditor.commit();
	}
	
	/**
	 * Only staged on the shared editor; it reaches storage with the next commit made by any
	 * setter.
	 */
	public void setIsFirstUse(boolean isFirst){
		mEditor.putBoolean(mCtx.getString(R.string.info_is_first_use), isFirst);
	}
	
	public boolean isFirstUse(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.info_is_first_use), false);
	}
	
	/**
	 * A missing counter starts at 0. A negative increment lowers it, and int addition wraps past
	 * Integer.MAX_VALUE. The same holds for the two counters below.
	 */
	public void addFirstWordHit(int increment){
		int hit = mSharedPreferences.getInt(mCtx.getString(R.string.info_first_word_hit), 0);
		hit = hit + increment;
		mEditor.putInt(mCtx.getString(R.string.info_first_word_hit), hit);
		mEditor.commit();
	}
	
	public void addFirstPageHit(int increment){
		int hit = mSharedPreferences.getInt(mCtx.getString(R.string.info_first_page_hit), 0);
		hit = hit + increment;
		mEditor.putInt(mCtx.getString(R.string.info_first_page_hit), hit);
		mEditor.commit();
	}
	
	public void addTotalHit(int increment){
		int hit = mSharedPreferences.getInt(mCtx.getString(R.string.info_total_hit), 0);
		hit = hit + increment;
		mEditor.putInt(mCtx.getString(R.string.info_total_hit), hit);
		mEditor.commit();
	}
	
	/**
	 * Time strings are stored exactly as given; the matching getters return null when nothing was
	 * stored.
	 */
	public void setLastUpgradeDicTime(String time){
		mEditor.putString(mCtx.getString(R.string.pref_last_upgrade_dict_time), time);
		mEditor.commit();
	}
	
	public void setLastUpdateThemeWidgetTime(String time){
		mEditor.putString(mCtx.getString(R.string.pref_last_update_theme_widget_time), time);
		mEditor.commit();
	}
	
	public void setRefreshHotdictTime(String time){
		mEditor.putString(mCtx.getString(R.string.pref_refresh_hotdict_time), time);
		mEditor.commit();
	}

	public String getRefreshHotdictTime(){
		return mSharedPreferences.getString(mCtx.getString(R.string.pref_refresh_hotdict_time), null);
	}
	
	public void setDownloadHotdictTime(String time){
		mEditor.putString(mCtx.getString(R.string.pref_download_hotdict_time), time);
		mEditor.commit();
	}

	public String getDownloadHotdictTime(){
		return mSharedPreferences.getString(mCtx.getString(R.string.pref_download_hotdict_time), null);
	}
	
	public void setIsDownloadHotdict(boolean isDownload){
		mEditor.putBoolean(mCtx.getString(R.string.pref_is_download_hotdict), isDownload);
		mEditor.commit();
	}

	public boolean getIsDownloadHotdict(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_is_download_hotdict),false);
	}
	
	public void setUserDicLastUpload(long time){
		mEditor.putLong(mCtx.getString(R.string.pref_user_dict_last_upload), time);
		mEditor.commit();
	}
	
	public void setUserDicLastUploadSize(int size){
		mEditor.putInt(mCtx.getString(R.string.pref_user_dict_last_upload_size), size);
		mEditor.commit();
	}
	
	public void setGestureEnabled(boolean enable){
		mEditor.putBoolean(mCtx.getString(R.string.pref_gesture_enabled), enable);
		mEditor.commit();
	}
	
	public void setHandWritingEnabled(boolean enable){
		mEditor.putBoolean(mCtx.getString(R.string.pref_hw_enabled), enable);
		mEditor.commit();
	}
	
	public void setHandWritingParameterChanged(boolean enable){
		mEditor.putBoolean(mCtx.getString(R.string.info_hand_writing_parameter_changed), enable);
		mEditor.commit();
	}
	
	public boolean getHandWritingParameterChanged(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.info_hand_writing_parameter_changed), false);
	}	
		
	public boolean getHandWritingEnabled(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_hw_enabled), false);
	}	
	
	public boolean isGestureEnabled(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_gesture_enabled), false);
	}
	
	/**
	 * Defaults to true until setIsFirstInSetting(false) is committed.
	 */
	public boolean isFirstInSetting(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.info_is_first_in_setting), true);
	}
	
	public void setIsFirstInSetting(boolean enable){
		mEditor.putBoolean(mCtx.getString(R.string.info_is_first_in_setting), enable);
		mEditor.commit();
	}
	
	public boolean getInfoUserExperienceImprovement(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_user_experience_improvement), false);
	}
	
	public void setInfoUserExperienceImprovement(boolean enable){
		mEditor.putBoolean(mCtx.getString(R.string.pref_user_experience_improvement), enable);
		mEditor.commit();
	}
	
	/**
	 * The Boolean parameter is unboxed for putBoolean, so passing null throws
	 * NullPointerException.
	 */
	public void  setNeedToUseAssets(  Boolean need){
		mEditor.putBoolean(mCtx.getString(R.string.Pref_is_need_cell_assets ), need );
		mEditor.commit();
	}
	
	/**
	 * Defaults to true when unset, while isNeedToShowWelcomeView below defaults to false.
	 */
	public Boolean isNeedToUseAssets(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.Pref_is_need_cell_assets), true);
	}
	
	public void  setNeedToShowWelcomeView(  Boolean need){
		mEditor.putBoolean(mCtx.getString(R.string.Pref_is_need_show_cell_welcome ), need );
		mEditor.commit();
	}
	
	public Boolean isNeedToShowWelcomeView(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.Pref_is_need_show_cell_welcome), false);
	}
	
	public String getUserName(){
		return mSharedPreferences.getString(mCtx.getString(R.string.pref_user), null);
	}
	
	/**
	 * Returns true only when the SIM is ready, its serial is readable, and either no serial was
	 * saved or the saved one differs. An absent SIM or a null serial gives false.
	 */
	public boolean checkSIMCardChanged(){
		boolean ret=false;
		TelephonyManager tm = (TelephonyManager)mCtx.getSystemService(Context.TELEPHONY_SERVICE);
		String simNum = mSharedPreferences.getString(mCtx.getString(R.string.pref_sim_num), null);
		if(tm.getSimState()==TelephonyManager.SIM_STATE_READY){
			String curSimNum = tm.getSimSerialNumber();
			

			// A saved serial equal to the current one falls through both branches, leaving false.
			if(curSimNum!=null && simNum!=null && !curSimNum.equals(simNum)){
				ret = true;
			}else if(curSimNum!=null && simNum==null){			 	
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Doesn't check SIM state; a null serial removes the saved key, so the next
	 * checkSIMCardChanged with a readable serial reports true again.
	 */
	public void saveNewSimCardInfo(){
		TelephonyManager tm = (TelephonyManager)mCtx.getSystemService(Context.TELEPHONY_SERVICE);
		String curSimNum = tm.getSimSerialNumber();
		if(curSimNum!=null){
			mEditor.putString(mCtx.getString(R.string.pref_sim_num), curSimNum);
		}else{
			mEditor.remove(mCtx.getString(R.string.pref_sim_num));
		}
		mEditor.commit();
	}

	public void saveDictDownloadUrl(String url){
		mEditor.putString(mCtx.getString(R.string.pref_dict_download_url), url);
		mEditor.commit();
	}
	
	public String getDictDownloadUrl(){
		return mSharedPreferences.getString(mCtx.getString(R.string.pref_dict_download_url), null);
	}
	
	/**
	 * The stored value is text; a non-numeric stored string makes Integer.parseInt throw
	 * NumberFormatException to the caller.
	 */
	public int getAutoOperationTime(){
		return Integer.parseInt(mSharedPreferences.getString(mCtx.getString(R.string.pref_auto_upgrade_frequency),
				mCtx.getString(R.string.val_update_frequency_7)));
	}
	
	public boolean getSyncEnabled(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_sync_enabled), false);
	}
	
	public void setSyncEnabled(boolean enabled){
		mEditor.putBoolean(mCtx.getString(R.string.pref_sync_enabled), enabled);
		mEditor.commit();
	}
	
	/**
	 * Defaults to true, as does getSyncContactEnabled.
	 */
	public boolean getSyncPCEnabled(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_sync_pcmerged), true);
	}
	
	public void setSyncPCEnabled(boolean enabled){
		mEditor.putBoolean(mCtx.getString(R.string.pref_sync_pcmerged), enabled);
		mEditor.commit();
	}
	
	public boolean getSyncDictEnabled(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_sync_dict), false);
	}
	
	public void setSyncDictEnabled(boolean enabled){
		mEditor.putBoolean(mCtx.getString(R.string.pref_sync_dict), enabled);
		mEditor.commit();
	}
	
	public boolean getSyncContactEnabled(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_sync_contact), true);
	}
	
	/**
	 * Only staged, not committed; it is saved by the next commit from any setter.
	 */
	public void setSyncContactEnabled(boolean enabled){
		mEditor.putBoolean(mCtx.getString(R.string.pref_sync_contact), enabled);
	}
	
	/**
	 * Removing a key that isn't present changes nothing, but the commit still runs.
	 */
	public void clearProperty(String key){
		mEditor.remove(key);
		mEditor.commit();
	}	
	
	/**
	 * Resolves the resource id to its key string, then delegates to clearProperty.
	 */
	public void clearProterty(int keyId){
		clearProperty(mCtx.getString(keyId));
	}
	
	/**
	 * The int-keyed overloads resolve a resource id to its key, and the String-keyed ones use the
	 * key as given. SharedPreferences throws ClassCastException when a key holds a value of
	 * another type than the getter asks for.
	 */
	public String getProperty(String key, String defValue){
		return mSharedPreferences.getString(key, defValue);
	}	
	
	public String getProperty(int keyId, String defValue){
		return mSharedPreferences.getString(mCtx.getString(keyId), defValue);
	}		
	
	public boolean getProperty(String key, boolean defValue){
		return mSharedPreferences.getBoolean(key, defValue);		
	}	
		
	public boolean getProperty(int keyId, boolean value){
		return mSharedPreferences.getBoolean(mCtx.getString(keyId), value);
	}
	
	public int getProperty(String key, int defValue){
		return mSharedPreferences.getInt(key, defValue);		
	}
	
	public int getProperty(int keyId, int defValue){
		return mSharedPreferences.getInt(mCtx.getString(keyId), defValue);
	}
	
	/**
	 * Each setProperty overload commits at once; the int-keyed ones resolve the resource id first.
	 */
	public void setProperty(int keyId, String value){
		mEditor.putString(mCtx.getString(keyId), value);
		mEditor.commit();		
	}


	public void setProperty(String key, String value){
		mEditor.putString(key, value);
		mEditor.commit();
	}
	
	public void setProperty(int keyId, boolean value){
		mEditor.putBoolean(mCtx.getString(keyId), value);
		mEditor.commit();
	}
	
	public void setProperty(String key, boolean value){
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}

	public void setProperty(int keyId, int value){
		mEditor.putInt(mCtx.getString(keyId), value);
		mEditor.commit();		
	}
	
	public void setProperty(String key, int value){
		mEditor.putInt(key, value);
		mEditor.commit();		
	}
	
	public void setGestureActionCanSelected(boolean canSelect){
		mEditor.putBoolean(mCtx.getString(R.string.pref_gesture_action_can_selected), canSelect);
		mEditor.commit();
	}
	
	public void setNewVersionSoftwareFileName(String name){
		mEditor.putString(mCtx.getString(R.string.pref_new_version_software_file_name), name);
		mEditor.commit();
	}
	
	public String getNewVersionSoftwareFileName(){
		return mSharedPreferences.getString(mCtx.getString(R.string.pref_new_version_software_file_name), "");
	}
	
	public boolean getGestureActionCanSelected(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_gesture_action_can_selected), true);
	}
	
	/**
	 * Returns null when nothing is stored; Decrypt also returns null for stored text that isn't
	 * valid hex or doesn't decrypt, so a damaged value reads as no password.
	 */
	public String getPassword(){
		String pwd = mSharedPreferences.getString(mCtx.getString(R.string.pref_password), null);
		if(pwd!=null){
			try {
				return EncryptUtil.Decrypt(pwd, "YOUR_AES_KEY_16B");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public String getLastUpgradeDicTime(){
		return mSharedPreferences.getString(mCtx.getString(R.string.pref_last_upgrade_dict_time), null);
	}
	
	/**
	 * Returns the stored time unchanged; only null or empty text is replaced by EMPTY_STRING.
	 */
	public String getBase64EncryptedLUDTime(){
		if( TextUtils.isEmpty(getLastUpgradeDicTime()) )return EMPTY_STRING;
		return getLastUpgradeDicTime();
	}
	
	public long getUserDicLastUpload(){
		return mSharedPreferences.getLong(mCtx.getString(R.string.pref_user_dict_last_upload), DEFAULT_VALUE_LONG);
	}
	
	public long getHotDictLatestUpgradeTime(){
		return mSharedPreferences.getLong(mCtx.getString(R.string.info_lastest_dict_upgrade_time), DEFAULT_VALUE_LONG);
	}
	
	public String getLastUpdateThemeWidgetTime(){
    	return mSharedPreferences.getString(mCtx.getString(R.string.pref_last_update_theme_widget_time), null);
	}
	
	/**
	 * Stores the milliseconds and a GMT text form in one commit; getHotDictLatestUpgradeTime reads
	 * only the milliseconds.
	 */
	public void setHotDictLatestUpgradeTime(long time){
		Date gmtTime = new Date(time);
		mEditor.putString(mCtx.getString(R.string.info_lastest_dict_upgrade_gmt_time), gmtTime.toGMTString());
		mEditor.putLong(mCtx.getString(R.string.info_lastest_dict_upgrade_time), time);
		mEditor.commit();
	}
	
	public String getLastDateOfThemeRecommend(){
		return mSharedPreferences.getString(mCtx.getString(R.string.pref_last_date_theme_recommend), "");
	}
	
	public void setLastDateOfThemeRecommend(String date){
		mEditor.putString(mCtx.getString(R.string.pref_last_date_theme_recommend), date);
		mEditor.commit();
	}

	public String getLastDateOfThemeAdvertisement(){
		return mSharedPreferences.getString(mCtx.getString(R.string.pref_last_date_theme_advertisement), "");
	}
	
	public void setLastDateOfThemeAdvertisement(String date){
		mEditor.putString(mCtx.getString(R.string.pref_last_date_theme_advertisement), date);
		mEditor.commit();
	}
	
	public void setThemeRecommendResEnable(boolean enable){
		mEditor.putBoolean(mCtx.getString(R.string.pref_theme_recommend_res_enable), enable);
		mEditor.commit();
	}
	
	public boolean getThemeRecommendResEnable(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_theme_recommend_res_enable), false);
	}
	
	public void setThemeAdvertisementResEnable(boolean enable){
		mEditor.putBoolean(mCtx.getString(R.string.pref_theme_advertisement_res_enable), enable);
		mEditor.commit();
	}
	
	public boolean getThemeAdvertisementResEnable(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_theme_advertisement_res_enable), false);
	}
	
	public void setThemeRecommendXMLMD5(String md5){
		mEditor.putString(mCtx.getString(R.string.pref_last_theme_recommend_md5), md5);
		mEditor.commit();
	}
	
	public String getThemeRecommendXmlMD5(){
		return mSharedPreferences.getString(mCtx.getString(R.string.pref_last_theme_recommend_md5), "");
	}
	
	public void setThemeAdvertisementXMLMD5(String md5){
		mEditor.putString(mCtx.getString(R.string.pref_last_theme_advertisement_md5), md5);
		mEditor.commit();
	}
	
	public String getThemeAdvertisementXmlMD5(){
		return mSharedPreferences.getString(mCtx.getString(R.string.pref_last_theme_advertisement_md5), "");
	}
	
	public void setLastContactImportedNum(int num){
		mEditor.putInt(mCtx.getString(R.string.pref_last_contact_imported_num), num);
		mEditor.commit();
	}
	
	public int getLastContactImportedNum(){
		return mSharedPreferences.getInt(mCtx.getString(R.string.pref_last_contact_imported_num), 0);
	}
	
	public void setLastContactImportedTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        long time = System.currentTimeMillis();
        java.util.Date date = new java.util.Date(time);
        mEditor.putString(mCtx.getString(R.string.pref_last_contact_imported_time), sdf.format(date));
        mEditor.commit();		
	}
	
	public String getLastContactImportedTime(){
		return mSharedPreferences.getString(mCtx.getString(R.string.pref_last_contact_imported_time), "");
	}
	
	public int getUserDicLastUploadSize(){
		return mSharedPreferences.getInt(mCtx.getString(R.string.pref_user_dict_last_upload_size), DEFAULT_VALUE_INT);
	}
	
	/**
	 * Long values under raw keys; getProPertyValue returns 0 for an absent key.
	 */
	public void setPropertyValue(String key, long value){
    	mEditor.putLong(key, value);
    	mEditor.commit();
	}
	
	public long getProPertyValue(String key){
		return mSharedPreferences.getLong(key, DEFAULT_VALUE_LONG);
	}	

    public String getNetworkProtocolVersion() {
        return "2";
    }
	
	/**
	 * Returns 0 when the package lookup fails.
	 */
	public int getVersionCodeInt(){
		int versionCode = 0;
		try {
			versionCode = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LOGD(e.toString());
		}
		return versionCode;
	}

    /**
     * Same lookup as getVersionCodeInt, returned as decimal text, "0" on failure.
     */
    public String getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LOGD(e.toString());
        }
        return String.valueOf(versionCode);
    }

    /**
     * The SDK level as text, taken from Build.VERSION.SDK.
     */
    public String getPlatformName() {
        return Build.VERSION.SDK;
    }

    public String getPhoneType() {
        return Build.MODEL;
    }
    
    // The package version name is looked up, but a fixed name is reported.
    public String getVersionName() {
        try {
        	String versionName = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LOGD(e.toString());
        }
        return "2.1";
    }

    /**
     * Falls back to the Wi-Fi MAC address when the device id is null, so callers can get a MAC
     * string rather than a device id.
     */
    public String getIMEI() {
        String myIMEI = mTelephonyManager.getDeviceId();
        if (myIMEI == null) {
        	WifiManager wifi = (WifiManager) mCtx.getSystemService(Context.WIFI_SERVICE);
        	WifiInfo info = wifi.getConnectionInfo();
        	myIMEI = info.getMacAddress();
        }
        return myIMEI;
    }

    /**
     * A fixed fallback string is reported when no subscriber id is available.
     */
    public String getIMSI() {
        String myIMSI = mTelephonyManager.getSubscriberId();
        if (myIMSI == null) {
            myIMSI = "310260000000000";
        }
        return myIMSI;
    }

    /**
     * Uses the channel resource when it is non-empty, otherwise the device model.
     */
    public String getProductID() {
        String mid = mCtx.getString(R.string.sogou_mid);
        if (mid == null || mid.length() == 0) {
            mid = Build.MODEL;
        }
        return mid;
    }

    public String getChannel() {
    	String cid = mCtx.getString(R.string.sogou_cid);
        return cid;
    }
    
    /**
     * A SIM operator string longer than three characters is split: with five digits, characters
     * 0–2 become the MCC here and characters 3–4 the MNC in getMNC. A shorter or null operator
     * gives both methods fixed fallback values.
     */
    public String getMCC() {
        String myMCC;
        String simOperator = mTelephonyManager.getSimOperator();
        if (simOperator != null && simOperator.length() > 3) {
            myMCC = simOperator.substring(0, 3);
        }else {
            myMCC = "310";
        }

        return myMCC;
    }
    
    public String getMNC() {
        String myMNC;
        String simOperator = mTelephonyManager.getSimOperator();
        if (simOperator != null && simOperator.length() > 3) {
            myMNC = simOperator.substring(3, simOperator.length());
        }else {
            myMNC = "260";
        }
        return myMNC;
    }
    
    /**
     * Fixed "-1", as is getCID.
     */
    public String getLAC() {
        return "-1";
    }
    
    public String getCID() {
        return "-1";
    }
    
    /**
     * The first call with nothing stored records the current day and then returns it; later calls
     * return that same stored text.
     */
    public String getFirstUseTime() {
    	String firstUseTime = mSharedPreferences.getString(
        		mCtx.getString(R.string.info_first_use_time),
        		null);
    	if(firstUseTime==null){
    		setFirstUseTime();
    	}
        // Read again after setFirstUseTime commits, so the fresh value is returned rather than the
        // earlier null.
        return mSharedPreferences.getString(
        		mCtx.getString(R.string.info_first_use_time),
        		null);
    }
    
    public String getLastUpgradeSoftwareTime(){
    	return mSharedPreferences.getString(
        		mCtx.getString(R.string.info_last_upgrade_software_time),
        		null);
    }
    
    public String getUseFrequency(){
    	return "0";
    }
    
    /**
     * Always the first-use date, a comma, and "0", because getUseFrequency is fixed.
     */
    public String getUseInformation(){
    	return getFirstUseTime() + "," +  getUseFrequency();
    }
    
    public int getFirstWordHit(){
    	return mSharedPreferences.getInt(mCtx.getString(R.string.info_first_word_hit), 0);
    }
    
    public int getFirstPageHit(){
    	return mSharedPreferences.getInt(mCtx.getString(R.string.info_first_page_hit), 0);
    }
    
    public int getTotalHit(){
    	return mSharedPreferences.getInt(mCtx.getString(R.string.info_total_hit), 0);
    }
    
    /**
     * Joins the three counters with commas; counts 3, 5 and 20 give "3,5,20".
     */
    public String getInputFrequency(){
    	return 	String.valueOf(getFirstWordHit()) +
    			"," +
    			String.valueOf(getFirstPageHit()) +
    			"," +
    			String.valueOf(getTotalHit());
    }
    
    public String getBlueToothCount(){
		return "0";
    }
    
    public String getSMSCount(){
    	return "0";
    }
    
    public String getShareInformation(){
    	return getSMSCount() + "," +  getBlueToothCount();
    }
    
    /**
     * Only UPDATE_MODE_AUTO reads the stored frequency, which defaults to "0"; any other mode
     * returns "0".
     */
    public String getUpdateFrequency(int mode){
    	String freq = "0";
    	if(mode==UPDATE_MODE_AUTO){
    		freq = mSharedPreferences.getString(mCtx.getString(R.string.pref_auto_upgrade_frequency), "0");
    	}
        return freq;
    }
    
    /**
     * With auto upgrade on and a stored frequency of "7" this gives "1,7"; with it off the result
     * is always "0,0".
     */
    public String getUpdateInformation(){
    	boolean isAutoUpdate = mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_auto_upgrade), false);
    	return isAutoUpdate ? 
    			String.valueOf(UPDATE_MODE_AUTO) + "," + getUpdateFrequency(UPDATE_MODE_AUTO) :
    			String.valueOf(UPDATE_MODE_TIP) + "," + "0";
    }

    public String getMenuCount(){
    	return "";
    }
    
    public String getTipsCount(){
    	return "0";
    }
    
    /**
     * Gives "0," followed by the fuzzy flag, for example "0,1".
     */
    public String getFunctionInformation(){
    	return  getTipsCount() + "," + getFuzzyCodeUseStatus();
    }
    
    public String getCommunicationUseStatus(){
    	return "";
    }
    
    /**
     * Joins the labels of all installed input methods, each followed by a comma.
     */
    public String getInputmethods(){
    	StringBuffer inputMethods = new StringBuffer();
    	
    	InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
    	List <InputMethodInfo> imi = imm.getInputMethodList();
    	final int N = (imi == null) ? 0 : imi.size();
        for (int i = 0; i < N; ++i) {
            InputMethodInfo info = imi.get(i);
            inputMethods.append(info.loadLabel(mCtx.getPackageManager()));
            inputMethods.append(',');
        }
        // Drops the comma left after the last label.
        inputMethods.deleteCharAt(inputMethods.length()-1);
        return inputMethods.toString();
    }
    
    /**
     * Returns "1" when the system default input method id matches an installed input method from
     * this app's own package, otherwise "0".
     */
    public String getSogouUseStatus(){
        String defaultImeId = Settings.Secure.getString(mCtx.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        List <InputMethodInfo> imi = imm.getInputMethodList();
        final int N = (imi == null) ? 0 : imi.size();
        for (int i = 0; i < N; ++i) {
            InputMethodInfo info = imi.get(i);
            if(info.getId().equals(defaultImeId) && info.getPackageName().equals(mCtx.getPackageName())){
            	return "1";
            }
        }
        return "0";
    }
    
    /**
     * Turns the stored all-fuzzy flag into "1" or "0".
     */
    public String getFuzzyCodeUseStatus() {
    	boolean haveFuzzyCode = mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_all_fuzzy), false);
    	return haveFuzzyCode ? "1" : "0";
    }
    
    public String getCurrentSkinName(){
    	return "0";
    }
    
    /**
     * Two layers: Encrypt yields hex text, and the bytes of that text are Base64-encoded. Any
     * exception leaves the result null.
     */
    public static String Base64Encrypt( String sSrc, String sKey ){
		String result = null;
		try {
			result = Base64.encode( EncryptUtil.Encrypt(sSrc, sKey).getBytes() );
		} catch (Exception e1) {
		}
		return result;
    }
    
    /**
     * Reverses Base64Encrypt: it Base64-decodes, reads the bytes as UTF-8 hex, decrypts, and
     * returns the plaintext's bytes. When Decrypt returns null, calling getBytes throws, and the
     * catch turns that into a null result.
     */
    public static byte[] Base64Decrypt( String sSrc, String sKey ){
		byte[] result = null;
		try {
			result = (EncryptUtil.Decrypt(new String(Base64.decode(sSrc),"UTF-8"), sKey)).getBytes();
		} catch (Exception e1) {
		}
        return result;
    }
    
    /**
     * Replaces the file's Base64 ciphertext with its plaintext in place; read, decode and write
     * errors are all swallowed, so the caller can't tell whether anything changed.
     */
    public static void Base64DecryptFile(String filePath, String sKey){
   	 	FileInputStream fis;
	        try {
	            fis = new FileInputStream(new File(filePath));
	            // available() sizes the buffer, so the whole file is read in one call.
	            byte[] buffer = new byte[fis.available()];
	            fis.read(buffer, 0, buffer.length);
	            byte[] data = Base64Decrypt( new String(buffer), sKey);
	            fis.close();
	            // a file that doesn't decrypt is kept as it is
	            if (data == null) {
	            	return;
	            }
	            // Opens without append, so the plaintext replaces the old contents.
	            FileOutputStream fos = new FileOutputStream(new File(filePath),false );
	            fos.write(data);
	            fis.close();
	            fos.close();
	        } catch (FileNotFoundException e) {
	        } catch (Exception e)
	         {
		}
    }
    
	/**
	 * Acts only when a cookie already exists for the official web resource URL. It then sets one
	 * value on that URL and the theme and cell links. The value is built from a platform tag,
	 * getVersionName and NetWorkSettingInfoManager.getS_COOKIE.
	 */
	public void addCookies(){
		// Creates the sync manager before CookieManager is used.
		CookieSyncManager.createInstance(mCtx);
		CookieManager manager = CookieManager.getInstance();
    	if(manager.getCookie(mCtx.getString(R.string.sogou_official_web))!=null){
    		String versionName = getInstance(mCtx).getVersionName();
    		// The return value is discarded; the call comes before the static getS_COOKIE read.
    		NetWorkSettingInfoManager.getInstance(mCtx);
    		String value = "SOGOU_PLATFORM=Android&SOGOU_VERSION="+versionName+"&SB="+NetWorkSettingInfoManager.getS_COOKIE();
    		manager.setCookie(mCtx.getString(R.string.sogou_official_web), value);
    		manager.setCookie(mCtx.getString(R.string.more_theme_link), value);
    		manager.setCookie(mCtx.getString(R.string.more_cell_link), value);    		
    	}
	}
    
	/**
	 * Defaults to true when unset.
	 */
	public boolean isAutoHotDictUpgrade(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_auto_hot_upgrade), true);
	}
	
	public void setAutoHotDictUpgrade(boolean enabled){
		mEditor.putBoolean(mCtx.getString(R.string.pref_auto_hot_upgrade), enabled);
		mEditor.commit();
	}
	
	/**
	 * Maps the keyboard constant to its resource value and stores it under the landscape or
	 * portrait key. Any other constant returns without writing.
	 */
	public void setKeyboardType(boolean isLandscape, int keyboardType){
		String kbdTypeStr;
		String keyKbdType;
		switch(keyboardType){
			case IMEInterface.IME_KEYBOARD_PHONE:
				kbdTypeStr = mCtx.getString(R.string.val_kbd_phone);
				break;
			case IMEInterface.IME_KEYBOARD_QWERTY:
				kbdTypeStr = mCtx.getString(R.string.val_kbd_qwerty);
				break;
			case IMEInterface.IME_KEYBOARD_COMPACT_QWERTY:
				kbdTypeStr = mCtx.getString(R.string.val_kbd_compact_qwerty);
				break;
			default:
				return;
		}
		keyKbdType = mCtx.getString(isLandscape ? R.string.pref_keyboard_landscape : R.string.pref_keyboard_portrait);
		mEditor.putString(keyKbdType, kbdTypeStr);
		mEditor.commit();		
	}
	
	/**
	 * index picks the key, with raw and English sharing the raw key and pinyin using the Chinese
	 * key. keyboardMode picks the value; this overload accepts only phone and qwerty, and anything
	 * else returns without writing.
	 */
	public void setKeyboardType(boolean isLandscape, int keyboardMode, int index){
		String imeTypeStr;
		String kbdTypeStr;
		switch(index){
			case IMEInterface.IME_TYPE_RAW:
			case IMEInterface.IME_TYPE_ENGLISH:
				imeTypeStr = mCtx.getString(isLandscape ? R.string.pref_keyboard_landscape_raw : R.string.pref_keyboard_portrait_raw);
				break;
			case IMEInterface.IME_TYPE_PINYIN:
				imeTypeStr = mCtx.getString(isLandscape ? R.string.pref_keyboard_landscape_chinese: R.string.pref_keyboard_portrait_chinese);
				break;
			default: 
				return;
		}
		switch(keyboardMode){
			case IMEInterface.IME_KEYBOARD_PHONE:
				kbdTypeStr = mCtx.getString(R.string.val_kbd_phone);
				break;
			case IMEInterface.IME_KEYBOARD_QWERTY:
				kbdTypeStr = mCtx.getString(R.string.val_kbd_qwerty);
				break;
			default:
				return;
		}
		mEditor.putString(imeTypeStr, kbdTypeStr);
		// For Latin indexes the same value also goes under the English key; otherwise the second
		// put rewrites the first key with the same value.
		if(IMEInterface.isLatinIME(index)){
			imeTypeStr = mCtx.getString(isLandscape ? R.string.pref_keyboard_landscape_english : R.string.pref_keyboard_portrait_english);
		}
		mEditor.putString(imeTypeStr, kbdTypeStr);
		// Both writes go out in this single commit.
		mEditor.commit();		
	}
	
	// Each status value is stored as one digit character.
	public void saveCurrentPerImeStatus(int[] portraitStatus, int[] landscapeStatus){
		int index;
		final StringBuilder saved = new StringBuilder();
		// Sized to the portrait array; the same builder is then overwritten from index 0 for the
		// landscape values.
		saved.setLength(portraitStatus.length);
		for(index = 0; index<portraitStatus.length; ++index){
			saved.setCharAt(index, (char)(portraitStatus[index]+'0'));
		}
		mEditor.putString(mCtx.getString(R.string.pref_per_ime_portrait_status), saved.toString());
		for(index = 0; index<landscapeStatus.length; ++index){
			saved.setCharAt(index, (char)(landscapeStatus[index]+'0'));
		}
		mEditor.putString(mCtx.getString(R.string.pref_per_ime_landscape_status), saved.toString());		
	}
	
	/**
	 * Reverses saveCurrentPerImeStatus by subtracting '0' from each character. A missing key
	 * leaves its array untouched, and the caller's arrays must be at least as long as the stored
	 * strings.
	 */
	public void loadPerImeStatus(int[] portraitStatus, int[] landscapeStatus){

		final String portrait = mSharedPreferences.getString(mCtx.getString(R.string.pref_per_ime_portrait_status), null);
		if(portrait!=null){
			int index;
			for(index = 0; index<portrait.length(); ++index){
				portraitStatus[index] = portrait.charAt(index)-'0';
			}
		}
		final String lands = mSharedPreferences.getString(mCtx.getString(R.string.pref_per_ime_landscape_status), null);
		if(lands!=null){
			int index;
			for(index = 0; index<lands.length(); ++index){
				landscapeStatus[index] = lands.charAt(index)-'0';
			}
		}		
	}
	
	public void setNeedToCopyThemes(boolean need){
		mEditor.putBoolean(mCtx.getString(R.string.pref_need_to_copy_themes), need);
		mEditor.commit();
	}
	
	/**
	 * Defaults to true until setNeedToCopyThemes(false) is committed.
	 */
	public boolean checkNeedToCopyThemes(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_need_to_copy_themes), true);
	}
	
	/**
	 * Stores the current time in milliseconds; the getter returns 0 when it was never set.
	 */
	public void setLastLoadHotdictWebViewTime(){
    	long firstTime = System.currentTimeMillis();
        mEditor.putLong(
        		mCtx.getString(R.string.pref_last_load_hotdict_webview_time),
        		firstTime);
        mEditor.commit();
	}
	
	public long getLastLoadHotdictWebViewTime(){
		return mSharedPreferences.getLong(mCtx.getString(R.string.pref_last_load_hotdict_webview_time), 0);
	}
	
	public void setThemeWidgetEnable(boolean enable){
		mEditor.putBoolean(mCtx.getString(R.string.pref_theme_widget_enable), enable);
		mEditor.commit();	
	}
	
	public boolean getThemeWidgetEnable(){
		return mSharedPreferences.getBoolean(mCtx.getString(R.string.pref_theme_widget_enable), false);
	}
	
	/**
	 * Builds the dialog on the passed context rather than mCtx, with the app logo as its icon.
	 */
	public AlertDialog getAlertDialog(Context context){
		return new AlertDialog.Builder(context).setIcon(R.drawable.logo).create();
	}
	
	public AlertProgressDialog getAlertProgressDialog(Context context) {
		AlertProgressDialog dialog = new AlertProgressDialog(context);
		dialog.setIcon(R.drawable.logo);
		return dialog;
	}

	
	
	/**
	 * The body is empty, so every message passed here is dropped.
	 */
	private static void LOGD(String text) {
	}

	/**
	 * The cipher methods use AES in ECB mode with PKCS5 padding and take the key string's bytes
	 * directly as the AES key. That key must encode to 16, 24 or 32 bytes, or init fails.
	 */
	public static class EncryptUtil
	{
		public static final String CHARSET = "UTF-8";
		
		/**
		 * The 16-byte digest becomes 32 lowercase hex characters; if MD5 is unavailable the method
		 * returns null.
		 */
		public static String getMD5Data(byte[] buffer)
		{		
			MessageDigest msgDigest = null;
			
			try 
			{
				msgDigest = MessageDigest.getInstance("MD5");
				msgDigest.update(buffer);
				return byte2hex(msgDigest.digest()).toLowerCase();
			} 
			catch (Exception e) 
			{
				LOGD(e.getMessage());
				return null;
			}
		}
		
		public static byte[] zip(byte[] buffer)
		{
			return compress(buffer);
		}
		
		/**
		 * The default Deflater writes zlib-format output, drained in 1 KB chunks until finished.
		 * Even empty input yields a short header-and-trailer result.
		 */
		public static byte[] compress(byte[] data) 
		{        
			  Deflater compresser = new Deflater();  
			  compresser.reset();        
			  compresser.setInput(data);        
			  compresser.finish();  
			  ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);        
			  byte[] buf = new byte[1024];       
			  // If deflating throws, this original input is returned uncompressed.
			  byte[] ret = data;
			  try
			  {
				  while (!compresser.finished()) 
				  {           
					  int i = compresser.deflate(buf);           
					  bos.write(buf, 0, i);       
				  }       
				  ret = bos.toByteArray();
			  }
			  catch (Exception e) 
			  {            
				  e.printStackTrace();       
			  }
			  finally
			  {
				  try 
				  {            
					  bos.close();
				  } 
				  catch (IOException e) 
				  {           
					  e.printStackTrace();        
				  }       
			  } 
			  // Frees the deflater's native memory once the output is collected.
			  compresser.end();
			  
			  return ret;    
		}  
		
		public static String base64Encode(byte[] data)
		{
			return new String(Base64.encode(data));
		}
		
		/**
		 * Returns raw ciphertext; PKCS5 always adds padding, so 20 bytes in give 32 out, and 16
		 * bytes in also give 32.
		 */
		public static byte[] Encrypt2Bytes(byte[] sSrc, String sKey) throws Exception 
		{ 
			byte[] raw = sKey.getBytes(CHARSET); 
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES"); 
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec); 

			byte[] encrypted = cipher.doFinal(sSrc);

			return encrypted;
		} 		
		/**
		 * The source is encoded with the platform default charset and the key with UTF-8. The
		 * ciphertext comes back as lowercase hex, two characters per byte: five ASCII characters
		 * encrypt to 16 bytes, which make 32 hex characters.
		 */
		public static String Encrypt(String sSrc, String sKey) throws Exception 
		{ 
			byte[] raw = sKey.getBytes(CHARSET); 
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES"); 
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec); 

			byte[] encrypted = cipher.doFinal(sSrc.getBytes());

			return byte2hex(encrypted).toLowerCase();
		} 

		/**
		 * Any failure returns null rather than throwing: odd-length or non-hex input, a key of the
		 * wrong length, or bad padding.
		 */
		public static String Decrypt(String sSrc, String sKey) throws Exception 
		{ 
			try 
			{ 

				byte[] raw = sKey.getBytes(CHARSET); 
				SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES"); 
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); 
				cipher.init(Cipher.DECRYPT_MODE, skeySpec); 

				byte[] encrypted1 = hex2byte(sSrc.getBytes());
				try 
				{ 
					byte[] original = cipher.doFinal(encrypted1); 
					String originalString = new String(original); 
					// Decodes with the default charset and then round-trips through UTF-8; on
					// Android, where the default is UTF-8, this yields the plaintext unchanged.
					return new String(originalString.getBytes(), CHARSET); 
				} 
				catch (Exception e) 
				{ 
					return null; 
				} 
			}
			catch (Exception ex) 
			{ 
				return null; 
			} 
		} 

		/**
		 * Same as the String overload, except it takes hex bytes directly and encodes the key with
		 * GBK; for an ASCII key those bytes equal the UTF-8 ones.
		 */
		public static String Decrypt(byte[] sSrc, String sKey) throws Exception 
		{ 
			try 
			{ 
				byte[] raw = sKey.getBytes("GBK"); 
				SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES"); 
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); 
				cipher.init(Cipher.DECRYPT_MODE, skeySpec); 

				byte[] encrypted1 = hex2byte(sSrc);
				try 
				{ 
					byte[] original = cipher.doFinal(encrypted1); 
					String originalString = new String(original); 
					return new String(originalString.getBytes(), CHARSET); 
				} 
				catch (Exception e) 
				{ 
					return null; 
				} 
			}
			catch (Exception ex) 
			{ 
				return null; 
			} 
		}
		
		/**
		 * Masks each byte to 0–255 and pads single digits, so 0x0A becomes "0a", which the final
		 * uppercasing turns into "0A"; callers in this class lowercase it again.
		 */
		private static String byte2hex(byte[] b) 
		{
			String hs = "";
			String stmp = "";

			for (int n = 0; n < b.length; n++) 
			{
				stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
				if (stmp.length() == 1) 
				{
					hs = hs + "0" + stmp;
				} 
				else 
				{
					hs = hs + stmp;
				}
			}
			return hs.toUpperCase();
		}    
		
		private static byte[] hex2byte(byte[] b) 
		{ 
			// Hex needs two characters per byte, so odd-length input is rejected.
			if ((b.length % 2) != 0) 
			{
				throw new IllegalArgumentException("length is not even");
			}
			byte[] b2 = new byte[b.length / 2]; 
			for (int n = 0; n < b.length; n += 2) 
			{ 
				String item = new String(b, n, 2); 
				// Parses each pair in base 16; "ff" gives 255, stored as byte -1, and a non-hex
				// pair throws NumberFormatException.
				b2[n / 2] = (byte) Integer.parseInt(item, 16); 
			} 
			return b2; 
		} 		
	}
}
