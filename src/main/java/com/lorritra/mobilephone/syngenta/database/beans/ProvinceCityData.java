/*
 * Groups three separate lists of regions, provinces and cities in one container; nothing here
 * links a city to its province or region, and each list stays null until its setter runs.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

import java.util.List;

public class ProvinceCityData {
	
	private List<RegionBean> RegionList;//分区数据
	private List<ProvinceBean> PList;//省份数据
	private List<CityBean> CityList;//城市数据
	
	public List<RegionBean> getRegionList() {
		return RegionList;
	}
	public void setRegionList(List<RegionBean> regionList) {
		RegionList = regionList;
	}
	public List<ProvinceBean> getPList() {
		return PList;
	}
	public void setPList(List<ProvinceBean> pList) {
		PList = pList;
	}
	public List<CityBean> getCityList() {
		return CityList;
	}
	public void setCityList(List<CityBean> cityList) {
		CityList = cityList;
	}
	
	
	
	
}
