/*
 * Wraps ProductDao and IdcodeDao behind one app-wide instance. Each method fetches the DAO
 * singleton with the stored application context and forwards the call.
 */
package com.lorritra.mobilephone.syngenta.support.common;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lorritra.mobilephone.syngenta.database.beans.Idcode;
import com.lorritra.mobilephone.syngenta.database.beans.Product;
import com.lorritra.mobilephone.syngenta.database.dao.IdcodeDao;
import com.lorritra.mobilephone.syngenta.database.dao.ProductDao;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import java.util.List;

@SuppressLint("NewApi")
public class CodeRuleService {
	private Context mContext;
	private static CodeRuleService mCodeRuleService;

	private CodeRuleService(Context context) {
		mContext = context;
	}

	/**
	 * Stores the application context from the first caller; contexts passed later are ignored.
	 */
	public static synchronized CodeRuleService getInstance(Context context) {
		if (mCodeRuleService == null) {
			synchronized (CodeUpLoadService.class) {
				if (mCodeRuleService == null) {
					mCodeRuleService = new CodeRuleService(context
							.getApplicationContext());
				}
			}
		}
		return mCodeRuleService;
	}
	
	public Product getProductById(String productId) {
		return ProductDao.getInstance(mContext).get(productId);

	}
	
	public boolean isIdcodeExist(String idcode) {
		// Passes the stored "userName" to the DAO along with the code.
		return IdcodeDao.getInstance(mContext).isIdcodeExist(idcode,
				MyApp.shared.getValueByKey("userName"));

	}
	
	public List<Idcode> getScanedGroupByNameSpecial(String userName) {
		return IdcodeDao.getInstance(mContext).getScanedGroupByNameSpecial(
				userName);
	}
	
	
	public List<Idcode> getIdcodeByUser() {
		return IdcodeDao.getInstance(mContext).getIdcodeByUser();
	}

	public int delIdcodeByUser() {
		return IdcodeDao.getInstance(mContext).delIdcodeByUser();
	}

}
