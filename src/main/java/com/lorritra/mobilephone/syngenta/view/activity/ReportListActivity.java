/*
 * Hosts two statistics pages in a swipeable pager with a tab strip, and turns the choices made on
 * the visible page into a report address that it opens in DataReportActivity. onCreate registers
 * the screen with the shared screen manager and then wires the views. onClick reads public fields
 * straight off the fragment objects, so the two fragment fields must point at the instances the
 * pager is actually showing; instantiateItem keeps that true. Back closes the screen through the
 * same screen manager.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lorritra.library.application.MyDialog;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.custom.PagerSlidingTabStrip;
import com.lorritra.mobilephone.syngenta.view.fragment.SaleStatisticsFragment;
import com.lorritra.mobilephone.syngenta.view.fragment.ScanStatisticsFragment;

public class ReportListActivity extends FragmentActivity implements View.OnClickListener, SaleStatisticsFragment.OnFragmentInteractionListener, ScanStatisticsFragment.OnFragmentInteractionListener {

    private Context context;
    private Button btn_relesea;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private ViewPager viewPager;
    private SaleStatisticsFragment saleFragment;
    private ScanStatisticsFragment scanFragment;
    private ImageView ivBack;

    /**
     * Tab titles. The array length also sets the page count, and getItem has cases only for
     * positions 0 and 1, so any extra title needs its own case.
     */
    String[] title = {"销量统计", "扫描积分统计"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_list);
        // Registering here is what lets popActivity on the back icon close this screen.
        MyApp.screenManager.pushActivity(this);
        initWeights();
    }

    private void initWeights() {
        context = this;
        btn_relesea = findViewById(R.id.btn_relesea);
        pagerSlidingTabStrip = findViewById(R.id.pagerSlidingTabStrip);
        viewPager = findViewById(R.id.viewpager);
        ivBack = findViewById(R.id.ivBack);

        ivBack.setOnClickListener(this);

        // Each fragment is created once and kept in a field. onClick reads the user's selections
        // from these same instances, and the adapter returns them rather than building new ones.
        // When the screen is recreated, the pager shows the fragments it restored instead, and
        // instantiateItem puts those into the fields.
        saleFragment = SaleStatisticsFragment.newInstance(null, null);
        scanFragment = ScanStatisticsFragment.newInstance(null, null);
        viewPager.setAdapter(new myPagerAdapter(getSupportFragmentManager()));
        // The tab strip takes its pages and titles from the pager's adapter, so it is bound only
        // after setAdapter has run.
        pagerSlidingTabStrip.setViewPager(viewPager);

        btn_relesea.setOnClickListener(this);

    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_relesea:
                String url = null;
                String item = null;
                // Page 0 is sales and any other page is scan. The checks stop at the first empty
                // field and show a toast for it: salesperson first, then product, then date.
                if (viewPager.getCurrentItem() == 0) {
                    if (TextUtils.isEmpty(saleFragment.saler_id)) {
                        MyDialog.showToast(context, "请选择业务员");
                        return;
                    }
                    if (TextUtils.isEmpty(saleFragment.proname)) {
                        MyDialog.showToast(context, "请选择产品");
                        return;
                    }
                    if (TextUtils.isEmpty(saleFragment.saler_date)) {
                        MyDialog.showToast(context, "请选择时间");
                        return;
                    }
                    // The selections go into the query string unchanged, so a multi-salesperson
                    // value such as "3,7" from the picker shows up in the query as "3,7".
                    url = "http://app.example/Api/reportsale.aspx?saler="+saleFragment.saler_id+"&pro="+saleFragment.proname+"&date="+saleFragment.saler_date;
                    // The index of the source page, as a string, tells the report screen which
                    // kind of report the address belongs to.
                    item = "0";

                } else {
                    if (TextUtils.isEmpty(scanFragment.scan_id)) {
                        MyDialog.showToast(context, "请选择业务员");
                        return;
                    }

                    if (TextUtils.isEmpty(scanFragment.scan_date)) {
                        MyDialog.showToast(context, "请选择时间");
                        return;
                    }
                    url = "http://app.example/Api/reportscan.aspx?saler="+scanFragment.scan_id+"&date="+scanFragment.scan_date;
                    item = "1";
                }
                // The report screen receives the address under "url" and the page kind under
                // "item".
                startActivity(new Intent(this,DataReportActivity.class).putExtra("url",url).putExtra("item",item));
                break;
            case R.id.ivBack:
                MyApp.screenManager.popActivity();
                break;
        }

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    /**
     * Serves the fragments held in the activity's fields rather than building new ones.
     */
    class myPagerAdapter extends FragmentPagerAdapter {

        public myPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 give null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = saleFragment;
                    break;
                case 1:
                    fragment = scanFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass reuses a fragment that the fragment manager already holds for this
            // position, as after recreation, and calls getItem only when there is none. Any
            // position other than 0 is cast to the scan type.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                saleFragment = (SaleStatisticsFragment) fragment;
            } else {
                scanFragment = (ScanStatisticsFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Page count follows the title array, which has two entries.
            return title.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }
    }
}
