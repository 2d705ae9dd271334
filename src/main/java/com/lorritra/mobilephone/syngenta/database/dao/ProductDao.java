/*
 * Reads and writes product records in tb_product through an ORMLite DAO from the shared
 * DataBaseHelper, kept in one lazily built instance. Products can be fetched by numeric id or by
 * productId, and the whole table can be cleared at once. The raw DAO is also handed out for
 * queries not offered here. SQL errors are logged through CrashHandler and turned into null or 0
 * results.
 */
package com.lorritra.mobilephone.syngenta.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.lorritra.mobilephone.syngenta.database.beans.Product;
import com.lorritra.mobilephone.syngenta.database.db.DataBaseHelper;
import com.lorritra.mobilephone.syngenta.support.common.CrashHandler;

import java.sql.SQLException;
import java.util.List;

public class ProductDao {

	private Context context;
	private Dao<Product, Integer> ProductDaoOpe;
	private DataBaseHelper helper;
	private static ProductDao mProductDao;
	
	private ProductDao(Context context) {
		this.context = context.getApplicationContext();
		try {
			helper = DataBaseHelper.getHelper(context);
			ProductDaoOpe = helper.getDao(Product.class);
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
	}
	
	public static ProductDao getInstance(Context context) {
		if(mProductDao==null){
			synchronized(ProductDao.class){
				if (mProductDao==null) {
					mProductDao = new ProductDao(context);
				}
			}
		}
		return mProductDao;
	}
	
	/**
	 * 保存
	 */
	public void add(Product product) {
		try {
			ProductDaoOpe.create(product);
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
	}
	
	/**
	 * 通过id获取Product
	 * @param id
	 * @return
	 */
	public Product get(int id) {
		Product tmpProduct = null;
		try {
			tmpProduct = ProductDaoOpe.queryForId(id);
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		return tmpProduct;
	}
	
	/**
	 * Returns the first row with this productId, or null when there is none or the query failed;
	 * if several rows share the productId, the database decides which one comes first.
	 */
	public Product get(String productId) {
		List<Product> tmpList = null;
		try {
			tmpList = ProductDaoOpe.queryBuilder().where().eq("productId", productId).query();
			if (tmpList!=null && !tmpList.isEmpty()) {
				return tmpList.get(0);
			}else{
				return null;
			}
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		return null;
	}
	
	public List<Product> getAll() {
		List<Product> tmpList = null;
		try {
			tmpList = ProductDaoOpe.queryForAll();
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		return tmpList;
	}
	
	/**
	 * 清空product
	 */
	public int delete() {
		int resultNum = 0;
		try {
			// Clears the whole table for every user; returns the number of rows deleted, or 0 on
			// failure.
			resultNum = ProductDaoOpe.executeRaw("delete from tb_product ");
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		return resultNum;
	}
	

	/**
	 * Hands out the underlying DAO, which is null if the lookup in the constructor failed.
	 */
	public Dao<Product, Integer> getProductDaoOpe() {
		return ProductDaoOpe;
	}
	
}
