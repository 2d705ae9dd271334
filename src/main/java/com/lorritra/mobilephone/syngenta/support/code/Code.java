/*
 * Abstract rule for one kind of scanned code. Subclasses say how to pull the product id, batch,
 * logistics code and production date out of the code string, how to verify it, and how to save a
 * scan. The protected helpers give them length checking, a duplicate check and a product lookup
 * through CodeRuleService, plus building an Idcode from the scan Bundle and storing it through
 * IdcodeDao. It is Serializable, so a rule instance can be passed inside Intents and Bundles.
 */
package com.lorritra.mobilephone.syngenta.support.code;

import android.content.Context;
import android.os.Bundle;

import com.lorritra.mobilephone.syngenta.database.beans.Idcode;
import com.lorritra.mobilephone.syngenta.database.beans.Product;
import com.lorritra.mobilephone.syngenta.database.dao.IdcodeDao;
import com.lorritra.mobilephone.syngenta.support.common.CodeRule;
import com.lorritra.mobilephone.syngenta.support.common.CodeRuleService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 一类条码的规则：从编码中取产品、批号，校验编码，保存扫描记录。
 */
public abstract class Code implements Serializable {

	/**
	 * Fixed so that serialized rule objects stay compatible while the class shape is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public abstract String getProductId(String code);

	public abstract String getBatch(String code);

	public abstract String getLogistCode(String code);

	public abstract String getProudctDate(String code);

	public abstract boolean codeVerify(String code);

	/**
	 * The listener lets the subclass report the saved Idcode so that the screen can refresh its
	 * list.
	 */
	public abstract void save(Bundle bundle, DataChangeListener listener);

	/**
	 * 长度为 14 或 30 位
	 */
	protected boolean isRightLength(String code) {
		return CodeRule.isRightLength(code);
	}

	/**
	 * 当前用户是否已扫描过该编码
	 */
	protected boolean isExist(Context context, String code) {
		return CodeRuleService.getInstance(context).isIdcodeExist(code);
	}

	/**
	 * 编码对应的产品，本地产品表中没有时为 null
	 */
	protected Product getProductById(Context context, String code) {
		// The product id comes from the subclass's parsing, so the lookup depends on getProductId
		// handling this code's format.
		return CodeRuleService.getInstance(context).getProductById(getProductId(code));
	}

	/**
	 * 由扫描参数生成一条数量为 1 的扫描记录
	 */
	protected Idcode createIdcode(Context context, Bundle bundle) {
		// The Bundle keys read here and below must match the ones the scanning screen puts in; a
		// missing key gives null for that field.
		String code = bundle.getString("idCode");
		Product product = getProductById(context, code);
		// The scan time is taken on the device at the moment the record is built, as text such as
		// "2000-01-01 08:30:00".
		String scanDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		// When the product is not in the local table, the name and spec are stored as "" rather
		// than null. All other values come from the Bundle or from the subclass parsers.
		return new Idcode(code, bundle.getString("billNo"), bundle.getString("fromOrganId"),
				bundle.getString("fromWarehouseId"), bundle.getString("toOrganId"),
				bundle.getString("toWarehouseId"), getProductId(code), getProudctDate(code), getBatch(code),
				bundle.getString("operate_type"), bundle.getString("operate_sub_type"),
				bundle.getString("userName"), "", "1", "1", scanDate,
				product == null ? "" : product.getName(), product == null ? "" : product.getSpecial());
	}

	protected void saveIdcode(Context context, Idcode idcode) {
		IdcodeDao.getInstance(context).add(idcode);
	}

	public interface DataChangeListener {
		void notifyChange(Idcode idcode);
	}
}
