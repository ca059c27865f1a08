/*
 * Sends a push-service request on its own thread and turns the reply into exactly one
 * AmtPushCallback posted to AmtCallbackThreadPool. params, curTemplateId and listener are set
 * before start. doRequest POSTs params to a fixed endpoint through AmtHttpManager, then uses
 * curTemplateId to choose how to parse the string reply and which callback kind to send.
 * parseResult uses the same id to pick parseChannelResult or parseMsgResult, and returns null on
 * any parse failure, which doRequest reports as ON_FAIL.
 */
package com.quatetor.sdk.android.dtl;

import com.quatetor.sdk.android.bll.AmtException;
import com.quatetor.sdk.android.bll.callback.AmtPushListener;
import com.quatetor.sdk.android.bll.module.AmtPushChannel;
import com.quatetor.sdk.android.bll.module.AmtPushMessage;
import com.quatetor.sdk.android.util.AmtCallbackThreadPool;
import com.quatetor.sdk.android.util.AmtConstants;
import com.quatetor.sdk.android.util.AmtPushCallback;
import com.quatetor.sdk.android.util.AmtUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmtPushFunThread extends Thread {
    private static final String RESULT_KEY_PUSH_MSG_TITLE = "title";
    private static final String RESULT_KEY_PUSH_MSG_CONTENT = "content";
    /**
     * This value and RESULT_KEY_PUSH_MSG are both "msg". The outer key names the array of channel
     * groups, and the inner key names each group's message array.
     */
    private static final String RESULT_KEY_PUSH_MSG_LIST = "msg";
    private static final String RESULT_KEY_CHANNEL_LIST = "channelList";
    private static final String RESULT_KEY_PUSH_MSG = "msg";
    private static final String RESULT_KEY_CHANNEL_TYPE = "channel_type";
    private static final String RESULT_KEY_CHANNEL_NAME = "channel_name";
    private static final String RESULT_KEY_CHANNEL_ID = "channel_id";
    /**
     * Sent unchanged as the request body in doRequest.
     */
    private String params;
    /**
     * Chooses both the parser and the callback kind. An unrecognized value yields ON_FAIL.
     */
    private String curTemplateId;
    private AmtPushListener listener;

    private static final String TAG = "AmtPushFunThread";

    private AmtProxyInfo proxyInfo;

    /**
     * Leaves proxyInfo null, and null is passed to AmtHttpManager as given.
     */
    public AmtPushFunThread() {

    }

    public AmtPushFunThread(AmtProxyInfo proxyInfo) {

        this.proxyInfo = proxyInfo;
    }

    @Override
    public void run() {
        doRequest();
    }

    private void doRequest() {
        AmtHttpManager ahm = new AmtHttpManager(
                AmtConstants.POST,
                "http://api.push-service.example/0/services/controller",
                proxyInfo);
        // The reply is handled as a String on success or an AmtException on error; any other value
        // becomes a generic failure.
        Object result = ahm.sendHttpRequest(params, AmtConstants.RESPONSE_DATA_TYPE_STRING);

        AmtPushCallback cb;
        if (result instanceof String) {
            // For channel queries, a null list from parseResult is reported as ON_FAIL with
            // "unknown response".
            if ("pu_getSubedChannel"
                    .equals(curTemplateId)) {
                ArrayList<AmtPushChannel> channels = parseResult((String) result);
                cb = new AmtPushCallback(
                        listener,
                        channels == null ? AmtPushCallback.ON_FAIL : AmtPushCallback.ON_GET_SUBSCRIBED_CHANNELS,
                        channels == null ? "unknown response" : "success",
                        channels);
            } else if ("pu_getAllChannel"
                    .equals(curTemplateId)) {
                ArrayList<AmtPushChannel> channels = parseResult((String) result);
                cb = new AmtPushCallback(
                        listener,
                        channels == null ? AmtPushCallback.ON_FAIL : AmtPushCallback.ON_GET_ALL_SUBSCRIBED_CHANNELS,
                        channels == null ? "unknown response" : "success",
                        channels);
            } else if ("pu_channelSub"
                    .equals(curTemplateId)) {
                // Subscribe and unsubscribe report success for any string reply, without reading
                // its content.
                cb = new AmtPushCallback(
                        listener,
                        AmtPushCallback.ON_SUBSCRIBE_PUSH_MESSAGE,
                        "success",
                        null);
            } else if ("pu_channelUnsub"
                    .equals(curTemplateId)) {
                cb = new AmtPushCallback(
                        listener,
                        AmtPushCallback.ON_UNSUBSCRIBE_PUSH_MESSAGE,
                        "success",
                        null);
            } else if ("pu_getPushMsg"
                    .equals(curTemplateId)) {
                ArrayList<AmtPushMessage> messages = parseResult((String) result);
                cb = new AmtPushCallback(
                        listener,
                        messages == null ? AmtPushCallback.ON_FAIL : AmtPushCallback.ON_GET_PUSH_MESSAGES,
                        messages == null ? "unknown response" : "success",
                        messages);
            } else {
                // The reply is not parsed for an unknown template id.
                String msg = "unknown request template id";
                cb = new AmtPushCallback(
                        listener,
                        AmtPushCallback.ON_FAIL,
                        msg);
            }
        } else if (result instanceof AmtException) {
            // The exception's own message is passed to the listener.
            String msg = ((AmtException) result).getMessage();
            cb = new AmtPushCallback(
                    listener,
                    AmtPushCallback.ON_FAIL,
                    msg);
        } else {
            cb = new AmtPushCallback(
                    listener,
                    AmtPushCallback.ON_FAIL,
                    "unknown response");
        }
        // Exactly one callback is posted per run, whichever branch was taken.
        AmtCallbackThreadPool.getInstance().callBack(cb);
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setListener(AmtPushListener listener) {
        this.listener = listener;
    }

    public String getCurTemplateId() {
        return curTemplateId;
    }

    public void setCurTemplateId(String curTemplateId) {
        this.curTemplateId = curTemplateId;
    }

    @SuppressWarnings("rawtypes")
    private ArrayList parseResult(String result) {
        try {
            // Returns null for malformed JSON (which is logged), for a template id that is not
            // parsed, or when the expected top-level key is absent.
            JSONObject resultJSON = new JSONObject(result);
            if ("pu_getSubedChannel"
                    .equals(curTemplateId)
                    || "pu_getAllChannel"
                            .equals(curTemplateId)) {
                return parseChannelResult(resultJSON);
            } else if ("pu_getPushMsg"
                    .equals(curTemplateId)) {
                return parseMsgResult(resultJSON);
            }
        } catch (JSONException e) {
            AmtUtil.log(TAG, "parse result error: " + e.getMessage(), "e");
        }
        return null;
    }

    private ArrayList<AmtPushChannel> parseChannelResult(JSONObject resultJSON)
            throws JSONException {
        if (resultJSON.has(RESULT_KEY_CHANNEL_LIST)) {
            ArrayList<AmtPushChannel> list = new ArrayList<AmtPushChannel>();
            // The value is read as a string and parsed again, so a JSON array and a string holding
            // array text are both accepted.
            String arrayJsonStr = resultJSON.getString(RESULT_KEY_CHANNEL_LIST);
            JSONArray channelsListJSON = new JSONArray(arrayJsonStr);
            for (int i = 0; i < channelsListJSON.length(); i++) {
                JSONObject aChannelJSON = channelsListJSON.getJSONObject(i);
                // Keys missing from an entry leave that channel field unset.
                AmtPushChannel aChannel = new AmtPushChannel();
                if (aChannelJSON.has(RESULT_KEY_CHANNEL_ID)) {
                    aChannel.setChannelId(aChannelJSON
                            .getString(RESULT_KEY_CHANNEL_ID));
                }
                if (aChannelJSON.has(RESULT_KEY_CHANNEL_NAME)) {
                    aChannel.setChannelName(aChannelJSON
                            .getString(RESULT_KEY_CHANNEL_NAME));
                }
                if (aChannelJSON.has(RESULT_KEY_CHANNEL_TYPE)) {
                    aChannel.setChannelType(aChannelJSON
                            .getString(RESULT_KEY_CHANNEL_TYPE));
                }
                list.add(aChannel);
            }
            return list;
        }
        return null;
    }

    public ArrayList<AmtPushMessage> parseMsgResult(
            JSONObject resultJSON)
            throws JSONException {
        // Example: {"msg":[{"channel_id":"7","msg":[{"title":"a"},{"title":"b"}]}]} yields two
        // messages, both with channelId "7".
        if (resultJSON.has(RESULT_KEY_PUSH_MSG)) {
            ArrayList<AmtPushMessage> list = new ArrayList<AmtPushMessage>();
            String arrayJsonStr = resultJSON.getString(RESULT_KEY_PUSH_MSG);
            JSONArray messageListJSON = new JSONArray(arrayJsonStr);

            for (int i = 0; i < messageListJSON.length(); i++) {
                // Unlike parseChannelResult, missing channel fields default to "" and are copied
                // to every message in the group.
                String channelId = "";
                String channelName = "";
                String channelType = "";
                JSONObject aChannelMsgsJSON = messageListJSON.getJSONObject(i);
                if (aChannelMsgsJSON.has(RESULT_KEY_CHANNEL_ID)) {
                    channelId = aChannelMsgsJSON
                            .getString(RESULT_KEY_CHANNEL_ID);
                }
                if (aChannelMsgsJSON.has(RESULT_KEY_CHANNEL_NAME)) {
                    channelName = aChannelMsgsJSON
                            .getString(RESULT_KEY_CHANNEL_NAME);
                }
                if (aChannelMsgsJSON.has(RESULT_KEY_CHANNEL_TYPE)) {
                    channelType = aChannelMsgsJSON
                            .getString(RESULT_KEY_CHANNEL_TYPE);
                }

                // A group without its own "msg" array adds nothing, so the result can be an empty
                // list.
                if (aChannelMsgsJSON.has(RESULT_KEY_PUSH_MSG_LIST)) {

                    JSONArray allMsgsInChannel = aChannelMsgsJSON
                            .getJSONArray(RESULT_KEY_PUSH_MSG_LIST);
                    for (int j = 0; j < allMsgsInChannel.length(); j++) {
                        JSONObject aMessageJSON = allMsgsInChannel.getJSONObject(j);
                        AmtPushMessage aMessage = new AmtPushMessage();
                        aMessage.setChannelId(channelId);
                        aMessage.setChannelName(channelName);
                        aMessage.setChannelType(channelType);
                        if (aMessageJSON.has(RESULT_KEY_PUSH_MSG_TITLE)) {
                            aMessage.setMsgTitle(aMessageJSON
                                    .getString(RESULT_KEY_PUSH_MSG_TITLE));
                        }
                        if (aMessageJSON.has(RESULT_KEY_PUSH_MSG_CONTENT)) {
                            aMessage.setMsgContent(aMessageJSON
                                    .getString(RESULT_KEY_PUSH_MSG_CONTENT));
                        }
                        list.add(aMessage);
                    }
                }

            }
            return list;
        }
        return null;
    }
}
