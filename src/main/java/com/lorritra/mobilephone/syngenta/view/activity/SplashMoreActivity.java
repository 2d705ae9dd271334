/*
 * Fetches a list of guide pages from the server and shows them in a swipeable pager with a row of
 * page dots, then moves on to login. getSplash queues a BaseRunnable whose response arrives in
 * mHandler. On success the handler builds one ImageView per entry, creates the matching dots and
 * sets the adapter; an empty list or any failure opens login at once. Swiping calls
 * onPageSelected, which moves the highlighted dot and, on the last page, swaps the skip button for
 * the user button. Both buttons check the storage permission before leaving.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.SplashMoreData;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.ImageOptionUtil;
import com.lorritra.mobilephone.syngenta.support.runnable.BaseRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashMoreActivity extends AppBaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{

    private Context context;
    private TextView tv_user;
    private ViewPager viewpager;
    private List<ImageView> viewList;
    private TextView btn_jump;
    private LinearLayout layout_page_number;
    private List<SplashMoreData> splashMoreDatas;
    /**
     * This empty bundle is passed to LoginActivity on every exit path; nothing here puts values
     * into it.
     */
    private Bundle bundle =new Bundle() ;

    private BaseRunnable mBaseRunnable;
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String result = ((String[]) msg.obj)[1];
                    // Index 1 of the String[] in msg.obj holds the JSON array body; index 0 is not
                    // read on this path.
                    splashMoreDatas = JSON.parseArray(result, SplashMoreData.class) ;
                    if (splashMoreDatas == null || splashMoreDatas.size() == 0) {
                        openActivity(SplashMoreActivity.this, LoginActivity.class, bundle);
                        finish();
                    } else {
                        for (final SplashMoreData splashMoreData : splashMoreDatas) {
                            // 按数据个数动态创建ImageView
                            ImageView iv = new ImageView(context);
                            iv.setScaleType(ImageView.ScaleType.FIT_XY);
                            ImageLoader.getInstance().displayImage(splashMoreData.getImg(), iv, ImageOptionUtil.getInstance());
                            // Pages without a URL get no click listener, so tapping them does
                            // nothing. Pages with a URL open NetIconWebViewActivity with that
                            // entry's url and title.
                            if (!TextUtils.isEmpty(splashMoreData.getUrl())) {
                                iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(SplashMoreActivity.this, NetIconWebViewActivity.class)
                                                .putExtra("url", splashMoreData.getUrl())
                                                .putExtra("title", splashMoreData.getTitle()));
                                    }
                                });
                            }
                            viewList.add(iv);
                        }

                        // Dots are created from viewList's size, giving one dot per page, which
                        // updatePoint relies on when it indexes children by page position.
                        initNumber(viewList.size());
                        MyPagerAdapter adapter = new MyPagerAdapter(viewList);
                        viewpager.setAdapter(adapter);
                    }
                    break;
                default:
                    openActivity(SplashMoreActivity.this, LoginActivity.class, bundle);
                    finish();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_more);

        MyApp.screenManager.pushActivity(this);

        initWeights();
        getSplash();
    }

    private void initWeights() {
        context = this;
        tv_user = findViewById(R.id.tv_user);
        // viewList must exist before any response arrives because the handler appends to it.
        viewList = new ArrayList<ImageView>();
        viewpager = findViewById(R.id.viewpager_frag);
        btn_jump = findViewById(R.id.btn_jump);
        layout_page_number = findViewById(R.id.pager_number);
        btn_jump.setOnClickListener(this);
        viewpager.setOnPageChangeListener(this);
        tv_user.setOnClickListener(this);
    }

    private void getSplash() {
        Map<String, String> params = new HashMap<>();
        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("getappinitImg.ashx");
        mBaseRunnable.setParams(params);
        MyApp.getExecutorInstance().execute(mBaseRunnable);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updatePoint(position);
        // splashMoreDatas is assigned before the adapter is set, so no page can be selected while
        // it is null. Example: with 3 entries, position 2 shows tv_user and hides btn_jump, while
        // positions 0 and 1 do the reverse.
        if (position == splashMoreDatas.size() - 1) {
            tv_user.setVisibility(View.VISIBLE);
            btn_jump.setVisibility(View.GONE);
        } else {
            tv_user.setVisibility(View.GONE);
            btn_jump.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serves the prebuilt ImageViews directly. instantiateItem attaches the view for a position
     * and returns that view as its key, which is why isViewFromObject compares by identity.
     */
    class MyPagerAdapter extends PagerAdapter {

        List<ImageView> list;

        public MyPagerAdapter(List<ImageView> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null or empty list yields zero pages.
            if (list != null && list.size() > 0) {
                return list.size();
            }

            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(list.get(position));
            return list.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter is
            // notified, so all views are detached and instantiated again.
            return POSITION_NONE;
        }

    }

    /**
     * The first dot starts highlighted (page_p) to match the pager's initial page 0. The rest use
     * page_d with 20 px of left padding as spacing. Example: count 3 gives p, d, d.
     */
    private void initNumber(int count) {
        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(this);
            if (i != 0) {
                iv.setPadding(20, 0, 0, 0);
                iv.setImageResource(R.drawable.page_d);
            } else {
                iv.setImageResource(R.drawable.page_p);
            }
            layout_page_number.addView(iv);
        }
    }

    private void updatePoint(int position) {
        // Only the dot at position is set to page_p and every other dot to page_d; for example,
        // position 1 of 3 gives d, p, d.
        for (int i = 0; i < layout_page_number.getChildCount(); i++) {
            ImageView iv = (ImageView) layout_page_number.getChildAt(i);
            if (i == position) {
                iv.setImageResource(R.drawable.page_p);
            } else {
                iv.setImageResource(R.drawable.page_d);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_jump:
                // Without WRITE_EXTERNAL_STORAGE, this branch only requests it with request code 1
                // and does not open login itself. Login opens only if the permission is already
                // granted at the time of the tap.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //申请WRITE_EXTERNAL_STORAGE权限
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                } else {
                    openActivity(this, LoginActivity.class,bundle);
                    finish();
                }
                break;
            // Uses the same permission gate as btn_jump; this is the button shown on the last
            // page.
            case R.id.tv_user:
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //申请WRITE_EXTERNAL_STORAGE权限
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                } else {
                    openActivity(this, LoginActivity.class,bundle);
                    finish();
                }
                break;
            default:
                break;
        }
    }

}
