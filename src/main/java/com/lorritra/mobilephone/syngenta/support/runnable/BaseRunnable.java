/*
 * Posts a set of form parameters to one server endpoint on the thread that runs it and reports the
 * outcome to a Handler. The caller sets the target path and parameters, then runs it. The result
 * arrives as a Message whose what is the server returnCode and whose obj is a String array of
 * returnMsg, returnData and RequestCode. When the network is down or the reply is empty, it
 * arrives instead as Clouder.ERROR_STATUS9 with a text resource.
 */
package com.lorritra.mobilephone.syngenta.support.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.CloudHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.NetworkHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BaseRunnable implements Runnable {

    private Context mContext;
    private Handler mHandler;
    /**
     * Stays set for the length of one start call, so a second run on the same instance during that
     * time does nothing.
     */
    private boolean isThreadRunning = false;
    private String targetUrl;
    private Map<String, String> params;


    public BaseRunnable(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public void run() {
        if (!isThreadRunning) {
            isThreadRunning = true;
            start();
        }
    }


    private void start() {

        // With no network the request is skipped and the flag is cleared, so the instance can run
        // again.
        if (NetworkHelper.isNetworkAvailable(mContext) != NetworkHelper.NETWORK_AVAILABLE) {
            mHandler.sendMessage(Message.obtain(mHandler, Clouder.ERROR_STATUS9, mContext.getResources().getString(R.string.network_disconnect)));
            isThreadRunning = false;
            return;
        }

        // The default base address plus the target path; a non-empty stored linkAddr replaces the
        // base and is joined to targetUrl with no separator added.
        String url = "http://service.example/Api/" + targetUrl;
        if(!StringHelper.isNullOrEmpty(MyApp.shared.getValueByKey("linkAddr"))){
            url=MyApp.shared.getValueByKey("linkAddr")+targetUrl;
        }
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        //将参数转换为集合
        if (params != null) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                NameValuePair nameValuePair = new BasicNameValuePair(entry.getKey(), entry.getValue());
                nameValuePairList.add(nameValuePair);
            }
        }

        //集合转换为String
        String result = CloudHelper.getStringDataOfCloudByPost(url, nameValuePairList, "UTF-8");
        if (StringHelper.isEmpty(result)) {
            mHandler.sendMessage(Message.obtain(mHandler, Clouder.ERROR_STATUS9, mContext.getResources().getString(R.string.toast_network_exception)));
        } else {
            //String转换为Json
            JSONObject obj = JSONHelper.getJSONObject(result);
            int status = JSONHelper.getInt(obj, "returnCode");
            String message = JSONHelper.getString(obj, "returnMsg");
            String data = JSONHelper.getString(obj, "returnData");
            String requestCode = JSONHelper.getString(obj,"RequestCode");
            // The server returnCode becomes the message code directly, so the handler tells a
            // server status apart from Clouder.ERROR_STATUS9 by value alone.
            mHandler.sendMessage(Message.obtain(mHandler, status, new String[]{message, data,requestCode}));
        }
        isThreadRunning = false;
    }

}
