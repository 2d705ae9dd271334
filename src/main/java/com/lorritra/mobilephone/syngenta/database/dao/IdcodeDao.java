/*
 * Stores and queries scanned code records in the tb_idcode table through an ORMLite DAO from the
 * shared DataBaseHelper, kept in one lazily created instance. Lookups filter by bill, organ,
 * warehouse, operation type and user. The raw SQL deletes take a batch of codes parsed from one
 * comma-separated string and size the placeholder list to match. A grouped join with tb_product
 * gives per-product scan counts. Every SQL error is written to a file through CrashHandler and
 * swallowed, so callers get null, 0 or false instead of an exception.
 */
package com.lorritra.mobilephone.syngenta.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.lorritra.mobilephone.syngenta.database.beans.Idcode;
import com.lorritra.mobilephone.syngenta.database.db.DataBaseHelper;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.CrashHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class IdcodeDao {

	private Context context;
	/**
	 * Left null when the lookup in the constructor throws SQLException, since that error is only
	 * logged.
	 */
	private Dao<Idcode, Integer> IdcodeDaoOpe;
	private DataBaseHelper helper;
	private static IdcodeDao mIdcodeDao;
	
	private IdcodeDao(Context context) {
		// Keeps the application context rather than the caller's, so the long-lived singleton does
		// not hold on to an activity.
		this.context = context.getApplicationContext();
		try {
			helper = DataBaseHelper.getHelper(context);
			IdcodeDaoOpe = helper.getDao(Idcode.class);
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
	}
	
	/**
	 * Builds the instance on the first call, checking again inside the class lock so that two
	 * threads racing past the outer check create only one; the Context of that first call is used
	 * and later arguments are ignored.
	 */
	public static IdcodeDao getInstance(Context context) {
		if(mIdcodeDao==null){
			synchronized(IdcodeDao.class){
				if (mIdcodeDao==null) {
					mIdcodeDao = new IdcodeDao(context);
				}
			}
		}
		return mIdcodeDao;
	}
	
	/**
	 * 保存
	 */
	public void add(Idcode idcode) {
		try {
			// A failed insert is only logged, so the caller cannot tell whether the row was
			// written.
			IdcodeDaoOpe.create(idcode);
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
	}
	
	/**
	 * 通过id获取Idcode
	 * @param id
	 * @return
	 */
	public Idcode get(int id) {
		Idcode tmpIdcode = null;
		try {
			// queryForId gives null when no row has this id; null is also returned after a logged
			// failure.
			tmpIdcode = IdcodeDaoOpe.queryForId(id);
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		return tmpIdcode;
	}
	
	public List<Idcode> getAll( String billNo,String outOrganId,String outWarehouseId,
			String inWarehouseId,String operateType,String operateSubType,String userName) {
		List<Idcode> tmpList = null;
		try {
			// All seven columns must match; the result is null, not an empty list, when the query
			// fails.
			tmpList = IdcodeDaoOpe.queryBuilder().where()
					.eq("billNo", billNo).and()
					.eq("outOrganId", outOrganId).and()
					.eq("outWarehouseId", outWarehouseId).and()
					.eq("inWarehouseId", inWarehouseId).and()
					.eq("operateType", operateType).and()
					.eq("operateSubType", operateSubType).and()
					.eq("userName", userName)
					.query();
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		return tmpList;
	}
	
	public List<Idcode> getAll() {
		List<Idcode> tmpList = null;
		try {
			tmpList = IdcodeDaoOpe.queryForAll();
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		return tmpList;
	}
	
	public List<Idcode> getIdcodeByUser() {
		List<Idcode> tmpList = null;
		try {
			// Filters by the user name held in the app's shared store under "userName", not by a
			// parameter.
			tmpList = IdcodeDaoOpe.queryBuilder().where()
					.eq("userName", MyApp.shared.getValueByKey("userName")).query();
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		return tmpList;
	}
	
	public List<Idcode> getScanedGroupByNameSpecial(String userName) {
		List<Idcode> tmpList = null;
		GenericRawResults<String[]> rawResults = null;
		try {
			// Counts scanned rows per (productId, special) pair for one user. The left join keeps
			// codes whose productNo has no matching product, and those rows group under null
			// product columns. Columns come back in the order count, productId, name, special, and
			// getIdcodeList relies on that order.
			String sql = "select count(*),tb_product.productId,tb_product.name," +
					"tb_product.special from tb_idcode left join tb_product on " +
					"tb_idcode.productNo = tb_product.productId where userName=? " +
					"group by tb_product.productId,tb_product.special";
			rawResults = IdcodeDaoOpe.queryRaw(sql, userName);
			tmpList =  getIdcodeList(rawResults.getResults());
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}finally{
			if (rawResults != null) {
				try {
					rawResults.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return tmpList;
	}
	
	/**
	 * Splits a comma-separated list of codes into separate values, skipping commas and whitespace
	 * between items. A value in single or double quotes may contain commas, and a doubled quote
	 * inside it stands for one quote. An unquoted value runs to the next comma and is trimmed. For
	 * example, a, 'b,c', "d""e" gives the three values a, b,c and d"e. Null input gives an empty
	 * list.
	 */
	private static List<String> parseIdcodeList(String idcode) {
		List<String> values = new ArrayList<String>();
		if (idcode == null) {
			return values;
		}
		int i = 0, n = idcode.length();
		while (i < n) {
			char c = idcode.charAt(i);
			if (c == ',' || Character.isWhitespace(c)) {
				i++;
				continue;
			}
			StringBuilder sb = new StringBuilder();
			if (c == '\'' || c == '"') {
				i++;
				while (i < n) {
					char d = idcode.charAt(i);
					if (d == c) {
						// A second quote right after a matching one is an escaped quote: append
						// one and skip both; otherwise this quote closes the value.
						if (i + 1 < n && idcode.charAt(i + 1) == c) {
							sb.append(c);
							i += 2;
							continue;
						}
						i++;
						break;
					}
					sb.append(d);
					i++;
				}
				values.add(sb.toString());
			} else {
				while (i < n && idcode.charAt(i) != ',') {
					sb.append(idcode.charAt(i));
					i++;
				}
				values.add(sb.toString().trim());
			}
		}
		return values;
	}
	
	/**
	 * Builds the IN list of bind markers: 3 gives "?,?,?" and 0 gives an empty string.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}
	
	/**
	 * Turns each row of the grouped query into a mostly empty Idcode. Column 1 (productId) goes in
	 * the 7th constructor argument, column 0 (the count) in the 14th, column 2 (name) in the 17th
	 * and column 3 (special) in the 18th; every other argument is an empty string.
	 */
	private List<Idcode> getIdcodeList(List<String[]> results) {
		List<Idcode> tmpList = new ArrayList<Idcode>();
		Idcode tmpIdcode;
		for (String[] result : results) {
			tmpIdcode = new Idcode("","","","","","",result[1],"","","","","","",result[0],"","",result[2],result[3]);
			tmpList.add(tmpIdcode);
		}
		return tmpList;
	}
	
	/**
	 * 清空Idcode
	 */
	public int delIdcodeByUser() {
		int resultNum = 0;
		try {
			// Removes every code of the user stored under "userName" in the shared store; returns
			// the number of rows deleted, or 0 after a logged failure.
			resultNum = IdcodeDaoOpe.executeRaw("delete from tb_idcode " +
					"where userName = ? ", String.valueOf(MyApp.shared.getValueByKey("userName")));
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		return resultNum;
	}
	
	public int delete(String idcode, String billNo,String operateType,
			String operateSubType, String userName) {
		int resultNum = 0;
		try {
			// The codes go first in args because the IN list comes before the other markers in the
			// SQL.
			List<String> args = parseIdcodeList(idcode);
			// The marker count is taken before the four filter values are appended, so it covers
			// only the codes. For "A,B", args ends as [A, B, billNo, operateType, operateSubType,
			// userName], bound against "?,?" plus four more markers.
			String inList = placeholders(args.size());
			args.add(billNo);
			args.add(operateType);
			args.add(operateSubType);
			args.add(userName);
			resultNum = IdcodeDaoOpe.executeRaw("delete from tb_idcode where idcode in (" + inList +") " +
					"and billNo = ? and operateType = ? " +
					"and operateSubType = ? " +
					"and userName = ? ", args.toArray(new String[args.size()]));
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		return resultNum;
	}
	
	/**
	 * 删除编码
	 * @param idcode
	 * @param operateType
 	 * @param operateSubType
	 * @param userName
	 * @return
	 */
	public int delete(String idcode, String operateType,
			String operateSubType, String userName) {
		int resultNum = 0;
		try {
			// Same layout as the five-argument delete but without the bill number: codes first,
			// then the three filters in SQL marker order.
			List<String> args = parseIdcodeList(idcode);
			String inList = placeholders(args.size());
			args.add(operateType);
			args.add(operateSubType);
			args.add(userName);
			resultNum = IdcodeDaoOpe.executeRaw("delete from tb_idcode where idcode in (" + inList +") " +
					"and  operateType = ? and operateSubType = ? and userName = ?", args.toArray(new String[args.size()]));
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		return resultNum;
	}
	
	/**
	 * 删除编码
	 * @param idcode
	 * @param organId
	 * @param operateType
 	 * @param operateSubType
	 * @param userName
	 * @return
	 */
	public int deleteByCodeAndOraganId(String idcode, String organId,
			String operateType, String operateSubType, String userName) {
		int resultNum = 0;
		try {
			// Filters outOrganId by the organId argument; the codes fill the IN list and the four
			// filters follow in marker order.
			List<String> args = parseIdcodeList(idcode);
			String inList = placeholders(args.size());
			args.add(organId);
			args.add(operateType);
			args.add(operateSubType);
			args.add(userName);
			resultNum = IdcodeDaoOpe.executeRaw("delete from tb_idcode where idcode in (" + inList +") " +
					"and  outOrganId = ? and operateType = ? and operateSubType = ? and userName = ?",
					args.toArray(new String[args.size()]));
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		return resultNum;
	}
	
	/**
	 * 通过编码判断idcode是否存在
	 * @param idcode
	 * @param userName
	 * @return
	 */
	public boolean isIdcodeExist(String idcode, String userName) {
		boolean tag = false;
		long countOf=0;
		try {
			// Counts rows with this code for this user; a failed count stays 0, so an error reads
			// as "not present".
			countOf = IdcodeDaoOpe.queryBuilder().where().eq("idcode", idcode).and().eq("userName", userName).countOf();
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		if(countOf>0){
			tag = true;
		}else{
			tag = false;
		}
		return tag;
	}
	
	public boolean isExist(String billNo, String idcode, String outOrganId,
			String outWarehouseId, String inWarehouseId,String operateType,
			String operateSubType, String userName) {
		boolean tag = false;
		long countOf = 0;
		try {
			// Matches on all eight columns, including outOrganId, which the seven-argument
			// overload below leaves out.
			countOf = IdcodeDaoOpe.queryBuilder().where()
										.eq("billNo", billNo).and()
										.eq("idcode", idcode).and()
										.eq("outOrganId", outOrganId).and()
										.eq("outWarehouseId", outWarehouseId).and()
										.eq("inWarehouseId", inWarehouseId).and()
										.eq("operateType", operateType).and()
										.eq("operateSubType", operateSubType).and()
										.eq("userName", userName)
										.countOf();
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		if(countOf>0){
			tag = true;
		}else{
			tag = false;
		}
		return tag;
	}
	
	/**
	 * 判断单据中是否存在
	 * @param billNo
	 * @param idcode
	 * @param outWarehouseId
	 * @param inWarehouseId
	 * @param operateType
	 * @param operateSubType
	 * @param userName
	 * @return
	 */
	public boolean isExist(String billNo, String idcode, String outWarehouseId,
			String inWarehouseId, String operateType, String operateSubType, String userName) {
		boolean tag = false;
		long countOf = 0;
		try {
			// Same test without outOrganId.
			countOf = IdcodeDaoOpe.queryBuilder().where()
										.eq("billNo", billNo).and()
										.eq("idcode", idcode).and()
										.eq("outWarehouseId", outWarehouseId).and()
										.eq("inWarehouseId", inWarehouseId).and()
										.eq("operateType", operateType).and()
										.eq("operateSubType", operateSubType).and()
										.eq("userName", userName)
										.countOf();
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		if(countOf>0){
			tag = true;
		}else{
			tag = false;
		}
		return tag;
	}
	
	/**
	 * 判断单据中是否存在
	 * @param billNo
	 * @param idcode
	 * @param outWarehouseId
	 * @param inWarehouseId
	 * @param operateType
	 * @param operateSubType
	 * @return
	 */
	public boolean isExist(String billNo, String idcode,
			String outWarehouseId, String inWarehouseId, String operateType,
			String operateSubType) {
		boolean tag = false;
		long countOf = 0;
		try {
			// Same test without outOrganId or userName, so a matching code scanned by any user
			// counts.
			countOf = IdcodeDaoOpe.queryBuilder().where()
										.eq("billNo", billNo).and()
										.eq("idcode", idcode).and()
										.eq("outWarehouseId", outWarehouseId).and()
										.eq("inWarehouseId", inWarehouseId).and()
										.eq("operateType", operateType).and()
										.eq("operateSubType", operateSubType)
										.countOf();
		} catch (SQLException e) {
			CrashHandler.getInstance().saveCatchInfo2File(e);
		}
		if(countOf>0){
			tag = true;
		}else{
			tag = false;
		}
		return tag;
	}
	

	
}
