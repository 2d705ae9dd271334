/*
 * Keeps one process-wide SQLiteOpenHelper whose schema comes from two caller-set lists. The CREATE
 * statements run when the database is first created. On an upgrade, the listed tables are dropped
 * and rebuilt, which loses their rows. Writable access reuses one cached connection.
 */
package com.lorritra.library.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Sqlite数据库操作类
 */
public class SQLiteDBHelper extends SQLiteOpenHelper {

    /**
     * Created by the first getInstance call; later calls return it and ignore their context, name
     * and version.
     */
    private static SQLiteDBHelper instance;
    private SQLiteDatabase db;
    private List<String> mSQLList = null;
    private List<String> mTableList = null;

    private SQLiteDBHelper(Context ctx, String dbName, int version) {
        super(ctx, dbName, null, version);
    }

    /**
     * 实例化
     */
    public synchronized static SQLiteDBHelper getInstance(Context ctx, String dbName, int version) {
        if (instance == null) {
            instance = new SQLiteDBHelper(ctx, dbName, version);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // setSQLList must be called before the database file is first created, because this loop
        // reads mSQLList.
        for (String strmCreateTableSQL : mSQLList) {
            // 创建数据库表
            db.execSQL(strmCreateTableSQL);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // setTableList must also be set; each listed table is dropped before onCreate rebuilds the
        // schema.
        if (newVersion > oldVersion) {
            for (String strTableName : mTableList) {
                String strDeleteSQL = String.format("DROP TABLE IF EXISTS %s", strTableName);
                db.execSQL(strDeleteSQL);
            }
            onCreate(db);
        }
    }

    public void setSQLList(List<String> sqlList) {
        mSQLList = sqlList;
    }

    public void setTableList(List<String> tableList) {
        mTableList = tableList;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // An open cached connection is handed out again with its reference count raised.
        if (db != null && db.isOpen()) {
            db.acquireReference();
            return db;
        }

        db = super.getWritableDatabase();
        return db;
    }
}
