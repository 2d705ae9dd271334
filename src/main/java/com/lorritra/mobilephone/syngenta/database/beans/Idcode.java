/*
 * Maps one scanned code record to the ORMLite table tb_idcode, keeping the code with its bill,
 * sending and receiving organ and warehouse, product, batch, operation and user details as text
 * columns. Rows are built with the full constructor or the setters, and ORMLite reads them back
 * through the no-argument constructor. Product name, specification and the selection flag have no
 * column, so they live only in memory and come back empty from a query. Instances are
 * Serializable, so Java serialization can carry them whole.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_idcode")
public class Idcode implements Serializable {
	
	/**
	 * Fixed serialization version; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * ORMLite assigns this key when the row is inserted, so it stays 0 on new objects and cannot
	 * tell unsaved records apart.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String idcode;//条码
	@DatabaseField
	private String billNo ;//入库单号
	@DatabaseField
	private String outOrganId ;//发货机构
	@DatabaseField
	private String outWarehouseId ;//发货仓库编号输入
	@DatabaseField
	private String inOrganId ;//收货机构
	@DatabaseField
	private String inWarehouseId  ;//收货仓库
	@DatabaseField
	private String productNo;//产品编码输入
	@DatabaseField
	private String productDate;//生产日期输入
	@DatabaseField
	private String batchNumber ;//批号输入
	@DatabaseField
	private String operateType ;//操作类型
	@DatabaseField
	private String operateSubType ;//子操作
	@DatabaseField
	private String userName ;//	子操作人
	@DatabaseField
	private String productUnit;//产品单位
	/**
	 * The quantity is text, so callers must parse it before arithmetic, and a non-numeric value
	 * fails only at that point.
	 */
	@DatabaseField
	private String number ;//数量
	/**
	 * Held as a String, so the two code types must be compared as the strings "1" and "2", not as
	 * ints.
	 */
	@DatabaseField
	private String codeType;//1为管理码  2 为运输码
	/**
	 * The scan time is saved in whatever text format the caller supplies; nothing here parses or
	 * checks it.
	 */
	@DatabaseField
	private String scanDate;
	
	/**
	 * This field and the two below have no DatabaseField annotation, so ORMLite neither stores nor
	 * loads them: a queried row has null here and false for the flag, while Java serialization
	 * still carries them.
	 */
	private String productName;
	private String productspecial;
	/**
	 * Selection state kept only in memory; it starts false and is reset whenever a row is loaded
	 * again from the table.
	 */
	private boolean isSelected;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getIdcode() {
		return idcode;
	}
	public void setIdcode(String idcode) {
		this.idcode = idcode;
	}
	public String getBillNo() {
		return billNo;
	}
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}
	public String getOutOrganId() {
		return outOrganId;
	}
	public void setOutOrganId(String outOrganId) {
		this.outOrganId = outOrganId;
	}
	public String getOutWarehouseId() {
		return outWarehouseId;
	}
	public void setOutWarehouseId(String outWarehouseId) {
		this.outWarehouseId = outWarehouseId;
	}
	public String getInOrganId() {
		return inOrganId;
	}
	public void setInOrganId(String inOrganId) {
		this.inOrganId = inOrganId;
	}
	public String getInWarehouseId() {
		return inWarehouseId;
	}
	public void setInWarehouseId(String inWarehouseId) {
		this.inWarehouseId = inWarehouseId;
	}
	public String getProductNo() {
		return productNo;
	}
	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}
	public String getProductDate() {
		return productDate;
	}
	public void setProductDate(String productDate) {
		this.productDate = productDate;
	}
	public String getBatchNumber() {
		return batchNumber;
	}
	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}
	public String getOperateType() {
		return operateType;
	}
	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}
	public String getOperateSubType() {
		return operateSubType;
	}
	public void setOperateSubType(String operateSubType) {
		this.operateSubType = operateSubType;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getProductUnit() {
		return productUnit;
	}
	public void setProductUnit(String productUnit) {
		this.productUnit = productUnit;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getCodeType() {
		return codeType;
	}
	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public String getScanDate() {
		return scanDate;
	}
	public void setScanDate(String scanDate) {
		this.scanDate = scanDate;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public String getProductspecial() {
		return productspecial;
	}
	public void setProductspecial(String productspecial) {
		this.productspecial = productspecial;
	}
	/**
	 * ORMLite uses this no-argument constructor to create each row object before filling in its
	 * columns.
	 */
	public Idcode() {
		super();
	}
	
	/**
	 * Sets every field except id and the selection flag, so the object gets its key only on insert
	 * and starts unselected.
	 */
	public Idcode(String idcode, String billNo, String outOrganId, String outWarehouseId, String inOrganId,
			String inWarehouseId, String productNo, String productDate, String batchNumber, String operateType,
			String operateSubType, String userName, String productUnit, String number, String codeType,String scanDate,
			String productName,String productspecial) {
		super();
		this.idcode = idcode;
		this.billNo = billNo;
		this.outOrganId = outOrganId;
		this.outWarehouseId = outWarehouseId;
		this.inOrganId = inOrganId;
		this.inWarehouseId = inWarehouseId;
		this.productNo = productNo;
		this.productDate = productDate;
		this.batchNumber = batchNumber;
		this.operateType = operateType;
		this.operateSubType = operateSubType;
		this.userName = userName;
		this.productUnit = productUnit;
		this.number = number;
		this.codeType = codeType;
		this.scanDate = scanDate;
		this.productName = productName;
		this.productspecial = productspecial;
	}
	
	/**
	 * Prints every field, including the ones held only in memory, so the text can show values that
	 * the table does not hold.
	 */
	@Override
	public String toString() {
		return "Idcode [id=" + id + ", idcode=" + idcode + ", billNo=" + billNo + ", outOrganId=" + outOrganId + ", outWarehouseId="
				+ outWarehouseId + ", inOrganId=" + inOrganId + ", inWarehouseId=" + inWarehouseId + ", productNo=" + productNo
				+ ", productDate=" + productDate + ", batchNumber=" + batchNumber + ", operateType=" + operateType + ", operateSubType="
				+ operateSubType + ", userName=" + userName + ", productUnit=" + productUnit + ", number=" + number + ", codeType=" + codeType
				+ ", scanDate=" + scanDate + ", productName=" + productName + ", productspecial=" + productspecial + ", isSelected=" + isSelected + "]";
	}
	
}
