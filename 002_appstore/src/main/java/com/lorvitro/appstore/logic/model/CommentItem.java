/*
 * Plain holder for one comment, filled through its setters; commentType, commentId and
 * voiceRecordFilePath can be set but not read back here.
 */
package com.lorvitro.appstore.logic.model;

/**
 * One comment on an app: a text comment (type 0) or a voice comment (type 1) whose voice is
 * Base64 text.
 */
public class CommentItem {
	private String name;
	private String date;
	/**
	 * Boxed, so getScore returns null until setScore has been called, although the setter takes a
	 * primitive float.
	 */
	private Float score;
	private String text;
	private int commentType;
	private int commentId;
	private String voice;
	private String voiceRecordFilePath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public void setVoiceRecordFilePath(String voiceRecordFilePath) {
		this.voiceRecordFilePath = voiceRecordFilePath;
	}
}
