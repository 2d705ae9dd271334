/*
 * Holds one password string, null until setPwd is called.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

/**
 * validatecode.ashx 返回的重置密码。
 */
public class PswBean {

	private String pwd;

	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
