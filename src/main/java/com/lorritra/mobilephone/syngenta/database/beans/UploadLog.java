/*
 * Immutable record of one upload entry: the constructor sets six string fields once and the
 * getters only read them back. There are no setters, and every value, including the total and the
 * date, is kept as text exactly as it was passed in.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

/**
 * 一条上传日志。
 */
public class UploadLog {

	private String productName;
	private String batchNum;
	private String total;
	private String status;
	private String integral;
	private String date;

	public UploadLog(String productName, String batchNum, String total, String status, String integral, String date) {
		super();
		this.productName = productName;
		this.batchNum = batchNum;
		this.total = total;
		this.status = status;
		this.integral = integral;
		this.date = date;
	}

	public String getProductName() {
		return productName;
	}
	public String getBatchNum() {
		return batchNum;
	}
	public String getTotal() {
		return total;
	}
	public String getStatus() {
		return status;
	}
	public String getIntegral() {
		return integral;
	}
	public String getDate() {
		return date;
	}
}
