/*
 * Immutable wrapper for one detail text, set by the constructor.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

/**
 * 积分记录的明细文字。
 */
public class IntegralDetail {

	private String content;

	public IntegralDetail(String content) {
		super();
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
