/*
 * Replacement of the app's backend, for runs and tests (the real one can't be had here): a small
 * HTTP server on the JDK's com.sun.net.httpserver. It serves every endpoint the app calls under
 * /Api/<name> (and /<name>), names case-insensitive, answering the envelope
 * {returnCode, returnMsg, returnData, RequestCode} computed from its State (seeded from stubs/data/
 * at each start), and serves stored and uploaded files at /files/<key>.
 * Run alone: see README ("The replacement server"); main(args) takes the port (default 8080).
 */
package replacementserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Listens only on the loopback address and picks the handler from the lower-cased last segment of
 * the path, so any prefix reaches the same endpoint. Every JSON request runs route() inside one
 * lock on the State, so handlers never interleave. A RuntimeException from a handler becomes a -1
 * envelope rather than a broken response. Handlers answer through ok() and fail(), which put an
 * empty string in place of missing returnData, and handle() then adds RequestCode and logs the
 * call to stderr. Stored file keys go out as absolute URLs built from the request's Host. Worker
 * threads are daemons, and main() waits forever on a latch that nothing releases.
 */
public class ReplacementServer {

	private final HttpServer server;
	private final ExecutorService executor;
	private final State state;

	private ReplacementServer(HttpServer server, ExecutorService executor, State state) {
		this.server = server;
		this.executor = executor;
		this.state = state;
	}

