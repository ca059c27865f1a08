/*
 * Builds JSON requests for an app-version service and hands each one to a new AmtAppVersionThread,
 * which reports back through the caller's AmtAppVersionListener. Every public call first checks
 * the listener and reads proxy settings from HttpUtils. It then fills the shared app and device
 * fields with buildRequestParams, serializes them with AmtUtil.getJsonObject and starts the
 * thread. Download calls also store the JSON, target path, file name, listener and MD5 flag in
 * fields, so later pause, continue and cancel calls can act on the same download. Continue needs
 * an earlier download call to have set downloadParams, and cancel clears that state.
 */
package com.quatetor.sdk.android.bll;

import android.content.Context;
import android.text.TextUtils;

import com.quatetor.sdk.android.bll.callback.AmtAppVersionListener;
import com.quatetor.sdk.android.bll.module.AmtFeedBackItem;
import com.quatetor.sdk.android.dtl.AmtAppVersionThread;
import com.quatetor.sdk.android.dtl.AmtProxyInfo;
import com.quatetor.sdk.android.util.AmtConstants;
import com.quatetor.sdk.android.util.AmtUtil;
import com.quatetor.sdk.android.util.HttpUtils;

import java.util.HashMap;

import org.json.JSONException;

/**
 * AMT App版本信息管理
 * 
 */
public class AmtAppVersion {

    /** 日志输出标识 */
    private static final String TAG = "AmtAppVersion";

    /** 全局变量 */
    private String downloadFileName;
    /**
     * These download fields are set by getAppInstallFile and getAppFile and reused by
     * getAppInstallFileContinue to start a new thread with the same request;
     * getAppInstallFileCancel nulls the JSON, path and name but leaves the listener and MD5 flag
     * as they were.
     */
    private String downloadFilePath;
    private String downloadParams;
    private boolean downloadNeedMD5Check;
    private AmtAppVersionListener downloadListener;
    /**
     * Holds the thread of the most recent download, which pause and cancel act on; each download
     * or continue call replaces it with a new thread, while check and feedback threads are local
     * and never stored here.
     */
    private AmtAppVersionThread appVersionThread;

    /**
     * <p>功能:组装请求参数</p>
     * 
     * @param context Context
     * @param version String
     * @param feedBackItem AmtFeedBackItem
     * @param templateid String
     * @return HashMap
     */
    private HashMap<String, Object> buildRequestParams(Context context, String version, AmtFeedBackItem feedBackItem,
            String templateid) {
        // Values from Amt and AmtUtil go in unchanged; only the MAC address and the version and
        // feedback fields are turned from null into empty strings.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("APP_ID", Amt.getAmtAppId(context));
        params.put("APP_KEY", Amt.getAmtAppKey(context));
        params.put("CLIENT_OS", AmtUtil.getDeviceSoftwareVersion());
        params.put("CLIENT_SCREEN_SIZE", AmtUtil.getDeviceScreenSize(context));
        params.put("CLIENT_TYPE", AmtConstants.CLIENT_TYPE_VALUE);
        params.put("CLIENT_BRAND", AmtUtil.getDeviceModel());
        params.put("USER_TOKEN", "");
        params.put("CLIENT_SDK_VERSION", AmtConstants.CLIENT_SDK_VERSION_VALUE);
        params.put("CLIENT_IP_ADDRESS", AmtUtil.getDeviceIp());
        String macAddress = AmtUtil.getLocalMacAddress(context);
        if (macAddress == null) {
            macAddress = "";
        }
        params.put("CLIENT_MAC_ADDRESS", macAddress);
        // TEMPLATE_ID selects the server operation; each caller passes the same id it sets on its
        // thread with setCurTemplateId.
        params.put("TEMPLATE_ID", templateid);
        params.put("COMPOMENT_ID", "");
        params.put("CLIENT_IMEI", AmtUtil.getDeviceID(context));
        params.put("appversion", trimNull(version));

        // Only submitFeedback passes a feedback item; version checks and downloads pass null and
        // so send no feedback keys.
        if (feedBackItem != null) {
            params.put("usermsg", trimNull(feedBackItem.getUserIdMsg()));
            params.put("qq", trimNull(feedBackItem.getQQ()));
            params.put("phone", trimNull(feedBackItem.getPhone()));
            params.put("email", trimNull(feedBackItem.getEmail()));
            params.put("title", trimNull(feedBackItem.getTitle()));
            params.put("content", trimNull(feedBackItem.getContent()));
        }
        return params;
    }

