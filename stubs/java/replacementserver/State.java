/*
 * Replacement of the app's backend, for runs and tests: the server's state. Seeded at each start
 * from the files in stubs/data/ (users.json, catalog.json, codes.txt, places.json, content.json,
 * files/) and changed by the requests. Records are fastjson objects keyed as the data files spell them.
 */
package replacementserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class State {

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

	JSONArray users, ledger, orders, scanlogs, notices;
	JSONArray products, exchange;
	JSONArray sbus, areas, provinces, cities, regions;
	JSONArray messages, displays;
	final JSONArray questions = new JSONArray();
	final JSONArray photos = new JSONArray();
	JSONObject config;
	String catalogueVersion;
	/** code -> {code, productId, batch, date, redeemedBy, redeemedAt} */
	final Map<String, JSONObject> codes = new LinkedHashMap<String, JSONObject>();
	/** "username|yyyy-MM-dd" of every daily sign-in */
	final Set<String> signins = new HashSet<String>();
	/** username (lower case) -> ids of the messages that user has read */
	final Map<String, Set<String>> reads = new HashMap<String, Set<String>>();
	/** phone -> {code, purpose, expires}; the code waiting to be used */
	final Map<String, JSONObject> vcodes = new HashMap<String, JSONObject>();
	/** phone -> the last code "sent" to it */
	final Map<String, String> lastCode = new HashMap<String, String>();
	/** stored files served at /files/KEY */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();
	private int seq = 1000;

	static State load(File dir) throws IOException {
		State s = new State();
		JSONObject u = read(dir, "users.json");
		s.users = u.getJSONArray("users");
		s.ledger = new JSONArray();
		for (Object o : u.getJSONArray("ledger")) {
			JSONObject e = (JSONObject) o;
			s.addLedger(e.getString("user"), e.getString("type"), e.getString("typetxt"),
					e.getIntValue("points"), e.getString("detail"), ago(e.getString("ago")).format(DAY));
		}
		s.orders = u.getJSONArray("orders");
		for (Object o : s.orders) {
			for (Object d : ((JSONObject) o).getJSONArray("details")) {
				JSONObject det = (JSONObject) d;
				det.put("purchaseDate", ago(det.getString("ago")).format(DAY));
			}
		}
		s.scanlogs = new JSONArray();
		for (Object o : u.getJSONArray("scanlogs")) {
			JSONObject e = (JSONObject) o;
			e.put("Id", s.nextId());
			e.put("date", ago(e.getString("ago")).format(SECOND));
			s.scanlogs.add(e);
		}
		s.notices = new JSONArray();
		for (Object o : u.getJSONArray("notices")) {
			JSONObject e = (JSONObject) o;
			e.put("SendTime", ago(e.getString("ago")).format(MINUTE));
			s.notices.add(e);
		}
		JSONObject cat = read(dir, "catalog.json");
		s.catalogueVersion = cat.getString("catalogueVersion");
		s.products = cat.getJSONArray("products");
		s.exchange = cat.getJSONArray("exchange");
		for (String line : Files.readAllLines(new File(dir, "codes.txt").toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\s+");
			JSONObject c = new JSONObject(true);
			c.put("code", f[0]);
			c.put("productId", productIdOf(f[0]));
			c.put("batch", f.length > 1 ? f[1] : "");
			c.put("date", f.length > 2 ? f[2] : "");
			if (f.length > 3) {
				c.put("redeemedBy", f[3]);
				c.put("redeemedAt", LocalDateTime.now().minusDays(30).format(SECOND));
			}
			s.codes.put(f[0], c);
		}
		JSONObject places = read(dir, "places.json");
		s.sbus = places.getJSONArray("sbus");
		s.areas = places.getJSONArray("areas");
		s.provinces = places.getJSONArray("provinces");
		s.cities = places.getJSONArray("cities");
		s.regions = places.getJSONArray("regions");
		JSONObject content = read(dir, "content.json");
		s.config = content.getJSONObject("config");
		s.messages = content.getJSONArray("messages");
		for (Object o : s.messages) {
			JSONObject m = (JSONObject) o;
			m.put("ReleaseTime", ago(m.getString("ago")).format(MINUTE));
		}
		s.displays = new JSONArray();
		for (Object o : content.getJSONArray("displays")) {
			JSONObject d = (JSONObject) o;
			d.put("id", s.nextId());
			d.put("time", ago(d.getString("ago")).format(MINUTE));
			s.displays.add(d);
		}
		File[] seeded = new File(dir, "files").listFiles();
		if (seeded != null) {
			for (File f : seeded) {
				s.files.put(f.getName(), Files.readAllBytes(f.toPath()));
			}
		}
		return s;
	}

	private static JSONObject read(File dir, String name) throws IOException {
		return JSON.parseObject(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
	}

	/** "N" = N days before now, clamped to this year; "1y" = one year before now. */
	static LocalDateTime ago(String ago) {
		LocalDateTime now = LocalDateTime.now();
		if (ago == null || ago.isEmpty()) {
			return now;
		}
		if (ago.endsWith("y")) {
			return now.minusYears(Integer.parseInt(ago.substring(0, ago.length() - 1)));
		}
		LocalDateTime t = now.minusDays(Integer.parseInt(ago));
		return t.getYear() < now.getYear() ? now.withDayOfYear(1).withHour(9).withMinute(0) : t;
	}

	static String now() {
		return LocalDateTime.now().format(SECOND);
	}

	static String today() {
		return LocalDate.now().format(DAY);
	}

	/** The 3-character product segment of a 14- or 30-character code, else null. */
	static String productIdOf(String code) {
		if (code.length() == 14) {
			return code.substring(1, 4);
		} else if (code.length() == 30) {
			return code.substring(11, 14);
		}
		return null;
	}

	String nextId() {
		return String.valueOf(++seq);
	}

	/** A user by login name or phone (name case-insensitive). */
	JSONObject user(String name) {
		if (name == null) {
			return null;
		}
		for (Object o : users) {
			JSONObject u = (JSONObject) o;
			if (name.equalsIgnoreCase(u.getString("username")) || name.equals(u.getString("phone"))) {
				return u;
			}
		}
		return null;
	}

	JSONObject find(JSONArray list, String key, String value) {
		if (value == null) {
			return null;
		}
		for (Object o : list) {
			if (value.equals(((JSONObject) o).getString(key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	String nameOf(JSONArray list, String key, String value, String nameKey) {
		JSONObject o = find(list, key, value);
		return o == null ? "" : o.getString(nameKey);
	}

	JSONObject addLedger(String user, String type, String typetxt, int points, String detail, String date) {
		JSONObject e = new JSONObject(true);
		e.put("integralId", nextId());
		e.put("user", user);
		e.put("type", type);
		e.put("typetxt", typetxt);
		e.put("date", date);
		e.put("points", points);
		e.put("detail", detail);
		ledger.add(e);
		return e;
	}

	/** Sum of the user's ledger entries dated in [from, to] (yyyy-MM-dd, inclusive); positive ones only if earnedOnly. */
	int points(String user, String from, String to, boolean earnedOnly) {
		int sum = 0;
		for (Object o : ledger) {
			JSONObject e = (JSONObject) o;
			String d = e.getString("date");
			int p = e.getIntValue("points");
			if (e.getString("user").equalsIgnoreCase(user) && d.compareTo(from) >= 0 && d.compareTo(to) <= 0
					&& (!earnedOnly || p > 0)) {
				sum += p;
			}
		}
		return sum;
	}

	void notice(String user, String type, String title, String content) {
		JSONObject n = new JSONObject(true);
		n.put("user", user);
		n.put("msgType", type);
		n.put("msgTitle", title);
		n.put("msgContent", content);
		n.put("SendTime", LocalDateTime.now().format(MINUTE));
		n.put("IsRead", "0");
		notices.add(n);
	}

	boolean isRead(String user, String msgId) {
		Set<String> s = user == null ? null : reads.get(user.toLowerCase());
		return s != null && s.contains(msgId);
	}

	void markRead(String user, String msgId) {
		Set<String> s = reads.get(user.toLowerCase());
		if (s == null) {
			s = new HashSet<String>();
			reads.put(user.toLowerCase(), s);
		}
		s.add(msgId);
	}

	/** Makes, keeps and logs a 6-digit code for the phone (no SMS here). */
	String sendCode(String phone, String purpose) {
		String code = String.format("%06d", random.nextInt(1000000));
		JSONObject v = new JSONObject();
		v.put("code", code);
		v.put("purpose", purpose);
		v.put("expires", System.currentTimeMillis() + CODE_LIFETIME_MS);
		vcodes.put(phone, v);
		lastCode.put(phone, code);
		System.err.println("[replacementserver] verification code for " + phone + " (" + purpose + "): " + code);
		return code;
	}

	/** True, and the code is used up, when it is the unexpired code of that purpose sent to the phone. */
	boolean useCode(String phone, String code, String purpose) {
		JSONObject v = phone == null ? null : vcodes.get(phone);
		if (v == null || code == null || !purpose.equals(v.getString("purpose"))
				|| v.getLongValue("expires") < System.currentTimeMillis() || !code.equals(v.getString("code"))) {
			return false;
		}
		vcodes.remove(phone);
		return true;
	}

	String randomPassword() {
		String chars = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			b.append(chars.charAt(random.nextInt(chars.length())));
		}
		return b.toString();
	}

	/** Keeps an uploaded file and returns its key under /files/. */
	String storeFile(String fileName, byte[] data) {
		String safe = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		String key = "up/" + nextId() + "_" + safe;
		files.put(key, data);
		return key;
	}

	/** The records of list for which user matches key (all if key is null), newest first (by timeKey, then last added). */
	static List<JSONObject> newestFirst(JSONArray list, String key, String user, final String timeKey) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = list.size() - 1; i >= 0; i--) {
			JSONObject o = list.getJSONObject(i);
			if (key == null || (user != null && user.equalsIgnoreCase(o.getString(key)))) {
				out.add(o);
			}
		}
		Collections.sort(out, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.getString(timeKey).compareTo(a.getString(timeKey));
			}
		});
		return out;
	}
}
