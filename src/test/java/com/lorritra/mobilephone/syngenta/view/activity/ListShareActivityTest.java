/*
 * Tests the displays wall grid against a server that reads a temp copy of stubs/data in which
 * displayPageSize is set to 1. drag sends real touch events through the pull-to-refresh grid to
 * load the next page or to reload from the start. The grid's mode shows whether more pages remain:
 * BOTH while some do, PULL_FROM_START once all have loaded. The area picker runs across two
 * screens, and the tests pass its results back by hand.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.ShareListData;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * The displays wall: pages of stores, the area picker, who sees the share button. The server's
 * seed is copied with a page size of 1, so its two stores with posts make two pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ListShareActivityTest {

    private ListShareActivity activity;
    private PullToRefreshGridView gv;

    @Before
    public void setUp() throws Exception {
        // Files.walk visits each directory before its contents, so every target directory exists
        // before files are copied into it.
        Path dir = Files.createTempDirectory("s7data");
        try (Stream<Path> files = Files.walk(new File("stubs/data").toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = dir.resolve(new File("stubs/data").toPath().relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        Path content = dir.resolve("content.json");
        String json = new String(Files.readAllBytes(content), StandardCharsets.UTF_8);
        // The pattern allows any whitespace around the colon but matches only the string value
        // "6"; if the seed holds anything else, nothing is replaced and the pages keep the seeded
        // size.
        Files.write(content, json.replaceAll("\"displayPageSize\"\\s*:\\s*\"6\"", "\"displayPageSize\": \"1\"")
                .getBytes(StandardCharsets.UTF_8));
        // The property is set only around startServer and cleared right after, so it does not
        // carry over to other tests that start a server.
        System.setProperty("replacementserver.data", dir.toString());
        AppTestHelper.startServer();
        System.clearProperty("replacementserver.data");
    }

    @After
    public void tearDown() {
        AppTestHelper.stopServer();
    }

    private void open(String user) {
        AppTestHelper.login(user, "123456");
        // The screen is built after the login, so it starts with the logged-in user.
        activity = Robolectric.buildActivity(ListShareActivity.class).setup().get();
        gv = (PullToRefreshGridView) activity.findViewById(R.id.gv_share);
    }

    private void waitForCount(final int count) {
        // Requires that refreshing has finished as well as the count, so later mode checks see the
        // settled state; gives up after the 10000 timeout.
        assertTrue("grid count " + count, AppTestHelper.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gv.getRefreshableView().getCount() == count && !gv.isRefreshing();
            }
        }, 10000));
    }

    private String store(int position) {
        return ((ShareListData.DisplaylistBean) gv.getRefreshableView().getItemAtPosition(position)).getCustname();
    }

    /** Drags the grid by dy pixels (negative = pull up) with real touch events. */
    private void drag(float dy) {
        // Ten MOVE events, 10 ms apart, each add a tenth of dy, then UP at dy; for dy of -300 the
        // finger moves up 30 pixels a step.
        long t = SystemClock.uptimeMillis();
        float x = gv.getWidth() / 2f, y = gv.getHeight() / 2f;
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            gv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        gv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void pagesUpToTheTotalThenStopsAndPullDownStartsAgain() {
        open("store01");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvShare).getVisibility());
        waitForCount(1);
        assertEquals("丰收农资店", store(0));
        assertEquals(PullToRefreshBase.Mode.BOTH, gv.getMode());

        // Pulling up by half the grid height loads the second page.
        drag(-gv.getHeight() / 2f);
        waitForCount(2);
        assertEquals("绿田农资站", store(1));
        // two of two loaded: no more pulling up
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, gv.getMode());

        // Pulling down reloads from the first page, so the grid drops back to one store and can be
        // pulled up again.
        drag(gv.getHeight() / 2f);
        waitForCount(1);
        assertEquals(PullToRefreshBase.Mode.BOTH, gv.getMode());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() {
        open("store01");
        waitForCount(1);
        // The working address is kept so it can be restored after the simulated outage.
        String linkAddr = MyApp.shared.getValueByKey("linkAddr");
        // the network drops while the second page is pulled up
        MyApp.shared.saveValueByKey("linkAddr", "http://127.0.0.1:1/Api/");
        drag(-gv.getHeight() / 2f);
        // The failed page adds nothing, and the count stays at one.
        waitForCount(1);
        MyApp.shared.saveValueByKey("linkAddr", linkAddr);
        // The retry asks for the same second page again rather than skipping past it, so the
        // second store appears.
        drag(-gv.getHeight() / 2f);
        waitForCount(2);
        assertEquals("绿田农资站", store(1));
    }

    /** Goes through SelectAreaActivity (and SelectAreaAgainActivity unless "全部") and back. */
    private void pickArea(int sbuRow, int areaRow) {
        // Opens SelectAreaActivity with request code 1. Row 0 (全部) makes it finish directly; any
        // other row first opens SelectAreaAgainActivity, whose result code 2 is passed to the
        // first picker, which then finishes with code 1. Robolectric does not hand results between
        // activities built this way, so receiveResult passes each one back by hand.
        activity.findViewById(R.id.tv_distirct).performClick();
        ShadowActivity.IntentForResult toSelect = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, toSelect.requestCode);
        final SelectAreaActivity select = Robolectric.buildActivity(SelectAreaActivity.class, toSelect.intent).setup().get();
        final ListView sbus = (ListView) select.findViewById(R.id.lv_area);
        // The business-unit list loads from the server, so the test waits for its adapter to
        // exist.
        assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sbus.getAdapter() != null;
            }
        }, 10000));
        // 全部, 华东事业部, 华北事业部
        assertEquals(3, sbus.getAdapter().getCount());
        shadowOf(sbus).performItemClick(sbuRow);
        if (sbuRow != 0) {
            ShadowActivity.IntentForResult toAgain = shadowOf(select).getNextStartedActivityForResult();
            SelectAreaAgainActivity again = Robolectric.buildActivity(SelectAreaAgainActivity.class, toAgain.intent).setup().get();
            ListView areas = (ListView) again.findViewById(R.id.lv_area);
            // the SBU itself, then its areas
            assertEquals(3, areas.getAdapter().getCount());
            shadowOf(areas).performItemClick(areaRow);
            assertEquals(2, shadowOf(again).getResultCode());
            shadowOf(select).receiveResult(toAgain.intent, 2, shadowOf(again).getResultIntent());
        }
        assertTrue(select.isFinishing());
        assertEquals(1, shadowOf(select).getResultCode());
        shadowOf(activity).receiveResult(toSelect.intent, 1, shadowOf(select).getResultIntent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void oneAreaShowsItsStoresAndAllShowsEveryStore() {
        open("store01");
        waitForCount(1);
        drag(-gv.getHeight() / 2f);
        waitForCount(2);

        pickArea(2, 2); // 华北事业部 → 北京片区: no store there
        assertEquals("北京片区", ((TextView) activity.findViewById(R.id.tv_distirct)).getText().toString());
        // No store in that area: the grid empties and the 该区域暂无分享 toast is shown.
        waitForCount(0);
        assertEquals("该区域暂无分享", ShadowToast.getTextOfLatestToast());

        pickArea(1, 1); // 华东事业部 → 江苏片区
        waitForCount(1);
        assertEquals("丰收农资店", store(0));
        // The one store in this area is all there is, so pulling up is turned off.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, gv.getMode());

        pickArea(0, 0); // 全部
        assertEquals("全部", ((TextView) activity.findViewById(R.id.tv_distirct)).getText().toString());
        waitForCount(1);
        // one of two stores: the next page can be pulled up
        assertEquals(PullToRefreshBase.Mode.BOTH, gv.getMode());
        drag(-gv.getHeight() / 2f);
        waitForCount(2);
    }

    @Test
    public void aSalesmanSeesTheWallWithoutTheShareButtonAndATapOpensTheStore() {
        open("saler01");
        // For a salesman the share button is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvShare).getVisibility());
        waitForCount(1);
        GridView grid = gv.getRefreshableView();
        // Tapping a store opens CompanyShareListActivity with that store's custid and custname,
        // and with isself "0".
        shadowOf(grid).performItemClick(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompanyShareListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C0001", next.getStringExtra("custid"));
        assertEquals("丰收农资店", next.getStringExtra("custname"));
        assertEquals("0", next.getStringExtra("isself"));
    }
}
