/*
 * Mutable order with an id, a status text and its detail rows. getOrderdetails returns the held
 * list itself, which is null until setOrderdetails runs.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

import java.util.List;

/**
 * 积分商城的一个订单及其订单行（getorderlist.ashx）。
 */
public class Order {

	private String id;
	private String status;
	private List<OrderDetail> orderdetails;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public List<OrderDetail> getOrderdetails() {
		return orderdetails;
	}
	public void setOrderdetails(List<OrderDetail> orderdetails) {
		this.orderdetails = orderdetails;
	}
}
