/*
 * Uploads one or more files together with form fields in a single HTTP request on the thread that
 * runs it and reports the reply to a Handler. Before running it, the caller sets the target path,
 * the files, the matching server-side names and the parameters. The parameters' Username and
 * Password also go into the query string along with the device IMEI. The handler gets what 0 with
 * returnMsg when returnCode is "0", -1 with a message for any other reply, an empty reply or an
 * exception, and Clouder.ERROR_STATUS9 when there is no network.
 */
package com.lorritra.mobilephone.syngenta.support.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.FileHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.NetworkHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.CrashHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MultiUploadRunnable implements Runnable {

    private Context mContext = null;
    private Handler mHandler = null;
    private boolean isThreadRunning = false;
    private String targetUrl;
    /**
     * Files to send; this must be set before run, and serverFileName needs at least as many
     * entries, matched by index.
     */
    private File[] file = null;
    /**
     * Starts as an empty map, so String.format writes "null" for Username and Password in the
     * query string unless setParams supplies them.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private String[] serverFileName = null;


    public MultiUploadRunnable(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;

    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setFile(File[] file) { this.file = file; }

    public void setServerFileName(String[] serverFileName) {
        this.serverFileName = serverFileName;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public void run() {
        if (!isThreadRunning) {
            isThreadRunning = true;
            uploadFile();
        }
    }

    private void uploadFile() {
        //将地址转换为String
        if (NetworkHelper.isNetworkAvailable(mContext) == NetworkHelper.NETWORK_AVAILABLE) {
            // Builds the query string from params and the IMEI, e.g. a target "upload.ashx" with
            // user u and password p gives the base address, then
            // upload.ashx?Username=u&Password=p&IMEI_number= followed by the IMEI; the values are
            // inserted as they are.
            String requestURL = String.format("%s?Username=%s&Password=%s&IMEI_number=%s",
                    "http://service.example/Api/" + targetUrl,
                    params.get("Username"),
                    params.get("Password"),
                    CommonHelper.getIMEI(mContext));

            // A non-empty stored linkAddr replaces the default base address, and the query string
            // is built the same way.
            if(!StringHelper.isNullOrEmpty(MyApp.shared.getValueByKey("linkAddr"))){
                requestURL=String.format("%s?Username=%s&Password=%s&IMEI_number=%s",
                        MyApp.shared.getValueByKey("linkAddr") +targetUrl,
                        params.get("Username"),
                        params.get("Password"),
                        CommonHelper.getIMEI(mContext));
            }

            //数据类型的转换
            FileHelper.FormFile[] formFiles = new FileHelper.FormFile[file.length];
            for (int i = 0; i < file.length; i++) {
                // Each part keeps its local file name, takes its server name from the same index
                // of serverFileName and is labelled text/xml, whatever the file holds.
                formFiles[i] = new FileHelper.FormFile(file[i].getName(), file[i], serverFileName[i], "text/xml");
            }

            try {
                //文件上传
                String strResponse = FileHelper.uploadFileByHttp1(requestURL, params, formFiles);
                if (!StringHelper.isNullOrEmpty(strResponse)) {
                    JSONObject json = JSONHelper.getJSONObject(strResponse);
                    String returnCode = JSONHelper.getString(json, "returnCode");
                    String returnMsg = JSONHelper.getString(json, "returnMsg");
                    // returnCode is compared as a string, so only an exact "0" counts as success.
                    if (returnCode.equals("0")) {
                        mHandler.sendMessage(Message.obtain(mHandler, 0, returnMsg));
                    } else {
                        mHandler.sendMessage(Message.obtain(mHandler, -1, returnMsg));
                    }
                } else {
                    // An empty reply is reported as a failure with a fixed literal message, not a
                    // string resource.
                    mHandler.sendMessage(Message.obtain(mHandler, -1, "注册失败"));
                }
            } catch (Exception e) {
                CrashHandler.getInstance().saveCatchInfo2File(e);
                mHandler.sendMessage(Message.obtain(mHandler, -1, mContext.getResources().getString(R.string.toast_upload_failure)));
            }
            // Cleared after every outcome of the upload, so the same instance can be run again.
            isThreadRunning = false;
        } else {
            mHandler.sendMessage(Message.obtain(mHandler, Clouder.ERROR_STATUS9, mContext.getResources().getString(R.string.network_disconnect)));
            isThreadRunning = false;
        }
    }
}
