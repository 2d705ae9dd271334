/*
 * Holds one icon's image address, name and target address as plain strings, with accessors and no
 * checks, so any field may be null until it is set.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

public class IconBean {

	
	private String iconurl;
	private String iconname;
	private String targeturl;
	
	
	public String getIconurl() {
		return iconurl;
	}
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	public String getIconname() {
		return iconname;
	}
	public void setIconname(String iconname) {
		this.iconname = iconname;
	}
	public String getTargeturl() {
		return targeturl;
	}
	public void setTargeturl(String targeturl) {
		this.targeturl = targeturl;
	}

	
}
