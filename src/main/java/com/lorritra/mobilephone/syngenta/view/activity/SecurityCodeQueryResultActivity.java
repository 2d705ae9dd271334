/*
 * Shows a result screen for an anti-counterfeit query under a fixed header. It binds views for a
 * result message, the code, the number of queries, the last query date, the product's name, spec
 * and date, and the batch, along with an edit field, a query button and the scroll container.
 * mHandler follows the app's usual reply codes: it closes the progress dialog and shows server
 * error text as a toast.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;

public class SecurityCodeQueryResultActivity extends AppBaseActivity implements View.OnClickListener {
    private ScrollView sv0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_code_query_result);
        setHeader("防伪查询结果");
        // Keeps the keyboard service in a field.
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initView();
        initListener();
    }

    private float mFloatX;
    private float mFloatY;
    private InputMethodManager mInputMethodManager;
    private TextView tvResultMsg,tvCode,tvQueryNum,tvLastQueryDate,tvProductName,tvProductSpec,tvProductDate,tvBatch;
    private EditText etCode;
    private TextView tvQuery;
    private void initView(){
        tvResultMsg= findViewById(R.id.tvResultMsg);
        tvCode= findViewById(R.id.tvCode);
        tvQueryNum= findViewById(R.id.tvQueryNum);
        tvLastQueryDate= findViewById(R.id.tvLastQueryDate);
        tvProductName= findViewById(R.id.tvProductName);
        tvProductSpec= findViewById(R.id.tvProductSpec);
        tvProductDate= findViewById(R.id.tvProductDate);
        tvBatch= findViewById(R.id.tvBatch);
        etCode= findViewById(R.id.etCode);
        tvQuery= findViewById(R.id.tvQuery);
        sv0= findViewById(R.id.sv0);
    }
    /**
     * The annotation only silences the API-level lint check for this method.
     */
    @SuppressLint("NewApi")
    private void initListener(){
        tvQuery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // This code carries a plain String message, so the object is cast straight to
                // String.
                case Clouder.ERROR_STATUS9:
                    CustomProgressDialog.dismissDialog();
                    MyDialog.showToast(SecurityCodeQueryResultActivity.this, (String) msg.obj);
                    break;
                // Codes -2 and -1 share one branch; their message is at index 0 of a String array.
                case -2:
                case -1:
                    CustomProgressDialog.dismissDialog();
                    MyDialog.showToast(SecurityCodeQueryResultActivity.this, ((String[]) msg.obj)[0]);
                    break;
                case 0:
                    CustomProgressDialog.dismissDialog();
                    // On success the response body sits at index 1 of the same array layout.
                    String res = ((String[]) msg.obj)[1];
                    break;
            }
            return false;
        }
    });
}
