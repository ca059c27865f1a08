/*
 * Runs user-account requests off the calling thread and reports each result through an
 * AmtUserCallback. These requests are check code, login, logout, registration, cancellation,
 * password reset and update, login status, unlock, and reading or writing user info. Each public
 * method stores its arguments in instance fields and calls run, which starts a thread that
 * switches on the method type to the matching InBackground method. That method checks the fields
 * and builds an AmtObject from them plus TEMPLATE_ID and COMPOMENT_ID. It passes the object to
 * AmtDataProcesser and wraps the result or an AmtException in a ResponseCallback handed to
 * AmtCallbackThreadPool. The check code id made by getCheckCode stays in a field, and later login
 * or register calls on the same instance send it.
 */
package com.quatetor.sdk.android.bll;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.quatetor.sdk.android.bll.callback.AmtUserCallback;
import com.quatetor.sdk.android.bll.module.AmtObject;
import com.quatetor.sdk.android.bll.module.AmtUserItem;
import com.quatetor.sdk.android.dtl.AmtSharedPreferencesManager;
import com.quatetor.sdk.android.util.AmtCallbackThreadPool;
import com.quatetor.sdk.android.util.AmtConstants;
import com.quatetor.sdk.android.util.AmtUtil;
import com.quatetor.sdk.android.util.ResponseCallback;

import java.io.InputStream;

import org.json.JSONException;

/**
 * AmtUser provide user related operation
 */
public class AmtUser {
	
