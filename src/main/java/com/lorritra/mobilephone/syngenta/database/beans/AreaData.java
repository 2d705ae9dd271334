/*
 * Holds two lists of string-only rows: area entries with areacode, areaname and sbucode, and
 * entries with sbucode and sbuname. Both lists stay null until set.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 区域选择数据（getallareainfo.ashx）：事业部列表，及带事业部编码的区域列表。
 */
public class AreaData {

	private List<ArealistBean> arealist;
	private List<SbulistBean> sbulist;

	/**
	 * Returns the held list itself, so changes made through it show here.
	 */
	public List<ArealistBean> getArealist() {
		return arealist;
	}
	public void setArealist(List<ArealistBean> arealist) {
		this.arealist = arealist;
	}
	public List<SbulistBean> getSbulist() {
		return sbulist;
	}
	public void setSbulist(List<SbulistBean> sbulist) {
		this.sbulist = sbulist;
	}

	/**
	 * The only Serializable type here, so area rows can go into a Bundle or Intent and sbulist
	 * rows cannot. Change serialVersionUID if the fields change incompatibly.
	 */
	public static class ArealistBean implements Serializable {

		private static final long serialVersionUID = 1L;

		private String areacode;
		private String areaname;
		private String sbucode;

		public ArealistBean() {
			super();
		}

		public String getAreacode() {
			return areacode;
		}
		public void setAreacode(String areacode) {
			this.areacode = areacode;
		}
		public String getAreaname() {
			return areaname;
		}
		public void setAreaname(String areaname) {
			this.areaname = areaname;
		}
		public String getSbucode() {
			return sbucode;
		}
		public void setSbucode(String sbucode) {
			this.sbucode = sbucode;
		}
	}

	public static class SbulistBean {

		private String sbucode;
		private String sbuname;

		public SbulistBean() {
			super();
		}

		public String getSbucode() {
			return sbucode;
		}
		public void setSbucode(String sbucode) {
			this.sbucode = sbucode;
		}
		public String getSbuname() {
			return sbuname;
		}
		public void setSbuname(String sbuname) {
			this.sbuname = sbuname;
		}
	}
}
