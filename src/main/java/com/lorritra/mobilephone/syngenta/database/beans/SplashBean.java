/*
 * Carries a registration indicator held as text and a list of image entries; the setter stores the
 * list reference as given, and the getter returns that same list.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

import java.util.List;

public class SplashBean {
	private String isRegister;
	private List<SplashMoreData> imgList;

	
	
	
	public String getIsRegister() {
		return isRegister;
	}

	public void setIsRegister(String isRegister) {
		this.isRegister = isRegister;
	}

	public List<SplashMoreData> getImgList() {
		return imgList;
	}

	public void setImgList(List<SplashMoreData> imgList) {
		this.imgList = imgList;
	}
	
	
}