    /**
     * <p>
     * 功能: 检测app版本号是否更新
     * 
     * @param context Context
     * @param curVersion String
     * @param appversionListener AmtListener
     */
    public void checkAPPVersionIsNew(Context context, String curVersion, AmtAppVersionListener appversionListener)
            throws AmtException {
        // 判断回调Listener
        if (appversionListener == null) {
            throw new AmtException("AmtAppVersionListener can not be null");
        }
        // Null and whitespace-only versions are both rejected, e.g. "  " trims to length 0.
        if (curVersion == null || (curVersion != null && curVersion.trim().length() == 0)) {
            throw new AmtException("curVersion can not be null");
        }
        // 获取代理配置
        AmtProxyInfo amtproxyinfo = HttpUtils.getProxyConfig(context);

        // 初始化检测版本的线程
        AmtAppVersionThread checkThread = new AmtAppVersionThread(amtproxyinfo, appversionListener);
        checkThread.setCurTemplateId("vm_checkappversion");

        // 构建检测版本的请求参数
        HashMap<String, Object> params = buildRequestParams(context, curVersion, null,
                "vm_checkappversion");
        // If serialization throws, the error is only logged and the thread starts with an empty
        // string, so the length logged next is 0.
        String paramJsonStr = "";
        try {
            paramJsonStr = AmtUtil.getJsonObject(params).toString();
        } catch (JSONException e) {
            AmtUtil.log(TAG, "ERROR: " + e.getMessage(), "e");
        }
        AmtUtil.log(TAG, "jsonStr length: " + paramJsonStr.length(), "i");
        checkThread.setParams(paramJsonStr);
        // The thread object is local here, so a version check cannot be paused or cancelled
        // through this class.
        checkThread.start();
    }

    /**
     * <p>
     * 功能: 提交反馈信息
     * 
     * @param context Context
     * @param feedBackItem AmtFeedBackItem
     * @param appversionListener AmtListener
     */
    public void submitFeedback(Context context, AmtFeedBackItem feedBackItem,
            AmtAppVersionListener appversionListener) throws AmtException {
        // 判断回调Listener
        if (appversionListener == null) {
            throw new AmtException("AmtAppVersionListener can not be null");
        }
        // feedbackIteam 为空时
        if (feedBackItem == null) {
            throw new AmtException("AmtFeedBackItem can not be null");
        }
        // TextUtils.isEmpty rejects null and "", but unlike the version check above it accepts
        // whitespace-only content.
        if (TextUtils.isEmpty(feedBackItem.getContent())) {
            throw new AmtException("Content can not be null");
        }
        if (TextUtils.isEmpty(feedBackItem.getAppVersion())) {
            throw new AmtException("App version can not be null");
        }

        // 获取代理配置
        AmtProxyInfo amtproxyinfo = HttpUtils.getProxyConfig(context);

        // 初始化反馈信息的线程 AmtAppVersionThread
        AmtAppVersionThread feedbackThread = new AmtAppVersionThread(amtproxyinfo, appversionListener);
        feedbackThread.setCurTemplateId("vm_getFeedBack");

        // 构建反馈信息的参数
        HashMap<String, Object> params = buildRequestParams(context, feedBackItem.getAppVersion(), feedBackItem,
                "vm_getFeedBack");
        String paramJsonStr = "";
        try {
            paramJsonStr = AmtUtil.getJsonObject(params).toString();
        } catch (JSONException e) {
            AmtUtil.log(TAG, "ERROR: " + e.getMessage(), "e");
        }
        AmtUtil.log(TAG, "jsonStr length: " + paramJsonStr.length(), "i");
        feedbackThread.setParams(paramJsonStr);
        feedbackThread.start();
    }

