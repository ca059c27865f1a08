/*
 * A push channel's id, name and type as plain strings, null until set.
 */
package com.quatetor.sdk.android.bll.module;

/**
 *@Description: 推送频道
 *@FileName: AmtPushChannel.java
 */
public class AmtPushChannel {

	/**
	 * AmtPushMessage carries the same three fields.
	 */
	private String channelId;
	private String channelName;
	private String channelType;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}
}
