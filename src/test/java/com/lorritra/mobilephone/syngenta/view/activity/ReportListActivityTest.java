/*
 * Each test logs in saler01 and builds ReportListActivity, whose view pager holds the sales and
 * the scan statistics fragments; page finds a fragment's view by its class. Pickers are started
 * for a result. pick builds the started picker from that request, waits for its list, clicks rows,
 * confirms, and feeds the picker's result code and intent back to the report screen, which fills
 * the tab's labels. query presses the release button and returns the latest toast, which names the
 * first missing choice. report checks the started DataReportActivity and returns its WebView for
 * the URL check.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.view.fragment.SaleStatisticsFragment;
import com.lorritra.mobilephone.syngenta.view.fragment.ScanStatisticsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Salesman reports: the two filter tabs, the salesman and product pickers, and the report page.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportListActivityTest {

    /**
     * Replaced in the recreate test by the recreated instance, so page, query and pick act on that
     * instance.
     */
    private ReportListActivity activity;

    @Before
    public void setUp() {
        AppTestHelper.startServer();
        AppTestHelper.login("saler01", "123456");
        activity = Robolectric.buildActivity(ReportListActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppTestHelper.stopServer();
    }

    /**
     * Returns the view of the first attached fragment of the class, and fails the test if no such
     * fragment is attached.
     */
    private View page(Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /**
     * If this press shows no toast, the value returned is an older toast, so the test that expects
     * none resets the toasts first.
     */
    private String query() {
        activity.findViewById(R.id.btn_relesea).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the picker from the tab's row, waits for its list, ticks the rows, sends its answer back. */
    private Intent pick(View row, Class<? extends AppBaseActivity> cls, int... rows) {
        row.performClick();
        // The request is taken together with its request code, so receiveResult can route the
        // answer back the way the system would.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        AppBaseActivity picker = Robolectric.buildActivity(cls, request.intent).setup().get();
        final ListView lv = (ListView) picker.findViewById(R.id.lv_saler);
        // The list comes from the server, so the test polls for up to 10000 ms until an adapter is
        // set.
        assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lv.getAdapter() != null;
            }
        }, 10000));
        // Product rows are clicked after filtering, so the row indexes count within the filtered
        // list.
        if (picker instanceof ProductListActivity) {
            ((EditText) picker.findViewById(R.id.et_select)).setText("剂");
            // 杀虫剂甲, 杀虫剂乙, 除草剂乙, 杀菌剂丙
            assertEquals(4, lv.getAdapter().getCount());
        }
        // Rows are clicked in the order given; a click past the picker's limit shows a toast and
        // is not kept.
        for (int i : rows) {
            shadowOf(lv).performItemClick(i);
        }
        picker.findViewById(R.id.tv_sure).performClick();
        assertTrue(picker.isFinishing());
        Intent answer = shadowOf(picker).getResultIntent();
        // Delivers the picker's result code and intent to the report screen, as happens when the
        // picker returns.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), answer);
        return answer;
    }

    private void pickDate(View page) {
        page.findViewById(R.id.tv_date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based: 2024, 2, 5 is shown as 2024-03-05.
        dialog.updateDate(2024, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date listener update the label before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-03-05", ((TextView) page.findViewById(R.id.tv_date)).getText().toString());
    }

    private WebView report(String item) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataReportActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(item, intent.getStringExtra("item"));
        DataReportActivity shown = Robolectric.buildActivity(DataReportActivity.class, intent).setup().get();
        // Item "0" is the sales report and any other value is the scan report, matching the two
        // tabs.
        assertEquals("0".equals(item) ? "销量统计" : "扫描积分统计",
                ((TextView) shown.findViewById(R.id.tvTitle)).getText().toString());
        return (WebView) shown.findViewById(R.id.wvReport);
    }

    @Test
    public void salesReportOfThePickedSalesmanProductsAndDate() {
        View sale = page(SaleStatisticsFragment.class);
        assertEquals("请选择业务员", query());

        Intent salers = pick(sale.findViewById(R.id.tv_saler), SalerListActivity.class, 0);
        // Row 0 of the salesman list has id "3", which the report URL later carries as saler=3.
        assertEquals("3", salers.getStringExtra("id"));
        assertEquals("王磊", ((TextView) sale.findViewById(R.id.tv_saler)).getText().toString());
        assertEquals("请选择产品", query());

        // a third product is refused
        Intent products = pick(sale.findViewById(R.id.tv_product), ProductListActivity.class, 0, 1, 2);
        assertEquals("最多选择两件产品", ShadowToast.getTextOfLatestToast());
        // Only the first two ticks are kept, joined by a comma.
        assertEquals("杀虫剂甲,杀虫剂乙", products.getStringExtra("proname_oraginal"));
        assertEquals("杀虫剂甲,杀虫剂乙", ((TextView) sale.findViewById(R.id.tv_product)).getText().toString());
        assertEquals("请选择时间", query());

        pickDate(sale);
        ShadowToast.reset();
        activity.findViewById(R.id.btn_relesea).performClick();
        // No toast means every check passed and the report screen was started.
        assertEquals(0, ShadowToast.shownToastCount());
        WebView web = report("0");
        // The pro value is percent-encoded except for its literal comma, and the date keeps the
        // label's format.
        assertEquals("http://app.example/Api/reportsale.aspx?saler=3&pro="
                        + "%E6%9D%80%E8%99%AB%E5%89%82%E7%94%B2,%E6%9D%80%E8%99%AB%E5%89%82%E4%B9%99&date=2024-03-05",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void scanReportNeedsASalesmanAndADate() {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        View scan = page(ScanStatisticsFragment.class);
        pickDate(scan);
        assertEquals("请选择业务员", query());

        // confirming with no salesman ticked keeps the picker open
        scan.findViewById(R.id.tv_saler).performClick();
        // This request is taken here, so the later pick sees a fresh request from its own click.
        Intent request = shadowOf(activity).getNextStartedActivity();
        final SalerListActivity picker = Robolectric.buildActivity(SalerListActivity.class, request).setup().get();
        assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) picker.findViewById(R.id.lv_saler)).getAdapter() != null;
            }
        }, 10000));
        picker.findViewById(R.id.tv_sure).performClick();
        assertEquals("至少选择一个业务人员", ShadowToast.getTextOfLatestToast());
        // Confirming with no tick shows a toast and the picker stays open.
        assertFalse(picker.isFinishing());

        // A new picker is opened and row 0 confirmed; the scan URL carries only the salesman and
        // the date.
        pick(scan.findViewById(R.id.tv_saler), SalerListActivity.class, 0);
        activity.findViewById(R.id.btn_relesea).performClick();
        assertEquals("http://app.example/Api/reportscan.aspx?saler=3&date=2024-03-05",
                shadowOf(report("1")).getLastLoadedUrl());
    }

    @Test
    public void productsTickedThenFilteredAwayStillCountAndAreReturned() {
        // The picker is driven by hand here so the filter can change between ticks.
        page(SaleStatisticsFragment.class).findViewById(R.id.tv_product).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ProductListActivity picker = Robolectric.buildActivity(ProductListActivity.class, request.intent).setup().get();
        ListView lv = (ListView) picker.findViewById(R.id.lv_saler);
        // Waits for the product list to arrive before any filter is typed.
        AppTestHelper.settle();
        ((EditText) picker.findViewById(R.id.et_select)).setText("杀虫");
        // Under the first filter, rows 0 and 1 are the two names checked at the end.
        shadowOf(lv).performItemClick(0);
        shadowOf(lv).performItemClick(1);
        ((EditText) picker.findViewById(R.id.et_select)).setText("除草");
        // A tick under the new filter is refused, because the two ticks now hidden still count.
        shadowOf(lv).performItemClick(0);
        assertEquals("最多选择两件产品", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.tv_sure).performClick();
        assertTrue(picker.isFinishing());
        // The hidden ticks are what the picker returns.
        assertEquals("杀虫剂甲,杀虫剂乙", shadowOf(picker).getResultIntent().getStringExtra("proname_oraginal"));
    }

    @Test
    public void confirmingTheSalesmenBeforeTheirListCameAsksForOne() {
        page(SaleStatisticsFragment.class).findViewById(R.id.tv_saler).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        // the list request fails: the server is gone
        AppTestHelper.stopServer();
        SalerListActivity picker = Robolectric.buildActivity(SalerListActivity.class, request).setup().get();
        AppTestHelper.settle();
        // With no list loaded nothing is ticked, so confirming asks for a salesman.
        picker.findViewById(R.id.tv_sure).performClick();
        assertEquals("至少选择一个业务人员", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterTheScreenIsRecreatedThePicksOnItsTabCount() {
        // A separate controller is kept so that recreate can rebuild the screen and its restored
        // fragments.
        ActivityController<ReportListActivity> controller = Robolectric.buildActivity(ReportListActivity.class).setup();
        activity = controller.recreate().get();
        // The pick goes to the recreated screen's tab, and the salesman check must see it: the
        // next missing item reported is the product.
        pick(page(SaleStatisticsFragment.class).findViewById(R.id.tv_saler), SalerListActivity.class, 0);
        assertEquals("请选择产品", query());
    }
}
