/*
 * Base for background tasks whose subclasses implement doInBackground and, from there, call post,
 * postFiles or downloadFile with a request id. Each call registers the id in a SyncManager and
 * passes this worker plus an {id, object} array to Clouder. Clouder reports back through
 * publishResult or publishResultError, which push values through publishProgress to
 * onProgressUpdate on the UI thread. That method dispatches to the overridable onResult or
 * onResultError and then marks the id finished. onPreExecute may cancel the task when the network
 * is down and can show a progress dialog, which onPostExecute dismisses.
 */
package com.lorritra.library.assist;

import android.content.Context;
import android.os.AsyncTask;

import com.lorritra.library.R;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.FileHelper;
import com.lorritra.library.utility.NetworkHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.UrlHelper;

import java.io.File;
import java.util.Map;

public abstract class AsyncWorker extends AsyncTask<Object, Object, Object> {

	public final static int STATUS_SUCCESS = 0;
	public final static int STATUS_REQUEST_INVALIDATE = -1;// 请求数据无效
	/**
	 * Tags carried as the second progress value: onProgressUpdate reads Result_Error with the
	 * short error layout and any other tag with the full result layout.
	 */
	public final static String Result_OK = "AsyncWorker_Result_OK";
	public final static String Result_Error = "AsyncWorker_Result_Empty";
	private Context context;
	private Clouder clouder;
	//断网是否提示
	private boolean showNetworkDisconnectTips = false;
	// 是否显示ProgressDialog提示
	private boolean showProgressDialogTips = false;
	// 提示ProgressDialog显示的内容
	private String progressDialogTips;
	// 是否需要联网，默认是
	private boolean needNetwork = true;
	// 执行结果时，是否自动显示消息，默认不自动显示消息
	private boolean autoShowMessage = false;
	/**
	 * Holds ids from the moment a request method starts them until onProgressUpdate finishes them,
	 * so other threads can poll completion through getSyncManager.
	 */
	private SyncManager syncManager;

	public AsyncWorker(Context context) {
		syncManager = new SyncManager();
		this.context = context;
		clouder = new Clouder(context);
	}

	public boolean isShowNetworkDisconnectTips() {
		return showNetworkDisconnectTips;
	}

	
	public void setShowNetworkDisconnectTips(boolean showNetworkDisconnectTips) {
		this.showNetworkDisconnectTips = showNetworkDisconnectTips;
	}

	public boolean isShowProgressDialogTips() {
		return showProgressDialogTips;
	}

	public void setShowProgressDialogTips(boolean showProgressDialogTips) {
		this.showProgressDialogTips = showProgressDialogTips;
	}

	public String getProgressDialogTips() {
		return progressDialogTips;
	}

	public void setProgressDialogTips(String progressDialogTips) {
		this.progressDialogTips = progressDialogTips;
	}

	public boolean isNeedNetwork() {
		return needNetwork;
	}

	public void setNeedNetwork(boolean needNetwork) {
		this.needNetwork = needNetwork;
	}

	public boolean isAutoShowMessage() {
		return autoShowMessage;
	}

	public void setAutoShowMessage(boolean autoShowMessage) {
		this.autoShowMessage = autoShowMessage;
	}

	@Override
	protected abstract Object doInBackground(Object... params);

