package com.quatetor.sdk.android.bll.callback;

import com.quatetor.sdk.android.bll.AmtException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *@Description: 智能信息回调
 *@FileName: AmtInformationCallback.java 
 */
public interface AmtInformationCallback {
	/**
	 * 获取热点成功
	 * @param object
	 */
	public void onSuccess(Object object);

	/**
	 * 获取热点失败
	 * @param amtException
	 */
	public void onFailure(AmtException amtException);

	/**
	 * 获取的资讯
	 * @param infos
	 */
	public void onReceiveData(ArrayList<HashMap<String,Object>> infos);
}
