/*
 * Reads and writes organ records through an ORMLite DAO from the shared DataBaseHelper, kept in
 * one lazily built instance. Queries can filter by organ type and user, and a delete builder
 * clears all of one user's rows. SQL errors are logged to a file by CrashHandler and swallowed, so
 * callers see null lists or a count of 0.
 */
package com.lorritra.mobilephone.syngenta.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.lorritra.mobilephone.syngenta.database.beans.Organ;
import com.lorritra.mobilephone.syngenta.database.db.DataBaseHelper;
import com.lorritra.mobilephone.syngenta.support.common.CrashHandler;

import java.sql.SQLException;
import java.util.List;

public class OrganDao {
	private Context context;
	private Dao<Organ, Integer> organDaoOpe;
	private DataBaseHelper helper;
	private static OrganDao mOrganDao;
	
	private OrganDao(Context context) {
		this.context = context.getApplicationContext();
		try {
			helper = DataBaseHelper.getHelper(context);
			organDaoOpe = helper.getDao(Organ.class);
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
	}
	
	/**
	 * The first call builds the instance under the class lock, with a second null check so
	 * concurrent callers share one; later Context arguments are ignored.
	 */
	public static OrganDao getInstance(Context context) {
		if(mOrganDao==null){
			synchronized(OrganDao.class){
				if (mOrganDao==null) {
					mOrganDao = new OrganDao(context);
				}
			}
		}
		return mOrganDao;
	}
	
	/**
	 * 保存
	 */
	public void add(Organ organ) {
		try {
			organDaoOpe.create(organ);
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
	}
	
	/**
	 * 通过id获取Organ
	 * @param id
	 * @return
	 */
	public Organ get(int id) {
		Organ tmpOrgan = null;
		try {
			tmpOrgan = organDaoOpe.queryForId(id);
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		return tmpOrgan;
	}
	
	public List<Organ> getAll() {
		List<Organ> tmpList = null;
		try {
			tmpList = organDaoOpe.queryForAll();
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		return tmpList;
	}
	
	public List<Organ> getAll(String organType,String userName) {
		List<Organ> tmpList = null;
		try {
			// Both organType and userName must match; the result is null rather than an empty list
			// on failure.
			tmpList = organDaoOpe.queryBuilder().where()
					.eq("organType", organType).and()
					.eq("userName", userName).query();
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		return tmpList;
	}
	
	/**
	 * 清空Organ
	 */
	public int delete(String userName) {
		int resultNum = 0;
		try {
			// Deletes every row whose userName equals the argument; returns the number of rows
			// removed, which is 0 when none matched or the delete failed.
			DeleteBuilder<Organ, Integer> delBuilder = organDaoOpe.deleteBuilder();
			delBuilder.where().eq("userName", userName);
			resultNum = delBuilder.delete();
			
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		return resultNum;
	}
	
}
