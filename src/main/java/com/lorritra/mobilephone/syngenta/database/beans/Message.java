/*
 * Immutable message record of five strings. isRead is text rather than a boolean, so read state
 * must be compared as a string. Keep the constructor order of the five same-typed values.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

/**
 * 消息中心的一条消息。
 */
public class Message {

	private String type;
	private String title;
	private String outline;
	private String publishDate;
	private String isRead;

	public Message(String type, String title, String outline, String publishDate, String isRead) {
		super();
		this.type = type;
		this.title = title;
		this.outline = outline;
		this.publishDate = publishDate;
		this.isRead = isRead;
	}

	public String getType() {
		return type;
	}
	public String getTitle() {
		return title;
	}
	public String getOutline() {
		return outline;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public String getIsRead() {
		return isRead;
	}
}
