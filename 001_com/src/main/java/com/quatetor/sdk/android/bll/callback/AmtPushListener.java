package com.quatetor.sdk.android.bll.callback;

import com.quatetor.sdk.android.bll.module.AmtPushChannel;
import com.quatetor.sdk.android.bll.module.AmtPushMessage;

import java.util.ArrayList;

/**
 *@Description: 推送回调类
 *@FileName: AmtPushListener.java 
 */
public interface AmtPushListener {

	/**
	 *  当频道订阅成功后的回调。
	 * @param params
     */
	public void onSubscribeSuccess(String params);
	/**
	 * onUnsubscribeSuccess
	 *
	 * @param params
	 */
	public void onUnsubscribeSuccess(String params);
	/**
	 * 得到所有频道的回调接口
	 *
	 * @param params
	 * @param channels 频道listdata
     */
	public void onGetAllChannels(String params, ArrayList<AmtPushChannel> channels);
	/**
	 * 得到已订阅频道的回调
	 *
	 * @param params
	 * @param channels 频道listdata
     */
	public void onGetSubscribedChannels(String params, ArrayList<AmtPushChannel> channels);
	/**
	 * 得到推送消息
	 *
	 * @param params
	 * @param pushMessages 推送消息list
     */
	public void onGetPushMsg(String params, ArrayList<AmtPushMessage> pushMessages);
	/**
	 * onFail
	 *
	 * @param params
     */
	public void onFail(String params);

}
