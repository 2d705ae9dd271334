/*
 * Immutable news item of eight strings set by the constructor. It is Serializable, so it can be
 * put whole into an Intent or Bundle.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

import java.io.Serializable;

/**
 * 一条资讯（产品动态、企业动态、故事等）。
 */
public class ProductInfo implements Serializable {

	/**
	 * Change this if the fields change incompatibly, since serialized copies are checked against
	 * it.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String content;
	private String imgUrl;
	private String publishDate;
	private String msgType;
	private String msgChildId;
	private String isRead;

	/**
	 * Eight string parameters in a row, so swapping two still compiles; keep the order id, title,
	 * content, imgUrl, publishDate, msgType, msgChildId, isRead.
	 */
	public ProductInfo(String id, String title, String content, String imgUrl, String publishDate, String msgType, String msgChildId, String isRead) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.imgUrl = imgUrl;
		this.publishDate = publishDate;
		this.msgType = msgType;
		this.msgChildId = msgChildId;
		this.isRead = isRead;
	}

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public String getMsgType() {
		return msgType;
	}
	public String getMsgChildId() {
		return msgChildId;
	}
	public String getIsRead() {
		return isRead;
	}
}
