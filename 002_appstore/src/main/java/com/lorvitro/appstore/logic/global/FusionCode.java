/*
 * Holds shared constants: item status codes, download results, storage paths, page and handler
 * ids, database names, server response codes, message codes and language codes. Most are final,
 * but the storage path strings are plain static fields that any code can reassign.
 */
package com.lorvitro.appstore.logic.global;

public class FusionCode {

	// Constants for Status
	public static final int STATUS_CONNECTING = -1;
	/**
	 * Per-app status codes kept in the database; the package receiver writes STATUS_OPEN (4) after
	 * an install and STATUS_INSTALL (3) after a removal.
	 */
	public static final int STATUS_DOWNLOAD = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_PAUSE = 2;
	public static final int STATUS_INSTALL = 3;
	public static final int STATUS_OPEN = 4;
	public static final int STATUS_UPDATE = 5;

	public static final int DOWNLOAD_SUCCESS = 0;
	public static final int DOWNLOAD_FAILED = 1;
	/**
	 * Download result codes; the value 2 is not assigned here.
	 */
	public static final int DOWNLOAD_INTERRUPTED = 3;

	// 路径
	public static String DIR_PATH_SD = "/AppStore/";
	// 下载路径
	public static String DOWNLOAD_PATH_SD = "/AppStore/DownLoad/";
	// App 软件目录和存放下载文件的目录
	public static String APP_DIR_NAME_SD = "AppStore";
	public static String DOWNLOAD_DIR_NAME_SD = "DownLoad";
	public static String COMMENT_RECORD_DIR_UPLOAD_PATH_SD = "/AppStore/CommentRecord/UploadRecord/";
	public static String COMMENT_RECORD_DIR_DOWNLOAD_PATH_SD = "/AppStore/CommentRecord/DownloadRecord/";

	/**
	 * These strings equal the values of Intent.ACTION_PACKAGE_ADDED and
	 * Intent.ACTION_PACKAGE_REMOVED.
	 */
	public static final String ANDROID_INTENT_ACTION_PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
	public static final String ANDROID_INTENT_ACTION_PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";

	public static final String CLIENT_APP_ID = "-1";

	public static final int MORE_PAGE_ID = 104;
	public static final int GAME_PAGE_ID = 103;
	public static final int SOFTWARE_PAGE_ID = 102;
	public static final int POPULAR_PAGE_ID = 101;
	public static final int PAGE_SIZE = 20;
	public static final int SEARCH_PAGE_SHOW_NUM = 10;
	public static final int NO_UPDATE_ID = 10004;
	public static final int UPDATE_ID = 10003;
	public static final int ENTER_DETAIL = 10002;
	/**
	 * The package receiver fires its refresh event under REFRESH_SEARCH_PAGE_HANDLER_ID.
	 */
	public static final int REFRESH_SEARCH_PAGE_HANDLER_ID = 10001;
	public static final int REFRESH_PAGE_HANDLER_ID = 10000;
	public static final int REFRESH_COMMENTS_PAGE_HANDLER_ID = 10005;
	public static final int EACH_PAGE_SHOW_NUM = 10;
	public static final int NETWORK_ERROR_ID = 500;

	/**
	 * Name of the database file and of its table.
	 */
	public static final String DATABASE_NAME = "AppStore.db";
	public static final String TABLE_NAME = "AppInfo";

	public static final int RESPONSE_CODE_SUCCESS = 200;
	public static final int RESPONSE_CODE_CHANNEL_NOT_EXIST = 1000011;

	public static final int MSG_PACKAGE_NOT_EXIST_OR_INVALID = 1;
	public static final int MSG_PACKAGE_NOT_INSTALLED_YET = 2;
	public static final int MSG_DOWNLOAD_BEGIN = 3;
	public static final int MSG_DOWNLOAD_CANCELED = 4;
	public static final int MSG_DOWNLOAD_COMPLETE = 5;
	public static final int MSG_DOWNLOAD_ALREADY_EXISTS = 6;
	public static final int MSG_DOWNLOAD_FAILED = 7;
	
	/**
	 * Language codes are kept as strings: "0" for Chinese and "1" for English.
	 */
	public static final String LANGUAGECODE_CHINESE = "0";
	public static final String LANGUAGECODE_ENGLISH = "1";

}