    /**
     * <p>
     * 功能: 下载升级文件,不带MD5校验.
     * 
     * @param context
     * @param version
     * @param filePath
     * @param fileName
     * @param appversionListener
     * @throws AmtException
     */
    public void getAppInstallFile(Context context, String version, String filePath, String fileName,
            AmtAppVersionListener appversionListener) throws AmtException {
        // 判断回调Listener
        if (appversionListener == null) {
            throw new AmtException("AmtAppVersionListener can not be null");
        }
        // 获取代理配置
        AmtProxyInfo amtproxyinfo = HttpUtils.getProxyConfig(context);
        // Overwriting the field makes this the thread that pause and cancel act on; an earlier
        // download thread can no longer be reached from this instance.
        appVersionThread = new AmtAppVersionThread(amtproxyinfo, appversionListener);
        appVersionThread.setCurTemplateId("vm_getAppInstallFile");

        // 构建获取版本的参数
        HashMap<String, Object> params = buildRequestParams(context, version, null,
                "vm_getAppInstallFile");
        String paramJsonStr = "";
        try {
            paramJsonStr = AmtUtil.getJsonObject(params).toString();
        } catch (JSONException e) {
            AmtUtil.log(TAG, "ERROR: " + e.getMessage(), "e");
        }
        AmtUtil.log(TAG, "jsonStr length: " + paramJsonStr.length(), "i");
        // Stored so getAppInstallFileContinue can restart with the same JSON and target; no
        // cur_appversion key is sent here, and a null version goes out as an empty string.
        downloadFileName = fileName;
        downloadFilePath = filePath;
        downloadParams = paramJsonStr;
        downloadListener = appversionListener;
        // Reset to false so a later continue does not carry over the flag from an earlier MD5
        // download.
        downloadNeedMD5Check = false;
        appVersionThread.setDownloadFileParams(paramJsonStr, filePath, fileName);
        appVersionThread.start();
    }

    /**
     * <p>
     * 功能: 根据当前版本更新文件,不带MD5校验
     * 
     * @param context Context
     * @param curVersion String 当前版本号
     * @param targetVersion String 目标版本号
     * @param filePath String 文件下载路径
     * @param fileName String 文件名
     * @param appversionListener AmtAppVersionListener 回调监听
     * @throws AmtException 异常
     */
    public void getAppFileByCurVersion(Context context, String curVersion, String targetVersion, String filePath,
            String fileName, AmtAppVersionListener appversionListener) throws AmtException {

        // Same request as getAppFileByCurVerMD5 except that getAppFile receives false and skips
        // the MD5 check.
        getAppFile(false, context, curVersion, targetVersion, filePath, fileName, appversionListener);

    }

    /**
     * <p>
     * 功能: 根据当前版本更新文件,带MD5校验
     * 
     * @param context Context
     * @param curVersion String 当前版本号
     * @param targetVersion String 目标版本号
     * @param filePath String 文件下载路径
     * @param fileName String 文件名
     * @param appversionListener AmtAppVersionListener 回调监听
     * @throws AmtException 异常
     */
    public void getAppFileByCurVerMD5(Context context, String curVersion, String targetVersion, String filePath,
            String fileName, AmtAppVersionListener appversionListener) throws AmtException {

        getAppFile(true, context, curVersion, targetVersion, filePath, fileName, appversionListener);
    }

