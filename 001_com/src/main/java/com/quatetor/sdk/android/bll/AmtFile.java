/*
 * Builds JSON request bodies and hands them to download or upload workers, reporting results to
 * caller callbacks through AmtCallbackThreadPool. Downloads validate the item, merge the app and
 * device fields from constructRequestData with call-specific fields, and serialize the map to
 * JSON. The JSON string goes to an AmtFileDownloader, which the caller keeps to pause, resume or
 * cancel. Picture uploads check their arguments first and report a bad argument as a failure
 * callback instead of throwing. The album variants then run the request on a new thread, while the
 * data variants run it on the calling thread. Each upload returns an AmtDataProcesser that
 * cancleUpload can use to cancel the request.
 */
package com.quatetor.sdk.android.bll;

import android.content.Context;
import android.text.TextUtils;

import com.quatetor.sdk.android.bll.callback.AmtAlbumCallback;
import com.quatetor.sdk.android.bll.callback.AmtDownloadListener;
import com.quatetor.sdk.android.bll.callback.AmtInformationCallback;
import com.quatetor.sdk.android.bll.module.AmtDownloadItem;
import com.quatetor.sdk.android.bll.module.AmtObject;
import com.quatetor.sdk.android.util.AmtCallbackThreadPool;
import com.quatetor.sdk.android.util.AmtConstants;
import com.quatetor.sdk.android.util.AmtDownloadCallback;
import com.quatetor.sdk.android.util.AmtUtil;
import com.quatetor.sdk.android.util.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 类说明:AmtFile 类提供单文件下载、多文件下载、文件存储到数据库和 文件上传几类相关接口。.
 */
public class AmtFile {
    /************
     * 类属性, 类成员
     ************/
    private static final String TAG = "AmtFile";

    /**
     * Upper bound that checkParmas enforces on the size of an item's file attribute list: a list
     * of 21 entries is rejected, and a list of 20 passes.
     */
    private static final int FILE_DOWNLOAD_MAX_COUNT = 20; // at most download 20 files in one AmtDownloadItem entities

    /**
     * Checks the fields in a fixed order and keeps only the first failure, so an item missing both
     * app id and URL reports only the app id; the error is logged before it is thrown, and nothing
     * is sent when it throws.
     */
    private void checkParmas(AmtDownloadItem downItem) throws AmtException {
        AmtException be = null;
        if (TextUtils.isEmpty(downItem.getAppId())) {
            be = new AmtException("App id is null");
        } else if (TextUtils.isEmpty(downItem.getDownloadURL())) {
            be = new AmtException("DownloadURL is null");
        } else if (TextUtils.isEmpty(downItem.getUserName())) {
            be = new AmtException("UserName is null");
        } else if (downItem.getFileAttrList() == null) {
            be = new AmtException("File attributes list is not initialized");
        } else if (downItem.getFileAttrList().size() == 0) {
            be = new AmtException("File attributes list is empty");
        } else if (downItem.getFileAttrList().size() > FILE_DOWNLOAD_MAX_COUNT) {
            be = new AmtException("the files to download are too many, at most 20 files can be downloaded in one time");
        }

        if (be != null) {
            AmtUtil.log(TAG, "params error:" + be.getMessage(), "e");
            throw be;
        }
    }

    /**
     * download files
     *
     * @param context Activity context
     * @return a AmtFileDownLoader object, use it to cancle or pause download task
     */
    public AmtFileDownloader downloadFile(AmtDownloadItem downloadItem, AmtDownloadListener downLoadListener,
                                          Context context) throws AmtException {

        // An invalid item throws to the caller synchronously; only JSON failures later in the
        // method are turned into a listener callback.
        checkParmas(downloadItem);

        HashMap<String, Object> originParams = null;
        String requestData = null;
        AmtDownloadCallback downFailCallback = null;
        AmtFileDownloader downLoader = null;
        try {
            originParams = constructRequestData("ps_downloadpic", "", context);
            originParams.put("useremail", downloadItem.getUserName());
            // The attribute list is turned into its own JSON string and stored as a string value,
            // so the outer request carries it as nested text rather than as a nested object.
            originParams.put("fileAttrList", AmtUtil.getJsonObject(downloadItem.getFileAttrList()).toString());

            requestData = AmtUtil.getJsonObject(originParams).toString();

            AmtUtil.log(TAG, "downloadFile, request jsonStr length=" + requestData.length(), "i");

            // The downloader is created only once the request string is complete; the params must
            // be set before download(), which hands them to the worker thread.
            downLoader = new AmtFileDownloader(downloadItem);
            downLoader.setParams(requestData);
            downLoader.download(downLoadListener, context);
        } catch (JSONException e) {
            // On a JSON failure the listener gets a FAILURE status through the callback pool and
            // the method returns null, so callers must null-check the returned downloader before
            // pausing or cancelling it.
            downFailCallback = new AmtDownloadCallback(AmtDownloadCallback.CALLBACK_FLAG_RECEIVE_MSG, downLoadListener,
                    AmtDownloadListener.DOWNLOAD_STATUS_FAILURE, -1, e.getMessage());
            AmtCallbackThreadPool.getInstance().callBack(downFailCallback);

            AmtUtil.log(TAG, "downloadFile, JSONException:" + e.getMessage(), "e");
        }

        return downLoader;
    }

