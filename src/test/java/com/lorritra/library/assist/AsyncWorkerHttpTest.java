/*
 * Starts a JDK HttpServer on a free loopback port before each test and stops it after. Its single
 * handler records the raw query and body, then picks a canned reply by path suffix: a JSON
 * envelope, a plain text file, an empty body or a 404. Most tests run requests inside Worker, an
 * AsyncWorker whose doInBackground runs a Job and whose overridden callbacks record what reaches
 * the main thread. waitFor then pumps the Robolectric main looper until the expected number of
 * callbacks has arrived. One test calls Clouder directly with a Handler instead of a worker.
 */
package com.lorritra.library.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** AsyncWorker and Clouder against a small HTTP peer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AsyncWorkerHttpTest {
	private HttpServer server;
	private String base;
	private Context context;
	/** Last request seen by the peer: query and body. */
	private volatile String lastQuery, lastBody, uploadBody;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Port 0 lets the OS choose a free port, so base is built from the real port only after
		// start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				// Kept percent-encoded so a test can check how the query was encoded on the wire.
				lastQuery = ex.getRequestURI().getRawQuery();
				lastBody = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
				String path = ex.getRequestURI().getPath();
				String reply;
				if (path.endsWith("echo.ashx")) {
					// Echoes the posted "name" field. JSONObject.quote keeps values containing
					// '&', spaces or quotes valid inside the JSON reply.
					reply = "{\"returnCode\":0,\"returnMsg\":\"ok\",\"RequestCode\":\"r1\",\"returnData\":{\"name\":"
							+ JSONObject.quote(form(lastBody).get("name")) + "}}";
				} else if (path.endsWith("fail.ashx")) {
					reply = "{\"returnCode\":-1,\"returnMsg\":\"密码错误\",\"returnData\":\"\"}";
				} else if (path.endsWith("nodata.ashx")) {
					reply = "{\"returnCode\":-2,\"returnMsg\":\"没有数据\",\"returnData\":\"x\"}";
				} else if (path.endsWith("upload.ashx")) {
					uploadBody = lastBody;
					reply = "{\"returnCode\":0,\"returnMsg\":\"上传成功\",\"returnData\":\"\"}";
				} else if (path.endsWith("a.txt")) {
					reply = "下载内容";
				} else if (path.endsWith("empty.ashx")) {
					reply = "";
				} else {
					// Unknown paths get a 404 with no body, which the failure test expects to
					// surface as an error callback.
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				byte[] out = reply.getBytes(StandardCharsets.UTF_8);
				// For HttpServer a length of -1 means no body, while 0 would mean a chunked body
				// of any length, so an empty reply maps to -1.
				ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
				ex.getResponseBody().write(out);
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/Api/";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads in 4096-byte chunks until read returns -1 at end of stream.
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Parses an urlencoded form body. Pieces without '=' are dropped, limit 2 keeps any later '='
	 * in the value, and a repeated key keeps its last value.
	 */
	static Map<String, String> form(String body) throws java.io.UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				map.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		return map;
	}

	/** Records what reaches the main thread, in order. */
	static class Worker extends AsyncWorker {
		/**
		 * One entry per onResult call: id, status, msg, data and requestCode, in arrival order.
		 */
		final List<Object[]> results = new ArrayList<Object[]>();
		final List<String> errors = new ArrayList<String>();
		/**
		 * Filled only by jobs that keep the Result that post returns.
		 */
		final List<Clouder.Result> returned = new ArrayList<Clouder.Result>();
		final Job job;
		volatile boolean ran;

		interface Job {
			void run(Worker w) throws Exception;
		}

		Worker(Context context, Job job) {
			super(context);
			this.job = job;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Set before the job runs, so a test can prove doInBackground was never entered.
			ran = true;
			try {
				job.run(this);
			} catch (Exception e) {
				// Wraps checked exceptions, since doInBackground cannot throw them.
				throw new RuntimeException(e);
			}
			return null;
		}

		@Override
		protected void onResult(String id, int status, String msg, Object data, String requestCode, Object object) {
			// The base class runs first, so its own reaction (progress dialog, message toast)
			// still happens before the call is recorded.
			super.onResult(id, status, msg, data, requestCode, object);
			results.add(new Object[] { id, status, msg, data, requestCode });
		}

		@Override
		protected void onResultError(String id, String msg, Object object) {
			super.onResultError(id, msg, object);
			errors.add(id + ":" + msg);
		}
	}

	/**
	 * Polls for up to 10 s, idling the main looper every 20 ms so that posted callbacks run. The
	 * final idle and assert also fail when there are more callbacks than expected, not only fewer.
	 */
	private static void waitFor(Worker w, int callbacks) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (w.results.size() + w.errors.size() < callbacks && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(callbacks, w.results.size() + w.errors.size());
	}

	/**
	 * Takes alternating keys and values: ("a","1","b","2") gives {a=1, b=2}. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static Map<String, String> params(String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	@Test
	public void postSendsUtf8FormAndPublishesTheEnvelope() throws Exception {
		// The URL carries raw Chinese, as MultiUploadRunnable builds it.
		Worker w = new Worker(context, new Worker.Job() {
			public void run(Worker w) {
				// The value holds a space and '&', so it only comes back whole if the form body is
				// properly encoded.
				w.returned.add(w.post("login", base + "echo.ashx?who=李四", params("name", "张三 & 王五")));
			}
		});
		w.setShowProgressDialogTips(true);
		w.setProgressDialogTips("正在登录...");
		w.execute();
		waitFor(w, 1);

		Object[] r = w.results.get(0);
		assertEquals("login", r[0]);
		assertEquals(0, r[1]);
		assertEquals("ok", r[2]);
		assertEquals("张三 & 王五", ((JSONObject) r[3]).getString("name"));
		assertEquals("r1", r[4]);
		assertTrue(w.returned.get(0).isSuccess());
		// lastQuery is raw, so decoding it as UTF-8 checks that the Chinese in the URL was
		// percent-encoded as UTF-8.
		assertEquals("who=李四", URLDecoder.decode(lastQuery, "UTF-8"));
		// the progress dialog shown before the request is gone afterwards
		assertFalse(org.robolectric.shadows.ShadowProgressDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failureCodesAndEmptyOrMissingRepliesReachTheirCallbacks() throws Exception {
		Worker w = new Worker(context, new Worker.Job() {
			public void run(Worker w) {
				w.post("fail", base + "fail.ashx", null);
				w.post("nodata", base + "nodata.ashx", params());
				w.post("empty", base + "empty.ashx", params());
				w.post("gone", base + "missing.ashx", params());
				// The test relies on nothing listening on loopback port 1, so this connection
				// fails.
				w.post("refused", "http://127.0.0.1:1/Api/x.ashx", params());
			}
		});
		w.setAutoShowMessage(true);
		w.execute();
		// Five posts, and each must produce exactly one callback of either kind.
		waitFor(w, 5);

		assertEquals(-1, w.results.get(0)[1]);
		assertEquals("密码错误", w.results.get(0)[2]);
		assertTrue(ShadowToast.showedToast("密码错误"));
		// -2 is published to an AsyncWorker as success without data
		assertEquals(0, w.results.get(1)[1]);
		assertNull(w.results.get(1)[3]);
		String noReply = context.getString(com.lorritra.library.R.string.server_noreponse);
		assertEquals(noReply, "服务器无响应，请稍后再试");
		// An empty body, a 404 and a refused connection all go to onResultError with the same
		// no-response text, in call order.
		assertEquals(java.util.Arrays.asList("empty:" + noReply, "gone:" + noReply, "refused:" + noReply), w.errors);
	}

	@Test
	public void clouderWithHandlerSendsWhatAndMessage() throws Exception {
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		};
		Clouder clouder = new Clouder(context);
		// Clouder.post runs on the test thread and returns the Result directly. The messages it
		// sends to the handler only arrive at the idle below.
		Clouder.Result ok = clouder.post(base + "echo.ashx", params("name", "a"), handler, 7);
		Clouder.Result fail = clouder.post(base + "fail.ashx", params(), handler, 7);
		Clouder.Result empty = clouder.post(base + "empty.ashx", params(), handler, 7);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, ok.status);
		assertEquals(-1, fail.status);
		assertFalse(fail.isSuccess());
		assertEquals(Clouder.ERROR_STATUS9, empty.status);
		assertEquals(3, got.size());
		assertEquals(7, got.get(0).what);
		assertEquals("ok", ((Object[]) got.get(0).obj)[0]);
		assertEquals(-1, got.get(1).what);
		assertEquals("密码错误", ((Object[]) got.get(1).obj)[0]);
		// The empty reply arrives with what -9, and its obj is the plain message string, not the
		// Object[] of the other two.
		assertEquals(-9, got.get(2).what);
		assertEquals("服务器无响应，请稍后再试", got.get(2).obj);
	}

	@Test
	public void postFilesSendsMultipartAndDownloadSavesTheFile() throws Exception {
		final File dir = new File(context.getCacheDir(), "up");
		dir.mkdirs();
		final File scan = new File(dir, "store01_20240101120000_Jf.txt");
		OutputStream out = new FileOutputStream(scan);
		out.write("{\"code\":\"扫码1\"}\r\n".getBytes(StandardCharsets.UTF_8));
		out.close();
		// The parent directories do not exist yet, so the download must create them.
		final File target = new File(context.getCacheDir(), "new/dir/a.txt");
		Worker w = new Worker(context, new Worker.Job() {
			public void run(Worker w) {
				// Sends one plain form field and one file part named "file1". The asserts below
				// check the exact multipart layout down to the CRLFs.
				w.postFiles("up", base + "upload.ashx", params("Username", "store01"), new File[] { scan },
						new String[] { "file1" });
				w.downloadFile("down", target.getPath(), base + "a.txt", params("v", "1"), "UTF-8", null, true);
				// No handler branch matches b.txt, so this gets a 404. The test expects a -1
				// result and no file left behind at the local path.
				w.downloadFile("miss", new File(dir, "b.txt").getPath(), base + "b.txt", null, null, true);
			}
		});
		w.execute();
		waitFor(w, 3);

		assertEquals(0, w.results.get(0)[1]);
		assertEquals("上传成功", w.results.get(0)[2]);
		assertTrue(uploadBody.contains("Content-Disposition: form-data; name=\"Username\"\r\n"));
		assertTrue(uploadBody.contains("\r\n\r\nstore01\r\n"));
		assertTrue(uploadBody.contains("name=\"file1\"; filename=\"store01_20240101120000_Jf.txt\"\r\n"
				+ "Content-Type: text/xml\r\n\r\n{\"code\":\"扫码1\"}\r\n\r\n--"));
		assertEquals(0, w.results.get(1)[1]);
		assertEquals(target, w.results.get(1)[3]);
		assertEquals("下载内容", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
		assertEquals(-1, w.results.get(2)[1]);
		assertEquals("下载文件[b.txt]失败", w.results.get(2)[2]);
		assertFalse(new File(dir, "b.txt").exists());
	}

	@Test
	public void noNetworkCancelsTheWorkAndSaysSo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, which AsyncWorker reads as disconnected.
		shadowOf(cm).setActiveNetworkInfo(null);
		Worker w = new Worker(context, new Worker.Job() {
			public void run(Worker w) {
				w.post("x", base + "echo.ashx", params());
			}
		});
		w.setShowNetworkDisconnectTips(true);
		w.execute();
		// There is no callback to wait for here, so the test sleeps and then idles. A false ran
		// proves the request never ran.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(w.isCancelled());
		assertFalse(w.ran);
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}
}
