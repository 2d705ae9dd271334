/*
 * Immutable after construction: five strings with getters only. Counts such as rightNum and
 * errorNum arrive as text, so callers must parse them before any arithmetic.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

/**
 * 一条扫描上传日志：编号、时间、成功/失败条数、状态。
 */
public class Diary {

	private String diaryId;
	private String date;
	private String rightNum;
	private String errorNum;
	private String status;

	public Diary(String diaryId, String date, String rightNum, String errorNum, String status) {
		super();
		this.diaryId = diaryId;
		this.date = date;
		this.rightNum = rightNum;
		this.errorNum = errorNum;
		this.status = status;
	}

	public String getDiaryId() {
		return diaryId;
	}
	public String getDate() {
		return date;
	}
	public String getRightNum() {
		return rightNum;
	}
	public String getErrorNum() {
		return errorNum;
	}
	public String getStatus() {
		return status;
	}
}
