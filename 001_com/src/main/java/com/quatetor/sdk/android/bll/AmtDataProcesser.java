/*
 * Sends requests built from an AmtObject to a remote controller by HTTP POST and turns the replies
 * into results for callers in this package. Each request method first adds the shared app and
 * device fields with composeDataForCommon, logs the JSON and reads proxy settings. It then creates
 * a new AmtHttpManager and sends the object's map as JSON. The methods differ in how they read the
 * reply, which is parsed as JSON or through amtObject.parsetohashData and mapped to a plain value,
 * an AmtUserItem, a Map or an AmtException. Errors are returned as values rather than thrown. Only
 * the upload method keeps its connection, in uploadfileconn, so cancelRequest has something to
 * abort only after an upload has begun.
 */
package com.quatetor.sdk.android.bll;

import android.content.Context;

import com.quatetor.sdk.android.bll.module.AmtObject;
import com.quatetor.sdk.android.bll.module.AmtUserItem;
import com.quatetor.sdk.android.dtl.AmtHttpManager;
import com.quatetor.sdk.android.dtl.AmtProxyInfo;
import com.quatetor.sdk.android.dtl.AmtSharedPreferencesManager;
import com.quatetor.sdk.android.util.AmtConstants;
import com.quatetor.sdk.android.util.AmtUtil;
import com.quatetor.sdk.android.util.HttpUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能: 组装请求数据并处理服务器返回结果
 */
public class AmtDataProcesser {

    /** 日志输出标识 */
    private static final String TAG = "AmtDataProcesser";

    /** 上传文件的连接 */
    private AmtHttpManager uploadfileconn = null;

    /**
     * 构造方法
     */
    protected AmtDataProcesser() {

    }

    /**
     * 
     * <p>
     * 功能: 组合通用参数数据
     * 
     * @param amtObject AmtObject
     * @param context Context
     */
    private void composeDataForCommon(AmtObject amtObject, Context context) {
        // App id and key come from shared preferences here, whereas AmtAppVersion reads them
        // through Amt; the device fields use the same keys and sources as
        // AmtAppVersion.buildRequestParams.
        amtObject.put("APP_ID", AmtSharedPreferencesManager.getSharedPreferences("app_id", context));
        amtObject.put("APP_KEY", AmtSharedPreferencesManager.getSharedPreferences("app_key", context));
        amtObject.put("CLIENT_OS", AmtUtil.getDeviceSoftwareVersion());
        amtObject.put("CLIENT_SCREEN_SIZE", AmtUtil.getDeviceScreenSize(context));
        amtObject.put("CLIENT_TYPE", AmtConstants.CLIENT_TYPE_VALUE);
        amtObject.put("CLIENT_BRAND", AmtUtil.getDeviceModel());
        amtObject.put("USER_TOKEN", "");
        amtObject.put("CLIENT_SDK_VERSION", AmtConstants.CLIENT_SDK_VERSION_VALUE);
        amtObject.put("CLIENT_IP_ADDRESS", AmtUtil.getDeviceIp());
        String macAddress = AmtUtil.getLocalMacAddress(context);
        // A null MAC becomes ""; the other values are put unchanged.
        if (macAddress == null) {
            macAddress = "";
        }
        amtObject.put("CLIENT_MAC_ADDRESS", macAddress);
        amtObject.put("CLIENT_IMEI", AmtUtil.getDeviceID(context));
    }

