/*
 * Opens CompanyShareListActivity as the share wall does, with custid, custname and isself extras,
 * after setUp has started the server and logged in as saler01 through the login screen. loaded()
 * polls the main looper until the ListView has laid out the expected number of rows. With a store
 * id, the tests check the title, the image count of each post and the big-image dialog. Without
 * one, they check the error toast and the empty list.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.custom.NineGridTestLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * One store's displays, as the wall opens them (custid, custname, isself).
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyShareListActivityTest {

    @Before
    public void setUp() {
        AppTestHelper.startServer();
        // Logging in through the login screen sets the user that the list request runs as.
        AppTestHelper.login("saler01", "123456");
    }

    @After
    public void tearDown() {
        AppTestHelper.stopServer();
    }

    static CompanyShareListActivity open(String custid, String custname, String isself) {
        // custid and custname pick the store and the title; isself is passed through as the string
        // the screen reads.
        Intent intent = new Intent().putExtra("custid", custid).putExtra("custname", custname).putExtra("isself", isself);
        return Robolectric.buildActivity(CompanyShareListActivity.class, intent).setup().get();
    }

    /** Waits until the list shows this many rows (laid out). */
    static ListView loaded(CompanyShareListActivity activity, final int rows) {
        final ListView lv = (ListView) activity.findViewById(R.id.lv_share);
        assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counting laid-out children rather than adapter items makes sure the row views
                // exist before tests read them.
                return lv.getChildCount() == rows;
            }
        }, 10000));
        return lv;
    }

    @Test
    public void showsTheStoresPostsNewestFirstAndATapShowsTheBigImage() {
        CompanyShareListActivity activity = open("C0001", "丰收农资店", "0");
        assertEquals("丰收农资店", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // C0001 has two posts; the first has two images and the second has one.
        ListView lv = loaded(activity, 2);
        View first = lv.getChildAt(0);
        NineGridTestLayout grid = (NineGridTestLayout) first.findViewById(R.id.layout_nine_grid);
        assertEquals(2, grid.getChildCount());
        assertEquals(1, ((NineGridTestLayout) lv.getChildAt(1).findViewById(R.id.layout_nine_grid)).getChildCount());
        assertFalse(((TextView) first.findViewById(R.id.tv_time)).getText().toString().isEmpty());

        // Tapping an image opens a dialog with the large picture.
        grid.getChildAt(1).performClick();
        Dialog big = ShadowDialog.getLatestDialog();
        assertTrue(big.isShowing());
    }

    @Test
    public void anErrorAnswerIsShownAndTheListStaysEmpty() {
        // With no store id and isself "1", the title becomes the user's own shares and the server
        // answers with an error.
        CompanyShareListActivity activity = open(null, null, "1");
        assertEquals("我的分享", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        }, 10000));
        assertEquals("缺少零售店编号", ShadowToast.getTextOfLatestToast());
        // getCount() counts adapter items, so it proves that no row was added at all.
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_share)).getCount());
    }
}