	@Override
	protected void onPreExecute() {
		// Cancelling here stops doInBackground from running, and the early return means no
		// progress dialog is shown for a cancelled task.
		if (needNetwork) {
			// 2 表示网络可用
			if (NetworkHelper.isNetworkAvailable(context) != NetworkHelper.NETWORK_AVAILABLE) {
				if(showNetworkDisconnectTips){
					MyDialog
					.showToast(context, context.getString(R.string.network_disconnect));
				}
				this.cancel(true);
				return;
			}
		}

		if (showProgressDialogTips && !StringHelper.isNullOrEmpty(progressDialogTips)) {
			MyDialog.showProgressDialog(context, "", progressDialogTips);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// Uses the same condition as onPreExecute so the dismiss matches a dialog that was
		// actually shown; changing the flag or the text mid-task would break that pairing.
		if (showProgressDialogTips && !StringHelper.isNullOrEmpty(progressDialogTips)) {
			MyDialog.dismissProgressDialog();
		}
	}

	public Clouder.Result post(final String id, String targetUrl,
			Map<String, String> params) {
		return post(id, targetUrl, params, null);
	}
	

	/**
	 * Runs synchronously on the calling thread and returns Clouder's Result; the same data is also
	 * delivered later to onResult or onResultError through progress updates.
	 */
	public Clouder.Result post(final String id, String targetUrl,
			Map<String, String> params, Object object) {
		// The id is started before the request so a waiter already sees it as pending while the
		// network call is running.
		syncManager.start(id);
		targetUrl = convertUrl(targetUrl);
		// Clouder unpacks this array by position, reading index 0 as the id and index 1 as the
		// caller's object, so the order must stay as it is.
		return clouder.post(targetUrl, params, AsyncWorker.this, new Object[] { id, object });

	}
	
	public Clouder.Result postFiles(final String id, String targetUrl,
			Map<String, String> params, File[] files, String[] fileParams) {
		return postFiles(id, targetUrl, params, files, fileParams, null);
	}
	public Clouder.Result postFiles(final String id, String targetUrl,
			Map<String, String> params, File[] files, String[] fileParams,
			Object object) {
		syncManager.start(id);
		targetUrl = convertUrl(targetUrl);
		return clouder.postFiles(targetUrl, params, files, fileParams,
				AsyncWorker.this, new Object[] { id, object });

	}

	
	public Clouder.Result downloadFile(final String id,final String filePath,
			String targetUrl,
			Map<String, String> params, Object object,final boolean isForceDownload){
		// Uses "GBK" as the default encoding.
		return downloadFile(id,filePath,targetUrl,params,"GBK",object,isForceDownload);
	}
	
	/**
	 * Starts with a success Result holding the target File, downloads only when needed, and on
	 * failure sets data to null and status to STATUS_REQUEST_INVALIDATE with a message naming the
	 * file.
	 */
	public Clouder.Result downloadFile(final String id,final String filePath,
			String targetUrl,
			Map<String, String> params,final String encoding,Object object,final boolean isForceDownload){
		syncManager.start(id);
		targetUrl = convertUrl(targetUrl);
		File file=new File(filePath);
		Clouder.Result rs=new Clouder.Result();
		rs.status=STATUS_SUCCESS;
		rs.data=file;
		
		// For example, with isForceDownload false and the file already on disk, the result stays
		// status 0 with the existing File and nothing is fetched.
		if(!isForceDownload&&file.exists()){
			//非强制下载，文件若存在就不下载
		}else{
			String finalUrl=UrlHelper.addParams(targetUrl, params);
			boolean isSuccess =FileHelper.downloadFile(file.getParent(), file.getName(),finalUrl, encoding);
			if(!isSuccess){
				rs.data=null;
				rs.msg=String.format("下载文件[%s]失败", FileHelper.getFileName(finalUrl));
				rs.status=STATUS_REQUEST_INVALIDATE;
			}
		}
		//把状态结果发布处理
		rs.data=publishResult(id,rs.status,rs.msg,rs.data,rs.requestCode,object);
		return rs;
	}
		
	

	/**
	 * 转换请求的地址
	 */
	public String convertUrl(String targetUrl) {
		return targetUrl;
	}

	public void publishResultError(String id, String msg) {
		publishResultError(id, msg, null);
	}

	/**
	 * Sends four progress values: id, Result_Error, msg and object.
	 */
	public void publishResultError(String id, String msg,
			Object object) {
		publishProgress(id, Result_Error, msg, object);
	}

	public Object publishResult(String id, int status, String msg,
			Object data) {
		return publishResult(id, status, msg, data, null);
	}
	public Object publishResult(String id, int status, String msg,
			Object data,String requestCode) {
		return publishResult(id, status, msg, data, requestCode,null);
	}
	
	/**
	 * 调此方法就直接发布结果数据
	 */
	public Object publishResult(String id, int status, String msg,
			Object data,String requestCode, Object object) {
		data=doConvertData(id, status, msg, data, requestCode, object);
		Object[] progress = new Object[] { id, Result_OK, status, msg,data,requestCode,object};
		publishProgress(progress);
		return data;
	}
	
	/**
	 * 发布结果前进行数据转换
	 */
	public Object doConvertData(String id, int status, String msg,
			Object data,String requestCode, Object object){
		return data;
	}
	
	
	
	
	public Context getContext() {
		return context;
	}

	public SyncManager getSyncManager() {
		return syncManager;
	}

	/**
	 * The default only shows a non-empty message as a toast when autoShowMessage is set;
	 * subclasses override it to consume the data.
	 */
	protected void onResult(String id, int status, String msg, Object data,
			String requestCode, Object object) {
		if(autoShowMessage&&!StringHelper.isNullOrEmpty(msg)){
			MyDialog.showToast(getContext(), msg);
		}
	}
	
	

	@Override
	protected void onProgressUpdate(Object... values) {
		// Index 0 is the id and index 1 is the tag; an error has msg and object at 2 and 3, while
		// a result has status, msg, data, requestCode and object at 2 to 6.
		String id = (String) values[0];
		String type = (String) values[1];
		try {
			if (Result_Error.equals(type)) {
				String msg = (String) values[2];
				Object object = values[3];
				onResultError(id, msg, object);
			} else {
				int status = (Integer) values[2];
				String msg = (String) values[3];
				Object data = values[4];
				String requestCode = (String)values[5];
				Object object = values[6];
				onResult(id, status, msg, data, requestCode,object);
			}
		} finally {
			// Because this runs in finally, the id is released even if a result handler throws.
			// Ids only leave the set when their progress value reaches this method.
			syncManager.finish(id);
		}
	}	
	
	
	/**
	 * Receives the no-response message from Clouder and any message passed to publishResultError;
	 * the default only shows a toast.
	 */
	protected void onResultError(String id, String msg, Object object){
		if(autoShowMessage&&!StringHelper.isNullOrEmpty(msg)){
			MyDialog.showToast(getContext(), msg);
		}
	}
	
	
	

}