    /**
     * <p>
     * 功能: 处理BaseLibrary模块的请求
     * 
     * @param amtObject AmtObject
     * @param context 当前上下文
     * @return 结果
     * @throws JSONException 异常
     */
    protected Object composeDataForBase(AmtObject amtObject, Context context) throws JSONException {

        composeDataForCommon(amtObject, context);
        // Base requests also send the object's own table name under qtable.
        amtObject.put("qtable", amtObject.getTableName());
        AmtUtil.log(TAG, "amtObject:" + AmtUtil.getJsonObject(amtObject.getObjectHashMap()).toString(),
                "i");
        // 构建HttpManager
        AmtProxyInfo amtproxyinfo = HttpUtils.getProxyConfig(context);
        // A new manager is created for each call and not kept, so these requests cannot be reached
        // by cancelRequest.
        AmtHttpManager httptask = new AmtHttpManager(AmtConstants.POST, "http://api.sdk-backend.example/0/services/controller",
                amtproxyinfo);
        // 发送请求并接受结果
        Object result = httptask.sendHttpRequest(AmtUtil.getJsonObject(amtObject.getObjectHashMap()).toString(),
                AmtConstants.RESPONSE_DATA_TYPE_STRING);
        // Fallback result, returned when the reply is neither a String nor an AmtException, lacks
        // a result key, or is a uc_getloginstat success whose loginstatus value is not a String.
        AmtException exception = new AmtException("unknown error");
        // 分析请求结果
        if (result instanceof String) {
            // 正常服务器返回数据
            String str = (String) result;
            String templateid = "";
            // TEMPLATE_ID must come from the caller's object, because composeDataForCommon does
            // not set it.
            if (amtObject.containKey("TEMPLATE_ID")) {
                templateid = (String) amtObject.get("TEMPLATE_ID");
            }
            if (str != null) {
                // A body that is not valid JSON throws JSONException out of this method instead of
                // being returned as an AmtException.
                JSONObject jsonObject = new JSONObject(str);
                // 提取返回的基本响应结果
                if (jsonObject.has("result")) {
                    String resultstr = jsonObject.getString("result");
                    // On success the result depends on the template: an empty id gives an
                    // AmtException, uc_getloginstat gives the server's loginstatus string, and any
                    // other id gives the string "success".
                    if ("success".equals(resultstr)) {
                        // 如果templateid为空则返回基本方法错误信息
                        if ("".equals(templateid)) {
                            return new AmtException("unknown status");
                        }
                        if (!"uc_getloginstat".equals(templateid)) {// 根据不同的模板id提取个性数据
                            return "success";
                        } else {
                            if (jsonObject.has("loginstatus")) {
                                Object loginStatusObj = jsonObject
                                        .get("loginstatus");
                                if (loginStatusObj != null && loginStatusObj instanceof String) {
                                    return loginStatusObj;
                                }
                            } else {
                                return new AmtException("unknown status");
                            }
                        }
                    } else {
                        // The non-success result text becomes the exception message, e.g.
                        // {"result":"fail"} returns AmtException("fail").
                        exception = new AmtException(resultstr);
                    }
                }
            }
        } else if (result instanceof AmtException) {
            // 异常情况
            return result;
        }
        // 返回错误
        return exception;
    }

    /**
     * 
     * <p>
     * 功能: 获取验证码相关功能的处理方法
     * 
     * @param amtObject AmtObject
     * @param context Context
     * @return 结果
     * @throws JSONException 异常
     */
    protected Object composeDataForGetCheckCode(AmtObject amtObject, Context context) throws JSONException {
        // Unlike the other methods, the reply is requested as a stream and returned as it is,
        // without any checking or parsing.
        composeDataForCommon(amtObject, context);
        AmtUtil.log(TAG, "amtObject:" + AmtUtil.getJsonObject(amtObject.getObjectHashMap()).toString(),
                "i");
        // 构建HttpManager
        AmtProxyInfo amtproxyinfo = HttpUtils.getProxyConfig(context);
        AmtHttpManager httptask = new AmtHttpManager(AmtConstants.POST, "http://api.sdk-backend.example/0/services/controller",
                amtproxyinfo);
        // 发送请求并处理结果
        return httptask.sendHttpRequest(AmtUtil.getJsonObject(amtObject.getObjectHashMap()).toString(),
                AmtConstants.RESPONSE_DATA_TYPE_STREAM);
    }

