package com.quatetor.sdk.android.bll;

import android.content.Context;

import com.quatetor.sdk.android.bll.callback.AmtPushListener;
import com.quatetor.sdk.android.dtl.AmtProxyInfo;
import com.quatetor.sdk.android.dtl.AmtPushFunThread;
import com.quatetor.sdk.android.util.AmtConstants;
import com.quatetor.sdk.android.util.AmtUtil;
import com.quatetor.sdk.android.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Push channel requests. Each call starts its own AmtPushFunThread and returns immediately;
 * results reach the given listener.
 */
public class AmtPush {
  private static final String TAG = "AmtPush";

  /**
   * Same common fields as AmtFile, plus CLIENT_IMEI, userid and channel_id. A null user or channel
   * is sent as an empty string. If serialization fails, the error is only logged and an empty
   * string is returned and sent as the request params.
   */
  private String buildRequestParams(Context context, String useremailStr, String channelIdJsonStr, String templateid) {
    HashMap<String, Object> originParams = new HashMap<String, Object>();

    originParams.put("APP_ID", Amt.getAmtAppId(context));
    originParams.put("APP_KEY", Amt.getAmtAppKey(context));  // set APP_KEY
    originParams.put("CLIENT_OS", AmtUtil.getDeviceSoftwareVersion());  // set CLIENT_OS
    originParams.put("CLIENT_SCREEN_SIZE", AmtUtil.getDeviceScreenSize(context));  // set CLIENT_SCREEN_SIZE
    originParams.put("CLIENT_TYPE", AmtConstants.CLIENT_TYPE_VALUE);
    originParams.put("CLIENT_BRAND", AmtUtil.getDeviceModel()); // set CLIENT_BRAND
    originParams.put("USER_TOKEN", "");  // set USER_TOKEN
    originParams.put("CLIENT_SDK_VERSION", AmtConstants.CLIENT_SDK_VERSION_VALUE);  // set CLIENT_SDK_VERSION
    originParams.put("CLIENT_IP_ADDRESS", AmtUtil.getDeviceIp());  // set CLIENT_IP_ADDRESS
    String macAddr = AmtUtil.getLocalMacAddress(context);
    macAddr = (macAddr == null) ? "" : macAddr;
    originParams.put("CLIENT_MAC_ADDRESS", macAddr); // set CLIENT_MAC_ADDRESS
    originParams.put("TEMPLATE_ID", templateid);
    originParams.put("COMPOMENT_ID", "");
    originParams.put("CLIENT_IMEI", AmtUtil.getDeviceID(context));  // set CLIENT_IMEI
    originParams.put("userid", useremailStr == null ? "" : useremailStr);
    // channel_id holds a JSON array already turned into text, e.g. the list a, b becomes the
    // string ["a","b"] nested inside the outer JSON.
    originParams.put("channel_id", channelIdJsonStr == null ? "" : channelIdJsonStr);
    String data = "";
    try {
      data = AmtUtil.getJsonObject(originParams).toString();
    } catch (JSONException e) {
      AmtUtil.log(TAG, "ERROR: " + e.getMessage(), "e");
    }
    AmtUtil.log(TAG, "jsonStr length: " + data.length(), "i");
    return data;
  }

  /**
   * get all the channels
   *
   * @param context
   *          the Activity context
   * @param listener
   *          the operation listener
   * @throws AmtException
   */
  public void getAllChannels(Context context, final AmtPushListener listener) throws AmtException {
    // A null listener is rejected synchronously, before any thread is created.
    if (listener == null) {
      throw new AmtException("AmtAnalyzeListener can not be null");
    }

    AmtProxyInfo proxyConfig =  HttpUtils.getProxyConfig(context);
    AmtPushFunThread pushThread = new AmtPushFunThread(proxyConfig);
    String templateId = "pu_getAllChannel";
    pushThread.setCurTemplateId(templateId);

    String data = buildRequestParams(context, null, null, templateId);

    pushThread.setParams(data);
    pushThread.setListener(listener);
    pushThread.start();
  }