	/** Starts a fresh server (state seeded from stubs/data/) on the port; 0 = a free port. */
	public static ReplacementServer start(int port) {
		try {
			State state = State.load(dataDir());
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "replacementserver");
					t.setDaemon(true);
					return t;
				}
			});
			final ReplacementServer s = new ReplacementServer(http, executor, state);
			http.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					s.handle(ex);
				}
			});
			http.setExecutor(executor);
			http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("replacement server could not start", e);
		}
	}

	/** stubs/data/ under the working directory or one of its parents (or -Dreplacementserver.data). */
	private static File dataDir() {
		String p = System.getProperty("replacementserver.data");
		if (p != null) {
			return new File(p);
		}
		for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/data");
			if (new File(f, "users.json").isFile()) {
				return f;
			}
		}
		throw new IllegalStateException("stubs/data/ not found from " + new File("").getAbsolutePath());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + "/Api/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The last verification code "sent" to that phone (stands for reading the SMS), or null. */
	public String lastVerificationCode(String phone) {
		synchronized (state) {
			return state.lastCode.get(phone);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.err.println("[replacementserver] listening, linkAddr = " + s.baseUrl());
		new CountDownLatch(1).await();
	}

	// ---------------------------------------------------------------------------------------
	// transport

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring(7));
				return;
			}
			String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
			Request req = new Request(ex, getPort());
			JSONObject reply;
			synchronized (state) {
				try {
					reply = route(name, req);
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = fail(-1, "服务器处理出错");
				}
			}
			System.err.println("[replacementserver] " + name + " " + req.params + " -> "
					+ reply.get("returnCode") + " " + reply.get("returnMsg"));
			reply.put("RequestCode", name);
			send(ex, 200, "application/json; charset=utf-8",
					JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String key) throws IOException {
		byte[] data;
		synchronized (state) {
			data = state.files.get(key);
		}
		if (data == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String k = key.toLowerCase();
		String type = k.endsWith(".png") ? "image/png" : k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg"
				: k.endsWith(".gif") ? "image/gif" : k.endsWith(".html") ? "text/html; charset=utf-8"
				: "application/octet-stream";
		send(ex, 200, type, data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static JSONObject reply(int code, String msg, Object data) {
		JSONObject r = new JSONObject(true);
		r.put("returnCode", code);
		r.put("returnMsg", msg);
		r.put("returnData", data == null ? "" : data);
		return r;
	}

	private static JSONObject ok(String msg, Object data) {
		return reply(0, msg, data);
	}

	/** -1 business failure / -2 no data; never -9 or 100, which the screens keep for themselves. */
	private static JSONObject fail(int code, String msg) {
		return reply(code, msg, "");
	}

	/** An absolute URL for a stored file, built from the request's Host; "" for none; http URLs kept. */
	private static String url(Request req, String key) {
		if (key == null || key.isEmpty()) {
			return "";
		}
		return key.startsWith("http://") || key.startsWith("https://") ? key : "http://" + req.host + "/files/" + key;
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return o;
	}

	// ---------------------------------------------------------------------------------------
	// router

	private JSONObject route(String name, Request req) {
		switch (name) {
			case "getinitimg.ashx": return ok("", obj("img", url(req, state.config.getString("splash"))));
			case "getappinitimg.ashx": return ok("", introPages(req));
			case "getappinitdata.ashx":
				return ok("", obj("isRegister", state.config.getString("isRegister"), "imgList", introPages(req)));
			case "loginhandler.ashx": return login(req);
			case "getprolist.ashx": return productList();
			case "updateuserprostatus.ashx": return updateProStatus(req);
			case "getuserintegral.ashx": return userIntegral(req);
			case "getprovincehandler.ashx":
				return ok("", obj("PList", state.provinces, "CityList", state.cities, "RegionList", state.regions));
			case "sendvalicodehandler.ashx": return sendRegisterCode(req);
			case "registeruserhandler.ashx": return register(req);
			case "getareainfohandler.ashx": return areaInfo();
			case "sendvalicode.ashx": return sendResetCode(req);
			case "validatecode.ashx": return validateCode(req);
			case "updateuserpwd.ashx": return updatePassword(req);
			case "signhandler.ashx": return sign(req);
			case "getintegrallist.ashx": return integralList(req);
			case "getintegraldetail.ashx": return integralDetail(req);
			case "uploadretailsscan.ashx": return uploadScan(req, "file", "code");
			case "uploadidcode.ashx": return uploadScan(req, "idcodefile", "barCode");
			case "uploadscanimghandler.ashx": return uploadScanImages(req);
			case "getscanlog.ashx": return scanLog(req);
			case "getscanfaillog.ashx": return scanFailLog(req);
			case "getsysmsg.ashx": return sysMsg(req);
			case "getsysmsgdetail.ashx": return sysMsgDetail(req);
			case "getmsglist.ashx": return msgList(req);
			case "getallareainfo.ashx": return ok("", obj("sbulist", state.sbus, "arealist", state.areas));
			case "getdisplaylist.ashx": return displayList(req);
			case "submitdisplay.ashx": return submitDisplay(req);
			case "getcustdisplaylist.ashx": return custDisplayList(req);
			case "updateuserhandler.ashx": return updateUser(req);
			case "submitquestion.ashx": return submitQuestion(req);
			case "getsalerlist.ashx": return salerList(req);
			case "getpronamelist.ashx": return proNameList();
			case "getexchangeprolist.ashx": return exchangeList(req);
			case "getexchangeprodetail.ashx": return exchangeDetail(req);
			case "getorderlist.ashx": return orderList(req);
			case "submitexchange.ashx": return submitExchange(req);
			case "getapkversion.ashx": return apkVersion(req);
			default: return fail(-1, "未知接口：" + name);
		}
	}

	// ---------------------------------------------------------------------------------------
	// start and login

	private JSONArray introPages(Request req) {
		JSONArray out = new JSONArray();
		for (Object o : state.config.getJSONArray("intro")) {
			JSONObject p = (JSONObject) o;
			out.add(obj("img", url(req, p.getString("img")), "url", url(req, p.getString("url")), "title", p.getString("title")));
		}
		return out;
	}

	private JSONObject login(Request req) {
		JSONObject u = state.user(req.get("Username"));
		String password = req.get("Password");
		if (u == null || password == null || !password.equals(u.getString("password"))) {
			return fail(-1, "用户名或密码错误");
		}
		String name = u.getString("username");
		JSONArray icons = new JSONArray();
		for (Object o : state.config.getJSONArray("icons")) {
			JSONObject i = (JSONObject) o;
			icons.add(obj("iconurl", url(req, i.getString("iconurl")), "iconname", i.getString("iconname"),
					"targeturl", url(req, i.getString("targeturl"))));
		}
		JSONObject d = obj("id", u.getString("id"), "realname", u.getString("realname"),
				"custname", u.getString("custname"), "phone", u.getString("phone"),
				"address", u.getString("address"), "bankaccount", u.getString("bankaccount"),
				"targetintegral", u.getString("targetintegral"),
				"curintegral", String.valueOf(state.points(name, "0000", "9999", false)),
				"custId", u.getString("custId"),
				"sbuName", state.nameOf(state.sbus, "sbucode", u.getString("sbucode"), "sbuname"),
				"bankname", u.getString("bankname"), "usertype", u.getString("usertype"),
				"idcard", u.getString("idcard"), "blimg", url(req, u.getString("blimg")),
				"synimg", url(req, u.getString("synimg")), "ssimg", url(req, u.getString("ssimg")),
				"pname", state.nameOf(state.provinces, "PCode", u.getString("pcode"), "PName"),
				"cityname", state.nameOf(state.cities, "CityID", u.getString("cityid"), "CityName"),
				"regionname", state.nameOf(state.regions, "RegionID", u.getString("regionid"), "RegionName"),
				"isedit", u.getString("isedit"), "IsShow", u.getString("IsShow"), "username", name,
				"proUpdateStatus", state.catalogueVersion.equals(u.getString("proVersion")) ? "1" : "0",
				"IsSign", state.signins.contains(name + "|" + State.today()) ? "1" : "0",
				"SignIntegral", state.config.getString("signIntegral"),
				"SignType", state.config.getString("signType"), "iconlist", icons);
		return ok("登录成功", d);
	}

	private JSONObject productList() {
		JSONArray out = new JSONArray();
		for (Object o : state.products) {
			JSONObject p = (JSONObject) o;
			out.add(obj("ProId", p.getString("ProId"), "ProName", p.getString("ProName"),
					"SynId", p.getString("SynId"), "Special", p.getString("Special")));
		}
		return ok("", out);
	}

	private JSONObject updateProStatus(Request req) {
		JSONObject u = state.user(req.get("Username"));
		if (u == null) {
			return fail(-1, "用户不存在");
		}
		u.put("proVersion", state.catalogueVersion);
		return ok("产品目录已更新", integralData(u));
	}

	private JSONObject userIntegral(Request req) {
		JSONObject u = state.user(req.get("Username"));
		return u == null ? fail(-1, "用户不存在") : ok("", integralData(u));
	}

	/** Balance, points earned this year and last year, and last year's target. */
	private JSONObject integralData(JSONObject u) {
		String name = u.getString("username");
		int year = LocalDate.now().getYear();
		String preyear = String.valueOf(state.points(name, (year - 1) + "-01-01", (year - 1) + "-12-31", true));
		String pretarget = u.getString("pretarget") == null ? "0" : u.getString("pretarget");
		return obj("Integral", String.valueOf(state.points(name, "0000", "9999", false)),
				"curyearinte", String.valueOf(state.points(name, year + "-01-01", year + "-12-31", true)),
				"pretarget", pretarget, "preyearinte", preyear,
				"showtxt", String.format(state.config.getString("showtxt"), pretarget, preyear));
	}

	// ---------------------------------------------------------------------------------------
	// registration and passwords

	private JSONObject sendRegisterCode(Request req) {
		String phone = req.get("Phone");
		if (phone == null) {
			return fail(-1, "请输入手机号码");
		}
		if (state.user(phone) != null) {
			return fail(-1, "该手机号已注册");
		}
		state.sendCode(phone, "register");
		return ok("验证码已发送", "");
	}

	private JSONObject register(Request req) {
		String phone = req.get("Phone");
		if (phone == null) {
			return fail(-1, "请输入手机号码");
		}
		if (state.user(phone) != null) {
			return fail(-1, "该手机号已注册");
		}
		if (!state.useCode(phone, req.get("VCode"), "register")) {
			return fail(-1, "验证码错误或已过期");
		}
		Request.Part licence = req.file("1_license") != null ? req.file("1_license") : req.file("file");
		if (licence == null) {
			return fail(-1, "请上传营业执照照片");
		}
		boolean storeForm = req.get("CustName") != null;
		if (storeForm && req.file("2_signboard") == null) {
			return fail(-1, "请上传门头照片");
		}
		String areacode = req.get("Areacode", "");
		String password = req.get("Password", phone.substring(Math.max(0, phone.length() - 6)));
		JSONObject u = new JSONObject(true);
		u.put("id", state.nextId());
		u.put("username", phone);
		u.put("password", password);
		u.put("usertype", "0");
		u.put("phone", phone);
		u.put("realname", req.get("Username", ""));
		u.put("custname", req.get("CustName", ""));
		u.put("custId", "C" + u.getString("id"));
		u.put("address", req.get("Address", ""));
		u.put("bankname", "");
		u.put("bankaccount", "");
		u.put("idcard", "");
		u.put("targetintegral", "0");
		u.put("pretarget", "0");
		u.put("areacode", areacode);
		JSONObject area = state.find(state.areas, "areacode", areacode);
		u.put("sbucode", area == null ? "" : area.getString("sbucode"));
		u.put("pcode", req.get("PCode", ""));
		u.put("cityid", req.get("CityID", ""));
		u.put("regionid", req.get("RegionID", ""));
		u.put("isedit", "1");
		u.put("IsShow", "1");
		u.put("blimg", state.storeFile(licence.fileName, licence.data));
		Request.Part p = req.file("2_signboard");
		u.put("ssimg", p == null ? "" : state.storeFile(p.fileName, p.data));
		p = req.file("3_authentication");
		u.put("synimg", p == null ? "" : state.storeFile(p.fileName, p.data));
		u.put("proVersion", "0");
		state.users.add(u);
		state.notice(phone, "系统通知", "注册成功", "欢迎加入，请使用手机号" + phone + "登录。");
		return ok(req.get("Password") == null ? "注册成功，初始密码为手机号后六位" : "注册成功，请使用手机号登录", "");
	}

	private JSONObject areaInfo() {
		JSONArray out = new JSONArray();
		for (Object o : state.areas) {
			JSONObject a = (JSONObject) o;
			out.add(obj("Area_Code", a.getString("areacode"), "Area_Name", a.getString("areaname")));
		}
		return ok("", out);
	}

	private JSONObject sendResetCode(Request req) {
		String phone = req.get("Phone");
		if (phone == null || state.user(phone) == null) {
			return fail(-1, "该手机号未注册");
		}
		state.sendCode(phone, "reset");
		return ok("验证码已发送，请注意查收", "");
	}

	private JSONObject validateCode(Request req) {
		String phone = req.get("Phone");
		JSONObject u = state.user(phone);
		if (u == null) {
			return fail(-1, "该手机号未注册");
		}
		if (!state.useCode(phone, req.get("VCode"), "reset")) {
			return fail(-1, "验证码错误或已过期");
		}
		String pwd = state.randomPassword();
		u.put("password", pwd);
		state.notice(u.getString("username"), "系统通知", "密码已重置", "您的密码已通过手机验证重置。");
		return ok("密码已重置", obj("pwd", pwd));
	}

	private JSONObject updatePassword(Request req) {
		JSONObject u = state.user(req.get("Username"));
		if (u == null) {
			return fail(-1, "用户不存在");
		}
		if (!u.getString("password").equals(req.get("OldPwd"))) {
			return fail(-1, "原密码错误");
		}
		String pwd = req.get("NewPwd");
		if (pwd == null || pwd.length() < 6) {
			return fail(-1, "新密码不能少于6位");
		}
		u.put("password", pwd);
		state.notice(u.getString("username"), "系统通知", "密码已修改", "您的登录密码已修改。");
		return ok("密码修改成功，请重新登录", "");
	}

	// ---------------------------------------------------------------------------------------
	// points

	private JSONObject sign(Request req) {
		JSONObject u = state.user(req.get("Username"));
		if (u == null) {
			return fail(-1, "用户不存在");
		}
		String name = u.getString("username");
		if ("0".equals(state.config.getString("signType"))) {
			return fail(-1, "签到活动未开放");
		}
		if (!state.signins.add(name + "|" + State.today())) {
			return fail(-1, "今天已经签到过了");
		}
		int points = state.config.getIntValue("signIntegral");
		state.addLedger(name, "2", "签到积分", points, "每日签到", State.today());
		return ok("签到成功，积分+" + points, integralData(u));
	}

	private JSONObject integralList(Request req) {
		JSONObject u = state.user(req.get("Username"));
		if (u == null) {
			return fail(-1, "用户不存在");
		}
		String from = req.get("Begindate", State.today());
		String to = req.get("Enddate", State.today());
		JSONArray out = new JSONArray();
		for (JSONObject e : State.newestFirst(state.ledger, "user", u.getString("username"), "date")) {
			String d = e.getString("date");
			if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
				out.add(obj("typetxt", e.getString("typetxt"), "date", d, "integral", e.getString("points"),
						"integralId", e.getString("integralId"), "type", e.getString("type")));
			}
		}
		return ok("", out);
	}

	private JSONObject integralDetail(Request req) {
		JSONObject e = state.find(state.ledger, "integralId", req.get("integralId"));
		if (e == null) {
			return fail(-1, "没有该积分记录");
		}
		JSONObject owner = state.user(e.getString("user"));
		String custId = req.get("CustId");
		if (custId != null && owner != null && !custId.equals(owner.getString("custId"))) {
			return fail(-1, "没有该积分记录");
		}
		return ok("", obj("detailcontent", e.getString("typetxt") + " " + e.getString("points") + "分："
				+ e.getString("detail")));
	}

	// ---------------------------------------------------------------------------------------
	// scans and uploads

	/** fileField: the file part's name; codeKey: the key of the code in each line of the file. */
	private JSONObject uploadScan(Request req, String fileField, String codeKey) {
		JSONObject u = state.user(req.get("Username"));
		if (u == null || !u.getString("password").equals(req.get("Password"))) {
			return fail(-1, "用户名或密码错误");
		}
		String name = u.getString("username");
		Request.Part file = req.file(fileField) != null ? req.file(fileField) : req.files.isEmpty() ? null : req.files.get(0);
		if (file == null) {
			return fail(-1, "没有收到上传文件");
		}
		int succ = 0;
		int points = 0;
		List<String> failures = new ArrayList<String>();
		List<String> seen = new ArrayList<String>();
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (String line : new String(file.data, StandardCharsets.UTF_8).split("\r?\n")) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			String code;
			try {
				code = JSON.parseObject(line).getString(codeKey);
			} catch (RuntimeException e) {
				code = null;
			}
			code = code == null ? "" : code.trim();
			JSONObject c = state.codes.get(code);
			String reason = null;
			if (seen.contains(code)) {
				reason = "重复上传";
			} else if (c == null) {
				reason = "编码不存在";
			} else if (c.getString("redeemedBy") != null) {
				reason = "编码已被使用";
			}
			JSONObject product = c == null ? null : state.find(state.products, "ProId", c.getString("productId"));
			if (reason == null && product == null) {
				reason = "无法识别该编码对应的产品";
			}
			seen.add(code);
			if (reason != null) {
				failures.add((code.isEmpty() ? line : code) + "：" + reason);
				continue;
			}
			c.put("redeemedBy", name);
			c.put("redeemedAt", State.now());
			succ++;
			points += product.getIntValue("points");
			String pn = product.getString("ProName");
			counts.put(pn, counts.containsKey(pn) ? counts.get(pn) + 1 : 1);
		}
		if (succ == 0 && failures.isEmpty()) {
			return fail(-1, "上传文件中没有编码");
		}
		if (succ > 0) {
			StringBuilder detail = new StringBuilder();
			for (Map.Entry<String, Integer> e : counts.entrySet()) {
				detail.append(detail.length() == 0 ? "" : "，").append(e.getKey()).append(' ').append(e.getValue()).append("件");
			}
			state.addLedger(name, "1", "扫码积分", points, detail.toString(), State.today());
		}
		JSONObject log = obj("Id", state.nextId(), "user", name, "date", State.now(),
				"succnum", String.valueOf(succ), "failnum", String.valueOf(failures.size()),
				"status", failures.isEmpty() ? "全部成功" : succ == 0 ? "全部失败" : "部分失败",
				"failtext", String.join("\n", failures));
		state.scanlogs.add(log);
		String msg = "上传完成：成功" + succ + "条，失败" + failures.size() + "条，获得积分" + points + "分";
		state.notice(name, "上传通知", "扫码上传结果", msg);
		return ok(msg, obj("Id", log.getString("Id")));
	}

	private JSONObject uploadScanImages(Request req) {
		JSONObject u = state.user(req.get("username"));
		if (u == null) {
			return fail(-1, "用户不存在");
		}
		if (req.files.isEmpty()) {
			return fail(-1, "请选择要上传的图片");
		}
		String name = u.getString("username");
		JSONArray keys = new JSONArray();
		for (Request.Part p : req.files) {
			keys.add(state.storeFile(p.fileName, p.data));
		}
		state.photos.add(obj("user", name, "time", State.now(), "files", keys));
		state.scanlogs.add(obj("Id", state.nextId(), "user", name, "date", State.now(), "succnum", "0",
				"failnum", "0", "status", "图片待审核", "failtext", "上传图片" + keys.size() + "张，等待人工审核"));
		return ok("图片上传成功，等待审核", "");
	}

	private JSONObject scanLog(Request req) {
		JSONObject u = state.user(req.get("Username"));
		if (u == null) {
			return fail(-1, "用户不存在");
		}
		JSONArray out = new JSONArray();
		for (JSONObject l : State.newestFirst(state.scanlogs, "user", u.getString("username"), "date")) {
			out.add(obj("Id", l.getString("Id"), "date", l.getString("date"), "succnum", l.getString("succnum"),
					"failnum", l.getString("failnum"), "status", l.getString("status")));
		}
		return ok("", out);
	}

	private JSONObject scanFailLog(Request req) {
		JSONObject l = state.find(state.scanlogs, "Id", req.get("id"));
		if (l == null) {
			return fail(-1, "没有该上传记录");
		}
		String text = l.getString("failtext");
		return ok("", obj("LogMsg", text == null || text.isEmpty() ? "没有失败记录" : text));
	}

	// ---------------------------------------------------------------------------------------
	// messages

	private JSONObject sysMsg(Request req) {
		String type = req.get("Type");
		if (type == null) {
			return fail(-1, "缺少消息类型");
		}
		JSONObject u = state.user(req.get("Username"));
		if (u == null) {
			u = state.find(state.users, "custId", req.get("CustId"));
		}
		String usertype = req.get("usertype", u == null ? null : u.getString("usertype"));
		String name = u == null ? null : u.getString("username");
		JSONArray out = new JSONArray();
		for (JSONObject m : State.newestFirst(state.messages, null, null, "ReleaseTime")) {
			if (!type.equals(m.getString("Type"))
					|| (usertype != null && !("," + m.getString("audience") + ",").contains("," + usertype + ","))) {
				continue;
			}
			out.add(obj("MsgId", m.getString("MsgId"), "MsgTitle", m.getString("MsgTitle"),
					"MsgIntro", m.getString("MsgIntro"), "Image", url(req, m.getString("Image")),
					"ReleaseTime", m.getString("ReleaseTime"), "MsgType", m.getString("Type"),
					"MsgChildType", m.getString("MsgChildType"),
					"IsRead", state.isRead(name, m.getString("MsgId")) ? "1" : "0"));
		}
		return ok("", out);
	}

	private JSONObject sysMsgDetail(Request req) {
		JSONObject m = state.find(state.messages, "MsgId", req.get("MsgId"));
		if (m == null) {
			return fail(-1, "消息不存在");
		}
		JSONObject u = state.user(req.get("Username"));
		if (u != null) {
			state.markRead(u.getString("username"), m.getString("MsgId"));
		}
		return ok("", obj("MsgContent", m.getString("MsgContent"), "Image", url(req, m.getString("Image")),
				"ReleaseTime", m.getString("ReleaseTime"), "MsgTitle", m.getString("MsgTitle")));
	}

	private JSONObject msgList(Request req) {
		JSONObject u = state.user(req.get("Username"));
		if (u == null) {
			return fail(-1, "用户不存在");
		}
		JSONArray out = new JSONArray();
		for (JSONObject n : State.newestFirst(state.notices, "user", u.getString("username"), "SendTime")) {
			out.add(obj("msgType", n.getString("msgType"), "msgTitle", n.getString("msgTitle"),
					"msgContent", n.getString("msgContent"), "SendTime", n.getString("SendTime"),
					"IsRead", n.getString("IsRead")));
			n.put("IsRead", "1");
		}
		return ok("", out);
	}

	// ---------------------------------------------------------------------------------------
	// store displays

	/** Posts of one store (by custid), newest first. */
	private List<JSONObject> postsOf(String custid) {
		return State.newestFirst(state.displays, "custid", custid, "time");
	}

	/**
	 * One page of the stores with display posts, latest post first. Items: custid, custname,
	 * img (cover image of the latest post), title and time of the latest post, count of posts.
	 */
	private JSONObject displayList(Request req) {
		String areacode = req.get("areacode");
		int page = Math.max(1, parseInt(req.get("pageindex"), 1));
		int size = state.config.getIntValue("displayPageSize");
		List<JSONObject> latest = new ArrayList<JSONObject>();
		List<String> done = new ArrayList<String>();
		for (JSONObject d : State.newestFirst(state.displays, null, null, "time")) {
			String custid = d.getString("custid");
			JSONObject u = state.find(state.users, "custId", custid);
			if (done.contains(custid) || u == null) {
				continue;
			}
			done.add(custid);
			if (areacode == null || areacode.equals(u.getString("sbucode")) || areacode.equals(u.getString("areacode"))) {
				JSONArray images = d.getJSONArray("images");
				latest.add(obj("custid", custid, "custname", u.getString("custname"),
						"img", images.isEmpty() ? "" : url(req, images.getString(0)), "title", d.getString("title"),
						"time", d.getString("time"), "count", String.valueOf(postsOf(custid).size())));
			}
		}
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(latest.size(), page * size); i++) {
			out.add(latest.get(i));
		}
		return ok("", obj("totalcount", String.valueOf(latest.size()), "displaylist", out));
	}

	private JSONObject submitDisplay(Request req) {
		String custid = req.get("custid");
		if (state.find(state.users, "custId", custid) == null) {
			return fail(-1, "零售店不存在");
		}
		if (req.files.isEmpty()) {
			return fail(-1, "请至少上传一张图片");
		}
		JSONArray images = new JSONArray();
		for (Request.Part p : req.files) {
			images.add(state.storeFile(p.fileName, p.data));
		}
		state.displays.add(obj("id", state.nextId(), "custid", custid, "time", State.ago("0").format(State.MINUTE),
				"title", req.get("title", ""), "describe", req.get("describe", ""), "images", images));
		return ok("分享成功", "");
	}

	private JSONObject custDisplayList(Request req) {
		String custid = req.get("custid");
		if (custid == null) {
			return fail(-1, "缺少零售店编号");
		}
		JSONArray out = new JSONArray();
		for (JSONObject d : postsOf(custid)) {
			JSONArray imgs = new JSONArray();
			for (Object k : d.getJSONArray("images")) {
				imgs.add(obj("thumbimg", url(req, (String) k), "bigimg", url(req, (String) k)));
			}
			out.add(obj("time", d.getString("time"), "title", d.getString("title"),
					"describe", d.getString("describe"), "imgdatalist", imgs));
		}
		return ok("", obj("datalist", out));
	}

	// ---------------------------------------------------------------------------------------
	// account, questions, pickers, mall

	private JSONObject updateUser(Request req) {
		JSONObject u = state.user(req.get("username"));
		if (u == null) {
			return fail(-1, "用户不存在");
		}
		if ("0".equals(u.getString("isedit"))) {
			return fail(-1, "当前账号资料不可修改");
		}
		for (String k : new String[]{"custname", "realname", "idcard", "bankname", "bankaccount", "address"}) {
			String v = req.params.get(k);
			if (v != null && !"null".equals(v)) {
				u.put(k, v.trim());
			}
		}
		if (req.get("pcode") != null) {
			u.put("pcode", req.get("pcode"));
		}
		if (req.get("cityid") != null) {
			u.put("cityid", req.get("cityid"));
		}
		String[][] pics = {{"1_pic", "blimg"}, {"2_pic", "ssimg"}, {"3_pic", "synimg"}};
		for (String[] pic : pics) {
			Request.Part p = req.file(pic[0]);
			if (p != null) {
				u.put(pic[1], state.storeFile(p.fileName, p.data));
			}
		}
		return ok("提交成功", "");
	}

	private JSONObject submitQuestion(Request req) {
		JSONObject u = state.user(req.get("Username"));
		if (u == null) {
			return fail(-1, "用户不存在");
		}
		String content = req.get("content");
		if (content == null) {
			return fail(-1, "请输入问题内容");
		}
		JSONArray images = new JSONArray();
		for (Request.Part p : req.files) {
			images.add(state.storeFile(p.fileName, p.data));
		}
		state.questions.add(obj("id", state.nextId(), "user", u.getString("username"), "contact", req.get("contact", ""),
				"content", content, "images", images, "time", State.now(), "reply", ""));
		return ok("提交成功", "");
	}

	/** Salesmen the user may report on: every salesman for staff, else those of the user's SBU. */
	private JSONObject salerList(Request req) {
		JSONObject u = state.user(req.get("Username"));
		if (u == null) {
			return fail(-1, "用户不存在");
		}
		JSONArray out = new JSONArray();
		for (Object o : state.users) {
			JSONObject s = (JSONObject) o;
			if ("1".equals(s.getString("usertype"))
					&& ("2".equals(u.getString("usertype")) || s.getString("sbucode").equals(u.getString("sbucode")))) {
				out.add(obj("id", s.getString("id"), "name", s.getString("realname")));
			}
		}
		return ok("", out);
	}

	private JSONObject proNameList() {
		JSONArray out = new JSONArray();
		List<String> names = new ArrayList<String>();
		for (Object o : state.products) {
			String n = ((JSONObject) o).getString("ProName");
			if (!names.contains(n)) {
				names.add(n);
				out.add(obj("proname", n));
			}
		}
		return ok("", out);
	}

	private JSONObject exchangeItem(Request req, JSONObject e) {
		return obj("ProId", e.getString("ProId"), "ProName", e.getString("ProName"), "Integral", e.getString("Integral"),
				"ProImage", url(req, e.getString("ProImage")), "ProContent", e.getString("ProContent"));
	}

	private JSONObject exchangeList(Request req) {
		JSONArray out = new JSONArray();
		for (Object o : state.exchange) {
			out.add(exchangeItem(req, (JSONObject) o));
		}
		return ok("", out);
	}

	private JSONObject exchangeDetail(Request req) {
		JSONObject e = state.find(state.exchange, "ProId", req.get("ProId"));
		return e == null ? fail(-1, "兑换商品不存在") : ok("", exchangeItem(req, e));
	}

	private JSONObject orderList(Request req) {
		JSONObject u = state.user(req.get("Username"));
		if (u == null) {
			return fail(-1, "用户不存在");
		}
		JSONArray out = new JSONArray();
		for (int i = state.orders.size() - 1; i >= 0; i--) {
			JSONObject o = state.orders.getJSONObject(i);
			if (!u.getString("username").equalsIgnoreCase(o.getString("user"))) {
				continue;
			}
			JSONArray details = new JSONArray();
			for (Object d : o.getJSONArray("details")) {
				JSONObject det = (JSONObject) d;
				details.add(obj("productName", det.getString("productName"), "amount", det.getString("amount"),
						"purchaseDate", det.getString("purchaseDate"), "cost", det.getString("cost")));
			}
			out.add(obj("id", o.getString("id"), "status", o.getString("status"), "orderdetails", details));
		}
		return ok("", out);
	}

	/** Takes count × the product's points off the user's balance: a 积分兑换 record and a new order. */
	private JSONObject submitExchange(Request req) {
		JSONObject u = state.user(req.get("Username"));
		if (u == null || !u.getString("password").equals(req.get("Password"))) {
			return fail(-1, "用户名或密码错误");
		}
		JSONObject e = state.find(state.exchange, "ProId", req.get("ProId"));
		if (e == null) {
			return fail(-1, "兑换商品不存在");
		}
		int count = parseInt(req.get("Count"), 0);
		if (count < 1) {
			return fail(-1, "兑换数量至少为1");
		}
		String name = u.getString("username");
		int cost = count * e.getIntValue("Integral");
		int balance = state.points(name, "0000", "9999", false);
		if (cost > balance) {
			return fail(-1, "积分不足：需要" + cost + "分，当前" + balance + "分");
		}
		state.addLedger(name, "3", "积分兑换", -cost, "兑换 " + e.getString("ProName") + " " + count + "个", State.today());
		JSONArray details = new JSONArray();
		details.add(obj("productName", e.getString("ProName"), "amount", String.valueOf(count),
				"purchaseDate", State.today(), "cost", String.valueOf(cost)));
		state.orders.add(obj("id", "O" + state.nextId(), "user", name, "status", "待发货", "details", details));
		return ok("兑换成功，扣除积分" + cost + "分", "");
	}

	private JSONObject apkVersion(Request req) {
		JSONObject apk = state.config.getJSONObject("apk");
		return ok("", obj("versionCode", apk.getString("versionCode"), "versionName", apk.getString("versionName"),
				"url", url(req, apk.getString("url"))));
	}

	private static int parseInt(String s, int def) {
		try {
			return s == null ? def : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
