/*
 * Refreshes the local product table from the server on the thread that runs it and reports the
 * result to a Handler. downloadData checks the network and posts the IMEI and any extra parameters
 * to the product-list endpoint. On a reply with returnCode 0 it deletes all stored products, then
 * inserts each one from returnData. The handler receives what 0 with an empty three-element String
 * array on success, or Clouder.ERROR_STATUS9 with a text resource on no network, a failed reply or
 * an exception. saveOrgan does the same kind of refresh for organ records of one type and sends
 * the stored credentials.
 */
package com.lorritra.mobilephone.syngenta.support.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.CloudHelper;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.NetworkHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.Organ;
import com.lorritra.mobilephone.syngenta.database.beans.Product;
import com.lorritra.mobilephone.syngenta.database.dao.OrganDao;
import com.lorritra.mobilephone.syngenta.database.dao.ProductDao;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.CrashHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadDataRunnable implements Runnable {
    /**
     * Guards run, so a second call on the same instance while a download is in progress does
     * nothing; the finally in downloadData clears it.
     */
    private boolean isThreadRunning = false;
    private Context mContext = null;
    private Handler mHandler = null;
    /**
     * Decides which user's organ rows saveOrgan deletes before adding new ones.
     */
    private String userName;
    private Map<String, String> params;

    public DownloadDataRunnable(Context context, Handler handler, String pCurUserName) {
        mContext = context;
        mHandler = handler;
        userName = pCurUserName;
    }

    @Override
    public void run() {
        if (!isThreadRunning) {
            isThreadRunning = true;
            downloadData();
        }
    }

    private void downloadData() {
        try {
            if (NetworkHelper.isNetworkAvailable(mContext) != NetworkHelper.NETWORK_AVAILABLE) {
                mHandler.sendMessage(Message.obtain(mHandler, Clouder.ERROR_STATUS9, mContext.getResources().getString(R.string.network_disconnect)));
                isThreadRunning = false;
            } else {
                // only a download that came in and was saved is reported as done
                if (downLoadProduct("getprolist.ashx")) {
                    // The String[3] gives obj the same shape as BaseRunnable's success message,
                    // but all three entries are null.
                    mHandler.sendMessage(Message.obtain(mHandler, 0, new String[3]));
                } else {
                    mHandler.sendMessage(Message.obtain(mHandler, Clouder.ERROR_STATUS9, mContext.getResources().getString(R.string.toast_network_exception)));
                }
            }
        } catch (Exception e) {
            CrashHandler.getInstance().saveCatchInfo2File(e);
            mHandler.sendMessage(Message.obtain(mHandler, Clouder.ERROR_STATUS9, mContext.getResources().getString(R.string.toast_network_exception)));
        } finally {
            isThreadRunning = false;
        }
    }

    /**
     * Returns true only for a non-empty reply whose returnCode is 0; any other reply leaves the
     * stored products as they are.
     */
    private boolean downLoadProduct(String interfaceUrl) {
        String url = getDownLoadUrl(interfaceUrl);
        List<NameValuePair> nameValuePairList = getParam();
        String result = CloudHelper.getStringDataOfCloudByPost(url, nameValuePairList, "UTF-8");
        if (result != null && !result.equalsIgnoreCase("") && JSONHelper.getInt(JSONHelper.getJSONObject(result), "returnCode") == 0) {

            // The delete comes before the save so the table holds only the new list; if saving
            // stops on a JSONException, the rows added before it stay and true is still returned.
            delProduct();
            saveProduct(result);
            return true;
        }
        return false;
    }

    private void delProduct() {
      ProductDao.getInstance(mContext).delete();
    }

    private void saveProduct(String pProduct) {
        try {
            JSONObject items = JSONHelper.getJSONObject(pProduct);
            String strItems = JSONHelper.getString(items, "returnData");
            if (strItems != null && !TextUtils.isEmpty(strItems)) {
                JSONArray arrItems = JSONHelper.getJSONArray(strItems);
                for (int i = 0; i < arrItems.length(); i++) {
                    JSONObject jsonObj = (JSONObject) arrItems.get(i);
                    // Only ProId, ProName, SynId and Special come from the server; the three
                    // constructor arguments between them are empty strings.
                    ProductDao.getInstance(mContext).add(new Product(JSONHelper.getString(jsonObj,"ProId"),JSONHelper.getString(jsonObj, "ProName"), "", "", "", JSONHelper.getString(jsonObj,"SynId"),JSONHelper.getString(jsonObj, "Special")));
                }
            }
        } catch (JSONException e) {
            CrashHandler.getInstance().saveCatchInfo2File(e);
        }
    }

    /**
     * Builds the form fields for the product request: IMEI_number first, then each entry of params
     * when that map is non-null and non-empty.
     */
    private List<NameValuePair> getParam() {

        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

        NameValuePair imei = new BasicNameValuePair("IMEI_number", CommonHelper.getIMEI(mContext));
        nameValuePairList.add(imei);

        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                NameValuePair paramPair = new BasicNameValuePair(entry.getKey(), entry.getValue());
                nameValuePairList.add(paramPair);
            }
        }


        return nameValuePairList;
    }

    /**
     * Downloads organ records of the given type and stores them; unlike the product download it
     * does not check returnCode and adds rows for any non-empty reply.
     */
    private void saveOrgan(String pOrganType, String interfaceUrl) {

        String url = getDownLoadUrl(interfaceUrl);

        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

        NameValuePair userNamePair = new BasicNameValuePair("Username", MyApp.shared.getValueByKey("userName"));
        nameValuePairList.add(userNamePair);

        NameValuePair passwordPair = new BasicNameValuePair("Password", MyApp.shared.getValueByKey("passWord"));
        nameValuePairList.add(passwordPair);

        NameValuePair imeiPair = new BasicNameValuePair("IMEI_number", CommonHelper.getIMEI(mContext));
        nameValuePairList.add(imeiPair);

        NameValuePair organType = new BasicNameValuePair("Type", pOrganType);
        nameValuePairList.add(organType);

        String result = CloudHelper.getStringDataOfCloudByPost(url, nameValuePairList, "UTF-8");
        if (result != null && !result.equalsIgnoreCase("")) {
            try {
                // Only type "1" clears the current user's organ rows first, so records of other
                // types are added on top of what is already stored.
                if (pOrganType.equals("1")) {
                    //删除机构表
                    OrganDao.getInstance(mContext).delete(userName);
                }

                JSONObject items = JSONHelper.getJSONObject(result);
                String strItems = JSONHelper.getString(items, "returnData");
                if (strItems != null && !strItems.equalsIgnoreCase("")) {
                    JSONArray arrItems = JSONHelper.getJSONArray(strItems);
                    for (int i = 0; i < arrItems.length(); i++) {
                        JSONObject jsonObj = (JSONObject) arrItems.get(i);
                        // Each organ is stored with the requested type and tagged with the stored
                        // userName preference, while the delete above uses the userName field
                        // passed to the constructor.
                        OrganDao.getInstance(mContext).add(new Organ(
                                JSONHelper.getString(jsonObj, "organID"),
                                JSONHelper.getString(jsonObj, "customOrganId"),
                                JSONHelper.getString(jsonObj, "organName"),
                                pOrganType,
                                JSONHelper.getString(jsonObj, "address"),
                                JSONHelper.getString(jsonObj, "imageUrl"),
                                JSONHelper.getString(jsonObj, "mobile"),
                                MyApp.shared.getValueByKey("userName")
                        ));
                    }
                }
            } catch (JSONException e) {
                CrashHandler.getInstance().saveCatchInfo2File(e);
            }
        }
    }

    /**
     * Returns the default base address plus the interface path, or the stored linkAddr prefix plus
     * the path when that value is non-empty.
     */
    private String getDownLoadUrl(String interfaceUrl) {
        String url = "http://service.example/Api/" + interfaceUrl;
        if(!StringHelper.isNullOrEmpty(MyApp.shared.getValueByKey("linkAddr"))){
            url=MyApp.shared.getValueByKey("linkAddr")+interfaceUrl;
        }

        return url;
    }
}
