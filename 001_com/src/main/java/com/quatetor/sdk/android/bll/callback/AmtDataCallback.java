package com.quatetor.sdk.android.bll.callback;

import com.quatetor.sdk.android.bll.AmtException;
import com.quatetor.sdk.android.bll.module.AmtObject;

import java.util.ArrayList;

/**
 *@Description: 数据异步请求回调
 *@FileName: AmtDataCallback.java 
 */
public interface AmtDataCallback {
	/**
	 * @param exception
	 * @param objects //存储结果
	 */
	public abstract void done(AmtException exception, ArrayList<AmtObject> objects);
}
