/*
 * Immutable pair of an id and its rule text, both set once by the constructor.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

/**
 * 一条积分兑换规则。
 */
public class ExchangeRule {

	private String id;
	private String content;

	public ExchangeRule(String id, String content) {
		super();
		this.id = id;
		this.content = content;
	}

	public String getId() {
		return id;
	}
	public String getContent() {
		return content;
	}
}
