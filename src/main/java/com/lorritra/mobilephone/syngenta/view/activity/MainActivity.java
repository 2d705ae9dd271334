/*
 * Home screen that shows one of three button layouts chosen by the logged-in user's type, sends
 * each button to its screen, and runs background requests whose replies all come back through
 * mHandler. On creation it downloads product data when the local product table is empty or the
 * "isUpdate" preference is "0". A successful product download reports the status to the server and
 * then marks "isUpdate" as "1". The points query sets mType to 1 so the same handler parses the
 * reply as points data, stores it on the app's user and opens either the mine screen or the points
 * screen, as chosen by activityName. onResume refreshes the badge counts from preferences, and two
 * back presses within BACK_INTERVAL end the process.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.auto_layout_lib.AutoLinearLayout;
import com.google.zxing.activity.CaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.IconBean;
import com.lorritra.mobilephone.syngenta.database.beans.IntegralData;
import com.lorritra.mobilephone.syngenta.database.dao.ProductDao;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.BundleUtil;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;
import com.lorritra.mobilephone.syngenta.support.runnable.DownloadDataRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so that every fixed button shares the single onClick below, which
 * dispatches on the view id.
 */
public class MainActivity extends AppBaseActivity implements View.OnClickListener{
    private Bundle mBundle;
    private TextView tvIntegralQuery, tvSecurityQuery, tvScanUpload, tvQuestionConsult,tvStoryShare;
    private TextView tvProductInfo, tvMine, tvUploadLog, tv_share, tvStoryCount, tvMineCount, tvNewsCount;
    //销售人员
    private TextView tvStoryShare_salesman,tvStoryCount_salesman,tvSecurityQuery_salesman, tvProductInfo_salesman,
                     tvNewsCount_salesman,tv_share_salesman,tv_report_salesman,tvMine_salesman;
    private TextView tvMineCount_salesman, tvMine_register;//登录人员
    private AutoLinearLayout layout_dealer, layout_salesman, layoutMine_register;//经销商、销售人员、员工

    /**
     * 上次退出得时间
     */
    private long mExitTime;

    /**
     * 两次按后退键退出的时间间隔
     */
    private static final long BACK_INTERVAL = 1000;

    /**
     * 异步线程
     */
    private BaseRunnable mBaseRunnable;

    /**
     * 下载产品数据类
     */
    private DownloadDataRunnable mDataRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registers this activity with the screen manager so that popAllActivity in onKeyDown can
        // finish it on exit.
        MyApp.screenManager.pushActivity(this);

        // Must be read before initView, because initView chooses which layout to show from
        // usertype.
        usertype = MyApp.getmUser().getUsertype();
        initView();
        setListener();

