/*
 * A pushed message with its channel's id, name and type copied in as strings, plus a title and
 * content. There is no reference to an AmtPushChannel object.
 */
package com.quatetor.sdk.android.bll.module;

/**
 *@Description: 推送消息
 *@FileName: AmtPushMessage.java
 */
public class AmtPushMessage {

	/**
	 * Kept equal to the channel's fields only by whoever fills the message.
	 */
	private String channelId;
	private String channelName;
	private String channelType;
	private String msgTitle;
	private String msgContent;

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

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
}
