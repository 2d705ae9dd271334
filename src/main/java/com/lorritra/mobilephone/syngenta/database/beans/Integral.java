/*
 * Immutable record of five strings set by the constructor. The point value is kept as text in
 * integral, so sorting or summing needs parsing first.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

/**
 * 一条积分记录：类型文字、日期、积分、记录编号、类型编码；details 为展开后的明细。
 */
public class Integral {

	private String name;
	private String date;
	private String integral;
	private String integralId;
	private String type;
	private IntegralDetail details;

	/**
	 * All five parameters are strings, so the compiler cannot catch a swap; keep the order name,
	 * date, integral, integralId, type.
	 */
	public Integral(String name, String date, String integral, String integralId, String type) {
		super();
		this.name = name;
		this.date = date;
		this.integral = integral;
		this.integralId = integralId;
		this.type = type;
	}

	public String getName() {
		return name;
	}
	public String getDate() {
		return date;
	}
	public String getIntegral() {
		return integral;
	}
	public String getIntegralId() {
		return integralId;
	}
	public String getType() {
		return type;
	}
	public IntegralDetail getDetails() {
		return details;
	}
}
