/*
 * Holds shared string keys, template IDs, endpoint addresses, numeric codes and one mutable
 * connectivity flag. Groups cover access context, user management, request and response map keys,
 * header fields, query clauses, and template IDs for user, push, data, photo, version, feedback
 * and analytics calls. Several constants hold the same string, so map entries keyed by them
 * collide, and renaming one leaves the others unchanged. Every value is a compile-time constant
 * except SD_PATH, which is read once when the class loads, and netConnected, which can change at
 * run time. REGULAR_EXPRESS_CHINESE matches a whole string of one or more ideographs in
 * U+4E00–U+9FA5 or U+F900–U+FA2D, so an empty string or any Latin letter fails.
 */
package com.quatetor.sdk.android.util;

import android.os.Environment;

public class AmtConstants {
	
	/** access context key */
	public static final String AMT_APP_ID = "app_id";
	public static final String AMT_APP_KEY = "app_key";
	/**
	 * AMT_EMAIL, M_EMAIL, EMAIL and FEED_BACK_KEY_EMAIL all hold the same key string and read the
	 * same map entry.
	 */
	public static final String AMT_EMAIL = "email";
	public static final String AMT_PASSWORD = "password";
	public static final String AMT_TABLE_USER = "appuser";
	/**
	 * FILE_URL repeats the same host, so changing the host here does not change the stream
	 * address.
	 */
	public static final String AMT_URI = "http://api.amtbaas.com/0/services/controller";
	/** amt file system const value */
	public static final String SD_PATH = Environment.getExternalStorageDirectory() + "/";
	public static final String AMT_FILE_NAME = "amt_file";
	/**
	 * The one field here that is not final: it starts true and any code may reassign it at run
	 * time.
	 */
	public static boolean netConnected = true;
	
	/** user-management key const */
	public static final String M_EMAIL = "email";	
	public static final String PASSWORD = "password";
	public static final String USERID = "userid";
	public static final String NEW_PASSWORD = "newpassword";
	/**
	 * CATEGORYID holds the same string as PS_ALBUMID despite its different name.
	 */
	public static final String CATEGORYID = "albumid";
	public static final String CHECK_CODE_ID = "checkcodeid";
	public static final String VERIFY_CHECK_CODE = "verifycheckcode";
	
	/** common key */
	public static final String QUERY_TABLE_NAME = "tableName";
	/**
	 * TABLE_NAME and QUERY_TABLE_NAME share one value, so either constant reads the same map
	 * entry.
	 */
	public static final String TABLE_NAME = "tableName";
	public static final String QUERY_TABLE_NAMES = "tableNameList";
	public static final String ALBUMMAP_LIST = "albumMapList";
	public static final String EUERY_UPDATEDATAS = "updateDatas";
	public static final String PICMAP_LIST = "picMapList";
	/**
	 * RESULTDES holds the same string as RESULT_DES, declared with the header keys.
	 */
	public static final String RESULTDES = "resultDes";
	/**
	 * OBJECTID equals QDATA_QUERY_OBJECT_ID, and DOWNLOAD_IMG_IDS equals QDATA_QUERY_IMAGE_ID.
	 */
	public static final String OBJECTID = "objectID";
	public static final String TABLE = "qtable";
	public static final String SQL = "sql";
	public static final String LOGIN_STATUS = "loginstatus";
	public static final String SC_SAVEDATAIMAGE = "sc_savedataimage";
	public static final String DOWNLOAD_IMG_IDS = "image";
	public static final String SC_UPLOADIMAGE_FORDATA = "sc_uploadimagefordata";
	public static final String REQMAPDATAS = "reqmapDatas";
	/**
	 * CREATE_TIME equals PS_CREATETIME.
	 */
	public static final String CREATE_TIME = "createtime";
	
	
	/** common key */
	public static final String ERROR_MSG = "MSG";
	/**
	 * CODE, USER_TOKEN and TEMPLATE_ID are upper case while most other keys are lower case; string
	 * map lookups are case sensitive, so the exact spelling matters.
	 */
	public static final String CODE = "CODE";
	public static final String USER_TOKEN = "USER_TOKEN";
	public static final String TEMPLATE_ID = "TEMPLATE_ID";
	public static final String SIMPLE_SUCCESS = "S";
	public static final String CANCEL = "cancel";
	public static final String RESULT_STREAM = "resultStream";
	public static final String SUCCESS = "success";
	public static final String FAIL = "fail";
	public static final String RESULT = "result";
	public static final String CHECK_CODE = "checkcode";
	public static final String EMAIL = "email";
	
