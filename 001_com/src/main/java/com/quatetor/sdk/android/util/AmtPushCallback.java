/*
 * Delivers a push-service result to an AmtPushListener as a queued task. The what code picks the
 * listener method. Each branch passes msg, and only the list cases also pass params[0].
 */
package com.quatetor.sdk.android.util;

import com.quatetor.sdk.android.bll.callback.AmtPushListener;

import java.util.ArrayList;

public class AmtPushCallback extends AmtCallbackObj {

	public static final int ON_FAIL = -1;
	public static final int ON_GET_PUSH_MESSAGES = 0;
	public static final int ON_GET_SUBSCRIBED_CHANNELS = 1;
	public static final int ON_GET_ALL_SUBSCRIBED_CHANNELS = 2;
	public static final int ON_SUBSCRIBE_PUSH_MESSAGE = 3;
	public static final int ON_UNSUBSCRIBE_PUSH_MESSAGE = 4;
	
	private int what;
	private String msg;
	/**
	 * Read only by the three list cases, each taking params[0] as a raw ArrayList.
	 */
	private Object[] params;
	private AmtPushListener listener;
	
	public AmtPushCallback(AmtPushListener listener, int what, String msg, Object... params) {
		this.listener = listener;
		this.what = what;
		this.msg = msg;
		this.params = params;
	}
	
	@Override
	public void call() {
		switch (what) {
		case ON_FAIL:
			listener.onFail(msg);
			break;
		case ON_GET_PUSH_MESSAGES:
			// Queuing a list case with no extra arguments leaves params empty, so params[0] throws
			// ArrayIndexOutOfBoundsException on the pool thread.
			listener.onGetPushMsg(msg, (ArrayList)params[0]);
			break;
		case ON_GET_SUBSCRIBED_CHANNELS:
			listener.onGetSubscribedChannels(msg, (ArrayList)params[0]);
			break;
		case ON_GET_ALL_SUBSCRIBED_CHANNELS:
			listener.onGetAllChannels(msg, (ArrayList)params[0]);
			break;
		// Subscribe and unsubscribe results carry only msg; any params are ignored.
		case ON_SUBSCRIBE_PUSH_MESSAGE:
			listener.onSubscribeSuccess(msg);
			break;
		case ON_UNSUBSCRIBE_PUSH_MESSAGE:
			listener.onUnsubscribeSuccess(msg);
			break;
		}		
	}

}