  /**
   * get all the subscribed channels
   *
   * @param context
   *          the Activity context
   * @param useremail
   *          the user id
   * @param listener
   *          the operate listner
   * @throws AmtException
   */
  public void getSubscribedChannels(Context context, String useremail, final AmtPushListener listener)
      throws AmtException {
    if (listener == null) {
      throw new AmtException("AmtAnalyzeListener can not be null");
    }

    AmtProxyInfo proxyConfig =  HttpUtils.getProxyConfig(context);
    AmtPushFunThread pushThread = new AmtPushFunThread(proxyConfig);
    String templateId = "pu_getSubedChannel";
    pushThread.setCurTemplateId(templateId);

    String data = buildRequestParams(context, useremail, null, templateId);

    pushThread.setParams(data);
    pushThread.setListener(listener);
    pushThread.start();
  }

  /**
   * get the push message
   *
   * @param con
   *          the Activity context
   * @param useremail
   *          the user id
   * @param channelList
   *          the subscribed channel List
   * @param listener
   *          the operator listener
   * @throws AmtException
   *           thrown
   */
  public void getPushMsg(Context con, String useremail, ArrayList<String> channelList, final AmtPushListener listener)
      throws AmtException {
    if (listener == null) {
      throw new AmtException("AmtAnalyzeListener can not be null");
    }

    AmtProxyInfo proxyConfig =  HttpUtils.getProxyConfig(con);
    AmtPushFunThread pushThread = new AmtPushFunThread(proxyConfig);
    String templateId = "pu_getPushMsg";
    pushThread.setCurTemplateId(templateId);

    String channelIdJsonStr = null;
    // A null list sends an empty channel_id, while an empty list sends "[]".
    if (channelList != null)
      channelIdJsonStr = (new JSONArray(channelList)).toString();
    String data = buildRequestParams(con, useremail, channelIdJsonStr, templateId);

    pushThread.setParams(data);
    pushThread.setListener(listener);
    pushThread.start();
  }

  /**
   * subscribe the channels
   *
   * @param context
   *          the Activity context
   * @param channelIdlist
   *          the channelIdlist to subscribe
   * @param useremail
   *          the user id
   * @param listener
   *          the operated listener
   * @throws AmtException
   *           thrown
   */
  public void subscribeChannels(Context context, ArrayList<String> channelIdlist, String useremail, final AmtPushListener listener)
      throws AmtException {
    // There is no listener check here, so a null listener is passed to the thread as is.
    AmtProxyInfo proxyConfig =  HttpUtils.getProxyConfig(context);
    AmtPushFunThread pushThread = new AmtPushFunThread(proxyConfig);
    String templateId = "pu_channelSub";
    pushThread.setCurTemplateId(templateId);

    String channeljsonStr = null;
    if (channelIdlist != null)
      channeljsonStr = (new JSONArray(channelIdlist)).toString();
    String data = buildRequestParams(context, useremail, channeljsonStr, templateId);

    pushThread.setParams(data);
    pushThread.setListener(listener);
    pushThread.start();
  }

  /**
   * unsubscribe channels
   *
   * @param context
   *          the Activity context
   * @param channelIdlist
   *          the channels to unsubscribe
   * @param useremail
   *          the user id
   * @param listener
   *          the operated listener
   * @throws AmtException
   *           thrown
   */
  public void unsubscribeChannels(Context context, ArrayList<String> channelIdlist, String useremail,
      final AmtPushListener listener) throws AmtException {
    // There is no listener check here, so a null listener is passed to the thread as is.
    AmtProxyInfo proxyConfig =  HttpUtils.getProxyConfig(context);
    AmtPushFunThread pushThread = new AmtPushFunThread(proxyConfig);
    String templateId = "pu_channelUnsub";
    pushThread.setCurTemplateId(templateId);

    String channeljsonStr = null;
    if (channelIdlist != null)
      channeljsonStr = (new JSONArray(channelIdlist)).toString();
    String data = buildRequestParams(context, useremail, channeljsonStr, templateId);

    pushThread.setParams(data);
    pushThread.setListener(listener);
    pushThread.start();
  }
}
