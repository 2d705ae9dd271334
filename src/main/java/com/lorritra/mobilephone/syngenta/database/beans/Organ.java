/*
 * ORMLite entity stored in tb_organ, with one column per annotated field, named after the field by
 * default.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 当前用户的机构（门店/仓库），按 organType 与 userName 查询。
 */
@DatabaseTable(tableName = "tb_organ")
public class Organ {

	/**
	 * The database assigns this on insert; the field constructor leaves it at 0, so each new row
	 * gets a fresh id.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String organId;
	@DatabaseField
	private String customOrganId;
	@DatabaseField
	private String organName;
	@DatabaseField
	private String organType;
	@DatabaseField
	private String address;
	@DatabaseField
	private String imageUrl;
	@DatabaseField
	private String mobile;
	@DatabaseField
	private String userName;

	/**
	 * ORMLite needs this no-arg constructor to build objects from rows it reads.
	 */
	public Organ() {
		super();
	}

	public Organ(String organId, String customOrganId, String organName, String organType,
			String address, String imageUrl, String mobile, String userName) {
		super();
		this.organId = organId;
		this.customOrganId = customOrganId;
		this.organName = organName;
		this.organType = organType;
		this.address = address;
		this.imageUrl = imageUrl;
		this.mobile = mobile;
		this.userName = userName;
	}
}
