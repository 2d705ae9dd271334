/*
 * One page of results: totalcount as text plus the displaylist entries, each with custid, custname
 * and img strings.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

import java.util.List;

/**
 * 门店分享墙的一页（getdisplaylist.ashx）：总数及门店列表。
 */
public class ShareListData {

	/**
	 * Kept as text, so parse it before any numeric comparison.
	 */
	private String totalcount;
	private List<DisplaylistBean> displaylist;

	public String getTotalcount() {
		return totalcount;
	}
	public void setTotalcount(String totalcount) {
		this.totalcount = totalcount;
	}
	public List<DisplaylistBean> getDisplaylist() {
		return displaylist;
	}
	public void setDisplaylist(List<DisplaylistBean> displaylist) {
		this.displaylist = displaylist;
	}

	/**
	 * Mutable row whose fields read as null until their setters run.
	 */
	public static class DisplaylistBean {

		private String custid;
		private String custname;
		private String img;

		public String getCustid() {
			return custid;
		}
		public void setCustid(String custid) {
			this.custid = custid;
		}
		public String getCustname() {
			return custname;
		}
		public void setCustname(String custname) {
			this.custname = custname;
		}
		public String getImg() {
			return img;
		}
		public void setImg(String img) {
			this.img = img;
		}
	}
}