	/** User Info Key **/
	public static final String HEADPICTURE = "headpicture";
	public static final String REAL_NAME = "realname";
	public static final String NICKNAME = "nickname";
	public static final String GENDER = "gender";
	public static final String BIRTHDAY = "birthday";
	public static final String USERLOCATION = "userlocation";
	public static final String BIRTHPLACE = "birthplace";
	public static final String NOTE = "note";
	public static final String PHONENUM = "phonenum";	
	public static final String USEREMAIL = "useremail";
	public static final String SINAMICRO = "sinamicro";
	public static final String QQNUM = "qqnum";
	public static final String INTRODUCTION = "introduction";
	
	/** extend key */
	public static final String EXTEND1 = "extend1";
	public static final String EXTEND2 = "extend2";
	public static final String EXTEND3 = "extend3";
	public static final String EXTEND4 = "extend4";
	
	/** Header information key */
	public static final String CLIENT_MAC_ADDRESS = "CLIENT_MAC_ADDRESS";
	public static final String CLIENT_IP_ADDRESS = "CLIENT_IP_ADDRESS";
	public static final String CLIENT_TYPE = "CLIENT_TYPE";
	public static final String CLIENT_BRAND = "CLIENT_BRAND";
	public static final String CLIENT_OS = "CLIENT_OS";
	public static final String CLIENT_SDK_VERSION = "CLIENT_SDK_VERSION";
	public static final String CLIENT_SCREEN_SIZE = "CLIENT_SCREEN_SIZE";
	/**
	 * The key string differs from the constant name, so search by the value when matching it
	 * against server fields.
	 */
	public static final String DEVICE_ID = "CLIENT_IMEI";
	public static final String COMPOMENT_ID = "COMPOMENT_ID";
	/**
	 * APP_ID and APP_KEY are upper-case strings, distinct from the lower-case AMT_APP_ID and
	 * AMT_APP_KEY context keys.
	 */
	public static final String APP_ID = "APP_ID";
	public static final String APP_KEY = "APP_KEY";
	public static final String RESULT_DES = "resultDes";
	
		
	/** query key **/
	public static final String QDATA_FIELDS = "fields";
	public static final String QDATA_CONDITIONS = "conditions";
	public static final String QDATA_LIMIT = "limit";
	public static final String QDATA_SORT = "sort";
	/**
	 * QDATA_QUERY_RESULT and REQMAPDATAS differ only in their first three letters, so they are
	 * easy to swap by mistake.
	 */
	public static final String QDATA_QUERY_RESULT = "resmapDatas";
	public static final String QDATA_QUERY_IMAGE_ID = "image";
	public static final String QDATA_QUERY_OBJECT_ID = "objectID";
	
	
	/** ORDER BY key **/
	public static final String SORT_ASC = " asc ";
	/**
	 * SORT_ASC and SORT_DESC each carry a leading and a trailing space, so they can sit between a
	 * field name and the next clause without added separators.
	 */
	public static final String SORT_DESC = " desc ";
	
