/*
 * Mutable row of four strings with getters and setters. amount, cost and purchaseDate are text, so
 * totals and date sorting need parsing, and any field not yet set reads as null.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

/**
 * 积分商城订单的一行。
 */
public class OrderDetail {

	private String productName;
	private String amount;
	private String purchaseDate;
	private String cost;

	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getPurchaseDate() {
		return purchaseDate;
	}
	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}
	public String getCost() {
		return cost;
	}
	public void setCost(String cost) {
		this.cost = cost;
	}
}
