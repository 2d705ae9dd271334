package com.lorritra.mobilephone.syngenta.support.runnable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorritra.mobilephone.syngenta.AppTestHelper;
import com.lorritra.mobilephone.syngenta.database.beans.Idcode;
import com.lorritra.mobilephone.syngenta.database.beans.User;
import com.lorritra.mobilephone.syngenta.database.dao.IdcodeDao;
import com.lorritra.mobilephone.syngenta.database.dao.ProductDao;
import com.lorritra.mobilephone.syngenta.support.app.MyApp;
import com.lorritra.mobilephone.syngenta.support.code.CodeFactory;
import com.lorritra.mobilephone.syngenta.support.common.CodeUpLoadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * BaseRunnable, DownloadDataRunnable and MultiUploadRunnable against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class RunnablesTest {

	private Application app;
	private final List<Message> answers = new ArrayList<Message>();
	private Handler handler;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppTestHelper.startServer();
		handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				answers.add(Message.obtain(msg));
				return true;
			}
		});
	}

	@After
	public void tearDown() {
		AppTestHelper.stopServer();
	}

	private Message await() {
		assertTrue(AppTestHelper.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !answers.isEmpty();
			}
		}, 10000));
		return answers.remove(0);
	}

	@Test
	public void baseRunnableAnswersWithTheEnvelope() {
		User user = AppTestHelper.login("store01", "123456");
		assertEquals("0", user.getUsertype());
		assertEquals("store01", MyApp.getUserName());

		Map<String, String> params = new HashMap<String, String>();
		params.put("Username", "store01");
		params.put("Password", "wrong");
		BaseRunnable runnable = new BaseRunnable(app, handler);
		runnable.setTargetUrl("loginHandler.ashx");
		runnable.setParams(params);
		MyApp.getExecutorInstance().execute(runnable);
		Message msg = await();
		assertEquals(-1, msg.what);
		assertEquals("用户名或密码错误", ((String[]) msg.obj)[0]);
	}

	@Test
	public void catalogueDownloadThenScanAndUpload() {
		AppTestHelper.login("store01", "123456");
		IdcodeDao.getInstance(app).delIdcodeByUser();
		ProductDao.getInstance(app).delete();
		MyApp.getExecutorInstance().execute(new DownloadDataRunnable(app, handler, "store01"));
		assertEquals(0, await().what);
		assertEquals(5, ProductDao.getInstance(app).getAll().size());
		assertEquals("杀虫剂甲", ProductDao.getInstance(app).get("101").getName());

		// two scans saved the way the scan screen saves them
		for (String code : new String[]{"81010000000001", "600000000012030000000000000001"}) {
			assertTrue(CodeFactory.create(app, code).codeVerify(code));
			IdcodeDao.getInstance(app).add(new Idcode(code, "", "", "", "", "", code.length() == 14 ? "101" : "203",
					"", "", "1", "28", "store01", "", "1", "1", "2024-05-01 10:00:00", "", ""));
		}

		File file = CodeUpLoadService.getInstance(app).collectFile(new Bundle());
		assertNotNull(file);
		Map<String, String> params = new HashMap<String, String>();
		params.put("Username", "store01");
		params.put("Password", "123456");
		params.put("CustId", MyApp.getmUser().getCustId());
		MultiUploadRunnable upload = new MultiUploadRunnable(app, handler);
		upload.setTargetUrl("uploadretailsscan.ashx");
		upload.setParams(params);
		upload.setFile(new File[]{file});
		upload.setServerFileName(new String[]{"file"});
		MyApp.getExecutorInstance().execute(upload);
		Message msg = await();
		assertEquals(0, msg.what);
		assertEquals("上传完成：成功2条，失败0条，获得积分40分", msg.obj);
	}
}