	/** regular expression for validating user input */
	public static final String REGULAR_EXPRESS_CHINESE = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$";
	/**
	 * These two are values rather than keys; their names add a _VALUE suffix to the CLIENT_TYPE
	 * and CLIENT_SDK_VERSION keys, and the version is a string, so compare it as text.
	 */
	public static final String CLIENT_TYPE_VALUE = "Android";
	public static final String CLIENT_SDK_VERSION_VALUE = "1.54";
	
	
	/** User Path **/
	public static final String AMT_TEMPLATE_ID_USER_LOGIN = "uc_loginapp";
	/**
	 * Template IDs carry a prefix per area: uc_ for user, pu_ push, sc_ data, ps_ photo, vm_
	 * version and feedback, as_ analytics.
	 */
	public static final String AMT_TEMPLATE_ID_USER_LOGOUT = "uc_logoutapp";
	public static final String AMT_TEMPLATE_ID_USER_REGISTER = "uc_registeruser";
	public static final String AMT_TEMPLATE_ID_USER_UPDATE_USER_INFO = "uc_updateuser";
	public static final String AMT_TEMPLATE_ID_USER_UPDATE_PASSWORD = "uc_password";
	public static final String AMT_TEMPLATE_ID_USER_CANCELLATION = "uc_canceluser";
	public static final String AMT_TEMPLATE_ID_USER_UNLOCK = "uc_unlockuser";
	public static final String AMT_TEMPLATE_ID_USER_RESET_PASSWORD = "uc_sendnewpass";
	public static final String AMT_TEMPLATE_ID_USER_CHECK_USER_LOGIN = "uc_getloginstat";
	public static final String AMT_TEMPLATE_ID_USER_GET_USER_INFO = "uc_getuserinfo";
	public static final String AMT_TEMPLATE_ID_USER_GET_CHECK_CODE = "uc_checkcode";
	
	
	/** Push Path **/
	public static final String TEMPLATE_ID_GET_ALL_CHANNELS = "pu_getAllChannel";
	/**
	 * The push IDs mix upper and lower case after the prefix, and matching is exact.
	 */
	public static final String TEMPLATE_ID_GET_SUBSCRIBED_CHANNELS = "pu_getSubedChannel";	
	public static final String TEMPLATE_ID_SUBSCRIBE_CHANNEL = "pu_channelSub";
	public static final String TEMPLATE_ID_UNSUBSCRIBE_CHANNEL = "pu_channelUnsub";
	public static final String TEMPLATE_ID_GET_PUSH_MSGS = "pu_getPushMsg";
	
	/** Database Path **/
	public static final String AMT_TEMPLATE_ID_DATA_SAVE_DATA = "sc_savedata";
	/**
	 * AMT_TEMPLATE_ID_QUERY_DATA_WITH_IMG below holds this same ID, so both constants select one
	 * template.
	 */
	public static final String AMT_TEMPLATE_ID_DATA_QUERY_DATA = "sc_querydata";
	public static final String AMT_TEMPLATE_ID_DATA_EDIT_DATA = "sc_updatedata";
	public static final String AMT_TEMPLATE_ID_DATA_DELETE_DATA = "sc_deldata";
	public static final String AMT_TEMPLATE_ID_DATA_QUERY_SQL_DATA = "sc_querydatabysql";
	
	
	/** Photo Path **/
	public static final String PS_CREATEALBUM = "ps_createalbum";
	public static final String PS_DELETEALBUM = "ps_delalbum";
	public static final String PS_MODIFYPICTURE = "ps_modifypic";
	public static final String PS_GETALBUMPIC = "ps_getalbumpic";
	public static final String PS_DELETEPICTURE = "ps_delpic";
	public static final String PS_MODIFYALBUMCOVER = "ps_modifyalbumcover";
	public static final String PS_GETUSERALBUM = "ps_getuseralbum";
	/**
	 * TEMPLATE_ID_FILES_UPLOAD at the end of the class holds this same ID.
	 */
	public static final String PS_UPLOADPIC = "ps_uploadpicture";
	
	
	public static final String AMT_TEMPLATE_ID_QUERY_DATA_WITH_IMG = "sc_querydata";
	public static final String AMT_TEMPLATE_ID_DELETE_DATA_IMG = "sc_delimagefordata";
	
	// albumInfo
	