    /**
     * 
     * <p>
     * 功能: 获取用户详细信息方法
     * 
     * @param amtObject AmtObject
     * @param context Context
     * @return 结果
     * @throws JSONException 异常
     */
    protected Object composeDataForGetUserInfo(AmtObject amtObject, Context context) throws JSONException {
        composeDataForCommon(amtObject, context);
        AmtUtil.log(TAG, "amtObject:" + AmtUtil.getJsonObject(amtObject.getObjectHashMap()).toString(),
                "i");
        // 构建HttpManager
        AmtProxyInfo amtproxyinfo = HttpUtils.getProxyConfig(context);
        AmtHttpManager httptask = new AmtHttpManager(AmtConstants.POST, "http://api.sdk-backend.example/0/services/controller",
                amtproxyinfo);
        // 发送请求并处理返回的结果
        Object result = httptask.sendHttpRequest(AmtUtil.getJsonObject(amtObject.getObjectHashMap()).toString(),
                AmtConstants.RESPONSE_DATA_TYPE_STRING);
        // A null from the HTTP call gives null, and so does a String reply without success; the
        // return value alone does not tell these two cases apart.
        if (result != null) {
            // 处理返回的请求数据
            if (result instanceof String) {
                String str = (String) result;
                AmtUtil.log(TAG, "result=" + str, "i");
                if (str != null) {
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.has("result")) {
                        String resultstr = jsonObject.getString("result");
                        if ("success".equals(resultstr)) {
                            // 分析成功
                            AmtUserItem item = new AmtUserItem();
                            if (jsonObject.has("useremail")) {
                                item.setUserEmail(jsonObject.getString("useremail"));
                            }
                            if (jsonObject.has("createtime")) {
                                item.setCreateTime(jsonObject.getString("createtime"));
                            }
                            if (jsonObject.has("loginstatus")) {
                                item.setLoginStatus(jsonObject.getString("loginstatus"));
                            }
                            if (jsonObject.has("realname")) {
                                item.setRealName(jsonObject.getString("realname"));
                            }
                            if (jsonObject.has("nickname")) {
                                item.setNickName(jsonObject.getString("nickname"));
                            }
                            if (jsonObject.has("gender")) {
                                item.setGender(jsonObject.getString("gender"));
                            }
                            // The email key fills setmEmail, which is separate from useremail and
                            // setUserEmail.
                            if (jsonObject.has("email")) {
                                item.setmEmail(jsonObject.getString("email"));
                            }
                            if (jsonObject.has("introduction")) {
                                item.setIntroduction(jsonObject.getString("introduction"));
                            }
                            if (jsonObject.has("headpicture")) {
                                item.setHeadPicture(jsonObject.getString("headpicture"));
                            }
                            if (jsonObject.has("qqnum")) {
                                item.setQqNum(jsonObject.getString("qqnum"));
                            }
                            if (jsonObject.has("sinamicro")) {
                                item.setSinaMicro(jsonObject.getString("sinamicro"));
                            }
                            if (jsonObject.has("phonenum")) {
                                item.setPhoneNum(jsonObject.getString("phonenum"));
                            }
                            if (jsonObject.has("note")) {
                                item.setNote(jsonObject.getString("note"));
                            }
                            if (jsonObject.has("birthday")) {
                                item.setBirthDay(jsonObject.getString("birthday"));
                            }
                            if (jsonObject.has("birthplace")) {
                                item.setBirthPlace(jsonObject.getString("birthplace"));
                            }
                            if (jsonObject.has("userlocation")) {
                                item.setUserLocation(jsonObject.getString("userlocation"));
                            }
                            if (jsonObject.has("extend1")) {
                                item.setExtend1(jsonObject.getString("extend1"));
                            }
                            if (jsonObject.has("extend2")) {
                                item.setExtend2(jsonObject.getString("extend2"));
                            }
                            if (jsonObject.has("extend3")) {
                                item.setExtend3(jsonObject.getString("extend3"));
                            }
                            if (jsonObject.has("extend4")) {
                                item.setExtend4(jsonObject.getString("extend4"));
                            }
                            return item;
                        }
                    }
                }
                // 服务器未返回成功时无用户信息
                return null;
            } else if (result instanceof AmtException) {
                return result;
            }
            // Any other non-null type, for example a non-String body, is reported as an unknown
            // response.
            return new AmtException("unknown response");
        }

