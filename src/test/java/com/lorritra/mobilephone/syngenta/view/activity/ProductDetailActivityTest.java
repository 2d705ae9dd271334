/*
 * Exercises the points-mall product screen and the exchange confirmation under Robolectric, with
 * the test server running and store01 logged in before each test. Most tests open the mall, wait
 * for its two products, tap one, and build ProductDetailActivity from the intent that the tap
 * started. confirm then taps exchange and builds the confirmation from its intent. Counts are
 * changed with the plus and minus buttons or typed in. The tests check the running totals, the
 * floor of one, the refusal of an exchange beyond the user's points, and that a successful
 * exchange lowers the points and adds an order.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.OrderDetail;
import com.lorritra.mobilephone.syngenta.database.beans.Product;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The points-mall product (getexchangeprodetail.ashx), its exchange rules and the exchange confirmation. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

	@Before
	public void setUp() {
		AppTestHelper.startServer();
		AppTestHelper.login("store01", "123456");
	}

	@After
	public void tearDown() {
		AppTestHelper.stopServer();
	}

	/** Opened with a reward product that the mall does not list (an unknown id). */
	private ProductDetailActivity openProduct(String proId) {
		// Only the id differs between callers; with X99 the server answers that the product does
		// not exist.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		intent.putExtra("product", new Product(proId, "保温水杯", "300", "", "不锈钢保温水杯，容量500ml。", "", ""));
		return Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id, int times) {
		for (int i = 0; i < times; i++) {
			a.findViewById(id).performClick();
		}
	}

	/** The mall's first product (getexchangeprolist.ashx), tapped in its grid. */
	private ProductDetailActivity loadedProduct() {
		final IntegralMallActivity mall = Robolectric.buildActivity(IntegralMallActivity.class).setup().get();
		// The grid is used only once both mall products have arrived; the assertion fails if they
		// have not come within 10000.
		assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((GridView) mall.findViewById(R.id.gvProduct)).getCount() == 2;
			}
		}, 10000));
		((GridView) mall.findViewById(R.id.gvProduct)).performItemClick(null, 0, 0);
		Intent intent = shadowOf(mall).getNextStartedActivity();
		final ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		// The detail fills from its own request, so a non-empty product name is taken to mean it
		// has loaded.
		assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(product, R.id.tvProductName).length() > 0;
			}
		}, 10000));
		return product;
	}

	private ExchangeConfirmActivity confirm(ProductDetailActivity product) {
		product.findViewById(R.id.tvExchange).performClick();
		Intent intent = shadowOf(product).getNextStartedActivity();
		// Checking the target class first makes a wrong navigation fail here with a clear message.
		assertEquals(ExchangeConfirmActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ExchangeConfirmActivity.class, intent).setup().get();
	}

	@Test
	public void productCountsItsTotalAndShowsTheRules() {
		ProductDetailActivity product = loadedProduct();
		assertEquals("保温水杯", text(product, R.id.tvProductName));
		assertEquals("300", text(product, R.id.tvIntegral));
		assertEquals("1", text(product, R.id.etCount));
		// The total is the unit price times the count, shown as a decimal: 300 × 1 gives "300.0".
		assertEquals("300.0", text(product, R.id.tvToTalIntegral));

		// Two plus taps take the count from 1 to 3, and 300 × 3 = 900.0; one minus tap takes it to
		// 2, giving 600.0.
		click(product, R.id.ivPlus, 2);
		assertEquals("3", text(product, R.id.etCount));
		assertEquals("900.0", text(product, R.id.tvToTalIntegral));
		click(product, R.id.ivSubtract, 1);
		assertEquals("600.0", text(product, R.id.tvToTalIntegral));

		// The rule tab turns the pager to page 1, whose list holds the two exchange rules.
		product.findViewById(R.id.tvExchangeRule).performClick();
		assertEquals(1, ((ViewPager) product.findViewById(R.id.vp0)).getCurrentItem());
		assertEquals(2, ((ListView) product.findViewById(R.id.lvRule)).getAdapter().getCount());

		product.findViewById(R.id.ivBack).performClick();
		assertTrue(product.isFinishing());
	}

	@Test
	public void confirmationShowsTheUserTheProductAndTheCount() {
		ProductDetailActivity product = loadedProduct();
		// One plus tap makes the count 2, and the confirmation receives that count.
		click(product, R.id.ivPlus, 1);
		ExchangeConfirmActivity confirm = confirm(product);
		assertEquals("确认兑换", text(confirm, R.id.tvTitle));
		assertEquals("张明", text(confirm, R.id.tvName));
		assertEquals("13800000001", text(confirm, R.id.tvPhone));
		assertEquals("玄武区中山路1号", text(confirm, R.id.tvAddress));
		assertEquals("保温水杯", text(confirm, R.id.tvProductName));
		assertEquals("300.0", text(confirm, R.id.tvIntegral));
		assertEquals("2", text(confirm, R.id.etCount));
		// The total arrives as "600" with no decimal, while the recomputed total after a step
		// reads "900.0"; both forms are pinned.
		assertEquals("600", text(confirm, R.id.tvTotalIntegral));

		click(confirm, R.id.ivPlus, 1);
		assertEquals("3", text(confirm, R.id.tvCount));
		// After the step, tvCount and both total labels all show the new figures.
		assertEquals("900.0", text(confirm, R.id.tvTotalIntegral));
		assertEquals("900.0", text(confirm, R.id.tvToTalIntegralBak));
	}

	/** The exchange orders of 积分兑换, once they have loaded. */
	private static ExpandableListAdapter orders(IntegralExchangeActivity screen) {
		// settle lets pending loads finish, so the adapter holds the orders before they are
		// counted.
		ScreenDriver.settle();
		return ((ExpandableListView) screen.findViewById(R.id.elvOrder)).getExpandableListAdapter();
	}

	@Test
	public void exchangeFromMineTakesThePointsAndAddsAnOrder() {
		// The balance is read before the exchange so it can be compared with a fresh login
		// afterwards.
		int before = Integer.parseInt(MyApp.getmUser().getCurIntegral());
		MainActivity main = ScreenDriver.start(MainActivity.class);
		ScreenDriver.settle();
		MineActivity mine = ScreenDriver.start(MineActivity.class, ScreenDriver.tap(main, R.id.tvMine, MineActivity.class));
		IntegralExchangeActivity exchange = ScreenDriver.start(IntegralExchangeActivity.class,
				ScreenDriver.tap(mine, R.id.llIntegralExchange, IntegralExchangeActivity.class));
		assertEquals(2, orders(exchange).getGroupCount());
		IntegralMallActivity mall = ScreenDriver.start(IntegralMallActivity.class,
				ScreenDriver.tap(exchange, R.id.ivMore, IntegralMallActivity.class));
		ScreenDriver.settle();
		((GridView) mall.findViewById(R.id.gvProduct)).performItemClick(null, 1, 1);
		ProductDetailActivity product = ScreenDriver.start(ProductDetailActivity.class,
				ScreenDriver.started(ProductDetailActivity.class));
		ScreenDriver.settle();
		click(product, R.id.ivPlus, 1);
		ExchangeConfirmActivity confirm = confirm(product);
		assertEquals("1600", text(confirm, R.id.tvTotalIntegral));
		assertEquals("1600", text(confirm, R.id.tvToTalIntegralBak));

		click(confirm, R.id.tvExchange, 1);
		ScreenDriver.toast("兑换成功，扣除积分1600分");
		// A successful exchange closes every screen opened from mine onward and leaves main open.
		assertTrue(confirm.isFinishing() && product.isFinishing() && mall.isFinishing()
				&& exchange.isFinishing() && mine.isFinishing());
		assertFalse(main.isFinishing());
		// The server's balance falls by exactly the total.
		assertEquals(before - 1600, Integer.parseInt(AppTestHelper.login("store01", "123456").getCurIntegral()));
		ExpandableListAdapter after = orders(ScreenDriver.start(IntegralExchangeActivity.class));
		// Orders go from 2 to 3 and the new one is listed first: group 0, child 0 holds the second
		// product with amount "2".
		assertEquals(3, after.getGroupCount());
		assertEquals("农用喷雾器", ((OrderDetail) after.getChild(0, 0)).getProductName());
		assertEquals("2", ((OrderDetail) after.getChild(0, 0)).getAmount());
	}

	@Test
	public void anExchangeAboveThePointsIsRefusedAndChangesNothing() {
		int before = Integer.parseInt(MyApp.getmUser().getCurIntegral());
		ExchangeConfirmActivity confirm = confirm(loadedProduct());
		// Typing 20 for the 300-point product asks for 20 × 300 = 6000 points, which the toast
		// sets against the current balance.
		ScreenDriver.type(confirm, R.id.etCount, "20");
		click(confirm, R.id.tvExchange, 1);
		ScreenDriver.toast("积分不足：需要6000分，当前" + before + "分");
		// The refusal keeps the confirmation open and leaves the balance and the two orders as
		// they were.
		assertFalse(confirm.isFinishing());
		assertEquals(before, Integer.parseInt(AppTestHelper.login("store01", "123456").getCurIntegral()));
		assertEquals(2, orders(ScreenDriver.start(IntegralExchangeActivity.class)).getGroupCount());
	}

	@Test
	public void quantityNeverGoesBelowOne() {
		ProductDetailActivity product = loadedProduct();
		// Two minus taps from 1 leave the count at 1 and the total at 300.0.
		click(product, R.id.ivSubtract, 2);
		assertEquals("1", text(product, R.id.etCount));
		assertEquals("300.0", text(product, R.id.tvToTalIntegral));

		ExchangeConfirmActivity confirm = confirm(product);
		// On the confirmation, a plus tap takes the count from 1 to 2, then three minus taps stop
		// at 1 in both count labels.
		click(confirm, R.id.ivPlus, 1);
		click(confirm, R.id.ivSubtract, 3);
		assertEquals("1", text(confirm, R.id.etCount));
		assertEquals("1", text(confirm, R.id.tvCount));
		assertEquals("300.0", text(confirm, R.id.tvTotalIntegral));
	}

	@Test
	public void aClearedCountOnTheConfirmScreenStepsFromOne() {
		ExchangeConfirmActivity confirm = confirm(loadedProduct());
		// With the count cleared, one minus tap and then one plus tap end at 2 and a total of
		// 600.0, as if stepping from 1.
		ScreenDriver.type(confirm, R.id.etCount, "");
		click(confirm, R.id.ivSubtract, 1);
		click(confirm, R.id.ivPlus, 1);
		assertEquals("2", text(confirm, R.id.etCount));
		assertEquals("600.0", text(confirm, R.id.tvTotalIntegral));
	}

	@Test
	public void theTabLineFollowsASwipe() {
		// The shared swipe check from UploadLogTest runs on this screen, using its rule tab.
		UploadLogTest.tabLineFollowsTheSwipe(loadedProduct(), R.id.tvExchangeRule);
	}

	@Test
	public void anUnknownProductAnswersWithAToast() {
		openProduct("X99");
		// Any toast is awaited first and its text checked afterwards, so a slow answer fails on
		// the wait rather than on a null text.
		assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		}, 10000));
		assertEquals("兑换商品不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void integralProductScreenShowsItsHeader() {
		// This screen's header shows the same confirm-exchange title as the confirmation screen.
		IntegralProductActivity screen = Robolectric.buildActivity(IntegralProductActivity.class).setup().get();
		assertEquals("确认兑换", text(screen, R.id.tvTitle));
	}

	@Test
	public void anEmptiedQuantityCountsAsOne() {
		ProductDetailActivity product = loadedProduct();
		// A cleared count still totals 300.0, one unit. Minus leaves the field empty, plus steps
		// it to 2, and a count cleared again arrives at the confirmation as 1.
		ScreenDriver.type(product, R.id.etCount, "");
		assertEquals("300.0", text(product, R.id.tvToTalIntegral));
		click(product, R.id.ivSubtract, 1);
		assertEquals("", text(product, R.id.etCount));
		click(product, R.id.ivPlus, 1);
		assertEquals("2", text(product, R.id.etCount));
		ScreenDriver.type(product, R.id.etCount, "");
		assertEquals("1", text(confirm(product), R.id.etCount));
	}
}
