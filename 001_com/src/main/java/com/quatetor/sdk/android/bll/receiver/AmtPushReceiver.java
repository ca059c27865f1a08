/*
 * Turns a push broadcast into a list of messages for a subclass. onReceive acts only on intents
 * whose action equals PUSH_RECEIVER_ACTION. It reads the JSON string in the "messagesResult"
 * extra, lets AmtPushFunThread.parseMsgResult build AmtPushMessage objects from it, and passes
 * them to the abstract onGetMessages.
 */
package com.quatetor.sdk.android.bll.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quatetor.sdk.android.bll.AmtPushService;
import com.quatetor.sdk.android.bll.module.AmtPushMessage;
import com.quatetor.sdk.android.dtl.AmtPushFunThread;
import com.quatetor.sdk.android.util.AmtUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>类说明：推送消息接收类，请继承此类并实现自己的业务方法
 */
public abstract class AmtPushReceiver extends BroadcastReceiver {

	private static final String TAG = "AmtPushReceiver";

	/**
	 * 广播的Action
	 */
	public static final String PUSH_RECEIVER_ACTION = AmtPushService
			.getMsgReceiverAction();

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			if (action.equals(PUSH_RECEIVER_ACTION)) {
				Bundle bundle = intent.getExtras();
				String result = bundle.getString("messagesResult");
				// If the extra is not valid JSON, the JSONException is caught below and only
				// logged, and onGetMessages is not called for this broadcast.
				JSONObject resultJSON = new JSONObject(result);
				AmtPushFunThread apft = new AmtPushFunThread();
				ArrayList<AmtPushMessage> amtMessages = apft
						.parseMsgResult(resultJSON);
				onGetMessages(context, intent, amtMessages);
			}
		} catch (JSONException e) {
			AmtUtil.log(TAG, "parse received message error: " + e.getMessage(),
					"e");
		}

	}

	/**
	 * 收到消息的回调方法，你需要覆盖此方法实现你的业务逻辑
	 * 
	 * @param context
	 *            The context
	 * @param intent
	 *            The intent
	 * @param messages
	 *            所有收到的消息
	 */
	public abstract void onGetMessages(Context context, Intent intent,
			ArrayList<AmtPushMessage> messages);
}
