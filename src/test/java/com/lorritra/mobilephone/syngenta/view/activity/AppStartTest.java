/*
 * Drives the launch screens against the server AppTestHelper starts before each test and stops
 * after it. The splash test waits until the splash image matches the server's picture, then takes
 * the intent that starts LoginActivity and starts that screen with ScreenDriver. It then prints
 * the login screen's visible texts and writes a PNG of it. The other tests cover the splash when
 * its request fails, and the intro pager with its link page and its last-page button to the login
 * screen. Native graphics and a fixed 360x720dp screen make the drawing and layout real and
 * repeatable.
 */
package com.lorritra.mobilephone.syngenta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.R;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The start: the launcher splash against the replacement server, up to the login screen. Also
 * README's start command: it prints the screen reached and its texts and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppStartTest {

	@Before
	public void setUp() {
		AppTestHelper.startServer();
	}

	@After
	public void tearDown() {
		AppTestHelper.stopServer();
	}

	@Test
	public void splashShowsItsImageThenTheLoginScreen() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final ImageView ivSplash = (ImageView) splash.findViewById(R.id.iv_splash);
		// the image the server names (its seed file) replaces the local logo
		final int width = ImageIO.read(new File("stubs/data/files/splash.png")).getWidth();
		ScreenDriver.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The local logo has a different size, so a matching intrinsic width means the
				// downloaded image is now on screen.
				return ivSplash.getDrawable().getIntrinsicWidth() == width;
			}
		});
		Intent intent = ScreenDriver.started(LoginActivity.class);
		assertTrue(splash.isFinishing());

		final LoginActivity login = ScreenDriver.start(LoginActivity.class, intent);
		ScreenDriver.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A visible register area is taken as the login screen having finished its setup.
				return login.findViewById(R.id.layout_register).getVisibility() == View.VISIBLE;
			}
		});
		View root = login.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("screen: " + login.getClass().getName());
		System.out.print(texts);
		// The bitmap matches the decor view's laid-out size; native graphics mode makes draw()
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// FileOutputStream throws if the target directory does not exist.
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved: " + png.getAbsolutePath());
		// The dump must hold at least one text or hint line.
		assertTrue(texts.length() > 0);
	}

	@Test
	public void splashGoesToLoginWhenItsImageRequestFails() {
		// Pointing the base address at port 1 on the local machine makes the image request fail,
		// and the splash must still move on to the login screen.
		MyApp.shared.saveValueByKey("linkAddr", "http://127.0.0.1:1/Api/");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ScreenDriver.started(LoginActivity.class);
		assertTrue(splash.isFinishing());
	}

	/** Visible texts, an empty field by its hint. */
	private static void collectTexts(View view, StringBuilder out) {
		// isShown() is false when the view or any ancestor is hidden, so a hidden subtree is
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (tv.getText().length() > 0) {
				out.append("text: ").append(tv.getText()).append('\n');
			} else if (view instanceof EditText && tv.getHint() != null) {
				out.append("field: ").append(tv.getHint()).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void introPagesComeFromTheServerAndEndAtLogin() {
		ScreenDriver.grantAll();
		final SplashMoreActivity more = Robolectric.buildActivity(SplashMoreActivity.class).setup().get();
		final ViewPager pager = (ViewPager) more.findViewById(R.id.viewpager_frag);
		ScreenDriver.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		// The server's intro data has two pages, and the indicator gets one child per page.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) more.findViewById(R.id.pager_number)).getChildCount());
		View tvUser = more.findViewById(R.id.tv_user);
		assertEquals(View.GONE, tvUser.getVisibility());

		// the first page links to a page: a tap opens it with the page's title
		ScreenDriver.settle();
		// Settling first lets the page data finish loading, so the click on the first page finds
		// its link.
		pager.getChildAt(0).performClick();
		Intent web = ScreenDriver.started(NetIconWebViewActivity.class);
		assertEquals("扫码赚积分", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").endsWith("about.html"));

		// On the last page the login link shows and the jump button hides.
		pager.setCurrentItem(1);
		assertEquals(View.VISIBLE, tvUser.getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.btn_jump).getVisibility());
		tvUser.performClick();
		ScreenDriver.started(LoginActivity.class);
		assertTrue(more.isFinishing());
	}
}
