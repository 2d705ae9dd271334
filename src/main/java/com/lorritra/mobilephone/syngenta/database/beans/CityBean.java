/*
 * Mutable string record for one city. PCode matches the PCode of a ProvinceBean, and every field
 * reads as null until its setter runs.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

/**
 * 城市，PCode 为所属省份。
 */
public class CityBean {

	private String CityID;
	private String CityName;
	private String PCode;

	public String getCityID() {
		return CityID;
	}
	public void setCityID(String CityID) {
		this.CityID = CityID;
	}
	public String getCityName() {
		return CityName;
	}
	public void setCityName(String CityName) {
		this.CityName = CityName;
	}
	public String getPCode() {
		return PCode;
	}
	public void setPCode(String PCode) {
		this.PCode = PCode;
	}
}