        // An empty or null product table always starts a download. With a filled table, only an
        // "isUpdate" value of "0" starts one; a missing key, "1" or any other value skips it.
        if(ProductDao.getInstance(this).getAll() == null || ProductDao.getInstance(this).getAll().size() == 0){
            downLoadMainData();
        }else{
            if(!StringHelper.isNullOrEmpty(MyApp.shared.getValueByKey("isUpdate"))&&MyApp.shared.getValueByKey("isUpdate").equals("0")){
                downLoadMainData();
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        //经销商信息
        String newsCount = MyApp.shared.getValueByKey("newsCount");
        String stotyCount = MyApp.shared.getValueByKey("storyCount");
        String msgCount = MyApp.shared.getValueByKey("msgCount");
        //销售人员信息
        String qamsgcount = MyApp.shared.getValueByKey("qamsgcount");
        // A missing value or "0" hides the badge; any other value, for example "3", shows "3".
        // Both the dealer and the salesman badge are updated, whichever layout is visible.
        if(StringHelper.isNullOrEmpty(qamsgcount) ||qamsgcount.equals("0")){
            tvMineCount_salesman.setVisibility(View.GONE);
            tvMineCount.setVisibility(View.GONE);
        }else{
            tvMineCount_salesman.setVisibility(View.VISIBLE);
            tvMineCount.setVisibility(View.VISIBLE);
        }
        tvMineCount_salesman.setText(qamsgcount);
        tvMineCount.setText(qamsgcount);

        // Same rule as above: a missing value or "0" hides both news badges, and anything else
        // shows the count.
        if(StringHelper.isNullOrEmpty(newsCount)||newsCount.equals("0")){//销售人员的新闻
            tvNewsCount_salesman.setVisibility(View.GONE);
            tvNewsCount.setVisibility(View.GONE);

        }else{
            tvNewsCount_salesman.setVisibility(View.VISIBLE);
            tvNewsCount.setVisibility(View.VISIBLE);
        }
        tvNewsCount_salesman.setText(newsCount);
        tvNewsCount.setText(newsCount);
        // The story badges follow the same hide-on-missing-or-"0" rule.
        if(StringHelper.isNullOrEmpty(stotyCount) || stotyCount.equals("0")){//销售人员的故事及经销商的故事
            tvStoryCount_salesman.setVisibility(View.GONE);
            tvStoryCount.setVisibility(View.GONE);
        }else{
            tvStoryCount.setVisibility(View.VISIBLE);
            tvStoryCount_salesman.setVisibility(View.VISIBLE);
        }
        tvStoryCount.setText(stotyCount);
        tvStoryCount_salesman.setText(stotyCount);
    }

    /**
     * 设置功能模块的监听
     *
     */
    private void setListener() {
        // Must run after initView, since it calls methods on the views that initView looks up.
        tvSecurityQuery.setOnClickListener(this);//防伪查询
        tvIntegralQuery.setOnClickListener(this);//积分查询
        tvScanUpload.setOnClickListener(this);//扫码上传
        tvQuestionConsult.setOnClickListener(this);//问题咨询
        tvStoryShare.setOnClickListener(this);//故事分享
        tvProductInfo.setOnClickListener(this);//产品信息
        tvMine.setOnClickListener(this);//我的...
        tvUploadLog.setOnClickListener(this);//上传日志
        tv_share.setOnClickListener(this);//新闻分享
        //销售人员
        tvStoryShare_salesman.setOnClickListener(this);
        tvSecurityQuery_salesman.setOnClickListener(this);
        tvProductInfo_salesman.setOnClickListener(this);
        tv_share_salesman.setOnClickListener(this);
        tv_report_salesman.setOnClickListener(this);
        tvMine_salesman.setOnClickListener(this);
        //员工
        tvMine_register.setOnClickListener(this);
    }

    /**
     * 初始化视图
     *
     */
    private void initView() {
        tvMine_register = findViewById(R.id.tvMine_register);
        layoutMine_register = findViewById(R.id.layoutMine_register);
        //销售人员
        tvStoryShare_salesman = findViewById(R.id.tvStoryShare_salesman);
        tvStoryCount_salesman = findViewById(R.id.tvStoryCount_salesman);
        tvSecurityQuery_salesman = findViewById(R.id.tvSecurityQuery_salesman);
        tvProductInfo_salesman = findViewById(R.id.tvProductInfo_salesman);
        tvNewsCount_salesman = findViewById(R.id.tvNewsCount_salesman);
        tv_share_salesman = findViewById(R.id.tv_share_salesman);
        tv_report_salesman = findViewById(R.id.tv_report_salesman);
        tvMine_salesman = findViewById(R.id.tvMine_salesman);
        tvMineCount_salesman = findViewById(R.id.tvMineCount_salesman);

        layout_dealer = findViewById(R.id.layout_dealer);
        layout_salesman = findViewById(R.id.layout_salesman);
        tv_share = findViewById(R.id.tv_share);
        tvSecurityQuery = findViewById(R.id.tvSecurityQuery);
        tvIntegralQuery = findViewById(R.id.tvIntegralQuery);
        tvScanUpload = findViewById(R.id.tvScanUpload);
        tvQuestionConsult = findViewById(R.id.tvQuestionConsult);
        tvStoryShare = findViewById(R.id.tvStoryShare);
        tvProductInfo = findViewById(R.id.tvProductInfo);
        tvMine = findViewById(R.id.tvMine);
        tvUploadLog = findViewById(R.id.tvUploadLog);
        tvNewsCount = findViewById(R.id.tvNewsCount);
        tvMineCount = findViewById(R.id.tvMineCount);

        tvStoryCount = findViewById(R.id.tvStoryCount);
        // getData and updateStatus each make a fresh runnable, so a run still going keeps its own
        // target URL and params.
        mBaseRunnable = new BaseRunnable(this, mHandler);
        // "0" shows the dealer layout and "1" the salesman layout, and both of these load the
        // network icons. "2" shows only the employee layout with no icons. Any other value leaves
        // all three layouts as the XML declares them.
        if(usertype.equals("0")){//经销商
            layout_dealer.setVisibility(View.VISIBLE);
            initIcon();
        }else if(usertype.equals("1")){//销售人员
            layout_salesman.setVisibility(View.VISIBLE);
            initIcon();
        }else if(usertype.equals("2")){//员工
            layoutMine_register.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 下载数据相关的Handler
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        // The Handler is built during field initialisation on the activity's thread, so its
        // callback runs there and can touch the views. Returning false lets the Handler's own
        // handleMessage run as well.
        @SuppressWarnings("deprecation")
        @Override
        public boolean handleMessage(Message msg) {
            // Error code ERROR_STATUS9 carries a plain String. Codes -1 and -2 carry a String[]
            // with the message at index 0. Code 0 carries a String[] with the response body at
            // index 1.
            switch (msg.what) {
                // 未知错误
                case Clouder.ERROR_STATUS9:
                    CustomProgressDialog.dismissDialog();
                    MyDialog.showToast(MainActivity.this, (String) msg.obj);
                    break;
                // -1 has no statements of its own and falls through to -2, so both show reply[0].
                case -1:
                    // 未连接到服务器
                case -2:
                    CustomProgressDialog.dismissDialog();
                    // 出错时，显示错误信息
                    String[] reply = (String[]) msg.obj;
                    MyDialog.showToast(MainActivity.this, reply[0]);
                    break;
                case 0:
                    CustomProgressDialog.dismissDialog();
                    reply = (String[]) msg.obj;
                    String result = reply[1];
                    // Only the product download's success (mType 0) reports the update status to
                    // the server, before "isUpdate" is set to "1" further down.
                    if(mType==0&&!StringHelper.isNullOrEmpty(MyApp.shared.getValueByKey("isUpdate"))&&MyApp.shared.getValueByKey("isUpdate").equals("0")){
                        updateStatus();
                    }
                    // getData sets mType to 1 and the points response sets it back to 0, so a
                    // later success is not read as a points response.
                    if(mType!=0){//查询总积分以及当前积分
                        mType = 0;
                        // Each amount has ".00" stripped, so "1250.00" becomes "1250", while
                        // "1250.50" is kept as it is.
                        IntegralData data = JSON.parseObject(result, IntegralData.class);
                        MyApp.getmUser().setCurIntegral(data.getIntegral().replace(".00", ""));
                        MyApp.getmUser().setCuryearinte(data.getCuryearinte().replace(".00", ""));
                        MyApp.getmUser().setIntegral(data.getIntegral().replace(".00", ""));
                        MyApp.getmUser().setPretarget(data.getPretarget().replace(".00", ""));
                        MyApp.getmUser().setPreyearinte(data.getPreyearinte().replace(".00", ""));
                        MyApp.getmUser().setShowtxt(data.getShowtxt());
                        //跳转到我的界面或积分查询界面
                        if(activityName.equals("MineActivity")){
                            openActivity(MainActivity.this, MineActivity.class);
                        }else{
                            openActivity(MainActivity.this, IntegralQueryActivity.class);
                        }
                    }else{
                        // Reached on a success while mType is 0, which covers the product download
                        // and the status report. It marks the data as current, so onCreate skips
                        // the download on the next launch.
                        MyApp.shared.saveValueByKey("isUpdate", "1");
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts as true so that a back key-down is consumed here and does not reach the default
        // handling.
        boolean isConsumed = true;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // 点击两次返回键退出
            long currentTime = System.currentTimeMillis();
            // Example: mExitTime 0 and a press at 5000 shows the toast and stores 5000. A press at
            // 5600 is 600 ms later, which is within 1000, so the app exits. A press at 6200
            // instead would show the toast again.
            if (currentTime - mExitTime > BACK_INTERVAL) {
                MyDialog.showToast(MainActivity.this, "再按一次返回键，将退出程序");
                mExitTime = currentTime;
            } else {
                // First finishes every registered activity, then stops the executor from taking
                // new tasks, and then ends the process.
                MyApp.screenManager.popAllActivity();
                MyApp.getExecutorInstance().shutdown();
                System.exit(0);
            }
        } else {
            // All other keys, and back events that are not ACTION_DOWN, go to the default
            // handling.
            isConsumed = super.onKeyDown(keyCode, event);
        }

        return isConsumed;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // A fresh Bundle is made on each click, so extras from an earlier button never reach the
        // next screen.
        mBundle = new Bundle();
        switch (v.getId()) {
            case R.id.tvScanUpload:
                // 上传码
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},1);
                }else
                {
                    // Both scan buttons open the same CaptureActivity. Only the bundle differs:
                    // this path uses jhmjhBundle, while the security buttons use securityBundle.
                    BundleUtil.getInstance(this).jhmjhBundle(mBundle);
                    openActivity(this, CaptureActivity.class, mBundle);
                }
                break;
            case R.id.tvUploadLog:
                openActivity(this, UploadDiaryActivity.class);
                break;
            case R.id.tvIntegralQuery://积分查询
                // activityName must be set before getData, because the handler reads it only when
                // the reply arrives.
                activityName="IntegralQueryActivity";
                getData();
                break;
            case R.id.tvStoryShare://故事分享
                openActivity(this, StoryShareActivity.class, mBundle);
                break;
            case R.id.tv_share://新闻分享
                openActivity(this, ListShareActivity.class);
                break;
            case R.id.tvProductInfo://产品信息
                openActivity(this, ProductInfoActivity.class);
                break;
            case R.id.tvMine://我的...
                activityName="MineActivity";
                getData();
                break;
            case R.id.tvSecurityQuery://防伪
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},1);
                }else
                {
                    BundleUtil.getInstance(this).securityBundle(mBundle);
                    openActivity(this, CaptureActivity.class, mBundle);
                }
                break;
            case R.id.tvQuestionConsult:
                openActivity(this, QuestionActivity.class);
                break;
            //销售人员
            case R.id.tvStoryShare_salesman:
                openActivity(this, StoryShareActivity.class, mBundle);
                break;
            case R.id.tvSecurityQuery_salesman:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},1);
                }else
                {
                    BundleUtil.getInstance(this).securityBundle(mBundle);
                    openActivity(this, CaptureActivity.class, mBundle);
                }

                break;
            case R.id.tvProductInfo_salesman:
                openActivity(this, ProductInfoActivity.class);
                break;
            case R.id.tv_share_salesman:
                openActivity(this, ListShareActivity.class);
                break;
            case R.id.tv_report_salesman:
                openActivity(this, ReportListActivity.class);
                break;
            case R.id.tvMine_salesman:
                openActivity(this, PersonInfoSalesmanActivity.class);
                break;
            // The employee layout's single button opens the same personal-info screen as the
            // salesman's.
            case  R.id.tvMine_register:
                openActivity(this, PersonInfoSalesmanActivity.class);
                break;
        }
    }

    /**
     * 下载主界面产品数据
     *
     */
    private void downLoadMainData() {
        // Each case that mHandler handles dismisses this dialog.
        CustomProgressDialog.createDialog(this, "正在更新产品数据……");
        // The download reports to mHandler. With mType still 0, its success takes the
        // update-status branch.
        mDataRunnable = new DownloadDataRunnable(MainActivity.this, mHandler, MyApp.shared.getValueByKey("userName"));
        MyApp.getExecutorInstance().execute(mDataRunnable);
    }

    // 查询用户积分
    private void getData() {
        // Setting mType before the task starts means the next success reply is parsed as points
        // data.
        mType = 1;
        CustomProgressDialog.createDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("Username", MyApp.shared.getValueByKey("userName"));
        String imei = "";
        params.put("IMEI_number", imei);
        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("getuserintegral.ashx");
        mBaseRunnable.setParams(params);
        MyApp.getExecutorInstance().execute(mBaseRunnable);
    }

    //更新是否更新的状态
    private void updateStatus() {

        // Sends the user name and the device IMEI from CommonHelper to the status endpoint.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Username", MyApp.shared.getValueByKey("userName"));
        String imei = CommonHelper.getIMEI(this);
        params.put("IMEI_number", imei);
        // Its own handler reads the reply as the status report's (mType 0), even when a points
        // query has started meanwhile.
        mBaseRunnable = new BaseRunnable(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Saves mType, forces it to 0 while the shared handler runs synchronously, then
                // restores it. Example: with a points query pending (mType 1), the status reply
                // sets "isUpdate" to "1" and mType goes back to 1 for the points reply. Returning
                // true stops this Handler's own handleMessage.
                int type = mType;
                mType = 0;
                mHandler.dispatchMessage(msg);
                mType = type;
                return true;
            }
        }));
        mBaseRunnable.setTargetUrl("updateuserprostatus.ashx");
        mBaseRunnable.setParams(params);
        MyApp.getExecutorInstance().execute(mBaseRunnable);
    }
    /**
     * Holds the three icon slots in fixed order tv1, tv2, tv3. initIcon appends to it, and
     * initView calls initIcon at most once.
     */
    private List<TextView> tvs = new ArrayList<TextView>();
    private TextView tv1,tv2,tv3;
    private void initIcon(){
        // Index 1 of getCompoundDrawables is the top drawable, so network icons are sized to match
        // the height of the scan button's icon.
        drawable_hight = tvScanUpload.getCompoundDrawables()[1].getIntrinsicHeight();

        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tvs.add(tv1);
        tvs.add(tv2);
        tvs.add(tv3);
        String IconList = MyApp.shared.getValueByKey("IconList");
        // With no stored icon list, the three slots stay as the layout declares them.
        if(TextUtils.isEmpty(IconList)){
            return;
        }
        ArrayList<IconBean> iconBeans = (ArrayList<IconBean>) JSON.parseArray(IconList, IconBean.class);
        // 只填充布局中已有的图标位置
        for(int i=0;i<iconBeans.size() && i<tvs.size();i++){
            // These are final locals, so each slot's listeners capture its own view, URL and
            // title, not the loop index.
            final TextView tv = tvs.get(i);
            final String targetUrl =iconBeans.get(i).getTargeturl();
            final String title = iconBeans.get(i).getIconname();
            tvs.get(i).setVisibility(View.VISIBLE);
            tvs.get(i).setText(title);
            ImageLoader.getInstance().loadImage(iconBeans.get(i).getIconurl(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // setCompoundDrawables uses the bounds set here, giving a square of
                    // drawable_hight. On failure or cancel the slot keeps whatever top drawable it
                    // already had.
                    BitmapDrawable bDrawable = new BitmapDrawable(loadedImage);
                    bDrawable.setBounds(0, 0, drawable_hight, drawable_hight);
                    tv.setCompoundDrawables(null, bDrawable, null, null);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            tvs.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the icon's target URL and name as the "url" and "title" extras.
                    startActivity(new Intent(MainActivity.this,NetIconWebViewActivity.class)
                            .putExtra("url", targetUrl)
                            .putExtra("title", title));
                }
            });

        }
    }

    /**
     * Defaults to the points screen until a button sets it.
     */
    private String activityName = "IntegralQueryActivity";
    /**
     * 0 means a product download or status reply is expected; 1 means a points query is pending.
     */
    private int mType= 0;
    /**
     * Stays 0 unless initIcon runs, which happens only for user types "0" and "1".
     */
    private int drawable_hight = 0;
    private String usertype;
}
