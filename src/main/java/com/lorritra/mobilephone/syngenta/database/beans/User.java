/*
 * Carries one user's profile: identity, contact, customer and bank details, point figures,
 * identity card and image fields, and location names. Most values arrive together through the
 * constructor, while the point breakdown, display text and details flag are filled in afterwards
 * through setters. Every value except the details flag is a String, including codes and flags such
 * as the user type and the edit permission, so callers compare them as text. The class holds no
 * rules of its own and validates nothing.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

public class User {

	private String id;
	private String realName;
	private String custName;
	private String phone;
	private String address;
	private String bankAccount;
	private String targetIntegral;
	private String curIntegral;
	private String custId;
	private String sbuName;
	private String bankName;
	/**
	 * Held as text, so checks must compare it against strings; any other value matches neither
	 * listed type.
	 */
	private String usertype;//用户类型 0:大师、1:员工
	/**
	 * These four point fields are not constructor parameters and do not appear in toString, so
	 * they stay null until their setters run.
	 */
	private String Integral;
	private String curyearinte;
	private String pretarget;
	private String preyearinte;
	/**
	 * Starts false and, like showtxt, changes only through its setter.
	 */
	private boolean showIntegralDetails;//是否为查看详情成功
	private String showtxt;
	private String idcard;//身份证
	private String blimg;//营业执照
	private String synimg;
	private String ssimg;
	private String pname;//省份名称
	private String cityname;//城市名称
	private String regionname;//分区名称
	/**
	 * Text flag, so a null or unexpected value matches neither listed case, and the caller decides
	 * how to treat it.
	 */
	private String isedit;//1为可修改、0为不可修改
	
	
	
	

	public String getRegionname() {
		return regionname;
	}

	public void setRegionname(String regionname) {
		this.regionname = regionname;
	}

	public String getIsedit() {
		return isedit;
	}

	public void setIsedit(String isedit) {
		this.isedit = isedit;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getBlimg() {
		return blimg;
	}

	public void setBlimg(String blimg) {
		this.blimg = blimg;
	}

	public String getSynimg() {
		return synimg;
	}

	public void setSynimg(String synimg) {
		this.synimg = synimg;
	}

	public String getSsimg() {
		return ssimg;
	}

	public void setSsimg(String ssimg) {
		this.ssimg = ssimg;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getShowtxt() {
		return showtxt;
	}

	public void setShowtxt(String showtxt) {
		this.showtxt = showtxt;
	}

	public String getIntegral() {
		return Integral;
	}

	/**
	 * Assigns the capitalised field directly, since the parameter name differs only in case.
	 */
	public void setIntegral(String integral) {
		Integral = integral;
	}

	public String getCuryearinte() {
		return curyearinte;
	}

	public void setCuryearinte(String curyearinte) {
		this.curyearinte = curyearinte;
	}

	public String getPretarget() {
		return pretarget;
	}

	public void setPretarget(String pretarget) {
		this.pretarget = pretarget;
	}

	public String getPreyearinte() {
		return preyearinte;
	}

	public void setPreyearinte(String preyearinte) {
		this.preyearinte = preyearinte;
	}


	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getTargetIntegral() {
		return targetIntegral;
	}

	public void setTargetIntegral(String targetIntegral) {
		this.targetIntegral = targetIntegral;
	}

	public String getCurIntegral() {
		return curIntegral;
	}

	public void setCurIntegral(String curIntegral) {
		this.curIntegral = curIntegral;
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getSbuName() {
		return sbuName;
	}

	public void setSbuName(String sbuName) {
		this.sbuName = sbuName;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	

	public boolean isShowIntegralDetails() {
		return showIntegralDetails;
	}

	public void setShowIntegralDetails(boolean showIntegralDetails) {
		this.showIntegralDetails = showIntegralDetails;
	}

	/**
	 * Sets the twenty profile fields in parameter order and leaves out the point breakdown,
	 * display text and details flag. With no no-argument constructor, every instance needs all
	 * twenty values, though any of them may be null. Because they are adjacent Strings, the
	 * compiler cannot catch two values passed in swapped positions.
	 */
	public User(String id, String realName, String custName, String phone,
			String address, String bankAccount, String targetIntegral,
			String curIntegral, String custId, String sbuName, String bankName,
			String usertype, String idcard, String blimg,
			String synimg, String ssimg,String pname,String cityname,String regionname,String isedit) {
		super();
		this.id = id;
		this.realName = realName;
		this.custName = custName;
		this.phone = phone;
		this.address = address;
		this.bankAccount = bankAccount;
		this.targetIntegral = targetIntegral;
		this.curIntegral = curIntegral;
		this.custId = custId;
		this.sbuName = sbuName;
		this.bankName = bankName;
		this.usertype=usertype;
		this.idcard=idcard;
		this.blimg=blimg;
		this.synimg=synimg;
		this.ssimg=ssimg;
		this.pname=pname;
		this.cityname=cityname;
		this.regionname=regionname;
		this.isedit=isedit;
	}

	/**
	 * Lists the constructor fields except usertype and leaves out the point breakdown, display
	 * text and details flag, so read those through their getters when inspecting an instance.
	 */
	@Override
	public String toString() {
		return "User [id=" + id + ", realName=" + realName + ", custName="
				+ custName + ", phone=" + phone + ", address=" + address
				+ ", bankAccount=" + bankAccount + ", targetIntegral="
				+ targetIntegral + ", curIntegral=" + curIntegral + ", custId="
				+ custId + ", sbuName=" + sbuName + ", bankName=" + bankName 
				+ ", idcard=" + idcard + ", blimg=" + blimg + ", synimg=" + synimg + ", ssimg=" + ssimg + ", pname=" + pname + ", cityname=" + cityname + ", regionname=" + regionname
				+ ", isedit=" + isedit + "]";
	}

}
