package com.lorritra.mobilephone.syngenta.support.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.EditShareBean;
import com.lorritra.mobilephone.syngenta.database.beans.Integral;
import com.lorritra.mobilephone.syngenta.database.beans.Order;
import com.lorritra.mobilephone.syngenta.database.beans.ShareImgListData;
import com.lorritra.mobilephone.syngenta.database.beans.User;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.custom.NineGridTestLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The first commit's adapters binding their rows from the beans the screens fill.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	private Application app;
	private FrameLayout parent;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		parent = new FrameLayout(app);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void integralRowsFollowTheDetailsSwitch() {
		User user = new User("1", "", "", "", "", "", "", "", "C1", "", "", "0", "", "", "", "", "", "", "", "1");
		MyApp.setmUser(user);
		List<Integral> integrals = Arrays.asList(new Integral("扫码积分", "2024-05-01", "40", "7", "1"));
		IntegralDetailAdapter adapter = new IntegralDetailAdapter(app, integrals);
		final List<String> asked = new ArrayList<String>();
		adapter.setHnadleClick(new IntegralDetailAdapter.HandleClick() {
			@Override
			public void handleClick(String id, String type, String custid, TextView tvContent) {
				asked.add(id + "/" + type + "/" + custid);
			}
		});

		user.setShowIntegralDetails(false);
		View group = adapter.getGroupView(0, true, null, parent);
		assertEquals("扫码积分", text(group, R.id.tvIntegralType));
		assertEquals("2024-05-01", text(group, R.id.tvDatetime));
		assertEquals("40", text(group, R.id.tvIntegral));
		assertEquals("7", text(group, R.id.tvHiddenId));
		assertEquals(0, adapter.getChildrenCount(0));
		assertEquals(R.drawable.arrow_right, shadowOf(((ImageView) group.findViewById(R.id.ivArrow)).getDrawable()).getCreatedFromResId());

		user.setShowIntegralDetails(true);
		group = adapter.getGroupView(0, true, group, parent);
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals(R.drawable.arrow_down, shadowOf(((ImageView) group.findViewById(R.id.ivArrow)).getDrawable()).getCreatedFromResId());
		adapter.getChildView(0, 0, true, null, parent);
		assertEquals(Arrays.asList("7/1/C1"), asked);
	}

	@Test
	public void ordersBindFromTheServerShape() {
		List<Order> orders = JSON.parseArray("[{\"id\":\"O1\",\"status\":\"已发货\",\"orderdetails\":"
				+ "[{\"productName\":\"保温水杯\",\"amount\":\"2\",\"purchaseDate\":\"2024-05-02\",\"cost\":\"600\"}]}]",
				Order.class);
		OrderAdapter adapter = new OrderAdapter(app, orders);
		View group = adapter.getGroupView(0, false, null, parent);
		assertEquals("O1", text(group, R.id.tvOrder));
		assertEquals("已发货", text(group, R.id.tvStatus));
		assertEquals(1, adapter.getChildrenCount(0));
		View child = adapter.getChildView(0, 0, true, null, parent);
		assertEquals("保温水杯", text(child, R.id.tvProduct));
		assertEquals("2", text(child, R.id.tvCount));
		assertEquals("2024-05-02", text(child, R.id.tvDatetime));
		assertEquals("600", text(child, R.id.tvIntegral));
	}

	@Test
	public void shareTimelineFillsTheNineGrid() {
		ShareImgListData data = JSON.parseObject("{\"datalist\":[{\"time\":\"2024-05-03\",\"imgdatalist\":"
				+ "[{\"thumbimg\":\"http://127.0.0.1/t1.png\",\"bigimg\":\"http://127.0.0.1/b1.png\"},"
				+ "{\"thumbimg\":\"http://127.0.0.1/t2.png\",\"bigimg\":\"http://127.0.0.1/b2.png\"}]}]}",
				ShareImgListData.class);
		ListShareImgAdapter adapter = new ListShareImgAdapter(app, data.getDatalist());
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, parent);
		assertEquals("2024-05-03", text(row, R.id.tv_time));
		NineGridTestLayout grid = (NineGridTestLayout) row.findViewById(R.id.layout_nine_grid);
		assertEquals(2, grid.getChildCount());
	}

	@Test
	public void editShareTilesShowDeleteOnlyOnPhotos() {
		List<EditShareBean> tiles = new ArrayList<EditShareBean>();
		tiles.add(new EditShareBean(true, null, "/sdcard/DCIM/a.jpg"));
		tiles.add(new EditShareBean(false, "添加详情图", null));
		final List<String> clicks = new ArrayList<String>();
		EditShareAdapter adapter = new EditShareAdapter(tiles, app, new EditShareAdapter.OnPositionClickListener() {
			@Override
			public void onPositionViewClick(View view, int position, int id) {
				clicks.add(position + ":" + (id == R.id.iv_cancle ? "delete" : "photo"));
			}
		});
		LinearLayout grid = new LinearLayout(app);
		View photo = adapter.getView(0, null, grid);
		grid.addView(photo);
		View add = adapter.getView(1, null, grid);
		assertEquals(View.VISIBLE, photo.findViewById(R.id.iv_cancle).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.iv_cancle).getVisibility());
		assertEquals("添加详情图", text(add, R.id.tv_name));
		assertEquals(R.drawable.icon_add_photo,
				shadowOf(((ImageView) add.findViewById(R.id.iv_photo)).getDrawable()).getCreatedFromResId());
		photo.findViewById(R.id.iv_cancle).performClick();
		add.findViewById(R.id.iv_photo).performClick();
		assertEquals(Arrays.asList("0:delete", "1:photo"), clicks);
	}
}
