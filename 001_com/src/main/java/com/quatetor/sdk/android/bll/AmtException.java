package com.quatetor.sdk.android.bll;

/**
 *@Description: SDK异常, 带有错误信息
 *@FileName: AmtException.java
 */
public class AmtException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * No cause is taken; the message is all the exception carries.
	 */
	public AmtException(String message) {
		super(message);
	}
}
