/*
 * Immutable cell whose deletable flag isCancle, its text and its url are fixed by the constructor
 * and only read afterwards.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

/**
 * 分享编辑九宫格的一格：本地图片路径、文字、是否可删除。
 */
public class EditShareBean {

	private boolean isCancle;
	private String text;
	private String url;

	public EditShareBean(boolean isCancle, String text, String url) {
		super();
		this.isCancle = isCancle;
		this.text = text;
		this.url = url;
	}

	public boolean isCancle() {
		return isCancle;
	}
	public String getText() {
		return text;
	}
	public String getUrl() {
		return url;
	}
}
