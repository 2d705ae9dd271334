package com.lorritra.mobilephone.syngenta.support.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.database.beans.Idcode;
import com.lorritra.mobilephone.syngenta.database.beans.Product;
import com.lorritra.mobilephone.syngenta.database.dao.IdcodeDao;
import com.lorritra.mobilephone.syngenta.database.dao.ProductDao;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.common.BundleUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The integral scan rules (CodeFactory, XtypeCode, YtypeCode) on a real database.
 */
@RunWith(RobolectricTestRunner.class)
public class XtypeCodeTest {

	private Application app;
	private String user;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// each test scans as its own user, so rows of other tests never count
		user = "scan" + System.nanoTime();
		MyApp.shared.saveValueByKey("userName", user);
		ProductDao.getInstance(app).delete();
		ProductDao.getInstance(app).add(new Product("101", "杀虫剂甲", "", "", "", "P101", "100ml×40瓶"));
		ProductDao.getInstance(app).add(new Product("203", "除草剂乙", "", "", "", "P203", "1L×12瓶"));
	}

	@Test
	public void verifyChecksLengthThenProduct() {
		Code code = CodeFactory.create(app, "81010000000001");
		assertTrue(code instanceof XtypeCode);
		assertNull(CodeFactory.create(app, ""));

		assertFalse(code.codeVerify("8101000000001"));
		assertEquals("请扫描正确的编码", ShadowToast.getTextOfLatestToast());
		assertFalse(code.codeVerify("89990000000001"));
		assertEquals("无法识别该编码对应的产品", ShadowToast.getTextOfLatestToast());
		assertTrue(code.codeVerify("81010000000001"));
		assertTrue(code.codeVerify("600000000012030000000000000001"));

		assertFalse(new YtypeCode().codeVerify("81010000000001"));
	}

	@Test
	public void saveStoresTheScanAndRejectsItsRepeat() {
		final List<Idcode> notified = new ArrayList<Idcode>();
		Code code = CodeFactory.create(app, "81010000000002");
		Bundle bundle = new Bundle();
		BundleUtil.getInstance(app).jhmjhBundle(bundle);
		bundle.putString("idCode", "81010000000002");
		code.save(bundle, new Code.DataChangeListener() {
			@Override
			public void notifyChange(Idcode idcode) {
				notified.add(idcode);
			}
		});
		assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return notified.size() == 1;
			}
		}, 5000));
		Idcode saved = notified.get(0);
		assertEquals("101", saved.getProductNo());
		assertEquals("杀虫剂甲", saved.getProductName());
		assertEquals("1", saved.getNumber());
		assertEquals("28", saved.getOperateSubType());

		List<Idcode> stored = IdcodeDao.getInstance(app).getIdcodeByUser();
		assertEquals(1, stored.size());
		assertEquals("81010000000002", stored.get(0).getIdcode());
		assertEquals(user, stored.get(0).getUserName());

		assertFalse(code.codeVerify("81010000000002"));
		assertEquals("请不要重复扫描该编码", ShadowToast.getTextOfLatestToast());
	}
}
