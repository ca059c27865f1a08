package com.quatetor.sdk.android.bll.callback;

import com.quatetor.sdk.android.bll.AmtException;

/**
*@Description: 相册数据异步请求回调
*@FileName: AmtAlbumCallback.java 
 */
public interface AmtAlbumCallback {
	/**
	 * 请求成功
	 * 
	 * @param object
	 */
	public abstract void onSuccess(Object object);

	/**
	 * 请求失败
	 * 
	 * @param amtException
	 */
	public abstract void onFailure(AmtException amtException);
}
