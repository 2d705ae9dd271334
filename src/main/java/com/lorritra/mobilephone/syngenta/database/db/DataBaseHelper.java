/*
 * Local SQLite store built on ORMLite. It keeps four tables: scan codes, products, organs and scan
 * history. A single helper per process is handed out through getHelper. On first open, onCreate
 * creates all four tables. When DB_VERSION rises, onUpgrade drops the same four tables and
 * rebuilds them through onCreate, so no rows survive an upgrade. Any SQL failure goes to
 * CrashHandler and is not thrown back to the caller.
 */
package com.lorritra.mobilephone.syngenta.database.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lorritra.mobilephone.syngenta.database.beans.Idcode;
import com.lorritra.mobilephone.syngenta.database.beans.Organ;
import com.lorritra.mobilephone.syngenta.database.beans.Product;
import com.lorritra.mobilephone.syngenta.database.beans.ScanHistory;
import com.lorritra.mobilephone.syngenta.support.common.CrashHandler;

import java.sql.SQLException;

/**
 * 本地数据库：扫描编码、产品、机构、扫描历史。升级时删表重建。
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DB_NAME = "retail.db";
	/**
	 * Raising this number makes the framework call onUpgrade on the next open, and that wipes
	 * every table listed below.
	 */
	private static final int DB_VERSION = 1;

	private static DataBaseHelper instance;

	private DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so that two first calls racing each other still create only one helper. The
	 * application context is stored so that the singleton never holds an Activity passed by the
	 * caller.
	 */
	public static synchronized DataBaseHelper getHelper(Context context) {
		if (instance == null) {
			instance = new DataBaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// The tables are created in sequence inside one try block. If one createTable throws,
			// the tables after it are not created in this pass.
			TableUtils.createTable(connectionSource, Idcode.class);
			TableUtils.createTable(connectionSource, Product.class);
			TableUtils.createTable(connectionSource, Organ.class);
			TableUtils.createTable(connectionSource, ScanHistory.class);
		} catch (SQLException e) {
			// The exception is only recorded to the crash file, so the database opens anyway,
			// possibly with tables missing.
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag tells ORMLite to ignore errors such as a table that does not exist
			// yet, so a partial earlier schema does not stop the upgrade.
			TableUtils.dropTable(connectionSource, Idcode.class, true);
			TableUtils.dropTable(connectionSource, Product.class, true);
			TableUtils.dropTable(connectionSource, Organ.class, true);
			TableUtils.dropTable(connectionSource, ScanHistory.class, true);
			// Rebuilds the tables with the current bean definitions, using the same error handling
			// as a fresh install.
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
	}
}