	public static final String PS_ALBUMID = "albumid";
	public static final String PS_PARENTID = "parentid";
	public static final String PS_ALBUMNAME = "albumname";
	public static final String PS_ALBUMURL = "albumurl";
	/**
	 * PS_CREATETIME equals CREATE_TIME in the common keys.
	 */
	public static final String PS_CREATETIME = "createtime";
	public static final String PS_ALBUMUSER = "albumuser";
	public static final String PS_ALBUMCOVER = "albumcover";
	
	//pictureInfo
	
	public static final String PS_PICNAME = "picname";
	public static final String PS_PICID = "picid";
	public static final String PS_PICURL = "picurl";
	public static final String PS_TBNAILURL = "thumbnailurl";
	
	/** file transmit **/
	public static final String FILE_URL = "http://api.amtbaas.com/0/services/stream/";
	/**
	 * Method codes are POST 0, GET 1, PUT 2, so the numbers do not follow declaration order;
	 * compare against these constants rather than literals.
	 */
	public static final int GET = 1;
	public static final int POST = 0;
	public static final int PUT = 2;
	/**
	 * Response type codes run 0 to 2 and overlap the method codes numerically, so the two sets
	 * must not be mixed.
	 */
	public static final int RESPONSE_DATA_TYPE_STRING = 0;
	public static final int RESPONSE_DATA_TYPE_STREAM = 1;
	public static final int RESPONSE_DATA_TYPE_UPLOADFILE = 2;
	
	public static final String PUSH_RESULT_KEY_PUSH_MSG_LIST = "msg";
	public static final String PUSH_RECEIVER_KEY_MSG_RESULT = "messagesResult";	
	
	/** APP Version */
	public static final String VM_RESULT_VERSION_STATUS = "versionstatus";
	public static final String VM_CUR_APPVERSION = "cur_appversion";
	public static final String TEMPLATE_ID_CHECKAPP_VERSION = "vm_checkappversion";
	public static final String VM_APPVERSION = "appversion";
	public static final String VM_RESULT_VERSION_DES = "appversionDes";
	public static final String TEMPLATE_ID_APPINSTALLFILE_NEW_VERSION = "vm_getAppInstallFile";
	/**
	 * These two hold values rather than keys; their names pair them with VM_RESULT_VERSION_STATUS.
	 */
	public static final String VM_RESULT_VERSION_DIFF = "diff";
	public static final String VM_RESULT_VERSION_SAME = "same";

	
	/** feedback */
	public static final String TEMPLATE_ID_FEEDBACK_VERSION = "vm_getFeedBack";
	/**
	 * FEED_BACK_KEY_EMAIL, declared below, shares its string with EMAIL and the other email keys.
	 */
	public static final String FEED_BACK_KEY_USER_MSG = "usermsg";
	public static final String FEED_BACK_KEY_CONTENT = "content";
	public static final String FEED_BACK_KEY_TITLE = "title";
	public static final String FEED_BACK_KEY_EMAIL = "email";
	public static final String FEED_BACK_KEY_PHONE = "phone";
	public static final String FEED_BACK_KEY_QQ = "qq";
	
	
	/**
	 * The analytics template IDs share the as_ prefix.
	 */
	public static final String AMT_TEMPLATE_ID_APP_START_ANALYZE = "as_activeClients";
	public static final String AMT_TEMPLATE_ID_APP_INSTALL_ANALYZE = "as_appInstall";
	public static final String AMT_TEMPLATE_ID_APP_UNINSTALL_ANALYZE = "as_appUninstall";
	
	
	/** Channel Id **/
	public static final String CHANNEL_ID = "channel_id";
	
	/**
	 * This download ID uses the sc_ data prefix, while the two file IDs below use ps_.
	 */
	public static final String TEMPLATE_ID_DOWNLOAD_PICS_IN_DB = "sc_downloadimage";
	public static final String TEMPLATE_ID_FILES_UPLOAD = "ps_uploadpicture";
	public static final String TEMPLATE_ID_FILES_DOWNLOAD = "ps_downloadpic";
	
	
}
