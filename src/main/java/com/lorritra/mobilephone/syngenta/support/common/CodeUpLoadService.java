/*
 * Builds upload text files in the app's private files directory from Idcode records, one JSON
 * object per CRLF-terminated line. When an external storage path is available, it copies each
 * finished file to a backup folder there. collectFile picks a file name, calls the matching
 * getUploadContent to append records in chunks of up to 1000, then returns the file or null. One
 * variant takes all of the current user's records; the other takes a given list, writes only
 * selected entries, and tags them with the bundle's operate_sub_type.
 */
package com.lorritra.mobilephone.syngenta.support.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.FileHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.LogHelper;
import com.lorritra.mobilephone.syngenta.database.beans.Idcode;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 读取IDCODE生成上传文件
 * 
 */
@SuppressLint("NewApi")
public class CodeUpLoadService {
	private Context mContext;
	private static CodeUpLoadService mCodeUpLoadService;
	private final String ROOT_FOLDER = "Syngenta";
	private final String UPLOAD_BACKUP_FOLDER = "UploadBackup";
	/**
	 * The code length that getScanMark maps to the "B" flag.
	 */
	private final int IDCODE_20 = 20;

	private CodeUpLoadService(Context context) {
		mContext = context;
	}

	public static synchronized CodeUpLoadService getInstance(Context context) {
		if (mCodeUpLoadService == null) {
			synchronized (CodeUpLoadService.class) {
				if (mCodeUpLoadService == null) {
					mCodeUpLoadService = new CodeUpLoadService(context
							.getApplicationContext());
				}
			}
		}
		return mCodeUpLoadService;
	}

	/**
	 * 由当前用户的扫描记录生成上传文件，并备份到外部存储
	 */
	public File collectFile(Bundle bundle) {
		// The timestamp is to the second, so two calls within the same second produce the same
		// name and append to the same file.
		String fileName = getFileName();
		getUploadContent(fileName);

		File sFilePath = new File(mContext.getFilesDir() + "/" + fileName);

		// Returns null when no file exists under that name after writing.
		if (!sFilePath.exists()) {
			sFilePath = null;
		} else {
			// An empty external path skips the backup; the private file is still returned.
			if (!CommonHelper.getExternalStoragePath().equalsIgnoreCase("")) {

				String oldPath = mContext.getFilesDir() + "/" + fileName;
				String newPath = CommonHelper.getExternalStoragePath()
						+ String.format("/%s/%s/", ROOT_FOLDER,
								UPLOAD_BACKUP_FOLDER) + fileName;
				FileHelper.copyFile(oldPath, newPath);
			}
		}
		return sFilePath;
	}

	/**
	 * 由给定的编码列表生成上传文件，并备份到外部存储
	 */
	public File collectFile(List<Idcode> idCodeList, Bundle bundle) {
		// Only operate_type "1" produces a name; see getFileName(String).
		String fileName = getFileName(bundle.getString("operate_type", ""));
		getUploadContent(idCodeList,
				bundle.getString("operate_sub_type", ""), fileName);
		File sFilePath = new File(mContext.getFilesDir() + "/" + fileName);

		if (!sFilePath.isFile()) {
			sFilePath = null;
		} else {
			if (!CommonHelper.getExternalStoragePath().equalsIgnoreCase("")) {

				String oldPath = mContext.getFilesDir() + "/" + fileName;
				String newPath = CommonHelper.getExternalStoragePath()
						+ String.format("/%s/%s/", ROOT_FOLDER,
								UPLOAD_BACKUP_FOLDER) + fileName;
				FileHelper.copyFile(oldPath, newPath);
			}
		}
		return sFilePath;
	}

	/**
	 * 按主类型生成文件名
	 */
	protected String getFileName(String operateType) {
		String result = "";
		String strDateTime = DateTimeHelper.formatDate("yyyyMMddHHmmss",
				new Date());
		// Any type other than "1" (case ignored) returns an empty string; "1" gives
		// userName_yyyyMMddHHmmss_Jf.txt.
		if (operateType.equalsIgnoreCase("1")) {
			// 用户名_日期_Jf
			result = String.format("%s_%s_%s.txt", MyApp.shared.getValueByKey("userName"),
					strDateTime, "Jf");
		}
		return result;
	}

	/**
	 * 客户编号_IMEI_日期 形式的文件名
	 */
	protected String getFileName() {
		String result = "";
		String strDateTime = DateTimeHelper.formatDate("yyyyMMddHHmmss",
				new Date());
		// Reads the customer id from MyApp.getmUser() and the device IMEI at call time.
		result = String.format("%s_%s_%s.txt", MyApp.getmUser().getCustId(),
				CommonHelper.getIMEI(mContext), strDateTime);
		return result;
	}