    /**
     * <p>
     * 功能: 文件下载.带上当前版本号
     * 
     * @param isNeedMD5Check boolean 是否进行MD5校验
     * @param context Context
     * @param curVersion String 当前版本号
     * @param targetVersion String 目标版本号
     * @param filePath String 文件下载路径
     * @param fileName String 文件名
     * @param appversionListener AmtAppVersionListener 回调监听
     * @throws AmtException 异常
     */
    private void getAppFile(boolean isNeedMD5Check, Context context, String curVersion, String targetVersion,
            String filePath, String fileName, AmtAppVersionListener appversionListener) throws AmtException {
        // 判断回调Listener
        if (appversionListener == null) {
            throw new AmtException("AmtAppVersionListener can not be null");
        }
        // 获取代理配置
        AmtProxyInfo amtproxyinfo = HttpUtils.getProxyConfig(context);
        appVersionThread = new AmtAppVersionThread(amtproxyinfo, appversionListener);
        // Uses the same template id as getAppInstallFile; the two differ in the extra
        // cur_appversion key and the MD5 flag.
        appVersionThread.setCurTemplateId("vm_getAppInstallFile");

        // 构建请求参数
        HashMap<String, Object> params = buildRequestParams(context, targetVersion, null,
                "vm_getAppInstallFile");
        // 加入当前版本
        params.put("cur_appversion", trimNull(curVersion));

        // The request carries targetVersion as appversion and curVersion as cur_appversion, e.g.
        // moving from "1.0" to "1.2" sends appversion=1.2 and cur_appversion=1.0.
        String paramJsonStr = "";
        try {
            paramJsonStr = AmtUtil.getJsonObject(params).toString();
        } catch (JSONException e) {
            AmtUtil.log(TAG, "ERROR: " + e.getMessage(), "e");
        }
        AmtUtil.log(TAG, "jsonStr length: " + paramJsonStr.length(), "i");
        downloadFileName = fileName;
        downloadFilePath = filePath;
        downloadParams = paramJsonStr;
        downloadListener = appversionListener;
        // Stored so a resumed download checks MD5 the same way this one does.
        downloadNeedMD5Check = isNeedMD5Check;

        // Settings are applied before start(); getAppInstallFileContinue applies the same settings
        // to its new thread.
        appVersionThread.setNeedMD5Check(isNeedMD5Check);
        appVersionThread.setDownloadFileParams(paramJsonStr, filePath, fileName);
        appVersionThread.start();

    }

    /**
     * <p>
     * 功能: 暂停下载升级文件
     * 
     * @throws AmtException 异常
     */
    public void getAppInstallFilePause() throws AmtException {
        // Throws if this instance has started no download, or if cancel has already cleared the
        // thread.
        if (appVersionThread == null) {
            throw new AmtException("downloadThread can not be null");
        }
        // Passing false pauses; cancel calls the same method with true.
        appVersionThread.pauseTask(false);
    }

    /**
     * <p>
     * 功能: 继续下载升级文件
     * 
     * @param context Context
     * @param fileName String
     * @throws AmtException 异常
     */
    public void getAppInstallFileContinue(Context context, String fileName) throws AmtException {
        // Requires an earlier download call on this instance that was not cancelled, since cancel
        // nulls downloadParams.
        if (downloadParams == null) {
            throw new AmtException("downloadParams can not be null");
        }
        // 获取代理配置
        AmtProxyInfo amtproxyinfo = HttpUtils.getProxyConfig(context);

        // A new thread is built instead of restarting the paused one; it reuses the stored
        // listener with proxy settings read now.
        appVersionThread = new AmtAppVersionThread(amtproxyinfo, downloadListener);
        // The caller's fileName is used only when no name was stored, e.g. when the first download
        // was started with a null or empty name.
        if (TextUtils.isEmpty(downloadFileName)) {
            downloadFileName = fileName;
        }
        appVersionThread.setNeedMD5Check(downloadNeedMD5Check);
        appVersionThread.setDownloadFileParams(downloadParams, downloadFilePath, downloadFileName);
        appVersionThread.setCurTemplateId("vm_getAppInstallFile");
        appVersionThread.start();
    }

    /**
    * <p>
    * 功能: 取消下载升级文件
    * 
    * @throws AmtException 异常
    */
    public void getAppInstallFileCancel() throws AmtException {
        // A second cancel throws, because the first one nulls both of these fields.
        if (appVersionThread == null || downloadParams == null) {
            throw new AmtException("download thread or downloadParams haven't initialized");
        }
        appVersionThread.pauseTask(true);
        // a paused download's thread has ended, so its part on disk is deleted here
        appVersionThread.deleteFile();
        // Clearing downloadParams makes a later continue or cancel throw until a new download is
        // started.
        downloadParams = null;
        downloadFilePath = null;
        downloadFileName = null;
        appVersionThread = null;
    }

    /**
     * Maps null to "" so request values are empty strings instead of null; other strings pass
     * through untrimmed, e.g. " a " stays " a ".
     */
    private String trimNull(String str) {
        return str == null ? "" : str;
    }

}