        return null;
    }

    /**
     * 
     * <p>
     * 功能 根据templateid获取数据的处理方法
     * 
     * @param amtObject AmtObject
     * @param context Context
     * 
     * @return 结果
     * @throws JSONException 异常
     */
    protected Object composeDataForDataBaseData(AmtObject amtObject, Context context) throws JSONException {
        composeDataForCommon(amtObject, context);
        AmtUtil.log(TAG, "amtObject:" + AmtUtil.getJsonObject(amtObject.getObjectHashMap()).toString(),
                "i");
        // 构建HttpManager
        AmtProxyInfo amtproxyinfo = HttpUtils.getProxyConfig(context);
        AmtHttpManager httptask = new AmtHttpManager(AmtConstants.POST, "http://api.sdk-backend.example/0/services/controller",
                amtproxyinfo);
        // 发送请求并处理返回的结果
        Object result = httptask.sendHttpRequest(AmtUtil.getJsonObject(amtObject.getObjectHashMap()).toString(),
                AmtConstants.RESPONSE_DATA_TYPE_STRING);
        // Returned unless the reply is a String whose result is "S", or the HTTP call itself
        // returned an AmtException.
        AmtException exception = new AmtException("unknown response");
        if (result != null) {
            if (result instanceof String) {
                String str = (String) result;
                // 解析json数据
                if (str != null) {
                    JSONObject jsonObject = new JSONObject(str);
                    // This method tests "fail" and "S" as result codes, unlike the "success" used
                    // elsewhere; any other code, or a missing result key, leaves the
                    // unknown-response exception.
                    if (jsonObject.has("result")
                            && "fail".equals(jsonObject
                                    .getString("result"))) {
                        // When result is fail, resultDes must be present, or getString throws
                        // JSONException out of the method.
                        exception = new AmtException(
                                jsonObject.getString("resultDes"));
                    } else if (jsonObject.has("result")
                            && "S".equals(jsonObject
                                    .getString("result"))) {
                        // On "S" the raw JSON string is returned and parsing is left to the
                        // caller.
                        return result;
                    }
                }

            } else if (result instanceof AmtException) {
                return result;
            }
        }
        return exception;
    }

    /**
     * 
     * <p>
     * Description: 公共非基础接口请求
     * 
     * @param amtObject AmtObject
     * @param context Context
     * 
     * @return 返回结果
     * @throws JSONException 异常
     */
    protected Object compseDataForCommonRequest(AmtObject amtObject, Context context) throws JSONException {
        composeDataForCommon(amtObject, context);
        AmtUtil.log(TAG, "amtObject:" + AmtUtil.getJsonObject(amtObject.getObjectHashMap()).toString(),
                "i");
        // Stays as the return value unless the reply parses to a map whose result is "success".
        Object tempResult = new AmtException("unknown response");
        // 构建HttpManager
        AmtProxyInfo amtproxyinfo = HttpUtils.getProxyConfig(context);
        AmtHttpManager httptask = new AmtHttpManager(AmtConstants.POST, "http://api.sdk-backend.example/0/services/controller",
                amtproxyinfo);
        // 发送请求并处理返回的结果
        Object result = httptask.sendHttpRequest(AmtUtil.getJsonObject(amtObject.getObjectHashMap()).toString(),
                AmtConstants.RESPONSE_DATA_TYPE_STRING);
        if (result instanceof String) {
            String str = (String) result;
            if (str != null) {
                // Parsing is delegated to the AmtObject, so the map's value types depend on
                // parsetohashData.
                Map<String, Object> resultMap = amtObject.parsetohashData(str);
                if (resultMap.containsKey("result")) {
                    Object resultObj = resultMap.get("result");
                    String resultCode = "";
                    // The result may arrive as a String or an Integer; an Integer is compared as
                    // its decimal text, e.g. 0 becomes "0", which does not equal "success".
                    if (resultObj instanceof String) {
                        resultCode = (String) resultObj;
                    } else if (resultObj instanceof Integer) {
                        Integer tmpResult = (Integer) resultObj;
                        if (tmpResult != null) {
                            resultCode = String.valueOf(tmpResult);
                        }
                    }
                    if ("success".equals(resultCode)) {
                        // On success the whole parsed map is returned, result key included.
                        tempResult = resultMap;
                    }
                }
            }
        } else if (result instanceof AmtException) {
            return result;
        }
        return tempResult;
    }
    
    /**
     * 
     * <p>
     * Description: 上传文件接口
     * 
     * @param amtObject AmtObject
     * @param paths List 文件路径
     * @param fileIDs List 文件标识,为空时只按路径添加文件
     * @param context Context
     * 
     * @return 返回结果
     * @throws JSONException 异常
     */
    protected Object compseDataForUploadFileRequest(AmtObject amtObject, List<String> paths,
            List<String> fileIDs, Context context) throws JSONException {
        composeDataForCommon(amtObject, context);
        AmtUtil.log(TAG, "amtObject:" + AmtUtil.getJsonObject(amtObject.getObjectHashMap()).toString(),
                "i");
        Object tempResult = new AmtException("unknown response");

        // 构建HttpManager
        AmtProxyInfo amtproxyinfo = HttpUtils.getProxyConfig(context);
        AmtHttpManager httptask = new AmtHttpManager(AmtConstants.POST, "http://api.sdk-backend.example/0/services/stream/",
                amtproxyinfo);
        // Stored before sending so cancelRequest can reach this connection; each upload replaces
        // the previous one, and the field is never cleared.
        this.uploadfileconn = httptask;
        // When ids are given, ids and paths go to the paired addFilePart; otherwise files are
        // added by path only, and a returned AmtException ends the call before any request is
        // sent.
        if (fileIDs != null) {
            httptask.addFilePart(fileIDs, paths);
        } else {
            AmtException eException = httptask.addFilePart(paths);
            if (eException != null) {
                return eException;
            }
        }
        // 发送请求并处理返回的结果
        Object result = httptask.sendHttpRequest(AmtUtil.getJsonObject(amtObject.getObjectHashMap()).toString(),
                AmtConstants.RESPONSE_DATA_TYPE_UPLOADFILE);
        if (result instanceof String) {
            String str = (String) result;
            // 处理返回正常数据的情况
            if (str != null) {
                Map<String, Object> resultMap = amtObject.parsetohashData(str);
                if (resultMap.containsKey("result")) {
                    Object resultObj = resultMap.get("result");
                    String resultCode = "";
                    if (resultObj instanceof String) {
                        resultCode = (String) resultObj;
                    } else if (resultObj instanceof Integer) {
                        Integer tmpResult = (Integer) resultObj;
                        if (tmpResult != null) {
                            resultCode = String.valueOf(tmpResult);
                        }
                    }
                    // "cancel" counts as a normal outcome here, so a cancelled upload returns the
                    // parsed map, and the caller tells it apart by the map's result value.
                    if ("success".equals(resultCode)
                            || "cancel".equals(resultCode)) {
                        tempResult = resultMap;
                    }
                }
            }
        } else if (result instanceof AmtException) {
            // 处理返回异常情况
            return result;
        }
        return tempResult;
    }


    /**
     * <p>
     * Description:取消请求
     * 
     * @throws AmtException 异常
     */
    protected void cancelRequest() throws AmtException {
        // Only upload connections are stored, so cancelling before any upload on this instance
        // throws; afterwards the call always targets the most recent upload.
        if (uploadfileconn == null) {
            throw new AmtException("request task has not been initialized, can not pause.");
        } else {
            // The manager is first marked as cancelled, and then its underlying request is
            // aborted.
            uploadfileconn.setmIsCancle(true);
            uploadfileconn.getRequest().abort();
        }

    }
    

}
