package com.renlavan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stands in for the library's server: the in-memory store, seeded from seed.json (read from the
 * class path beside this class). Every collection is a named list of JSON objects ("readers",
 * "books", "holdings", "loans", ...); collections the seed lacks start empty. Strings may hold
 * ${base}, which the server replaces by its base URL when it writes a reply. It also keeps the
 * login tokens (jwt) and hands out ids.
 */
public final class Store {

	/** Placeholder for the server's base URL inside seed strings. */
	public static final String BASE = "${base}";

	private final String baseUrl;
	private final JsonObject seed;
	private final Map<String, List<JsonObject>> lists = new HashMap<String, List<JsonObject>>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** One-time SSO tokens (token -> card), see issueSsoToken. */
	private final Map<String, String> ssoTokens = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private long nextId = 900000;

	Store(String baseUrl) {
		this.baseUrl = baseUrl;
		this.seed = loadSeed();
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if (e.getValue().isJsonArray()) {
				List<JsonObject> l = new ArrayList<JsonObject>();
				for (JsonElement x : e.getValue().getAsJsonArray()) {
					if (x.isJsonObject()) {
						resolveDates(x.getAsJsonObject());
						l.add(x.getAsJsonObject());
					}
				}
				lists.put(e.getKey(), l);
			}
		}
	}

	/**
	 * Seed dates may be written relative to today, "@-20d 10:00:00" or "@+10d", so that loans
	 * and histories stay current; they become "yyyy-MM-dd HH:mm:ss".
	 */
	private static void resolveDates(JsonObject o) {
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			JsonElement v = e.getValue();
			if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("^@([+-]\\d+)d(?: (\\d\\d:\\d\\d:\\d\\d))?$")
						.matcher(v.getAsString());
				if (m.matches()) {
					String day = daysFromNow(Integer.parseInt(m.group(1).replace("+", ""))).substring(0, 10);
					e.setValue(new com.google.gson.JsonPrimitive(day + " " + (m.group(2) == null ? "00:00:00" : m.group(2))));
				}
			} else if (v.isJsonObject()) {
				resolveDates(v.getAsJsonObject());
			}
		}
	}

	/** "yyyy-MM-dd" (or "yyyy-M-d") and longer date texts as a comparable yyyyMMdd number. */
	public static int dayNumber(String date) {
		try {
			String[] p = date.trim().split("[ T]")[0].split("[-/]");
			return Integer.parseInt(p[0]) * 10000 + Integer.parseInt(p[1]) * 100 + Integer.parseInt(p[2]);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static JsonObject loadSeed() {
		try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
			if (in == null) throw new IllegalStateException("seed.json is not on the class path beside " + Store.class);
			return J.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("seed.json unreadable", e);
		}
	}

	public String baseUrl() {
		return baseUrl;
	}

	/** A top-level seed object (metadata, notice, appVersion ...), as a copy. */
	public JsonObject config(String name) {
		return J.copy(J.obj(seed, name));
	}

	/**
	 * Sets the app version that appInfo/appVersion serves (for a test of the update check):
	 * versionCode newer than the app's opens the update dialog; force makes the update forced.
	 */
	public synchronized void setAppVersion(int versionCode, boolean force, String updateLog) {
		JsonObject v = J.obj(seed, "appVersion");
		v.addProperty("serVersionCode", String.valueOf(versionCode));
		v.addProperty("updateForce", force ? "1" : "0");
		v.addProperty("updateLog", updateLog);
		seed.add("appVersion", v);
	}

	public JsonElement seedValue(String name) {
		return seed.get(name);
	}

	/** The named collection, created empty when the seed has none. */
	public List<JsonObject> list(String name) {
		List<JsonObject> l = lists.get(name);
		if (l == null) {
			l = new ArrayList<JsonObject>();
			lists.put(name, l);
		}
		return l;
	}

	public synchronized List<JsonObject> find(String name, Predicate<JsonObject> p) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : list(name)) if (p.test(o)) out.add(o);
		return out;
	}

	public synchronized JsonObject first(String name, Predicate<JsonObject> p) {
		for (JsonObject o : list(name)) if (p.test(o)) return o;
		return null;
	}

	/** The entries of a collection whose key equals value (compared as text). */
	public List<JsonObject> where(String name, String key, Object value) {
		String v = String.valueOf(value);
		return find(name, o -> v.equals(J.str(o, key)));
	}

	public synchronized JsonObject one(String name, String key, Object value) {
		String v = String.valueOf(value);
		return first(name, o -> v.equals(J.str(o, key)));
	}

	public long nextId() {
		return ++nextId;
	}

	// ---- readers and tokens

	/** The reader a login name names: card number, ID card number or mobile. */
	public JsonObject readerByLogin(String login) {
		if (login == null) return null;
		String s = login.trim();
		if (s.isEmpty()) return null;
		return first("readers", r -> s.equals(J.str(r, "cardNumber")) || s.equalsIgnoreCase(J.str(r, "idcard"))
				|| s.equals(J.str(r, "mobile")));
	}

	public JsonObject reader(String card) {
		return one("readers", "cardNumber", card);
	}

	public JsonObject readerById(String userId) {
		return one("readers", "userId", userId);
	}

	/** A new token for the reader, longer than 100 characters as the app's updateToken wants. */
	public String issueToken(JsonObject reader) {
		String card = J.str(reader, "cardNumber");
		String head = Base64.getUrlEncoder().withoutPadding()
				.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
		String claims = Base64.getUrlEncoder().withoutPadding().encodeToString(
				("{\"card\":\"" + card + "\",\"iat\":" + (System.currentTimeMillis() / 1000) + "}")
						.getBytes(StandardCharsets.UTF_8));
		byte[] sig = new byte[32];
		random.nextBytes(sig);
		String token = head + "." + claims + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(sig);
		tokens.put(token, card);
		return token;
	}

	public JsonObject readerByToken(String token) {
		if (token == null) return null;
		synchronized (this) {
			String card = tokens.get(token);
			return card == null ? null : reader(card);
		}
	}

	public void dropToken(String token) {
		if (token != null) tokens.remove(token);
	}

	/**
	 * A one-time token for the card, as the SSO service hands it on in its redirect after the
	 * reader signed in there (the app logs in with it in place of the password).
	 */
	public synchronized String issueSsoToken(String card) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		String token = "SSO" + java.util.HexFormat.of().formatHex(b);
		ssoTokens.put(token, card);
		return token;
	}

	/** Takes the SSO token if it was issued for this card (once). */
	public synchronized boolean takeSsoToken(String card, String token) {
		if (token == null || !card.equals(ssoTokens.get(token))) return false;
		ssoTokens.remove(token);
		return true;
	}

	/** Drops every token of a reader (password change). */
	public void dropTokens(String card) {
		tokens.values().removeIf(card::equals);
	}

	// ---- books, holdings, places

	public JsonObject book(long bookid) {
		JsonObject b = one("books", "bookid", bookid);
		if (b == null) b = one("books", "bookrecno", bookid);
		return b;
	}

	public JsonObject bookByIsbn(String isbn) {
		String s = isbn == null ? "" : isbn.replace("-", "").trim();
		return first("books", b -> s.equals(J.str(b, "isbn")));
	}

	public List<JsonObject> holdings(long bookid) {
		return where("holdings", "bookid", bookid);
	}

	public JsonObject holding(String barcode) {
		return one("holdings", "barcode", barcode);
	}

	public JsonObject library(String libcode) {
		return one("libraries", "libcode", libcode);
	}

	public String libname(String libcode) {
		JsonObject l = library(libcode);
		return l == null ? libcode : J.str(l, "libname");
	}

	public JsonObject pickaddress(String appartmentcode) {
		return one("pickaddresses", "appartmentcode", appartmentcode);
	}

	// ---- time

	public static String now() {
		return format(new Date());
	}

	public static String format(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(d);
	}

	public static String daysFromNow(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return format(c.getTime());
	}

	/** Days from now until the date (negative when past); 0 for unreadable dates. */
	public static int daysUntil(String date) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(date);
			return (int) Math.floor((d.getTime() - System.currentTimeMillis()) / 86400000.0);
		} catch (Exception e) {
			return 0;
		}
	}

	/** The reader's balance etc. as numbers, changed in place. */
	public static double amount(JsonObject o, String key) {
		return J.dbl(o, key, 0);
	}

	public static void setAmount(JsonObject o, String key, double v) {
		o.addProperty(key, Math.round(v * 100) / 100.0);
	}

	static JsonArray array(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) a.add(o);
		return a;
	}
}
