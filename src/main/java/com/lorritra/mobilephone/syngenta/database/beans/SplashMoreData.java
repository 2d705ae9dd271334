/*
 * Mutable record of an image address, a click target url and a title, all strings that read as
 * null until set.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

/**
 * 引导页的一张图片及其点击链接。
 */
public class SplashMoreData {

	private String img;
	private String url;
	private String title;

	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
