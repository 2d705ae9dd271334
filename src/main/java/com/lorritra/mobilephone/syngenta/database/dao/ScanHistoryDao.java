/*
 * Saves and reads scan history records through an ORMLite DAO from the shared DataBaseHelper, kept
 * in one lazily created instance. Records are inserted one at a time and read back by id or all at
 * once. SQL errors go to a file through CrashHandler and are swallowed, so reads return null on
 * failure.
 */
package com.lorritra.mobilephone.syngenta.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.lorritra.mobilephone.syngenta.database.beans.ScanHistory;
import com.lorritra.mobilephone.syngenta.database.db.DataBaseHelper;
import com.lorritra.mobilephone.syngenta.support.common.CrashHandler;

import java.sql.SQLException;
import java.util.List;

public class ScanHistoryDao {

	private Context context;
	private Dao<ScanHistory, Integer> scanHistoryDaoOpe;
	private DataBaseHelper helper;
	/**
	 * volatile, so a thread that passes the unlocked null check in getInstance sees a fully
	 * constructed instance.
	 */
	private static volatile ScanHistoryDao mScanHistoryDao;
	
	private ScanHistoryDao(Context context) {
		this.context = context.getApplicationContext();
		try {
			helper = DataBaseHelper.getHelper(context);
			scanHistoryDaoOpe = helper.getDao(ScanHistory.class);
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
	}
	
	/**
	 * Builds the instance once under the class lock; the Context of the first call is used and
	 * later ones are ignored.
	 */
	public static ScanHistoryDao getInstance(Context context) {
		if(mScanHistoryDao==null){
			synchronized(ScanHistoryDao.class){
				if (mScanHistoryDao==null) {
					mScanHistoryDao = new ScanHistoryDao(context);
				}
			}
		}
		return mScanHistoryDao;
	}
	
	/**
	 * 保存
	 */
	public void add(ScanHistory scanHistory) {
		try {
			// A failed insert is only logged, so the caller gets no signal that it failed.
			scanHistoryDaoOpe.create(scanHistory);
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
	}
	
	/**
	 * 通过id获取ScanHistory
	 * @param id
	 * @return
	 */
	public ScanHistory get(int id) {
		ScanHistory tmpScanHistory = null;
		try {
			tmpScanHistory = scanHistoryDaoOpe.queryForId(id);
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		return tmpScanHistory;
	}
	
	public List<ScanHistory> getAll() {
		List<ScanHistory> tmpList = null;
		try {
			tmpList = scanHistoryDaoOpe.queryForAll();
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		return tmpList;
	}
	
}
