/*
 * ORMLite entity for tb_product that is also Serializable, so a loaded row can be put whole into
 * an Intent or Bundle. The field constructor fills every column except the generated id.
 */
package com.lorritra.mobilephone.syngenta.database.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 产品资料，下载后存入 tb_product；列名 productId、name、special 被 IdcodeDao 的原生 SQL 引用。
 */
@DatabaseTable(tableName = "tb_product")
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Column names follow field names, so renaming productId, name or special also renames the
	 * columns that raw SQL elsewhere depends on.
	 */
	@DatabaseField
	private String productId;//产品编码
	@DatabaseField
	private String name;//产品名称
	@DatabaseField
	private String integral;//兑换积分
	@DatabaseField
	private String imgUrl;
	@DatabaseField
	private String content;
	@DatabaseField
	private String synId;
	@DatabaseField
	private String special;//规格

	/**
	 * Required by ORMLite to create objects when reading rows.
	 */
	public Product() {
		super();
	}

	public Product(String productId, String name, String integral, String imgUrl, String content,
			String synId, String special) {
		super();
		this.productId = productId;
		this.name = name;
		this.integral = integral;
		this.imgUrl = imgUrl;
		this.content = content;
		this.synId = synId;
		this.special = special;
	}

	public String getProductId() {
		return productId;
	}
	public String getName() {
		return name;
	}
	public String getIntegral() {
		return integral;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getSpecial() {
		return special;
	}
}
