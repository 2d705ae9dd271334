/*
 * Holds one image address string, null until setImg.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

/**
 * 启动页图片。
 */
public class SplashData {

	private String img;

	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
}