	/**
	 * Starts a new thread for every call, so each public method returns at once and its outcome
	 * arrives only through the callback. The background method reads the instance fields when the
	 * thread runs, not when the public method was called. Another public call on the same instance
	 * can change those fields before the thread reads them. A method type outside 1 to 11 reaches
	 * the default branch, and no callback is made.
	 */
	private void run(final Context context, final int methodType, final AmtUserCallback amtUserCallback) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				switch (methodType) {
				case METHOD_TYPE_GET_CHECK_CODE:
					getCheckCodeInBackground(context, methodType, amtUserCallback);
					break;
				case METHOD_TYPE_LOGIN:
					loginInBackground(context, methodType, amtUserCallback);
					break;
				case METHOD_TYPE_LOGOUT:
					logoutInBackground(context, methodType, amtUserCallback);
					break;
				case METHOD_TYPE_REGISTER:
					registerInBackground(context, methodType, amtUserCallback);
					break;
				case METHOD_TYPE_CANCELLATION:
					cancellationInBackground(context, methodType, amtUserCallback);
					break;
				case METHOD_TYPE_RESET_PASSWORD:
					resetPasswordInBackground(context, methodType, amtUserCallback);
					break;
				case METHOD_TYPE_CHECK_USER_LOGIN:
					checkUserLoginInBackground(context, methodType, amtUserCallback);
					break;
				case METHOD_TYPE_CHECK_USER_UNLOCK:
					unlockInBackground(context, methodType, amtUserCallback);
					break;
				case METHOD_TYPE_UPDATE_PASSWORD:
					updatePasswordInBackground(context, methodType, amtUserCallback);
					break;
				case METHOD_TYPE_GET_USER_INFO:
					getUserInfoInBackground(context, methodType, amtUserCallback);
					break;
				case METHOD_TYPE_UPDATE_USER_INFO:
					updateUserInfoInBackground(context, methodType, amtUserCallback);
					break;
				default:
					break;

				}
			}
		};
		Thread asynThread = new Thread(runnable);
		asynThread.start();
	}

	private static final String TAG = "AmtUser";

	/**
	 * Method type codes go from each public method through run into the dispatch switch and
	 * validateParams. Each code from 1 to 11 selects one background method. LOGIN is also tested
	 * in processRequestAndResponse to decide whether the email is saved to shared preferences.
	 */
	private static final int METHOD_TYPE_GET_CHECK_CODE = 1;
	private static final int METHOD_TYPE_LOGIN = 2;
	private static final int METHOD_TYPE_LOGOUT = 3;
	private static final int METHOD_TYPE_REGISTER = 4;
	private static final int METHOD_TYPE_CANCELLATION = 5;
	private static final int METHOD_TYPE_RESET_PASSWORD = 6;
	private static final int METHOD_TYPE_CHECK_USER_LOGIN = 7;
	private static final int METHOD_TYPE_CHECK_USER_UNLOCK = 8;
	private static final int METHOD_TYPE_UPDATE_PASSWORD = 9;
	private static final int METHOD_TYPE_GET_USER_INFO = 10;
	private static final int METHOD_TYPE_UPDATE_USER_INFO = 11;

	/**
	 * email
	 */
	private String email;

	/**
	 * password
	 */
	private String password;

	/**
	 * confirm password
	 */
	private String confirmPWD;

	/**
	 * check code id
	 */
	private String checkCodeId;

	/**
	 * check code
	 */
	private String checkCode;

	/**
	 * flag : whether the check code is verified
	 */
	private boolean isCheckCode;

	/**
	 * old password
	 */
	private String oldPassword;

	/**
	 * Set by updateUserInfo and read getter by getter in updateUserInfoInBackground. It stays null
	 * until updateUserInfo is called, and a null value produces the "user object is empty" error
	 * instead of a request.
	 */
	private AmtUserItem amtUserItem;

	/**
	 * get check code for register
	 */
	public void getCheckCode(Context context, AmtUserCallback amtUserCallback) {
		// get checkcodeid
		checkCodeId = AmtUtil.getRandomNumber();
		// checkCodeId is assigned before the thread starts, so it keeps the new random value even
		// if the request fails. Login and register send this same id whenever their check code
		// flag is true.
		run(context, METHOD_TYPE_GET_CHECK_CODE,amtUserCallback);
	}

	/**
	 * No validateParams check applies; the request carries only the check code id and the
	 * template. The processor's return type picks the callback. An InputStream is decoded into a
	 * Drawable and delivered as the result, and an AmtException is passed on unchanged. Anything
	 * else becomes an "unknown response" error.
	 */
	private void getCheckCodeInBackground(Context context, int methodType, AmtUserCallback amtUserCallback) {
		AmtObject amtObject = new AmtObject(null);
		amtObject.put("checkcodeid", checkCodeId);
		amtObject.put("TEMPLATE_ID", "uc_checkcode");
		amtObject.put("COMPOMENT_ID", "");
		try {
			AmtDataProcesser dataProcesser = new AmtDataProcesser();
			Object responseObj = dataProcesser.composeDataForGetCheckCode(amtObject, context);
			ResponseCallback responseCallback = null;
			if (responseObj instanceof InputStream) {
				InputStream inputStream = (InputStream) responseObj;
				Drawable d = null;
				if (inputStream != null) {
					// Drawable.createFromStream returns null when the bytes can't be decoded as an
					// image, and the callback then receives a null result together with a null
					// exception.
					d = Drawable.createFromStream(inputStream, null);
				}
				responseCallback = new ResponseCallback(amtUserCallback, d, null);
			} else if (responseObj instanceof AmtException) {
				responseCallback = new ResponseCallback(amtUserCallback, null, (AmtException) responseObj);
			} else {
				responseCallback = new ResponseCallback(amtUserCallback, null, new AmtException("unknown response"));
			}
			AmtCallbackThreadPool.getInstance().callBack(responseCallback);

		} catch (JSONException e) {
			// A JSONException raised while composing the request becomes a single error callback
			// carrying its message, and it is also logged under TAG.
			ResponseCallback responseCallback = new ResponseCallback(amtUserCallback, null, new AmtException(e.getMessage()));
			AmtCallbackThreadPool.getInstance().callBack(responseCallback);
			AmtUtil.log(TAG, "ERROR: " + e.getMessage(), "e");
		}
	}
	
	/**
	 * login with username and password
	 * 
	 * @param context
	 *            context
	 * @param useremail
	 *            user's email
	 * @param passWord
	 *            user's password
	 * 
	 * @param ischeckCode
	 *            is check check code
	 * @param checkcode
	 *            check code
	 */
	public void login(Context context, String useremail, String passWord, boolean ischeckCode, String checkcode, AmtUserCallback amtUserCallback) {
		// Values are only stored here; validation and the request happen on the background thread.
		// Bad input is therefore reported through the callback instead of being thrown to the
		// caller.
		this.email = useremail;
		this.password = passWord;
		this.isCheckCode = ischeckCode;
		this.checkCode = checkcode;
		run(context, METHOD_TYPE_LOGIN,amtUserCallback);
	}
	
	private void loginInBackground(Context context, int methodType, AmtUserCallback amtUserCallback) {
		// validateParams returns null only when every check for this method type passes; otherwise
		// its exception goes straight to the callback and no request is made.
		AmtException amtException = validateParams(methodType);
		if (amtException == null) {
			AmtObject aObject = new AmtObject("appuser");
			aObject.put("useremail", email);
			aObject.put("password", password);
			aObject.put("verifycheckcode", String.valueOf(isCheckCode));
			// With the flag off, both check code keys are still present but hold empty strings.
			// With it on, the id is the one from the last getCheckCode call on this instance,
			// which is null if getCheckCode was never called.
			if(isCheckCode){
				aObject.put("checkcode", checkCode);
				aObject.put("checkcodeid", checkCodeId);
			}else{
				aObject.put("checkcode", "");
				aObject.put("checkcodeid", "");
			}
			aObject.put("TEMPLATE_ID", "uc_loginapp");
			aObject.put("COMPOMENT_ID", "");
			processRequestAndResponse(context, methodType,amtUserCallback, aObject);
		}else{
			ResponseCallback responseCallback = new ResponseCallback(amtUserCallback, null, amtException);
			AmtCallbackThreadPool.getInstance().callBack(responseCallback);
		}
	}

	/**
	 * logout
	 * 
	 * @param context
	 *            context
	 * @param useremail
	 *            user's email
	 */
	public void logout(Context context,String useremail, AmtUserCallback amtUserCallback) {
		// Logout needs only the email; validateParams rejects a null or empty one.
		this.email = useremail;
		run(context, METHOD_TYPE_LOGOUT,amtUserCallback);
	}
	
	private void logoutInBackground(Context context, int methodType, AmtUserCallback amtUserCallback) {
		AmtException amtException = validateParams(methodType);
		if (amtException == null) {
            AmtObject amtObject = new AmtObject("appuser");
            amtObject.put("useremail",email);
            amtObject.put("TEMPLATE_ID","uc_logoutapp");
            amtObject.put("COMPOMENT_ID","");
            processRequestAndResponse(context,methodType, amtUserCallback, amtObject);
        }
		else{
			ResponseCallback responseCallback = new ResponseCallback(amtUserCallback, null, amtException);
			AmtCallbackThreadPool.getInstance().callBack(responseCallback);
		}
	}
	
	/**
	 * register for user via email
	 * 
	 * @param context
	 *            context
	 * @param useremail
	 *            user's email
	 * @param passWord
	 *            user's password
	 * @param confirmPwd
	 *            user'confirm password
	 * @param ischeckCode
	 *            is check check code
	 * @param checkcode
	 *            check code
	 */
	public void register(Context context, String useremail,String passWord, String confirmPwd, boolean ischeckCode, String checkcode, AmtUserCallback amtUserCallback) {
		this.email = useremail;
		this.password = passWord;
		this.confirmPWD = confirmPwd;
		this.isCheckCode = ischeckCode;
		this.checkCode = checkcode;
		run(context, METHOD_TYPE_REGISTER,amtUserCallback);
	}
	
	/**
	 * Validation for registration is the strictest in this class. It covers emptiness, Chinese
	 * characters, length, matching confirmation and email format.
	 */
	private void registerInBackground(Context context, int methodType, AmtUserCallback amtUserCallback) {
		AmtException amtException = validateParams(methodType);
		if(amtException == null){
			// confirmPWD takes part in validation only and is not put into the request; only the
			// email, password and check code fields are sent.
			AmtObject aObject = new AmtObject("appuser");
			aObject.put("useremail",email);
            aObject.put("password", password);
            aObject.put("verifycheckcode", String.valueOf(isCheckCode));
            if(isCheckCode){
				aObject.put("checkcode", checkCode);
				aObject.put("checkcodeid", checkCodeId);
			}else{
				aObject.put("checkcode", "");
				aObject.put("checkcodeid", "");
			}
            aObject.put("TEMPLATE_ID","uc_registeruser");
            aObject.put("COMPOMENT_ID", "");
            processRequestAndResponse(context,methodType, amtUserCallback, aObject);
		}else{
			ResponseCallback responseCallback = new ResponseCallback(amtUserCallback, null, amtException);
			AmtCallbackThreadPool.getInstance().callBack(responseCallback);
		}
	}

	/**
	 * cancellation for user
	 * 
	 * @param context
	 *            context
	 * @param useremail
	 *            user's email
	 * @param passWord
	 *            user's password
	 */
	public void cancellation(Context context, String useremail,String passWord, AmtUserCallback amtUserCallback) {
		this.email = useremail;
		this.password = passWord;
		run(context, METHOD_TYPE_CANCELLATION,amtUserCallback);
	}
	
	/**
	 * Cancellation requires only a non-empty email and password. No length, character or format
	 * rule applies.
	 */
	private void cancellationInBackground(Context context, int methodType, AmtUserCallback amtUserCallback) {
		AmtException amtException = validateParams(methodType);
		if(amtException == null){
			AmtObject aObject = new AmtObject("appuser");
			aObject.put("useremail",email);
			aObject.put("password", password);
			aObject.put("TEMPLATE_ID","uc_canceluser");
			aObject.put("COMPOMENT_ID", "");
			processRequestAndResponse(context,methodType, amtUserCallback, aObject);
		}else{
			ResponseCallback responseCallback = new ResponseCallback(amtUserCallback, null, amtException);
			AmtCallbackThreadPool.getInstance().callBack(responseCallback);
		}
	}
	
	
	/**
	 * Shared request path for every type except check code, login status and get user info. A
	 * String result counts as success, an AmtException is passed on, and any other non-null value
	 * becomes "unknown response". A JSONException sends one error callback and leaves resultObj
	 * null, so the block below is skipped and no second callback follows.
	 */
	private void processRequestAndResponse(Context context,
			int methodType,AmtUserCallback amtUserCallback, AmtObject amtObject) {
		Object resultObj = null;
		try {
			AmtDataProcesser dataProcesser = new AmtDataProcesser();
			resultObj = dataProcesser.composeDataForBase(amtObject,context);
		} catch (JSONException e) {
			ResponseCallback responseCallback = new ResponseCallback(amtUserCallback, null, new AmtException(e.toString()));
			AmtCallbackThreadPool.getInstance().callBack(responseCallback);
		}
		if(resultObj != null){
        ResponseCallback responseCallback = null;
		if (resultObj instanceof String) {
			// Only a login that reaches a String result touches shared preferences. Every other
			// method type passes its String straight to the callback.
			if(METHOD_TYPE_LOGIN == methodType){
				// remember the email of a successful login; the password is not kept on the device
				AmtSharedPreferencesManager.setSharedPreferences("email", email, context);
				AmtSharedPreferencesManager.removepropertyValue("password", context);
			}
			responseCallback = new ResponseCallback(amtUserCallback, resultObj, null);
		} else if (resultObj instanceof AmtException) {
			responseCallback = new ResponseCallback(amtUserCallback, null, (AmtException) resultObj);
		} else {
			responseCallback = new ResponseCallback(amtUserCallback, null, new AmtException("unknown response"));
		}
		AmtCallbackThreadPool.getInstance().callBack(responseCallback);
		}
	}

	/**
	 * reset password
	 * 
	 * @param context
	 *            context
	 * @param useremail
	 *            user's email
	 */
	public void resetPassword(Context context, String useremail, AmtUserCallback amtUserCallback) {
		this.email = useremail;
		run(context, METHOD_TYPE_RESET_PASSWORD,amtUserCallback);
	}
	
	/**
	 * Reset sends only the email with the uc_sendnewpass template; the new password is not
	 * supplied by this code.
	 */
	private void resetPasswordInBackground(Context context, int methodType, AmtUserCallback amtUserCallback) {
		AmtException amtException = validateParams(methodType);
		if(amtException == null){
            AmtObject amtObject = new AmtObject("appuser");
            amtObject.put("useremail",email);
            amtObject.put("TEMPLATE_ID","uc_sendnewpass");
            amtObject.put("COMPOMENT_ID","");
            processRequestAndResponse(context, methodType, amtUserCallback, amtObject);
        }else{
			ResponseCallback responseCallback = new ResponseCallback(amtUserCallback, null, amtException);
			AmtCallbackThreadPool.getInstance().callBack(responseCallback);
		}
	}

	/**
	 * Check whether the user has been landing by a specified email address, for
	 * judging the status of User Login
	 * 
	 * @param context
	 *            context
	 * @param useremail
	 *            user's email
	 */
	public void checkUserLogin(Context context, String useremail, AmtUserCallback amtUserCallback) {
		this.email = useremail;
		run(context, METHOD_TYPE_CHECK_USER_LOGIN,amtUserCallback);
	}
	
	/**
	 * Repeats the request path of processRequestAndResponse inline. A String result is delivered
	 * as success, an exception is passed on, and any other result, including null, becomes
	 * "unknown response". A JSONException yields exactly one error callback.
	 */
	private void checkUserLoginInBackground(Context context, int methodType, AmtUserCallback amtUserCallback) {
		AmtException amtException = validateParams(methodType);
		if(amtException == null){
            AmtObject amtObject = new AmtObject("appuser");
            amtObject.put("useremail",email);
            amtObject.put("TEMPLATE_ID","uc_getloginstat");
            amtObject.put("COMPOMENT_ID","");
            try {
    			AmtDataProcesser dataProcesser = new AmtDataProcesser();
    			Object resultObj = dataProcesser.composeDataForBase(amtObject,context);
    	        ResponseCallback responseCallback = null;
    			if (resultObj instanceof String) {
    				responseCallback = new ResponseCallback(amtUserCallback, resultObj, null);
    			} else if (resultObj instanceof AmtException) {
    				responseCallback = new ResponseCallback(amtUserCallback, null, (AmtException) resultObj);
    			} else {
    				responseCallback = new ResponseCallback(amtUserCallback, null, new AmtException("unknown response"));
    			}
    			AmtCallbackThreadPool.getInstance().callBack(responseCallback);
    		} catch (JSONException e) {
    			ResponseCallback responseCallback = new ResponseCallback(amtUserCallback, null, new AmtException(e.toString()));
    			AmtCallbackThreadPool.getInstance().callBack(responseCallback);
    		}
        }else{
			ResponseCallback responseCallback = new ResponseCallback(amtUserCallback, null, amtException);
			AmtCallbackThreadPool.getInstance().callBack(responseCallback);
		}
	}

	/**
	 * 
	 * check whether the user's status is disable,if the user's status is
	 * disable,call this method for unlock the status of user from disable to
	 * normal
	 * 
	 * @param context
	 *            context
	 * @param useremail
	 *            user's email
	 */
	public void unlock(Context context, String useremail, AmtUserCallback amtUserCallback) {
		this.email = useremail;
		run(context, METHOD_TYPE_CHECK_USER_UNLOCK,amtUserCallback);
	}
	
	/**
	 * Unlock, like logout and reset, sends only the email once validateParams confirms that it is
	 * non-empty.
	 */
	private void unlockInBackground(Context context, int methodType, AmtUserCallback amtUserCallback) {
		AmtException amtException = validateParams(methodType);
		if(amtException == null){
            AmtObject amtObject = new AmtObject("appuser");
            amtObject.put("useremail",email);
            amtObject.put("TEMPLATE_ID","uc_unlockuser");
            amtObject.put("COMPOMENT_ID","");
            processRequestAndResponse(context, methodType, amtUserCallback,amtObject);
        }else{
			ResponseCallback cb = new ResponseCallback(amtUserCallback,null,amtException);
			AmtCallbackThreadPool.getInstance().callBack(cb);
		}
	}

	/**
	 * update password
	 * 
	 * @param context
	 *            context
	 * @param useremail
	 *            user's email
	 * @param oldPassWord
	 *            old password
	 * @param passWord
	 *            new password
	 * @param confirmPwd
	 *            confirm new password
	 */
	public void updatePassword(Context context, String useremail,String oldPassWord, String passWord, String confirmPwd, AmtUserCallback amtUserCallback) {
		this.email = useremail;
		this.oldPassword = oldPassWord;
		this.password = passWord;
		this.confirmPWD = confirmPwd;
		run(context, METHOD_TYPE_UPDATE_PASSWORD,amtUserCallback);
	}
	
	/**
	 * The old password is sent under the password key and the new one under newpassword.
	 * confirmPWD is used only by validateParams and is not sent.
	 */
	private void updatePasswordInBackground(Context context, int methodType, AmtUserCallback amtUserCallback) {
		AmtException amtException = validateParams(methodType);
		if(amtException == null){
            AmtObject amtObject = new AmtObject("appuser");
            amtObject.put("useremail",email);
            amtObject.put("password", oldPassword);
            amtObject.put("newpassword", password);
            amtObject.put("TEMPLATE_ID","uc_password");
            amtObject.put("COMPOMENT_ID", "");
            processRequestAndResponse(context, methodType, amtUserCallback,amtObject);
        }else{
			ResponseCallback cb = new ResponseCallback(amtUserCallback,null,amtException);
			AmtCallbackThreadPool.getInstance().callBack(cb);
		}
	}

	/**
	 * Only stores the email. validateParams has no case for this type, so the background method
	 * checks the email itself.
	 */
	public void getUserInfo(Context context, String useremail, AmtUserCallback amtUserCallback) {
		this.email = useremail;
		run(context, METHOD_TYPE_GET_USER_INFO,amtUserCallback);
	}
	
	/**
	 * A null or empty email ends here with "user email is empty" and no request. On success
	 * composeDataForGetUserInfo yields an AmtUserItem rather than a String. Any result that is
	 * neither an AmtUserItem nor an AmtException gives the "unknow response" error.
	 */
	private void getUserInfoInBackground(Context context, int methodType, AmtUserCallback amtUserCallback) {
		if(email == null||"".equals(email)){
            ResponseCallback cb = new ResponseCallback(amtUserCallback, null,new AmtException("user email is empty"));
            AmtCallbackThreadPool.getInstance().callBack(cb);
		}else{
			AmtObject amtObject = new AmtObject("appuser");
			amtObject.put("useremail", email);
			amtObject.put("TEMPLATE_ID", "uc_getuserinfo");
			amtObject.put("COMPOMENT_ID", "");
			try {
				AmtDataProcesser dataProcesser = new AmtDataProcesser();
				Object resultObj = dataProcesser.composeDataForGetUserInfo(amtObject, context);
				ResponseCallback cb = null;
				if(resultObj instanceof AmtUserItem){
					cb = new ResponseCallback(amtUserCallback, resultObj, null);
				}else if(resultObj instanceof AmtException){
					cb = new ResponseCallback(amtUserCallback, null, (AmtException)resultObj);
				}else{
					 cb = new ResponseCallback(amtUserCallback,null,new AmtException("unknow response"));
				}
				AmtCallbackThreadPool.getInstance().callBack(cb);
			} catch (JSONException e) {
				ResponseCallback cb = new ResponseCallback(amtUserCallback, null,new AmtException(e.getMessage()));
				AmtCallbackThreadPool.getInstance().callBack(cb);
				AmtUtil.log(TAG, "ERROR: " + e.getMessage(), "e");
			}
		}
	}

	/**
	 * Keeps a reference to the caller's item, and the background thread reads it only later.
	 * Changes the caller makes to the item before that read are included in the request.
	 */
	public void updateUserInfo(Context context, AmtUserItem amtUseritem, AmtUserCallback amtUserCallback) {
		amtUserItem = amtUseritem;
	    run(context, METHOD_TYPE_UPDATE_USER_INFO,amtUserCallback);
	}
	
	/**
	 * Only the item itself is checked for null. Each getter's value is put under its request key
	 * whatever it returns, with no validateParams call for this type. The request then follows the
	 * shared path in processRequestAndResponse.
	 */
	public void updateUserInfoInBackground(Context context, int methodType, AmtUserCallback amtUserCallback) {
		if (amtUserItem != null) {
			AmtObject amtObject = new AmtObject("appuser");
			amtObject.put("useremail",amtUserItem.getUserEmail());
			amtObject.put("nickname",amtUserItem.getNickName());
			amtObject.put("realname",amtUserItem.getRealName());
			amtObject.put("gender",amtUserItem.getGender());
			amtObject.put("email",amtUserItem.getmEmail());
			amtObject.put("introduction",amtUserItem.getIntroduction());
			amtObject.put("headpicture", amtUserItem.getHeadPicture());
			amtObject.put("qqnum",amtUserItem.getQqNum());
			amtObject.put("sinamicro",amtUserItem.getSinaMicro());
			amtObject.put("phonenum",amtUserItem.getPhoneNum());
			amtObject.put("note",amtUserItem.getNote());
			amtObject.put("birthday",amtUserItem.getBirthDay());
			amtObject.put("birthplace",amtUserItem.getBirthPlace());
			amtObject.put("userlocation", amtUserItem.getUserLocation());
			amtObject.put("extend1",amtUserItem.getExtend1());
			amtObject.put("extend2",amtUserItem.getExtend2());
			amtObject.put("extend3",amtUserItem.getExtend3());
			amtObject.put("extend4",amtUserItem.getExtend4());
			amtObject.put("TEMPLATE_ID","uc_updateuser");
			amtObject.put("COMPOMENT_ID","");
			processRequestAndResponse(context,methodType, amtUserCallback,amtObject);
		} else {
			ResponseCallback cb = new ResponseCallback(amtUserCallback,null, new AmtException("user object is empty"));
			AmtCallbackThreadPool.getInstance().callBack(cb);
		}

	}

	/**
	 * 
	 * validate the params for user methods
	 * 
	 */
	private AmtException validateParams(int methodType) {
		// Returns null when input passes, or an AmtException with a Chinese message. Checks within
		// a case run in order, and each failing one overwrites amtException, so the last failing
		// check decides the message. Example: register with password "abc" and confirmation "abd"
		// fails the length check (3 < 6), then fails the match check, so the mismatch message is
		// returned.
		AmtException amtException = null;
		switch (methodType) {
		// No rule applies to the check code request. GET_USER_INFO and UPDATE_USER_INFO have no
		// case here at all and would also return null.
		case METHOD_TYPE_GET_CHECK_CODE:
			break;
		case METHOD_TYPE_LOGIN:
			// With the check code flag on, the check code must be non-null and non-empty as well
			// as the email and password. With it off, only the email and password are required.
			if(isCheckCode){
				if ((email == null || password == null || checkCode == null) ||("".equals(email) || "".equals(password) || "".equals(checkCode))) {
					amtException = new AmtException("邮箱、密码和验证码不能为空！");
				}
			}else{
				if ((email == null || password == null) ||("".equals(email) || "".equals(password))) {
					amtException = new AmtException("邮箱、密码不能为空！");
				}
			}
			// String.matches tests the whole password against REGULAR_EXPRESS_CHINESE from
			// AmtConstants. An empty or null password skips this check because the emptiness check
			// above has already set an error.
			if(password != null && !"".equals(password) && password.matches(AmtConstants.REGULAR_EXPRESS_CHINESE)){
				amtException = new AmtException("密码不能为中文！");
			}
			// Length is measured on the trimmed password while the untrimmed one is sent. For
			// example "  abcdef  " trims to 6 characters and passes, a 5-character password fails,
			// and a 25-character one fails.
			if(password != null && !"".equals(password) && (password.trim().length()<6 || password.trim().length()>24)){
				amtException = new AmtException("请输入6~24位的密码！");
			}
			break;

		// These four types share one rule: the email alone must be non-null and non-empty.
		case METHOD_TYPE_LOGOUT:
		case METHOD_TYPE_CHECK_USER_LOGIN:
		case METHOD_TYPE_RESET_PASSWORD:
		case METHOD_TYPE_CHECK_USER_UNLOCK:
			if ((email == null) || ("".equals(email))) {
				amtException = new AmtException("邮箱不能为空！");
			}
			break;
		case METHOD_TYPE_REGISTER:
			if(isCheckCode){
				if ((email == null || password == null || checkCode == null) ||("".equals(email) || "".equals(password) || "".equals(checkCode))) {
					amtException = new AmtException("邮箱、密码和验证码不能为空！");
				}
			}else{
				if ((email == null || password == null) ||("".equals(email) || "".equals(password))) {
					amtException = new AmtException("邮箱、密码不能为空！");
				}
			}
			if(password != null && !"".equals(password) && password.matches(AmtConstants.REGULAR_EXPRESS_CHINESE)){
				amtException = new AmtException("密码不能为中文！");
			}
			if(password != null && !"".equals(password) && (password.trim().length()<6 || password.trim().length()>24)){
				amtException = new AmtException("请输入6~24位的密码！");
			}
			// Both sides are trimmed before comparing, so "secret1 " matches "secret1". A null
			// confirmPWD counts as a mismatch whenever a password was given.
			if(password != null && !"".equals(password) && (confirmPWD == null || !password.trim().equals(confirmPWD.trim()))){
				amtException = new AmtException("两次密码输入不相同！");
			}
			// The email format check runs last for registration, so a malformed email replaces any
			// password error. Login does not check the format.
			if(email != null && !"".equals(email) && !AmtUtil.validateEmail(email)){
				amtException = new AmtException("邮箱格式错误！");
			}
			break;
		case METHOD_TYPE_CANCELLATION:
			if ((email == null || password == null) ||("".equals(email) || "".equals(password))) {
				amtException = new AmtException("邮箱、密码不能为空！");
			}
			break;
		case METHOD_TYPE_UPDATE_PASSWORD:
			// The old password need only be non-empty. The Chinese, length and confirmation rules
			// that follow apply to the new password held in password.
			if ((email == null || oldPassword == null || password == null) ||("".equals(email) || "".equals(oldPassword) || "".equals(password))) {
				amtException = new AmtException("邮箱、密码不能为空！");
			}
			if(password != null && !"".equals(password) && password.matches(AmtConstants.REGULAR_EXPRESS_CHINESE)){
				amtException = new AmtException("密码不能为中文！");
			}
			if(password != null && !"".equals(password) && (password.trim().length()<6 || password.trim().length()>24)){
				amtException = new AmtException("请输入6~24位的密码！");
			}
			if(password != null && !"".equals(password) && (confirmPWD == null || !password.trim().equals(confirmPWD.trim()))){
				amtException = new AmtException("两次密码输入不相同！");
			}
			break;

		}
		return amtException;
	}
}
