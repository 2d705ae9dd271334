/*
 * Logs in, opens the main screen's information screens and checks what each one loads from the
 * server: the three product tabs, the stories, the question form with a photo, and the points
 * mall. setUp starts the server and grants permissions through ScreenDriver. Most tests tap a tile
 * on MainActivity, take the intent that tile started and build the target screen from that intent,
 * so the screen gets the same extras as in the app. Lists fill asynchronously, and rows waits
 * until they reach an exact size.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.database.beans.ProductInfo;
import com.lorritra.mobilephone.syngenta.support.custom.CustomProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The main screen's news, stories, questions and points mall against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	@Before
	public void setUp() {
		AppTestHelper.startServer();
		ScreenDriver.grantAll();
	}

	@After
	public void tearDown() {
		AppTestHelper.stopServer();
	}

	/**
	 * Polls through ScreenDriver.waitFor until the list with id list in a has an adapter with
	 * exactly count rows. The null checks cover the time before the view or its adapter exists,
	 * and a count above the target keeps it waiting.
	 */
	private static void rows(final Activity a, final int list, final int count) {
		ScreenDriver.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView lv = (ListView) a.findViewById(list);
				return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void productInfoShowsItsThreeTabs() {
		MainActivity main = ScreenDriver.main("store01");
		main.findViewById(R.id.tvProductInfo).performClick();
		// started returns the intent MainActivity launched, and start builds ProductInfoActivity
		// from it.
		ProductInfoActivity info = ScreenDriver.start(ProductInfoActivity.class, ScreenDriver.started(ProductInfoActivity.class));
		ViewPager pager = (ViewPager) info.findViewById(R.id.vp0);
		// The first page, the product tab, is expected to load five rows.
		rows(info, R.id.lvProduct, 5);
		// Tapping a tab header moves the pager to that page and colours the header c_f58220.
		info.findViewById(R.id.tvBusiness).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(info.getResources().getColor(R.color.c_f58220),
				((TextView) info.findViewById(R.id.tvBusiness)).getCurrentTextColor());
		rows(info, R.id.lvBusiness, 1);
		info.findViewById(R.id.tvCommon).performClick();
		assertEquals(2, pager.getCurrentItem());
		// The third page holds two rows.
		rows(info, R.id.lvCommon, 2);
	}

	@Test
	public void storiesListAndOpenTheStory() {
		MainActivity main = ScreenDriver.main("saler01");
		main.findViewById(R.id.tvStoryShare_salesman).performClick();
		StoryShareActivity story = ScreenDriver.start(StoryShareActivity.class, ScreenDriver.started(StoryShareActivity.class));
		rows(story, R.id.lvActivity, 2);
		ListView list = (ListView) story.findViewById(R.id.lvActivity);
		// Tapping the first story starts the detail screen with the title 故事详情 and the story as a
		// serialized ProductInfo.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = ScreenDriver.started(ProductInfoDetailsActivity.class);
		assertEquals("故事详情", detail.getStringExtra("title"));
		assertEquals("丰收农资店的故事", ((ProductInfo) detail.getSerializableExtra("productInfo")).getTitle());
	}

	@Test
	public void questionFormChecksItsFieldsThenSubmitsWithAPhoto() throws Exception {
		MainActivity main = ScreenDriver.main("store01");
		main.findViewById(R.id.tvQuestionConsult).performClick();
		QuestionActivity question = ScreenDriver.start(QuestionActivity.class, ScreenDriver.started(QuestionActivity.class));
		EditText phone = (EditText) question.findViewById(R.id.etMobile);
		EditText text = (EditText) question.findViewById(R.id.etQuestion);
		// The fields are checked in order: missing phone, malformed phone (seven digits), then
		// missing question, each with its own toast.
		question.findViewById(R.id.tvSubmit).performClick();
		ScreenDriver.toast("请输入联系电话");
		phone.setText("1380000");
		question.findViewById(R.id.tvSubmit).performClick();
		ScreenDriver.toast("手机格式不正确");
		phone.setText("13800000001");
		question.findViewById(R.id.tvSubmit).performClick();
		ScreenDriver.toast("请输入问题");
		text.setText("扫码后积分什么时候到账？");
		// a photo from the album, through the add cell and the photo menu
		ViewGroup photos = (ViewGroup) question.findViewById(R.id.llImage);
		// Child 0 of llImage is the add cell; it opens a menu dialog whose album entry asks for a
		// picture with a result.
		photos.getChildAt(0).performClick();
		ScreenDriver.dialogView().findViewById(R.id.tvAlbum).performClick();
		Intent album = shadowOf(question).getNextStartedActivityForResult().intent;
		// ScreenDriver.photo supplies a file for the question screen, and the album's answer is a
		// file Uri pointing at it.
		String path = ScreenDriver.photo(question, "question");
		shadowOf(question).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
		// Two children means the add cell plus the one picked photo.
		assertEquals(2, photos.getChildCount());
		question.findViewById(R.id.tvSubmit).performClick();
		ScreenDriver.toast("提交成功");

		question.findViewById(R.id.tvBusinessQuestion).performClick();
		assertEquals(1, ((ViewPager) question.findViewById(R.id.vp0)).getCurrentItem());
		assertEquals(question.getResources().getColor(R.color.c_f58220),
				((TextView) question.findViewById(R.id.tvBusinessQuestion)).getCurrentTextColor());
	}

	@Test
	public void pointsMallLoadsItsProductsAndLinksToMine() {
		AppTestHelper.login("store01", "123456");
		IntegralMallActivity mall = ScreenDriver.start(IntegralMallActivity.class);
		// After settling, the progress dialog must be closed, which shows the product load has
		// finished.
		ScreenDriver.settle();
		assertFalse(CustomProgressDialog.getCustomProgressDialog().isShowing());
		assertEquals(2, ((GridView) mall.findViewById(R.id.gvProduct)).getCount());
		mall.findViewById(R.id.ivMine).performClick();
		ScreenDriver.started(MineActivity.class);
	}

	@Test
	public void anAlbumPhotoWhosePathCannotBeReadIsNotAddedInPlaceOfTheLastOne() throws Exception {
		AppTestHelper.login("store01", "123456");
		QuestionActivity question = ScreenDriver.start(QuestionActivity.class);
		ViewGroup photos = (ViewGroup) question.findViewById(R.id.llImage);
		// Two picks: first a file Uri, then a FileProvider content Uri with no file path column.
		// Each pick goes through the last child, which is still the add cell after the first photo
		// is added.
		for (Uri picked : new Uri[] { Uri.fromFile(new File(ScreenDriver.photo(question, "first"))),
				// an album answering with a content address that has no file path column
				FileProvider.getUriForFile(question, question.getPackageName() + ".fileprovider",
						new File(ScreenDriver.photo(question, "second"))) }) {
			photos.getChildAt(photos.getChildCount() - 1).performClick();
			ScreenDriver.dialogView().findViewById(R.id.tvAlbum).performClick();
			Intent album = shadowOf(question).getNextStartedActivityForResult().intent;
			shadowOf(question).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		}
		// Only the first photo stays, so there are two children, and the unreadable second pick
		// produces the 本地不存在该图片 toast instead of replacing the first photo.
		assertEquals(2, photos.getChildCount());
		ScreenDriver.toast("本地不存在该图片");
	}
}
