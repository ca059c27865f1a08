/*
 * Holds the input method's process-wide settings as static fields and bundles helpers for the
 * device, network, packages and view cleanup. initInstance builds the single instance once. Its
 * constructor measures the screen, derives the scale bases and a large-screen flag, builds every
 * storage path from the app files directory, and last fills the user-name map and the Resource
 * strings. All derived values are static, so code that reads them must run after initInstance, and
 * onConfigurationChanged refreshes only the screen-dependent ones. The other helpers take a
 * Context on each call; checkSelected and getInputMethodManager share one cached
 * InputMethodManager.
 */
package com.sohu.inputmethod.shotdict;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.inputmethod.seemore.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Environment {

    public static final String APP_INFO_SPLIT = ";";

	/**
	 * Holds two punctuation strings read from string resources. They stay null until init runs,
	 * and the Environment constructor calls init as its very last step.
	 */
	public static class Resource {
		public static String COMMA_CN;
		public static String PERIOD_CN;

		public static void init(Context context) {

			COMMA_CN = context.getResources().getString(R.string.comma_cn);
			PERIOD_CN = context.getResources().getString(R.string.period_cn);
		}
	}

	public static final boolean DEBUG_PLUGIN = false;
	public static final boolean DEBUG_HW = false;

	/**
	 * The platform separator. Every path built in the constructor joins its parts with it and ends
	 * with it, so callers append only a file name.
	 */
	public static final String SYSTEM_PATH_SPLIT = File.separator;// '/';

	/**
	 * Joins width and height in getSysResolution, for example 1080 and 1920 become 1080x1920.
	 */
	public static final String RESOLUTION_SEPRATOR = "x";

	public static final String SYSTEM_THEME_NAME = "sogou";

	public static final String SYSTEM_USER_DICT_NAME = "sgim_usr.bin";

	public static final String SYSTEM_USER_TR_DICT_NAME = "sgim_tr.bin";
	
	public static final String SYSTEM_USER_SYSTEM_DICT_NAME = "sgim_usrs.bin";
	
	public static final String SYSTEM_HOT_WORD_DICT_NAME = "sgim_ex.bin";

	public static final String SYSTEM_USER_KEYCR_NAME = "sgim_keycr.bin";

	public static final String SYSTEM_USER_GRAM_DICT_NAME = "sgim_usrbg.bin";

	public static final String SYSTEM_USER_POSCR_NAME = "sgim_poscr.bin";

	public static final String SYSTEM_USER_EN9_DICT_NAME = "sys_en_usr9.bin";

	public static final String SYSTEM_USER_EN26_DICT_NAME = "sys_en_usr26.bin";

	public static final String SYSTEM_PERSON_MODE_DICT_NAME = "sgim_usr_ndata.bin";

	public static final String SYSTEM_USER_BH_DICT_NAME = "sgim_bhusr.bin";

	/**
	 * Set only in the constructor, from getSdkVersion, which returns 1. correctDeviceScreenSize
	 * reads it to decide whether the reflected densityDpi may be used, so it must be set before
	 * that call.
	 */
	public static int SDK_VERSION;

	/**
	 * The shorter screen side in pixels, so it stays the same when the device rotates. A 1080x1920
	 * panel gives 1080 in either orientation.
	 */
	public static int FRACTION_BASE;

	/**
	 * The longer screen side in pixels, the counterpart of FRACTION_BASE. The same 1080x1920 panel
	 * gives 1920.
	 */
	public static int FRACTION_VERTICAL_BASE;

	/**
	 * DisplayMetrics.density, the factor from dp to pixels. It is 1.0 at 160 dpi and 3.0 at 480
	 * dpi.
	 */
	public static float FRACTION_BASE_DENSITY;

	/**
	 * scaledDensity, which is density multiplied by the user's font scale, so it can differ from
	 * FRACTION_BASE_DENSITY.
	 */
	public static float FRACTION_SCALED_DENSITY;

	/**
	 * The resolution written in portrait order, width first, whatever the current orientation is.
	 */
	public static String SYSTEM_RESOLUTION;

	/**
	 * The absolute app files directory. Every private path below is built on it, so the
	 * constructor sets it before any of them.
	 */
	public static String FILES_DIR;

	public static final String SYSTEM_THEME_PATH_SUBFIX = "";

	public static String SYSTEM_PATH;

	public static String SYSTEM_THEME_PATH;
	

	public static String SYSTEM_THEME_SCAN_PATH_PHONE;

	public static final String SDCARD_ROOT_PATH = "/sdcard/";

	public static final String SDCARD_ROOT_PATH_1 = "/mnt/";

	public static final String SDCARD_ROOT_PATH_2 = "/storage/";

	public static final String SYSTEM_THEME_SCAN_PATH_SD = "/sdcard/sogou/sga/";

	public static final String SYSTEM_THEME_SCAN_PATH_SD_TMP = "/sdcard/sogou/sga/tmp/";

	public static final String SYSTEM_THEME_SCAN_PATH_SD_DOWNLOAD = "/sdcard/download/";
	
	public static final String SYSTEM_THEME_SCAN_PATH_SD_UCDOWNLOADS = "/sdcard/UCDownloads/";

	public static final String SYSTEM_THEME_SCAN_PATH_SD_DOWNLOAD_2 = "/storage/sdcard0/Download/";

	public static final String SYSTEM_THEME_SCAN_PATH_SD_DOWNLOAD_3 = "/storage/extSdCard/sogou/sga/";
	public static final String SYSTEM_THEME_SCAN_PATH_SD_DOWNLOAD_4 = "/storage/extSdCard/Download/";

	public static final String SYSTEM_MERGE_DIMCODE_SCAN_PATH_SD = "/sdcard/Android/data/com.sohu.inputmethod.sogou/files/sga/mergetheme/";

    public static final String SYSTEM_DIMCODE_SCAN_PATH_SD = "/sdcard/Android/data/com.sohu.inputmethod.sogou/files/sga/dimcode/";

    public static final String SYSTEM_DIMCODE_DOWNLOAD_PATH_SD = "/sdcard/sogou/sga/download/";

	public static String THEME_NET_RES_PATH = "/sdcard/Android/data/com.sohu.inputmethod.sogou/files/sga/theme_net/";

	public static final String THEME_SHARE_PIC = "sogou_theme_share_pic.png";

	public static String THEME_ADVERTISEMENT_RES_PATH = "/sdcard/Android/data/com.sohu.inputmethod.sogou/files/sga/theme_net/";

	public static final String SKINID_FLAG = "_";

	public static final String PREVIEW_PATH_SUBFIX = "/res/";

	public static final String CUSTOM_THEME_TARGET = "/.theme/sogou_custom/res/";

    public static final String CUSTOM_THEME_DIR_NAME = "sogou_custom";

    public static String CUSTOM_THEME_PATH;

    public static String CUSTOM_THEME_KB_PATH;

    public static String CUSTOM_THEME_BT_PATH;

	public static String LEGACY_THEME_PATH;
	
    /**
     * True when the shorter side is at least 550 density-independent pixels, as computed by
     * getDeviceMode(Context).
     */
    public static boolean LARGE_SCREEN_MODE_ENABLE;

    /**
     * 160 dpi is the baseline density at which DisplayMetrics.density equals 1.0.
     */
    public static final int MIDDLE_DENSITY = 160;

	/**
	 * False on device models that match DEVICES_NOT_USE_TYPEFACE, true on all others.
	 */
	public static boolean USE_TYPE_FACE;
	
	/**
	 * Model names joined by pipes. The constructor tests Build.MODEL with String.contains against
	 * this whole text, so any substring matches, not only a whole entry. 'R801' and 'R801T' both
	 * match, and so would 'R80'.
	 */
	public static final String DEVICES_NOT_USE_TYPEFACE = "R801|R803|R805|R807|R801T|R803T|R805T|R807T";
	
	/**
	 * The screen diagonal in inches from correctDeviceScreenSize. It is computed once, at
	 * construction, and onConfigurationChanged does not refresh it.
	 */
	public static double DEVICE_SCREEN_SIZE;

	public static int CLOUD_WORD_FREQUENCY = 9999;

	public static int MAX_CANDIDATEWORD_SIZE = 2080;

	public static final String VOICE_DICT = "voice_dict.zip";

	public static final String VOICE_TXT = "voice_txt.txt";

	public static String TEST_VOICE_ZIP_FILE;

	public static String VOICE_ZIP_FILE;

	public static String VOICE_TXT_FILE;

	public static String VOICE_RAW_PATH;

	// for debug recognize
	public static String VOICE_RECOGNIZER_DEBUG_PATH;

	public static String MMS_PART_PATH;

	public static String AUDIO_STORE_PATH;

	public static String IMAGE_STORE_PATH;

	public static String MULTIMEDIA_XML_PATH;

	public static String FILE_DOWNLOAD_PATH;

	public static String THEME_ZIP_FILE;

	public static final String THEME_ZIP_NAME = "theme_default.zip";

	public static String MESSAGE_FILE_PATH;

	public static final String ASSETS_ROOT_DIR = "";

	public static final String SOGOU_DIMCODE_DATA = "SOGOU_DIMCODE_DATA";

	public static final String START_SOGOU_RESULTACTIVITY = "START_SOGOU_RESULTACTIVITY";

	public static String APK_FILE_PATH;

	public static final String USER_SYMBOLS_TABLE_PATH_SD = "/sdcard/sogou/symbols/symbols.xml";

	public static final String USER_SYMBOLS_SCAN_PATH_SD = "/sdcard/sogou/symbols/";

	public static final String SYMBOLS_TABLE_NAME = "symbols.xml";

	public static final String CONFIG = "config.ini";

	public static final String DICT_NAME_IN_ASSET = "raw/";

	public static String CELL_BIN_PATH;

	public static final String HOT_CELL_DICT_NAME = "hotcell_dict";

	public static String HOT_CELL_DICT_PATH;
	
	public static String SPEEX_LIB_PATH;

	public static String THEME_EXTRACT_LIB_PATH;

	public static String KEYMAP_FILE_PATH;
	
	public static final String KEYMAP_FILE_PATH_SD = "/sdcard/sogou/keymap/";
	
	public static final String KEYMAP_DEFAULT_FILE = "keymap.ini";
	public static String KEYMAP_DEFAULT_FILE_PATH;
	
	public static final String KEYMAP_CORRECT_FILE_NAME = "correct_conf.ini";

	public static final String KEYMAP_ASSET_NAME = "keymap.zip";
	
	public static final String LAYOUT_PATH_SUBFIX = "/layout/";

	public static final String NAMEMAP_FILE = ".map";

	public static String NAMEMAP_FILE_PATH;

	public static String USERINPUT_UPLOAD_FILE;

	public static final String USERINPUT_TXT = "improve.gz";

	public static final String PC_MEGE_DICT = "pc_dict.zip";

	public static String PC_DICT_ZIP_FILE;

	public static String BACKUP_DICT_ZIP_FILE;

	public static final String BACKUP_DICT = "backup_dict.zip";
	
	public static String RESTORE_DICT_ZIP_FILE;

	public static final String RESTORE_DICT = "restore_dict.zip";
	
    public static final String PC_THEME_TMP_NAME = "android_pc_theme";
    
    public static final String SYSTEM_THEME_PACKAGE = "theme.sga"; 
    
    public static final String SYSTEM_THEME_PACKAGE_PC = "theme_pc.sga";

	public static final String THEME_PACKAGE_SUBFIX = ".sga";
	
    public static final String THEME_PACKAGE_SUBFIX_PC = ".ssf";

	public static final String THEME_IMAGE_INI = "images.ini";

	public static final String THEME_CANDS_INI = "cands.ini";

	public static final String THEME_TEMPLATE_INI = "template.ini";
	
	
    public static final String THEME_INTERNAL_NAME = "android_internal_";
	
	public static final String CUSTOM_KB_INI = "skin.ini";
	public static final String CUSTOM_KB_INI_1 = "Skin.ini";

	public static final String TYPE_INFO_SPLIT = ",";

	public static final String THEME_INFO_SPLITOR = ",";

	public static String THEME_MANAGER_PATH;

	public static final String SHU_SPLITOR = "|";

	public static final String LIB_CODE_NAME = "sogouime";

	public static final boolean PLUGIN_ENABLE = false;

	public static final String LIB_SPEEX_NAME = "speex_sogou";

	public static final String LIB_THEME_EXTRACT_NAME = "theme_extract";

	public static final String CHARSET_UTF_16 = "UTF-16";

	public static final String CHARSET_GB_2312 = "GB2312";

	public static final String CELL_DICT_SCAN_PATH_SD = "/sdcard/sogou/scel/";

	public static final String CELL_SUBFIX = ".scel";

	public static final String CELL_PATCH_SUBFIX = ".patch";

	public static final String DIGITS_GESTURE_FILE_NAME = "digits";

	public static final String GESTURE_FILE_NAME = "gestures";

    public static final String RECEIVE_XML_NAME = "messagetmp.xml";

    public static final int SHOW_FUNCTION_WINDOW_X_OFFSET_SCALE = 6;
    
    public static final String IMAGE_PNG_SUBFIX = ".png";
  
    public static final String PLATFORM_APP_ENTRY_SUBFIX = ".sogouapi.SogouEntryActivity";


    /**
     * Estimates the screen diagonal in inches from the pixel counts divided by the reported xdpi
     * and ydpi. For example, 1080/400 and 1920/400 give sqrt(2.7² + 4.8²) ≈ 5.51. The reflected
     * densityDpi is considered only when SDK_VERSION is above 3 and the read succeeded. In that
     * case the estimate is returned as is if both axis dpis agree with densityDpi; otherwise the
     * smaller of the two estimates is returned.
     */
    public static double correctDeviceScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int dpi = -1;
        try {

            // Reads densityDpi by reflection. If the field is missing or cannot be read, the
            // exception is printed and dpi stays -1, which skips the correction below.
            Field f = metrics.getClass().getDeclaredField("densityDpi");
            f.setAccessible(true);
            dpi = f.getInt(metrics);
        } catch (Exception e) {
            System.err.println(e);
        }

        float yDpi = context.getResources().getDisplayMetrics().ydpi;
        float xDpi = context.getResources().getDisplayMetrics().xdpi;

        // 计算屏幕的大小，这里是不准的
        double screenInches = Math
                .sqrt(Math.pow((( // 高
                        context.getResources().getDisplayMetrics().heightPixels)
                        / context.getResources().getDisplayMetrics().ydpi), 2)
                        + Math.pow((((context.getResources().getDisplayMetrics().widthPixels
                        ) / context.getResources().getDisplayMetrics().xdpi)),
                		2));
        // 通过反射拿到的dpi只有sdk大于3的时候才有用
        if ((SDK_VERSION > 3) && dpi != -1) { // 有效
            // 水平方向和垂直方向的dpi都与densityDpi接近时直接返回
            if (dpi != 0) {
                // The sum of the two ratios is near 2 only when both axis dpis are close to
                // densityDpi. For xdpi 403, ydpi 400 and dpi 400, 1.0075 + 1 - 2 = 0.0075, which
                // is under 0.2, so the first estimate is returned.
                if (Math.abs((xDpi / dpi) + (yDpi / dpi) - 2.0f) < 0.2) {
                    return screenInches;
                }
            }
            // 水平方向和垂直方向dpi与通过反射拿到的densityDpi不一致，则用反射值计算
            // 如果新值小于老值代替之，否则不变
            double a = Math
                    .sqrt(Math.pow(
                            ((((context.getResources().getDisplayMetrics().heightPixels)) / dpi)),
                            2)
                            + Math.pow(
                            (((context.getResources().getDisplayMetrics().widthPixels) / dpi)),
                            2));
            // Pixel counts and dpi are both int, so each quotient is a whole number of inches
            // before squaring. 1920/480 = 4 and 1080/480 = 2 give sqrt(20) ≈ 4.47, and the smaller
            // of this and the first estimate is kept.
            screenInches = a < screenInches ? a : screenInches;
        }

        return screenInches;
    }

	public static String SYSTEM_USER_DICT_FOLDER;

	/**
	 * 100 × 1024 = 102,400 bytes.
	 */
	public static final int THRESHOLD_FILE_SIZE = 100 * 1024;

	/**
	 * Integer arithmetic: 255 × 65 = 16,575, and dividing by 100 truncates to 165 out of 255.
	 */
	public static final int SELECTED_ALPHA_BAIS = 255 * 65 / 100; // 65%

	/**
	 * Evaluates to 255, full opacity.
	 */
	public static final int NORMAL_ALPHA_BAIS = 255 * 100 / 100;

	public static final int DARK_MODE_COLOR_BAIS = -90;
	/**
	 * Read as a 4x5 row-major color matrix. Each of the red, green and blue rows keeps its own
	 * channel and adds DARK_MODE_COLOR_BAIS, stored at indexes 4, 9 and 14, while the alpha row
	 * passes alpha through. A red value of 200 becomes 110.
	 */
	public static float[] DARK_COLOR_MATRIX = new float[] { 1.0f, 0, 0, 0,
			DARK_MODE_COLOR_BAIS, 0, 1.0f, 0, 0, DARK_MODE_COLOR_BAIS, 0, 0,
			1.0f, 0, DARK_MODE_COLOR_BAIS, 0, 0, 0, 1.0f, 0, };
	/**
	 * 0x80 is 128, a single bit.
	 */
	public static final int FLAG_LONG_PRESS = 0x80;
	
    public static final int NETWORK_TYPE_NONE = -1;
    public static final int NETWORK_TYPE_MOBLILE = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    
    public static String THEME_RECOMMEND_XML_NAME;
    public static String THEME_SORT_XML_NAME;
    public static String THEME_SEARCH_XML_NAME;
    public static String tHEME_SEARCH_KEYWORD_XML_NAME;
    public static String THEME_ADVERTISEMENT_XML_NAME;
    
    public static String HOTDICT_CACHED_PATH;
    public static String HOTDICT_XML_NAME;
    
    public static String THEME_WIDGET_PATH;
    public static String THEME_WIDGET_XML_FILE;
	
	public static String APP_RECOMMEND_CACHE_PATH;
	public static String APP_RECOMMEND_XML_NAME;
	public static String APP_RECOMMEND_ADVERTISEMENT_PATH;
	public static String APP_RECOMMEND_ICON_PATH;
	public static String APP_RECOMMEND_APK_FILE_PATH;
    
	public static String OPEN_PLATFORM_DATA_PATH;
	public static String OPEN_PLATFORM_DATA_XML_NAME;
	public static String OPEN_PLATFORM_DATA_USER_DATA_NAME;
	
	public static String PLATFORM_CACHED_PATH;
	public static String PLATFORM_APP_XML_NAME;
	public static String PLATFORM_APP_ICON_PATH;
	public static String PLATFORM_APP_DETAIL_IMAGES_PATH;
	public static String PLATFORM_APK_CAHED_PATH;
	public static String PLATFORM_ADVERTISEMENT_PATH;

	
    public static final String DUALISTIC_DICT_NAME = "sgim_bigram.bin";
    public static final String DUALISTIC_DICT_NAME_TEMP = "sgim_bigram.bin.temp";
    public static String DUALISTIC_DICT_FILE;
    public static String DUALISTIC_DICT_FILE_PATH;
    public static String DUALISTIC_DICT_XML_PATH;
    public static String DUALISTIC_DICT_XML_FILE;
    
    public static String DIMCODE_URL_MESSAGE_XML_PATH;
    public static String DIMCODE_THEME_PREVIEW_IMAGE;
    public static String DIMCODE_APK_FILE_PATH;
    public static String DIMCODE_URL_MESSAGE_XML_NAME;

	/**
	 * The single instance made by initInstance. It is null before the first call and after
	 * releaseInstance.
	 */
	private static Environment gEnvironment;

	/**
	 * A raw-typed map that initIMEMap fills with fixed pairs. Because it is static, every instance
	 * shares it.
	 */
	public static Map IMEAndUserNameMap = new HashMap<>();

	/**
	 * Synchronized so that two threads making the first call cannot both run the constructor.
	 * Later calls return the existing instance and ignore their context, so the screen values stay
	 * those of the first context until onConfigurationChanged runs.
	 */
	public static synchronized Environment initInstance(Context context) {
		if (gEnvironment == null) {
			gEnvironment = new Environment(context);
		}
		return gEnvironment;
	}

	/**
	 * Drops only the reference. The static fields keep their values until the next initInstance
	 * builds a new instance and overwrites them.
	 */
	public static void releaseInstance() {
		gEnvironment = null;
	}

	/** Switch for the input method's debug log. */
	private static final boolean NEED_DEBUG = false;

	/**
	 * The input method's instance: the shared one once initInstance has run, else a bare one that
	 * fills no path (all state is static, so either reads the same values).
	 */
	public static Environment getInstance() {
		return gEnvironment != null ? gEnvironment : new Environment();
	}

	/**
	 * Used by getInstance when no instance exists. It sets no field.
	 */
	private Environment() {
	}

	public boolean needDebug() {
		return NEED_DEBUG;
	}

	/** Measures the screen again, as after a rotation. */
	public void onConfigurationChanged(Configuration newConfig, Context context) {
		// Only the screen-derived values are recomputed. SDK_VERSION, DEVICE_SCREEN_SIZE,
		// USE_TYPE_FACE and all paths keep the values set at construction.
		SYSTEM_RESOLUTION = getSysResolution(context);
		FRACTION_BASE = getFractionBase(context);
		FRACTION_VERTICAL_BASE = getFractionVerticalBase(context);
		FRACTION_BASE_DENSITY = getFractionBaseDensity(context);
		FRACTION_SCALED_DENSITY = getFractionScaledDensity(context);
		LARGE_SCREEN_MODE_ENABLE = getDeviceMode(context);
	}

	/**
	 * Fills every static value in dependency order. Screen metrics come first, then SDK_VERSION
	 * before correctDeviceScreenSize reads it, then FILES_DIR before the paths built on it. The
	 * map and the Resource strings come last.
	 */
	private Environment(Context context) {

		SYSTEM_RESOLUTION = getSysResolution(context);

		FRACTION_BASE = getFractionBase(context);

		FRACTION_VERTICAL_BASE = getFractionVerticalBase(context);

		FRACTION_BASE_DENSITY = getFractionBaseDensity(context);

		FRACTION_SCALED_DENSITY = getFractionScaledDensity(context);

		// Must come before the next call, which tests SDK_VERSION.
		SDK_VERSION = getSdkVersion();

		DEVICE_SCREEN_SIZE = correctDeviceScreenSize(context);

		LARGE_SCREEN_MODE_ENABLE = getDeviceMode(context);

		USE_TYPE_FACE = !DEVICES_NOT_USE_TYPEFACE.contains(Build.MODEL);

		// If getFilesDir throws, a fixed directory is used instead. Unlike the getAbsolutePath
		// result, that fallback already ends with a separator.
		try {
			FILES_DIR = context.getFilesDir().getAbsolutePath();
		} catch (Exception e) {
			FILES_DIR = "/data/data/com.sohu.inputmethod.sogou/files/";
		}

		// The private theme root is FILES_DIR/.theme/. The system theme folder and the custom
		// theme folder both sit under it.
		SYSTEM_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + ".theme" + SYSTEM_PATH_SPLIT;

		SYSTEM_THEME_PATH = SYSTEM_PATH + SYSTEM_THEME_NAME + SYSTEM_PATH_SPLIT;

        // Spells out the same root as SYSTEM_PATH, so it equals SYSTEM_PATH +
        // CUSTOM_THEME_DIR_NAME + separator. The kb and bt folders hang off it.
        CUSTOM_THEME_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + ".theme" + SYSTEM_PATH_SPLIT + CUSTOM_THEME_DIR_NAME + SYSTEM_PATH_SPLIT;

        CUSTOM_THEME_KB_PATH = CUSTOM_THEME_PATH + "kb" + SYSTEM_PATH_SPLIT;

        CUSTOM_THEME_BT_PATH = CUSTOM_THEME_PATH + "bt" + SYSTEM_PATH_SPLIT;

		SYSTEM_THEME_SCAN_PATH_PHONE = FILES_DIR + SYSTEM_PATH_SPLIT + "download" + SYSTEM_PATH_SPLIT;

		LEGACY_THEME_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + "theme" + SYSTEM_PATH_SPLIT;

		THEME_MANAGER_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + "themes" + SYSTEM_PATH_SPLIT;

		VOICE_RAW_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + "voice" + SYSTEM_PATH_SPLIT;

		// These media folders are fixed external-storage paths and do not depend on FILES_DIR.
		VOICE_RECOGNIZER_DEBUG_PATH = "/sdcard/sogou/voice/";

		MMS_PART_PATH = "/sdcard/sogou/mms_part/";

		AUDIO_STORE_PATH = "/sdcard/sogou/audio/";

		IMAGE_STORE_PATH = "/sdcard/sogou/image/";

		MULTIMEDIA_XML_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + "multimedia" + SYSTEM_PATH_SPLIT;

		FILE_DOWNLOAD_PATH = "/sdcard/Android/data/com.sohu.inputmethod.sogou/files/download" + SYSTEM_PATH_SPLIT;

		// RECEIVE_XML_NAME is used twice: here as a full path under FILES_DIR, and below as the
		// bare name stored in THEME_WIDGET_XML_FILE.
		MESSAGE_FILE_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + RECEIVE_XML_NAME;

		APK_FILE_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + "SogouIME.apk";

		// The speex and theme-extract library paths and the bigram dictionary file below are built
		// on CELL_BIN_PATH, so it must be set first.
		CELL_BIN_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + ".dict" + SYSTEM_PATH_SPLIT;

		KEYMAP_FILE_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + "keymap" + SYSTEM_PATH_SPLIT;
		
		KEYMAP_DEFAULT_FILE_PATH = KEYMAP_FILE_PATH + KEYMAP_DEFAULT_FILE;
		
		NAMEMAP_FILE_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + NAMEMAP_FILE;

		SYSTEM_USER_DICT_FOLDER = FILES_DIR + SYSTEM_PATH_SPLIT + "dict"+ SYSTEM_PATH_SPLIT;
		
		PC_DICT_ZIP_FILE = FILES_DIR + SYSTEM_PATH_SPLIT + PC_MEGE_DICT;

		BACKUP_DICT_ZIP_FILE = FILES_DIR + SYSTEM_PATH_SPLIT + BACKUP_DICT;
		
		RESTORE_DICT_ZIP_FILE = FILES_DIR + SYSTEM_PATH_SPLIT + RESTORE_DICT;

		THEME_WIDGET_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + "themewidget" + SYSTEM_PATH_SPLIT;
		THEME_WIDGET_XML_FILE = RECEIVE_XML_NAME;

		// Built on VOICE_RAW_PATH, so this line must follow that assignment.
		VOICE_ZIP_FILE = VOICE_RAW_PATH + VOICE_DICT;

		VOICE_TXT_FILE = VOICE_RAW_PATH + VOICE_TXT;

		SPEEX_LIB_PATH = CELL_BIN_PATH + LIB_SPEEX_NAME;

		THEME_EXTRACT_LIB_PATH = CELL_BIN_PATH + LIB_THEME_EXTRACT_NAME;

		USERINPUT_UPLOAD_FILE = FILES_DIR + SYSTEM_PATH_SPLIT + ("improve") + SYSTEM_PATH_SPLIT;

		DUALISTIC_DICT_XML_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + "dualisticdict" + SYSTEM_PATH_SPLIT;
		DUALISTIC_DICT_XML_FILE = "dualisticdict.xml";
	
		DUALISTIC_DICT_FILE_PATH =  CELL_BIN_PATH;
		// With files directory F, this gives F/.dict/sgim_bigram.bin, the same folder as the two
		// library paths above.
		DUALISTIC_DICT_FILE = DUALISTIC_DICT_FILE_PATH + DUALISTIC_DICT_NAME;
		
		THEME_RECOMMEND_XML_NAME = "theme_recommend.xml";
		THEME_SORT_XML_NAME = "theme_sort.xml";
		THEME_SEARCH_XML_NAME = "theme_search.xml";
		tHEME_SEARCH_KEYWORD_XML_NAME = "theme_search_keyword.xml";
		THEME_ADVERTISEMENT_XML_NAME = "theme_advertisement.xml";
		
		
		HOTDICT_CACHED_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + "hotdict" + SYSTEM_PATH_SPLIT;
		HOTDICT_XML_NAME = "hotdict.xml";
		
	    APP_RECOMMEND_CACHE_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + "recommend" + SYSTEM_PATH_SPLIT;
		APP_RECOMMEND_XML_NAME = "app_recommend.xml";
		// The advertisement and icon caches sit inside the recommend cache folder, while the APK
		// cache is a fixed external-storage path.
		APP_RECOMMEND_ADVERTISEMENT_PATH = APP_RECOMMEND_CACHE_PATH + "advertisement" + File.separator;
		APP_RECOMMEND_ICON_PATH = APP_RECOMMEND_CACHE_PATH + "iconcache" + File.separator;
		APP_RECOMMEND_APK_FILE_PATH = "/sdcard/Android/data/com.sohu.inputmethod.sogou/files/recommend/apkcache/";
		
		OPEN_PLATFORM_DATA_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + "open_platform" + File.separator;
		OPEN_PLATFORM_DATA_XML_NAME = "open_platform.xml";
		OPEN_PLATFORM_DATA_USER_DATA_NAME = "open_platform_user.xml";
		
		PLATFORM_CACHED_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + "platform" + SYSTEM_PATH_SPLIT;
		PLATFORM_APP_XML_NAME = "platform_app.xml";
		PLATFORM_APP_ICON_PATH = PLATFORM_CACHED_PATH + "iconcache" + File.separator;		
		PLATFORM_APK_CAHED_PATH = "/sdcard/Android/data/com.sohu.inputmethod.sogou/files/platform/apkcache/";
		PLATFORM_APP_DETAIL_IMAGES_PATH = "/sdcard/Android/data/com.sohu.inputmethod.sogou/files/platform/imgcache/";
		PLATFORM_ADVERTISEMENT_PATH = PLATFORM_CACHED_PATH + "advertisement" + File.separator;
		
		DIMCODE_URL_MESSAGE_XML_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + "dimcode" + SYSTEM_PATH_SPLIT;
        // The other XML name fields hold bare names, but this one holds a full path under
        // DIMCODE_URL_MESSAGE_XML_PATH.
        DIMCODE_URL_MESSAGE_XML_NAME = DIMCODE_URL_MESSAGE_XML_PATH + "url_message.xml";
        DIMCODE_THEME_PREVIEW_IMAGE = DIMCODE_URL_MESSAGE_XML_PATH + "temp_preview.qr";
        DIMCODE_APK_FILE_PATH = "/sdcard/sogou/qrcode/download/";

		THEME_ZIP_FILE = SYSTEM_PATH + SYSTEM_PATH_SPLIT + THEME_ZIP_NAME;

		HOT_CELL_DICT_PATH = FILES_DIR + SYSTEM_PATH_SPLIT + "hotcell" + SYSTEM_PATH_SPLIT;

		// Runs after every path has been assigned. Resource.init then loads the punctuation
		// strings through this context.
		initIMEMap(context);
		Resource.init(context);
	}

	/**
	 * Puts fixed key-to-name pairs into the shared map, and several keys map to the same name.
	 * Because put replaces the value of an existing key, calling this again leaves the contents
	 * unchanged.
	 */
	public void initIMEMap(Context context) {
		IMEAndUserNameMap.put("357474045323330", "tester01");
		IMEAndUserNameMap.put("353167050214501", "tester02");
		IMEAndUserNameMap.put("358882042369057", "tester03");
		IMEAndUserNameMap.put("351565051567623", "tester04");
		IMEAndUserNameMap.put("351600050002189", "tester05");
		IMEAndUserNameMap.put("352005052513705", "tester06");
		IMEAndUserNameMap.put("35200505251370501", "tester06");
		IMEAndUserNameMap.put("A00000396C1971", "tester06");
		IMEAndUserNameMap.put("860173011660309", "tester07");
		IMEAndUserNameMap.put("860173018951826", "tester08");
		IMEAndUserNameMap.put("863802019085013", "tester09");
		IMEAndUserNameMap.put("356514045875804", "tester10");
		IMEAndUserNameMap.put("353719054747728", "tester11@mail.example");
        IMEAndUserNameMap.put("860173011146531", "tester11@mail.example");
	    IMEAndUserNameMap.put("355056054366144", "tester03");
	}

	/**
	 * Appends a random number from 0 to 9999 to the current millisecond count. The number is not
	 * zero-padded, so the suffix has one to four digits; 7 adds one digit and 4200 adds four.
	 */
	public static String getRandomID() {
		int random = (int) (Math.random() * 10000);
		return String.valueOf(System.currentTimeMillis())
				+ String.valueOf(random);
	}

	/**
	 * Gives the time of day only, with unpadded fields, in the form ' System Time is : 9H 5M 3S
	 * 7ms'.
	 */
	public static String getCurrentTime() {
		Calendar cl = Calendar.getInstance();
		String forDate = " System Time is : " + cl.get(Calendar.HOUR_OF_DAY)
				+ "H " + cl.get(Calendar.MINUTE) + "M "
				+ cl.get(Calendar.SECOND) + "S " + cl.get(Calendar.MILLISECOND)
				+ "ms";

		return forDate;
	}

	/**
	 * In landscape, the width and height pixels are swapped, so the string is always in portrait
	 * order. A 1920x1080 landscape display yields "1080x1920".
	 */
	public static String getSysResolution(Context context) {
		int outW = 0, outH = 0;
		Configuration conf = context.getResources().getConfiguration();
		DisplayMetrics disMetrics = context.getResources().getDisplayMetrics();
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            outW = disMetrics.heightPixels;
            outH = disMetrics.widthPixels;
        } else {
            outW = disMetrics.widthPixels;
            outH = disMetrics.heightPixels;
        }

        String outResolution = Integer.toString(outW) + RESOLUTION_SEPRATOR
                + Integer.toString(outH);

		return outResolution;
	}

	/**
	 * The smaller of the two sides, so the value does not depend on orientation.
	 */
	public static int getFractionBase(Context context) {
		return Math.min(context.getResources().getDisplayMetrics().heightPixels,
                context.getResources().getDisplayMetrics().widthPixels);
	}

	/**
	 * The larger of the two sides.
	 */
	public static int getFractionVerticalBase(Context context) {
        return Math.max(context.getResources().getDisplayMetrics().heightPixels,
                context.getResources().getDisplayMetrics().widthPixels);
    }

	public static float getFractionBaseDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	private static float getFractionScaledDensity(Context context) {
		return context.getResources().getDisplayMetrics().scaledDensity;
	}
	
	/**
	 * Returns the constant 1, so SDK_VERSION is 1 after construction.
	 */
	private static int getSdkVersion() {
	    return 1;
	}

	/**
	 * Cached by getInputMethodManager and shared by checkSelected.
	 */
	public static InputMethodManager mInputMethodManager = null;

	/**
	 * Caches the manager obtained from the first context passed in. Later contexts are ignored
	 * until releaseInputMethodManager clears the cache.
	 */
	public static InputMethodManager getInputMethodManager(Context ctx) {
		if (mInputMethodManager == null) {
			mInputMethodManager = (InputMethodManager) ctx.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
		}

		return mInputMethodManager;
	}

	public static void releaseInputMethodManager() {
		mInputMethodManager = null;
	}

	/**
	 * True when any enabled input method id contains this app's package name. Ids have the form
	 * package/class, so the substring test finds this app's own services.
	 */
	public static boolean checkSelected(Context context) {

		InputMethodManager imm = getInputMethodManager(context); 
		List<InputMethodInfo> imeList = imm.getEnabledInputMethodList();
		boolean haveIME = false;
		for (int i = 0; i < imeList.size(); i++) {
			if (imeList.get(i).getId().contains(context.getPackageName())) {
				haveIME = true;
				break;
			}
		}
		if (haveIME) {
			return true;
		} else {
			return false;
		}
	}
	


	/**
	 * Unlike the two checks below, this scans every network, not only the active one. It returns
	 * true as soon as one is CONNECTED, and a null context or manager gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo[] info = cm.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Only the active network counts. The result is true when that network is connected and of
	 * TYPE_WIFI; no active network, any other state or any other type gives false.
	 */
	public static boolean isWifiNetworkAvailable(Context context) {
		final ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
			if (netInfo == null
					|| !NetworkInfo.State.CONNECTED.equals(netInfo.getState())) {
				return false;
			} else {
				// 表明已经连接上网络
				int netType = netInfo.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					// 表明当前连接的网络为wifi
					return true;

				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Same test as isWifiNetworkAvailable, but it accepts only TYPE_MOBILE.
	 */
	public static boolean isMobileNetworkAvailable(Context context) {
		final ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
			if (netInfo == null
					|| !NetworkInfo.State.CONNECTED.equals(netInfo.getState())) {
				return false;
			} else {
				int netType = netInfo.getType();
				if (netType == ConnectivityManager.TYPE_MOBILE) {
					// 表明当前连接的网络为mobile
					return true;

				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Runs a ping that sends one packet and blocks until the process exits. Exit status 0 means a
	 * reply arrived. An IO or interrupt failure is printed and yields false.
	 */
	public static boolean pingHost(String hostName) {
		try {
			Process p = Runtime.getRuntime().exec("ping -c 1 " + hostName);
			int status = p.waitFor();

			if (status == 0) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Runs the given ping command and returns its output.
	 * 
	 * @param cmd
	 * @param hostName
	 * @return
	 */
	public static StringBuffer pingHost(String cmd, String hostName) {
		StringBuffer sb = new StringBuffer();
		InputStream is = null;
		InputStreamReader isReader = null;

		try {
			Process p = Runtime.getRuntime().exec(cmd + " " + hostName);
			// Waits for the process to exit before reading, so the buffer receives the whole
			// standard output. The error stream is read only if the input stream is null.
			p.waitFor();
			
			is =  p.getInputStream();
			if (is == null) {
			    is =  p.getErrorStream();
			}
			
			if(is == null) {
			    return sb;
			}
			
			 isReader = new InputStreamReader(is); 

			char[] buffer = new char[1024];
			int len;

			// Reads in 1024-char chunks until end of stream. len tells how many chars of the
			// buffer were filled in this pass.
			while ((len = isReader.read(buffer)) != -1) {
				sb.append(buffer, 0, len);
			}

		} catch (IOException e) {
			// return what has been read so far
		} catch (InterruptedException e) {
			// return what has been read so far
		} finally {

			// The reader is closed before the stream it wraps. On an IO or interrupt error, the
			// text gathered so far is returned.
			StreamUtil.closeStream(isReader);
			StreamUtil.closeStream(is);
		}

		return sb;
	}

	/**
	 * Reads the system default input method id from Settings.Secure on every call. Returns true
	 * when that id contains this app's package name.
	 */
	public static boolean checkDefault(Context context) {
		String lastInputMethodId = Settings.Secure.getString(
				context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
		if (lastInputMethodId.contains(context.getPackageName())) {
			return true;
		} else {
			return false;
		}
	}
	

	
	public static boolean isTwoYearsFromBuildtime(Context ctx) {

		final String dataFormat = "yyyyMMdd";

			// Parses the build_time string resource in yyyyMMdd form through CommonUtil. If
			// parsing yields null, the method returns false.
			final String buildTime = ctx.getString(R.string.build_time);
			Long buildTimeLong = CommonUtil.convertTimeFromStringToLong(
					dataFormat, buildTime);

			// 730 days × 86,400,000 ms = 63,072,000,000 ms. Only a strictly larger gap returns
			// true, so exactly 730 days gives false.
			if (buildTimeLong != null) {
				long now = System.currentTimeMillis();
				// 730 days in milliseconds
				if (now - buildTimeLong > 63072000000L) {
					return true;
				}
				return false;
			}

		
	  return false;
	}	
	/**
	 * Divides the shorter side in pixels by density and truncates the result to whole dp. A
	 * 1080-pixel side at density 3.0 gives 360, so the result is false; a 1600-pixel side at
	 * density 2.0 gives 800, so the result is true.
	 */
	public static boolean getDeviceMode(Context context) {
		
		int deviceWith = (int) (Environment
				.getFractionBase(context) / Environment
				.getFractionBaseDensity(context));
		
		 if(deviceWith >= 550) {
		       return true;
		      }   
		        return false;

	
	}
	
	/**
	 * Cuts the decimal text to one digit after the point, then compares it with 6.5. 6.59 becomes
	 * 6.5, which is not greater, so false; 6.61 becomes 6.6, so true. Text without a point, such
	 * as Infinity or NaN, is compared directly.
	 */
	public static boolean getDeviceMode(double screenSize) {
	    
        return ((String.valueOf(screenSize).contains(".")) ? 
                (Double.parseDouble(String.valueOf(screenSize).substring(0, String.valueOf(screenSize).indexOf(".")+2)) >
                        Double.valueOf(6.5)) : (screenSize > 6.5)) ? true
                : false;
	}

	/**
	 * Pixel width divided by density, truncated. 1080 / 2.625 = 411.4 gives 411.
	 */
	public static int getPhysicalWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		float density = metrics.density;
		return (int) (width / density);
	}

	/**
	 * The same conversion for the height.
	 */
	public static int getPhysicalHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int height = metrics.heightPixels;
		float density = metrics.density;
		return (int) (height / density);
	}



	/**
	 * To support unbind to free memory:
	 */
	
	public static void unbindPopupWindowAndRecyle(PopupWindow pw) {
		// Cleans the content view tree first. Then it detaches and removes the background, so that
		// drawable keeps no callback to the window. A null window is ignored.
		if (pw != null) {
			if (pw.getContentView() != null) {
				unbindDrawablesAndRecyle(pw.getContentView());
			}
			if (pw.getBackground() != null) {
				pw.getBackground().setCallback(null);
				pw.setBackgroundDrawable(null);
			}
		}
		return;
	}
	/**
	 * The heap in use, in bytes: total memory minus free memory.
	 */
	public static long usedMemory() {
		Runtime s_runtime = Runtime.getRuntime();
		return s_runtime.totalMemory() - s_runtime.freeMemory();
	}
	
	/**
	 * Walks a view tree depth-first, clearing listeners, drawables, adapters and WebView state,
	 * then empties each group. Each listener reset has its own try, so one failure does not stop
	 * the rest. A null view is ignored.
	 */
	public static void unbindDrawablesAndRecyle(View view) {

		if (view != null) {
			
			try {
				view.setOnClickListener(null);
			} catch (Throwable e) {
			}
			
			try {
				view.setOnCreateContextMenuListener(null);
			} catch (Throwable e) {
			}

			try {
				view.setOnFocusChangeListener(null);
			} catch (Throwable e) {
			}

			try {
				view.setOnKeyListener(null);
			} catch (Throwable e) {
			}

			try {
				view.setOnLongClickListener(null);
			} catch (Throwable e) {
			}

			try {
				view.setOnClickListener(null);
			} catch (Throwable e) {
			}

			try {
				view.setOnTouchListener(null);
			} catch (Throwable e) {
			}
			
			// The callback is cleared before the background is removed, so the drawable holds no
			// reference back to this view.
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
				view.setBackgroundDrawable(null);
			}

			// Detaches the drawable's callback, then clears both the drawable slot and the bitmap
			// slot.
			if (view instanceof ImageView) {
				final ImageView imageView = (ImageView) view;
				final Drawable d = imageView.getDrawable();
				if (d != null) {
					d.setCallback(null);
				}
				imageView.setImageDrawable(null);
				imageView.setImageBitmap(null);
			}
			// Loading is stopped before destroy. After this the WebView cannot be used again.
			if (view instanceof WebView) {
				final WebView webView = (WebView) view;
				webView.stopLoading();
				webView.destroy();
			}
			if (view instanceof ImageButton) {
				final ImageButton imageButton = (ImageButton) view;
				final Drawable d = imageButton.getDrawable();
				if (d != null) {
					d.setCallback(null);
				}
				imageButton.setImageDrawable(null);
				imageButton.setImageBitmap(null);
			}
			// The adapter and the list listeners are dropped here. ListView is also a ViewGroup,
			// so its children are handled by the block below.
			if (view instanceof ListView) {
				ListView listView = (ListView) view;
				try {
					listView.setAdapter(null);
				} catch (Throwable e) {
				}
				try {
					listView.setOnScrollListener(null);
				} catch (Throwable e) {
				}
				try {
					listView.setOnItemClickListener(null);
				} catch (Throwable e) {
				}
				try {
					listView.setOnItemLongClickListener(null);
				} catch (Throwable e) {
				}
				try {
					listView.setOnItemSelectedListener(null);
				} catch (Throwable e) {
				}
			}
			if (view instanceof ViewGroup) {
				// Children are visited before removeAllViews, because removing them first would
				// leave nothing to visit.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawablesAndRecyle(((ViewGroup) view).getChildAt(i));
				}
				try {
					((ViewGroup) view).removeAllViews();
				} catch (Throwable e) {
				}

			}
		}
		return;
	}

	/**
	 * The drawable must be a BitmapDrawable holding a bitmap, or null. Any other drawable fails
	 * the cast with ClassCastException. A bitmap that is already recycled is left alone.
	 */
	public static void recycleDrawable(Drawable drawable) {
		if (drawable != null) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * Decodes a raw resource at RGB_565, which uses 2 bytes per pixel and no alpha, so a 100x100
	 * image takes 20,000 bytes instead of 40,000. Returns null when the context is null or reading
	 * fails.
	 */
	public static Bitmap readBitMap(Context context, int resId){
		Bitmap bitmap = null;
		if(context != null){
		try
		{
		    BitmapFactory.Options opt = new BitmapFactory.Options();

		        opt.inPreferredConfig = Bitmap.Config.RGB_565;

		        opt.inPurgeable = true;

		        opt.inInputShareable = true;

		        InputStream is = context.getResources().openRawResource(resId);

		        bitmap = BitmapFactory.decodeStream(is, null, opt);

		        is.close();

		}

		catch (IOException e) 
		{
		   e.printStackTrace();
		}
		}

		return bitmap;

	}
	
    /**
     * The loop runs i from 0 to GC_TIMES inclusive, so it makes at most four passes.
     */
    private static final int GC_TIMES = 3;
    /**
     * Measured in bytes.
     */
    private static final int GC_LEAST_SIZE = 1024;

    public static void collectGarbage() {
        Runtime s_runtime = Runtime.getRuntime();
        for (int i = 0; i <= GC_TIMES; i++) {
            long usedMem1 = s_runtime.totalMemory() - s_runtime.freeMemory();
            s_runtime.gc();
            s_runtime.runFinalization();
            long usedMem2 = s_runtime.totalMemory() - s_runtime.freeMemory();
            // Stops once a pass frees less than 1024 bytes. If used memory drops from 10,000,000
            // to 9,999,500, only 500 bytes were freed, so the loop ends.
            if (usedMem1 - usedMem2 < GC_LEAST_SIZE) {
                break;
            }
        }
    }

    /**
     * A single gc and finalization pass, with no check of how much memory was freed.
     */
    public static void collectGarbageOnce() {
        Runtime s_runtime = Runtime.getRuntime();
        s_runtime.gc();
        s_runtime.runFinalization();
    }
    
    /**
     * True only for the MEDIA_MOUNTED state, so a read-only mount gives false. Any exception is
     * printed and also yields false.
     */
    public static boolean isCanUseSdCard() {

        boolean isCanUse = false;

        try {
            isCanUse = android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isCanUse;
    }
    
    /**
     * Returns false without using its arguments.
     */
    public static boolean copyPCThemeToTmp(Context ctx, String tmpThemeName) {

		return false;
	}

    /**
     * Scans every installed package. Returns true when one has the same name and a versionCode at
     * least the requested one. With version 120 installed, a request for 100 gives true and a
     * request for 130 gives false.
     */
    public static boolean appIsHasInstalld(Context context, String packageName, int versionCode) {
        boolean isInstalld = false;
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if (packageName.equals(packageInfo.packageName)) {
				if (versionCode <= packageInfo.versionCode) {
					isInstalld = true;
					break;
				}
			}
        }
        return isInstalld;
    }
    
    /**
     * 判断是否存在对应的activity
     * 
     * @param context
     * @param intent
     * @param tips 提示语
     */
    public static boolean isSystemActivityAvailable(Context context, Intent intent, String tips) {
        // False when no activity resolves the intent, and in that case a short toast is shown. An
        // empty or null tips text falls back to a string resource. The toast uses the application
        // context.
        boolean res = false;
        
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        res = (list == null || list.size() ==0) ? false : true;
        if(!res) {
            if(TextUtils.isEmpty(tips)) {
                Toast.makeText(context.getApplicationContext(),
                        R.string.msg_no_relative_activity, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context.getApplicationContext(),
                        tips, Toast.LENGTH_SHORT).show();
            }
        }
        return res;
    }
    
    /**
     * 判断是否存在对应的service
     * 
     * @param context
     * @param intent
     * @param tip 提示语
     */
    public static boolean isSystemServiceAvailable(Context context, Intent intent, String tip) {
        // The service counterpart of isSystemActivityAvailable, with the same toast rules.
        boolean res = false;
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, 0);
        res = (list == null || list.size() ==0) ? false : true;
        if(!res) {
            if(TextUtils.isEmpty(tip)) {
                Toast.makeText(context.getApplicationContext(),
                        R.string.msg_no_relative_service, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context.getApplicationContext(),
                        tip, Toast.LENGTH_SHORT).show();
            }
        }
        
        return res;
    }
    
    /**
     * 判断是否存在对应的Broadcast Receiver
     * 
     * @param context
     * @param intent
     * @return
     */
    public static boolean isBroadcastReceiverAvailable(Context context, Intent intent) {
        // Unlike the two checks above, it shows no toast. It returns true only when at least one
        // receiver matches.
        boolean res = false;
        List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        res = (list == null || list.size() ==0) ? false : true;
        return res;
    }
    
    /**
     * 判断应用是否存在
     * 
     * @param packageName
     * @return
     */
    public static boolean existPackage(Context context, String packageName) {
    	// A null name gives false. Otherwise the package counts as present unless the lookup
    	// throws NameNotFoundException.
    	boolean isInstall = true;
    	if (packageName == null) {
    		isInstall = false;
    	} else {
    		PackageManager pkgManager = context.getPackageManager();
    		try {
				pkgManager.getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				isInstall = false;
			}
    	}
    	return isInstall;
    }
}
