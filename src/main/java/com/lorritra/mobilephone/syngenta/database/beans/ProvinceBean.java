/*
 * Mutable province record of PCode and PName; CityBean rows point to it through the same PCode.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

/**
 * 省份。
 */
public class ProvinceBean {

	private String PCode;
	private String PName;

	public String getPCode() {
		return PCode;
	}
	public void setPCode(String PCode) {
		this.PCode = PCode;
	}
	public String getPName() {
		return PName;
	}
	public void setPName(String PName) {
		this.PName = PName;
	}
}
