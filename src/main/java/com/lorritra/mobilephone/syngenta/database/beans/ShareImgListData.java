/*
 * Two-level structure: each datalist entry has a time string and its own image list, and each
 * image has separate thumbnail and large-image strings.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

import java.util.List;

/**
 * 门店陈列分享的时间线（getcustdisplaylist.ashx）：每个时间点一组图片。
 */
public class ShareImgListData {

	private List<DatalistBean> datalist;

	public List<DatalistBean> getDatalist() {
		return datalist;
	}
	public void setDatalist(List<DatalistBean> datalist) {
		this.datalist = datalist;
	}

	/**
	 * Images for one time point keep the order of imgdatalist; both fields are null until set.
	 */
	public static class DatalistBean {

		private String time;
		private List<ImgdatalistBean> imgdatalist;

		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		public List<ImgdatalistBean> getImgdatalist() {
			return imgdatalist;
		}
		public void setImgdatalist(List<ImgdatalistBean> imgdatalist) {
			this.imgdatalist = imgdatalist;
		}
	}

	/**
	 * thumbimg and bigimg are separate strings, so showing the thumbnail and opening the large
	 * image use different addresses.
	 */
	public static class ImgdatalistBean {

		private String thumbimg;
		private String bigimg;

		public String getThumbimg() {
			return thumbimg;
		}
		public void setThumbimg(String thumbimg) {
			this.thumbimg = thumbimg;
		}
		public String getBigimg() {
			return bigimg;
		}
		public void setBigimg(String bigimg) {
			this.bigimg = bigimg;
		}
	}
}
