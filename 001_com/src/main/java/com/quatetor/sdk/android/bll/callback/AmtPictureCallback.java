package com.quatetor.sdk.android.bll.callback;

import com.quatetor.sdk.android.bll.AmtException;

/**
 *@Description: 图片滑动标签相册回调
 *@FileName: AmtPictureCallback.java 
 */
public interface AmtPictureCallback {
	/**
	 * 获取图片的结果
	 * 
	 * @param amtException
	 * @param object
	 */
	public abstract void onGetPictureResponse(AmtException amtException,
			Object object);

}