    /**
     * dowload the picture,store the picture to the database
     *
     * @param fileId:    the image id
     * @param listenter: the download listener
     * @param savePath:  the picture storing path
     * @param context:   the Activity context
     */
    public AmtFileDownloader dowloadDBImgFile(String fileId, AmtDownloadListener listenter, String savePath,
                                              Context context) throws AmtException {
        // Only the id is checked here; there is no checkParmas call, so app id, URL and user name
        // are not validated on this path.
        if (TextUtils.isEmpty(fileId)) {
            throw new AmtException("file id can not be null");
        }

        // The item gets a null first argument and the caller's save path; the image id is stored
        // on the item as well as being sent in the request.
        AmtDownloadItem downloadObj = new AmtDownloadItem(null, savePath);
        downloadObj.setImgDataIds(fileId);

        // Two attribute entries make the list size greater than one, so pauseDownload and
        // continueDownload on the returned downloader always throw and this task can only be
        // cancelled.
        HashMap<String, String> fileAttrList = new HashMap<String, String>();
        fileAttrList.put("1", "200*200");
        fileAttrList.put("2", "200*200");

        // save fileAttrList
        downloadObj.setFileAttrList(fileAttrList);

        HashMap<String, Object> originParams = null;
        String requestData = null;
        AmtDownloadCallback downFailCallback = null;
        AmtFileDownloader downLoader = null;
        try {
            // The request body carries the image id under "image"; the attribute map built above
            // travels only on the item, not in the request.
            originParams = constructRequestData("sc_downloadimage", "", context);
            originParams.put("image", fileId);

            requestData = AmtUtil.getJsonObject(originParams).toString();

            AmtUtil.log(TAG, "downloadFile, request jsonStr length=" + requestData.length(), "i");

            downLoader = new AmtFileDownloader(downloadObj);
            downLoader.setParams(requestData);
            downLoader.download(listenter, context);
        } catch (JSONException e) {
            // Same failure path as downloadFile: a FAILURE callback, a logged error and a null
            // return.
            downFailCallback = new AmtDownloadCallback(AmtDownloadCallback.CALLBACK_FLAG_RECEIVE_MSG, listenter,
                    AmtDownloadListener.DOWNLOAD_STATUS_FAILURE, -1, e.getMessage());
            AmtCallbackThreadPool.getInstance().callBack(downFailCallback);

            AmtUtil.log(TAG, "downloadFile, JSONException:" + e.getMessage(), "e");
        }

        return downLoader;
    }

    /**
     * @param context
     * @param useremail the user account
     * @param files     picture file list
     * @param cid       the folder id the picture files are uploaded to
     * @param callback  receives the upload result
     */
    public AmtDataProcesser uploadFiles(final Context context, final String useremail, final List<String> files,
                                        final int cid, final AmtAlbumCallback callback) {
        // Plain upload path: no file ids are passed, so only the email and path checks in
        // validateParams apply.
        return uploadPictureFiles(context, useremail, files, null, cid, callback, "ps_uploadpicture", "");
    }


    /**
     * @param con
     * @param useremail the user account
     * @param files     file path list
     * @param fileids   the picture id list
     * @param cid       the folder id
     * @param callback  receives the upload result
     * @return
     */
    public AmtDataProcesser modifyFiles(final Context con, final String useremail, final List<String> files,
                                        final List<String> fileids, final int cid, final AmtAlbumCallback callback) {
        // Modify path: this template id makes uploadPictureFiles require one id for each file
        // path.
        return uploadPictureFiles(con, useremail, files, fileids, cid, callback, "ps_modifypic", "");
    }

