/*
 * Holds the feedback fields as plain strings with no checks, so any of them may be null or empty
 * until set. The required fields must be checked by whatever sends the item.
 */
package com.quatetor.sdk.android.bll.module;

/**
 *@Description: 反馈信息对象; content and appVersion are required
 *@FileName: AmtFeedBackItem.java
 */
public class AmtFeedBackItem {

	private String userIdMsg;
	private String qq;
	private String phone;
	private String email;
	private String title;
	private String content;
	private String appVersion;

	public String getUserIdMsg() {
		return userIdMsg;
	}

	public void setUserIdMsg(String userIdMsg) {
		this.userIdMsg = userIdMsg;
	}

	/**
	 * The upper-case accessor name makes bean-style tools see the property as "QQ", not "qq".
	 */
	public String getQQ() {
		return qq;
	}

	public void setQQ(String qq) {
		this.qq = qq;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
