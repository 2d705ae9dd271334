/*
 * Mutable list row with id and name strings plus a select flag that starts false and changes only
 * through setSelect.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

/**
 * 业务员，select 为列表中的勾选状态。
 */
public class SalerListData {

	private String id;
	private String name;
	private boolean select;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
}
