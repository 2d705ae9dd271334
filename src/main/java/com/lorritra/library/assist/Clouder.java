/*
 * Sends a form POST or multipart file upload, reads a JSON reply with returnCode, returnMsg,
 * returnData and RequestCode fields, and builds a Result from it. It also forwards the outcome to
 * an optional attach target, which can be an AsyncWorker, a Handler or a Handler.Callback. An
 * empty reply goes to doAttachWithNoResult. A parsed reply goes to doAttachWithResult, whose
 * returned data becomes Result.data. For an AsyncWorker target, attachParam must be the {id,
 * object} array built by AsyncWorker. For Handler targets it is an optional Integer message code.
 */
package com.lorritra.library.assist;

import android.content.Context;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import com.lorritra.library.R;
import com.lorritra.library.utility.CloudHelper;
import com.lorritra.library.utility.FileHelper;
import com.lorritra.library.utility.FileHelper.FormFile;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class Clouder {
	/**
	 * A Result counts as successful when status is zero or positive, so ERROR_STATUS9 (-9) for no
	 * response is a failure.
	 */
	public static class Result{
		public Object data;
		public int status;
		public String msg;
		public String requestCode;
		
		public boolean isSuccess(){
			return status>=0;
		}
		
	}
	public final static int ERROR_STATUS1=-1;
	public final static int ERROR_STATUS2=-2;
	public final static int ERROR_STATUS9=-9;
	
	private Context context;
	
	
	public Clouder(Context context) {
		this.context = context;
	}
	/**返回Context*/
	public Context getContext() {
		return context;
	}
	
	
	public Result post(final String targetUrl, Map<String, String> params){
		return post(targetUrl, params, null, null);
	}

	public Result post(final String targetUrl, Map<String, String> params,
			String charset){
		return post(targetUrl, params, null, null,charset);
	}

	/**
	 * Uses UTF-8 as the default charset.
	 */
	public Result post(final String targetUrl, Map<String, String> params,
			Object attachObj, Object attachParam){
		return post(targetUrl, params, attachObj, attachParam, "UTF-8");
	}
	

	/**
	 * Blocks on the network call, so it must run off the UI thread.
	 */
	public Result post(final String targetUrl, Map<String, String> params,
			Object attachObj, Object attachParam, String charset) {
		String result = CloudHelper.getStringDataOfCloudByPostMap(targetUrl, params, charset);
		Result rs=null;
		// A null or empty reply still returns a Result, with status -9 and the no-response text.
		if (StringHelper.isNullOrEmpty(result)) {
			doAttachWithNoResult(attachObj, attachParam);
			rs=new Result();
			rs.status=ERROR_STATUS9;
			rs.msg=this.getString(R.string.server_noreponse);
		} else {
			JSONObject jsonObject = JSONHelper.getJSONObject(result);
			int status=JSONHelper.getInt(jsonObject, "returnCode");
			String msg=JSONHelper.getString(jsonObject, "returnMsg");
			Object data=JSONHelper.getObject(jsonObject, "returnData");
			String requestCode=JSONHelper.getString(jsonObject, "RequestCode");
			// The attach target is notified before the Result is built; for an AsyncWorker this
			// publishes to the UI thread and may return converted data.
			data=doAttachWithResult(attachObj, attachParam, status, msg, data,requestCode);
			rs=new Result();
			rs.data=data;
			rs.status=status;
			rs.msg=msg;
			rs.requestCode=requestCode;
		}
		return rs;
	}

	/**
	 * Each file becomes a FormFile named after the file, with form field fileParams[i] and type
	 * "text/xml", so fileParams needs at least as many entries as files.
	 */
	public Result postFiles(final String targetUrl, 
			Map<String, String> params, File[] files, String[] fileParams,
			Object attachObj, Object attachParam) {
		FormFile[] formFiles = null;
		if(files!=null){
			formFiles = new FormFile[files.length];
			for (int i = 0; i < formFiles.length; i++) {
				String fileParam = fileParams[i];
				FormFile formfile = new FormFile(files[i].getName(),
						files[i], fileParam, "text/xml");
				formFiles[i] = formfile;
			}
		}

		String result = FileHelper.uploadFileByHttp1(targetUrl, params, formFiles);
		
		Result rs=null;
		// Unlike post, an empty reply here leaves rs null, so callers get null rather than an
		// error Result.
		if (StringHelper.isNullOrEmpty(result)) {
			doAttachWithNoResult(attachObj, attachParam);
		} else {
			JSONObject jsonObject = JSONHelper.getJSONObject(result);
			int status=JSONHelper.getInt(jsonObject, "returnCode");
			String msg=JSONHelper.getString(jsonObject, "returnMsg");
			Object data=JSONHelper.getObject(jsonObject, "returnData");
			String requestCode=JSONHelper.getString(jsonObject, "RequestCode");
			data=doAttachWithResult(attachObj, attachParam, status, msg, data,requestCode);
			rs=new Result();
			rs.data=data;
			rs.status=status;
			rs.msg=msg;
			rs.requestCode=requestCode;
		}
		return rs;

	}
	

	protected void doAttachWithNoResult(Object attachObj, Object attachParam) {
		if (attachObj == null) {
			return;
		}
		if (attachObj instanceof AsyncWorker) {
			// Index 0 is the request id and index 1 is the caller's object, as packed by
			// AsyncWorker.
			Object[] params = (Object[]) attachParam;
			String id = (String) params[0];
			Object object=params[1];
			((AsyncWorker) attachObj).publishResultError(id, getString(R.string.server_noreponse),object);
		} else if (attachObj instanceof Handler) {
			Handler handler = (Handler) attachObj;
			// The Handler delivers this on its own thread with what = -9 and the message text as
			// obj. The Callback branch below runs synchronously on the current thread instead.
			Message msg = Message.obtain(handler, ERROR_STATUS9, getString(R.string.server_noreponse));
			handler.sendMessage(msg);
		} else if(attachObj instanceof Handler.Callback){
			Callback callback = (Callback) attachObj;
			Message msg = new Message();
			msg.what=ERROR_STATUS9;
			msg.obj=getString(R.string.server_noreponse);
			callback.handleMessage(msg);
		}
		
	}

	protected Object doAttachWithResult(Object attachObj, Object attachParam, int status, String msg,
			Object data, String requestCode) {
		if (attachObj == null) {
			return data;
		}
		if (attachObj instanceof AsyncWorker) {
			Object[] params = (Object[]) attachParam;
			String id = (String) params[0];
			Object object=params[1];
			// For AsyncWorker targets, ERROR_STATUS2 (-2) is published as success with null data.
			if(status==ERROR_STATUS2){
				status=AsyncWorker.STATUS_SUCCESS;
				data=null;
			}
			data=((AsyncWorker) attachObj).publishResult(id, status, msg, data, requestCode,object);
		} else if (attachObj instanceof Handler) {
			Handler handler = (Handler) attachObj;
			int what=status;
			// The what code is the status unless the status is non-negative and an Integer
			// attachParam is given: status 0 with attachParam 5 sends what 5, while status -1
			// sends what -1.
			if(status>=0&&attachParam!=null){
				what=(Integer)attachParam;
			}
			Message message = Message.obtain(handler,what, new Object[]{msg,data});
			handler.sendMessage(message);
		}else if(attachObj instanceof Handler.Callback){
			Callback callback = (Callback) attachObj;
			int what=status;
			if(status>=0&&attachParam!=null){
				what=(Integer)attachParam;
			}
			Message message = new Message();
			message.what=what;
			message.obj=new Object[]{msg,data};
			callback.handleMessage(message);
		}
		return data;
	}	
	
	/**
	 * Returns "" when no Context is set, so messages become empty instead of being looked up.
	 */
	protected String getString(int resId) {
		return context == null ? "" : context.getResources().getString(resId);
	}

}
