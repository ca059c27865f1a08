/*
 * Carries an SDK result to one of four caller callback types and delivers it when call runs. Most
 * constructors store a callback together with a result object or list and an exception. call's
 * default branch then picks the callback that was set and reports a failure before a success. The
 * varargs constructor instead names which information-callback method to invoke and with what
 * argument. After delivery the callback field is set to null, which releases the reference.
 */
package com.quatetor.sdk.android.util;

import com.quatetor.sdk.android.bll.AmtException;
import com.quatetor.sdk.android.bll.callback.AmtAlbumCallback;
import com.quatetor.sdk.android.bll.callback.AmtDataCallback;
import com.quatetor.sdk.android.bll.callback.AmtInformationCallback;
import com.quatetor.sdk.android.bll.callback.AmtUserCallback;
import com.quatetor.sdk.android.bll.module.AmtObject;

import java.util.ArrayList;
import java.util.HashMap;

/** 
* @ClassName :ResponseCallback 
* @Description:响应回调的公共类
*/
public class ResponseCallback extends  AmtCallbackObj {
	private AmtDataCallback amtCallback;
	private AmtException amtException = null;
	private ArrayList<AmtObject> amtObjectList;
	private AmtUserCallback userCallback;
	private AmtAlbumCallback albumCallback;
	private AmtInformationCallback infomationCallback;
	private Object resObj;
	
	
	//资讯回调要调用的方法及其参数
	private Object[] mParams = null;
	/**
	 * -1 selects the default branch of call; only the varargs constructor sets another value.
	 */
	private int mMethod = -1;
	public static final int CALLBACK_METHOD_ON_RECEIVE_DATA = 0;
	public static final int CALLBACK_METHOD_ON_FAIL = 1;
	public static final int CALLBACK_METHOD_ON_SUCCESS = 2;
	
	public ResponseCallback(AmtDataCallback amtCallback,ArrayList<AmtObject> amtObjectList,AmtException amtException){
		this.amtCallback = amtCallback;
		this.amtObjectList = amtObjectList;
		this.amtException = amtException;
	}
	
	public ResponseCallback(AmtUserCallback userCallback,Object resObj,AmtException amtException){
		this.userCallback = userCallback;
		this.resObj = resObj;
		this.amtException = amtException;
	}
	
	public ResponseCallback(AmtAlbumCallback albumCallback,Object resObj,AmtException amtException){
		this.albumCallback = albumCallback;
		this.resObj = resObj;
		this.amtException = amtException;
	}
	public ResponseCallback(AmtInformationCallback infomationCallback,Object resObj,AmtException amtException){
		this.infomationCallback = infomationCallback;
		this.resObj = resObj;
		this.amtException = amtException;
	}
	/**
	 * mParams[0] must match the method code: an ArrayList of maps for ON_RECEIVE_DATA, an
	 * AmtException for ON_FAIL, any object for ON_SUCCESS. If objects is empty, call throws when
	 * it reads mParams[0].
	 */
	public ResponseCallback(AmtInformationCallback infomationCallback,int calbackMethod,Object...objects){
		this.infomationCallback = infomationCallback;
		mParams = objects;
		mMethod= calbackMethod;
		
	}
	@Override
	public void call() {
		switch (mMethod) {
		case CALLBACK_METHOD_ON_RECEIVE_DATA:
			ArrayList<HashMap<String,Object>> list=(ArrayList<HashMap<String, Object>>) mParams[0];
			infomationCallback.onReceiveData(list);
			infomationCallback=null;
			break;
		case CALLBACK_METHOD_ON_FAIL:
			AmtException exception=(AmtException) mParams[0];
			infomationCallback.onFailure(exception);
			infomationCallback=null;
			break;
		case CALLBACK_METHOD_ON_SUCCESS:
			infomationCallback.onSuccess(mParams[0]);
			infomationCallback=null;
			break;
		// Also reached for an unknown method code. In that case resObj and amtException were never
		// set, so nothing is delivered, but infomationCallback is still cleared.
		default:
			// The first non-null callback wins, in the order data, user, album, information; each
			// constructor sets exactly one of them.
			if(null!=this.amtCallback){
				// The exception and the list are passed together, and either may be null.
				this.amtCallback.done(amtException,amtObjectList);
				amtCallback=null;
				}else if(null!=this.userCallback){
					// An exception takes precedence over a result. When both are null no method is
					// called, but the reference is still cleared.
					if(null!=amtException){
						this.userCallback.onFailure(amtException);
					}else if(null!=resObj){
						this.userCallback.onSuccess(resObj);
					}
					userCallback=null;
				}else if(null!=albumCallback){
					if(null!=amtException){
						this.albumCallback.onFailure(amtException);
					}else if(null!=resObj){
						this.albumCallback.onSuccess(resObj);
					}
					albumCallback=null;
				}else if(null!=infomationCallback){
					if(null!=amtException){
						this.infomationCallback.onFailure(amtException);
					}else if(null!=resObj){
						this.infomationCallback.onSuccess(resObj);
					}
					infomationCallback=null;
				}
			break;
		}
	}
}
