/*
 * Pairs a product name with a selection flag, which starts as false until setSelect is called.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

public class SelectProductBean {
	
	private String proname;
	private boolean isSelect;
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public String getProname() {
		return proname;
	}
	public void setProname(String proname) {
		this.proname = proname;
	}
	
	
	

}