    /**
     * @param context
     * @param useremail
     * @param files
     * @param fileids
     * @param cid
     * @param callback
     * @param templateID the interface id
     * @param compomentID
     * @return
     */
    private AmtDataProcesser uploadPictureFiles(final Context context, final String useremail,
                                                final List<String> files, final List<String> fileids, final int cid, final AmtAlbumCallback callback,
                                                final String templateID, final String compomentID) {
        // Created up front so the same instance is returned on every path and captured by the
        // worker thread; the caller can pass it to cancleUpload while that thread runs.
        final AmtDataProcesser dataUploadFileProcesser = new AmtDataProcesser();

        // TEMPLATE_ID
        AmtException idException = null;
        // The id checks run only for the modify template. For example, 3 paths with 2 ids fails
        // the count check, while null paths skip the count check here and are then rejected by
        // validateParams.
        if ("ps_modifypic".equals(templateID)) {
            if (fileids == null || fileids.size() == 0) {
                idException = new AmtException(
                        "上传的文件ID不能为空!");
            } else if ((files != null && files.size() != fileids.size()))
                idException = new AmtException(
                        "上传的文件路径和文件ID个数不一致!");
        }

        // 如果传入的参数有误, 就调用回调方法.
        final AmtException exception = idException != null ? idException : validateParams(useremail, files);
        // An id error takes priority, since validateParams runs only when the id checks passed;
        // argument errors reach the callback through the pool and no thread is started, so
        // validation never throws to the caller.
        if (exception != null) {
            final ResponseCallback responseCallback = new ResponseCallback(callback, null, exception);
            AmtCallbackThreadPool.getInstance().callBack(responseCallback);
            return dataUploadFileProcesser;
        }

        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The parameter object is built inside the thread from the captured final
                // arguments; cid is sent under the "albumid" key.
                final AmtObject parameter = new AmtObject();
                parameter.put("useremail", useremail);
                parameter.put("albumid", cid);
                //Add template_id, compomet_id parameter
                parameter.put("TEMPLATE_ID", templateID);
                parameter.put("COMPOMENT_ID", compomentID);

                try {
                    Object obj = null;
                    // Only the modify template forwards the id list; other templates pass null
                    // even if ids were given.
                    if ("ps_modifypic".equals(templateID)) {
                        obj = dataUploadFileProcesser.compseDataForUploadFileRequest(parameter, files, fileids, context);
                    } else {
                        obj = dataUploadFileProcesser.compseDataForUploadFileRequest(parameter, files, null, context);
                    }
                    ResponseCallback responseCallback = null;
                    // compseDataForUploadFileRequest yields either an AmtException or a result
                    // map; any other value becomes an "unknown error" failure.
                    if (obj instanceof AmtException) {
                        responseCallback = new ResponseCallback(callback, null, (AmtException) obj);
                    } else if (obj instanceof Map) {
                        final Map<String, Object> resultSet = (Map<String, Object>) obj;
                        String result = null;
                        // A map without a "result" key still counts as success, with a null result
                        // passed to the callback; a non-String value under that key throws
                        // ClassCastException, which the catch below reports as a failure.
                        if (resultSet.containsKey("result")) {
                            result = (String) resultSet.get("result");
                        }
                        responseCallback = new ResponseCallback(callback, result, null);
                    } else {
                        responseCallback = new ResponseCallback(callback, null,
                                new AmtException("unknown error"));
                    }
                    AmtCallbackThreadPool.getInstance().callBack(responseCallback);
                } catch (Exception e) {
                    // Exceptions of any kind in the thread are wrapped in an AmtException carrying
                    // their message, so failures reach the callback instead of ending the thread
                    // silently.
                    final ResponseCallback responseCallback = new ResponseCallback(callback, null, new AmtException(
                            e.getMessage()));
                    AmtCallbackThreadPool.getInstance().callBack(responseCallback);
                }
            }
        };

        // Each call starts a fresh plain thread; no pool or limit bounds concurrent uploads.
        new Thread(runnable).start();

        return dataUploadFileProcesser;
    }

    /**
     * upload data together with picture files
     *
     * @param context
     * @param data      the data to save
     * @param filePaths the picture file list
     * @param callback
     */
    public AmtDataProcesser uploadDataAndFiles(final Context context, final AmtObject data, final List<String> filePaths,
                                               final AmtInformationCallback callback) {
        return uploadDataPictureFiles(context, data, filePaths, callback, "sc_savedataimage", "");
    }

    /**
     * add the picture to the data table
     *
     * @param context
     * @param data        the dataId data
     * @param filePaths   the upload picture list
     * @param callback
     * @return
     */
    public AmtDataProcesser addImageFiles(final Context context, final AmtObject data, final List<String> filePaths,
                                          final AmtInformationCallback callback) {
        return uploadDataPictureFiles(context, data, filePaths, callback, "sc_uploadimagefordata", "");
    }

    /**
     * @param context
     * @param data
     * @param filePaths
     * @param callback
     * @param templateID
     * @param compomentID
     * @return
     */
    private AmtDataProcesser uploadDataPictureFiles(final Context context, final AmtObject data,
                                                    final List<String> filePaths, final AmtInformationCallback callback, final String templateID, final String compomentID) {
        final AmtDataProcesser dataUploadFileProcesser = new AmtDataProcesser();

        // 如果传入的参数有误, 就调用回调方法.
        AmtException excp = null;

        // Only the path list is checked here; the data object itself is not validated.
        if (filePaths == null || filePaths.size() == 0) {
            excp = new AmtException("上传的图片路径不能为空!");
        }

        if (excp != null) {
            final ResponseCallback responseCallback = new ResponseCallback(callback, null, excp);
            AmtCallbackThreadPool.getInstance().callBack(responseCallback);
            return dataUploadFileProcesser;
        }

        // parameter is the caller's own object, so the template and component ids are written into
        // it and remain there after the call.
        final AmtObject parameter = data;
        //Add template_id, compomet_id parameter
        parameter.put("TEMPLATE_ID", templateID);
        parameter.put("COMPOMENT_ID", compomentID);

        try {
            // Runs on the calling thread, unlike uploadPictureFiles, so this method does not
            // return until the request step has finished and the callback has been queued.
            Object obj = dataUploadFileProcesser.compseDataForUploadFileRequest(parameter, filePaths, null, context);
            ResponseCallback responseCallback = null;
            if (obj instanceof AmtException) {
                responseCallback = new ResponseCallback(callback, null, (AmtException) obj);
            } else if (obj instanceof Map) {
                final Map<String, Object> resultSet = (Map<String, Object>) obj;

                String result = null;
                // The save template takes its value from the "objectID" key, while other templates
                // read "result" as the album uploads do.
                if ("sc_savedataimage".equals(templateID)) {
                    if (resultSet.containsKey("objectID")) {
                        result = (String) resultSet.get("objectID");
                    }
                } else {
                    if (resultSet.containsKey("result")) {
                        result = (String) resultSet.get("result");
                    }
                }
                responseCallback = new ResponseCallback(callback, result, null);
            } else {
                responseCallback = new ResponseCallback(callback, null,
                        new AmtException("unknown error"));
            }
            AmtCallbackThreadPool.getInstance().callBack(responseCallback);
        } catch (Exception e) {
            final ResponseCallback responseCallback = new ResponseCallback(callback, null, new AmtException(
                    e.getMessage()));
            AmtCallbackThreadPool.getInstance().callBack(responseCallback);
        }

        return dataUploadFileProcesser;
    }

    /**
     * 验证参数的值是否符合要求, 而且不能为空.
     *
     * @param useremail
     * @param filePaths
     * @return
     */
    private AmtException validateParams(String useremail, List<String> filePaths) {

        // 如果传入的参数有误, 就调用回调方法.
        AmtException excp = null;

        // The checks run in order without stopping, so when both the email and the paths are bad,
        // the path message is returned because it is assigned last. An empty email string passes,
        // since only null is rejected.
        if (useremail == null) {
            excp = new AmtException("邮箱账号不能为空!");
        }

        if (filePaths == null || filePaths.size() == 0) {
            excp = new AmtException("上传的文件路径不能为空!");
        }

        return excp;
    }

    private HashMap<String, Object> constructRequestData(String templateid, String compomentid, Context context) {
        // Holds the fields shared by every request of this class; callers add their own keys
        // afterward, and a later put with the same key replaces the value set here.
        HashMap<String, Object> originParams = new HashMap<String, Object>();

        originParams.put("APP_ID", Amt.getAmtAppId(context));
        originParams.put("APP_KEY", Amt.getAmtAppKey(context));
        originParams.put("CLIENT_OS", AmtUtil.getDeviceSoftwareVersion());
        originParams.put("CLIENT_SCREEN_SIZE", AmtUtil.getDeviceScreenSize(context));
        originParams.put("CLIENT_TYPE", AmtConstants.CLIENT_TYPE_VALUE);
        originParams.put("CLIENT_BRAND", AmtUtil.getDeviceModel());
        originParams.put("USER_TOKEN", "");
        originParams.put("CLIENT_SDK_VERSION", AmtConstants.CLIENT_SDK_VERSION_VALUE);

        originParams.put("CLIENT_IP_ADDRESS", AmtUtil.getDeviceIp());
        String macAddr = AmtUtil.getLocalMacAddress(context);
        // A null MAC address becomes an empty string, so the key is always present with a string
        // value.
        macAddr = (macAddr == null) ? "" : macAddr;
        originParams.put("CLIENT_MAC_ADDRESS", macAddr);

        //TEMPLATE_ID
        originParams.put("TEMPLATE_ID", templateid);
        //COMPOMET_ID
        originParams.put("COMPOMENT_ID", compomentid);

        return originParams;
    }

    /**
     * cancle file upload
     *
     * @param dataProcesser
     */
    public void cancleUpload(AmtDataProcesser dataProcesser) throws AmtException {
        // A null processer is a no-op, which covers callers that did not keep the returned
        // processer.
        if (dataProcesser != null) {
            dataProcesser.cancelRequest();
        }
    }
}
