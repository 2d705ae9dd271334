/*
 * Mutable district record whose CityID matches a CityBean's CityID; all three string fields read
 * as null until set.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

/**
 * 区县，CityID 为所属城市。
 */
public class RegionBean {

	private String RegionID;
	private String RegionName;
	private String CityID;

	public String getRegionID() {
		return RegionID;
	}
	public void setRegionID(String RegionID) {
		this.RegionID = RegionID;
	}
	public String getRegionName() {
		return RegionName;
	}
	public void setRegionName(String RegionName) {
		this.RegionName = RegionName;
	}
	public String getCityID() {
		return CityID;
	}
	public void setCityID(String CityID) {
		this.CityID = CityID;
	}
}
