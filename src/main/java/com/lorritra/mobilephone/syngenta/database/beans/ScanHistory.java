/*
 * ORMLite entity for tb_scan_history with no accessors. ORMLite sets the private fields directly
 * and assigns id on insert.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 扫描历史记录。
 */
@DatabaseTable(tableName = "tb_scan_history")
public class ScanHistory {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String idcode;
	@DatabaseField
	private String userName;
	@DatabaseField
	private String scanDate;

	public ScanHistory() {
		super();
	}
}
