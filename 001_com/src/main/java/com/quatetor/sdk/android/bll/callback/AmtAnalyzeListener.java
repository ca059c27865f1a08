package com.quatetor.sdk.android.bll.callback;

/**
*@Description: 智能分析回调
*@FileName: AmtAnalyzeListener.java 
 */
public interface AmtAnalyzeListener {

	/**
	 * 智能分析成功回调
	 * 
	 * @param params
	 */
	public void onSuccess(String params);

	/**
	 * 智能分析失败
	 * 
	 * @param params
	 */
	public void onFail(String params);

}
