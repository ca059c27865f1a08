package com.quatetor.sdk.android.bll.callback;

import com.quatetor.sdk.android.bll.AmtException;

/**
 *@Description: 用户管理类异步回调
 *@FileName: AmtUserCallback.java 
 */
public interface AmtUserCallback {
	/**
	 * 用户成功发送请求
	 * 
	 * @param response
	 */
	public abstract void onSuccess(Object response);

	/**
	 * 用户发送请求失败
	 * 
	 * @param exception
	 */
	public abstract void onFailure(AmtException exception);
}
