/*
 * Holds process-wide mutable state as public static fields: the application context, device
 * details, the last search text, category lists, the installed-package list and map, and sets of
 * app ids that are downloading or recorded. Any class can read or replace these fields, so each
 * value reflects whichever code wrote it last.
 */
package com.lorvitro.appstore.logic.global;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lorvitro.appstore.logic.download.Progress;
import com.lorvitro.appstore.logic.model.CategoryInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FusionField {

	public static final int screenShotWidth = 320;
	public static final int screenShotHeight = 320;
	public static final String OS_TYPE = "android";

	public static String RES_STORE_PATH;

	public static Context applicationContext;
	public static boolean isLogOpen = true;
	public static int mClientCurrentVersion = 0;

	// 截屏图片列表的每页包括的个数
	public static final int SCREENSHOT_PAGESIZE = 2;

	// 记录各个searchText
	public static String mLastKeyWords = "";

	// 用作判断SD卡是否存在开关
	public static boolean isSDCardExist = true;

	/**
	 * A single shared Progress dialog, null until some code assigns one.
	 */
	public static Progress progress = null;

    // 软件 CategoryId 集合
	public static String SOFTWARE_CATEGORY_ID = "";
	/**
	 * The category lists start empty and are plain ArrayLists with no locking of their own.
	 */
	public static List<CategoryInfo> softwareCategories = new ArrayList<CategoryInfo>();
	// 游戏 CategoryId 集合
	public static String GAME_CATEGORY_ID = "";
	public static List<CategoryInfo> gameCategories = new ArrayList<CategoryInfo>();

	// MAC 地址
	public static String MAC_ADDRESS = "N/A";
	// 操作系统
	public static String OS_VERSION = "";
	// 屏幕分辨率
	public static String SCREEN_SIZE = "";
	// 手机品牌
	public static String DEVICE_BRAND = "";
	// IMEI
	public static String IMEI = "";

	// 已经安装应用包名列表
	public static List<String> installedPackageNames = new ArrayList<String>();
	// 已经安装应用包名、应用信息映射
	public static Map<String, PackageInfo> installedPackageNameInfoMap = new HashMap<String, PackageInfo>();
	
	// 己经安装应用AppId运行状态映射
	public static Map<String, Boolean> appidIsRunMap = new ConcurrentHashMap<String, Boolean>();

	// 正在下载的应用AppId
	public static Set<String> downloadingAppIdSet = Collections.synchronizedSet(new HashSet<String>());

	// 已记录的应用AppId
	public static Set<String> recordedAppIdSet = Collections.synchronizedSet(new HashSet<String>());
	
	/**
	 * Starts false until some code sets it, so by default the non-Chinese case applies.
	 */
	public static boolean IS_LANGUAGE_CHINESE = false;
}