	/**
	 * 将当前用户的扫描记录写入文件，每1000条写入一次
	 */
	protected void getUploadContent(String fileName) {

		StringBuffer result = new StringBuffer();
		List<Idcode> idcodeList = CodeRuleService.getInstance(mContext)
				.getIdcodeByUser();
		for (int i = 0; i < idcodeList.size(); i++) {
			if (i % 1000 == 0) {
				FileHelper.writeFileWithModeAppend(mContext, fileName,
						result.toString());
				result = new StringBuffer();
			}
			// A record that fails to pack is logged and left out; the loop continues with the next
			// one.
			try {
				packIdcode(idcodeList.get(i), result);
			} catch (Exception e) {
				LogHelper.exportLog(CommonHelper.getCName(new Exception()),
						CommonHelper.getMName(new Exception()), e.getMessage(),
						true);
			}

		}
		// Writes the last partial chunk; a blank buffer is skipped.
		if (!result.toString().trim().equals("")) {
			FileHelper.writeFileWithModeAppend(mContext, fileName,
					result.toString());
		}
	}

	/**
	 * 将给定的编码列表写入文件，每1000条写入一次
	 */

	protected void getUploadContent(List<Idcode> idcodeList,
			String operateSubType, String fileName) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < idcodeList.size(); i++) {

			// Counts every record, selected or not, so a chunk holds fewer than 1000 lines when
			// some entries are unselected.
			if (i % 1000 == 0) {
				FileHelper.writeFileWithModeAppend(mContext, fileName,
						result.toString());
				result = new StringBuffer();
			}

			try {
				packIdcode(idcodeList.get(i), operateSubType, result, i);
			} catch (Exception e) {
				LogHelper.exportLog(CommonHelper.getCName(new Exception()),
						CommonHelper.getMName(new Exception()), e.getMessage(),
						true);
			}
		}
		if (!result.toString().trim().equals("")) {
			FileHelper.writeFileWithModeAppend(mContext, fileName,
					result.toString());
		}
	}

	/**
	 * 将一条Idcode记录转为一行JSON
	 */
	private void packIdcode(Idcode idcode, StringBuffer result) {

		JSONObject json = new JSONObject();
		JSONHelper.put(json, "custid", idcode.getOutOrganId());
		JSONHelper.put(json, "code", idcode.getIdcode());
		JSONHelper.put(json, "date", idcode.getScanDate());
		result.append(json.toString()).append("\r\n");
	}

	/**
	 * 将一条选中的Idcode记录转为一行JSON
	 */
	private void packIdcode(Idcode idcode, String operateSubType,
			StringBuffer result, int i) {
		// 选中才上传
		if (idcode.isSelected()) {
			// Records that are not selected add no line.
			JSONObject json = new JSONObject();
			JSONHelper.put(json, "billNo", idcode.getBillNo());
			JSONHelper.put(json, "fromOrganId", idcode.getOutOrganId());
			JSONHelper.put(json, "fromWHID", idcode.getOutWarehouseId());
			JSONHelper.put(json, "productDate", idcode.getProductDate());
			JSONHelper.put(json, "batchNumber", idcode.getBatchNumber());
			JSONHelper.put(json, "lCode", idcode.getProductNo());
			JSONHelper.put(json, "scannerFlag", getScanMark(idcode.getIdcode()));
			JSONHelper.put(json, "barCode", idcode.getIdcode());
			JSONHelper.put(json, "scannerType", operateSubType);
			// Uses the time of packing, not the record's scan date, taken separately for each
			// record.
			JSONHelper.put(json, "scannerDate",
					DateTimeHelper.formatDate("yyyyMMddHHmmss", new Date()));
			// count is always "1"; the record's own quantity goes into "sum".
			JSONHelper.put(json, "count", "1");
			JSONHelper.put(json, "ScannerName", CommonHelper.getIMEI(mContext));
			JSONHelper.put(json, "toWHID", idcode.getInWarehouseId());
			JSONHelper.put(json, "userID",
					MyApp.shared.getValueByKey("userName"));
			JSONHelper.put(json, "pUnitId", idcode.getProductUnit());
			JSONHelper.put(json, "sum", idcode.getNumber());
			result.append(json.toString()).append("\r\n");
		}

	}

	private String getScanMark(String idcode) {
		String strScanMark = "";
		// Only length 20 gets "B"; every other length gives an empty flag.
		switch (idcode.length()) {
		case IDCODE_20:
			strScanMark = "B";
			break;
		default:
			break;
		}
		return strScanMark;
	}

}
