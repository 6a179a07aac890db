package com.renlavan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stands in for the library's server: home page, configuration and the stub's own files
 * (covers as small PNGs at /covers/<n>.png, the notice config at /notice/config.json, the
 * update's APK at /download/mylib.apk): app
 * version, metadata and system config, sliders, recommended / most borrowed books, categories,
 * hot words, pick-up points, areas, loan rules, contact.
 */
final class HomeApi {

	private HomeApi() {
	}

	// GET /covers/{n}.png: a small solid PNG whose colour follows the name
	static Reply cover(Req q) {
		String n = q.param("n");
		int h = Math.abs(n.hashCode());
		int[] palette = { 0xC0392B, 0x2980B9, 0x27AE60, 0x8E44AD, 0xD35400, 0x16A085, 0x2C3E50, 0xF39C12 };
		int rgb = palette[h % palette.length];
		try {
			int k = Integer.parseInt(n.replaceAll("\\D", ""));
			rgb = palette[k % palette.length];
		} catch (NumberFormatException e) {
			// names without digits keep the hash colour
		}
		return Reply.bytes(png(60, 80, rgb), "image/png");
	}

	/** A width x height PNG of one colour with a lighter band, written by hand (zlib + CRC). */
	static byte[] png(int w, int hgt, int rgb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < hgt; y++) {
			raw.write(0);
			boolean band = y > hgt / 3 && y < hgt / 2;
			for (int x = 0; x < w; x++) {
				int c = band ? 0xF5F5F5 : rgb;
				raw.write((c >> 16) & 0xff);
				raw.write((c >> 8) & 0xff);
				raw.write(c & 0xff);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(hgt).put((byte) 8).put((byte) 2).put((byte) 0)
				.put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// GET /cloudils/resources/FAQ.html: the common-problems page the app shows in a WebView
	static Reply faq(Req q) {
		String html = "<html><head><meta charset=\"utf-8\"><title>常见问题</title></head><body>"
				+ "<h3>常见问题</h3><p><b>如何借书？</b> 在图书详情页点击“借阅”，图书将送到您的取书点。</p>"
				+ "<p><b>如何还书？</b> 在自助还书点扫描二维码和图书条码即可归还。</p>"
				+ "<p><b>借期多长？</b> 30天，可续借一次。</p></body></html>";
		return Reply.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
	}

	// GET /notice/config.json: maintenance notice, read by ConfigMo ({"SDLL": {...}})
	static Reply noticeConfig(Req q) {
		return Reply.json(q.store.config("notice"));
	}

	// GET /download/mylib.apk: the update that appVersion names, a small file in place of an APK
	static Reply apk(Req q) {
		return Reply.bytes("mylib update".getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive");
	}

	// POST /appInfo/appVersion {libcode, appsystem}
	static Reply appVersion(Req q) {
		Reply r = Reply.ok();
		JsonObject v = q.store.config("appVersion");
		for (String k : v.keySet()) r.put(k, v.get(k));
		return r;
	}

	// POST /systemConfig/getAllMetadataConfigs {time, clientid, sign}; getAllSystemConfigs (no body)
	static Reply metadataConfigs(Req q) {
		if (q.body.has("sign")) {
			String sign = AccountApi.md5(AccountApi.md5(q.s("time") + "_j_t_key_sz") + q.s("clientid"));
			if (!sign.equalsIgnoreCase(q.s("sign"))) return Reply.fail(0, "签名错误");
		}
		return Reply.ok().data(q.store.config("metadata"));
	}

	// POST /systemConfig/getSystemConfig {key}: one entry of the metadata config, at the top level
	static Reply systemConfig(Req q) {
		String key = q.s("key");
		JsonObject meta = q.store.config("metadata");
		if (!meta.has(key)) return Reply.fail(0, "没有此配置项: " + key);
		return Reply.ok().put(key, meta.get(key)).data(meta.get(key));
	}

	private static JsonArray sliders(Req q, int space) {
		JsonArray a = new JsonArray();
		for (JsonObject s : q.store.list("sliders")) {
			if (space <= 0 || J.num(s, "showspace", 1) == space) {
				JsonObject o = J.copy(s);
				o.remove("showspace");
				a.add(o);
			}
		}
		return a;
	}

	// POST /showbook/getMainItem {showspce}
	static Reply mainSlider(Req q) {
		return Reply.ok().data(sliders(q, q.i("showspce", 2)));
	}

	// POST /showbook/getSliders {showspace, libcode, platform}
	static Reply sliders(Req q) {
		return Reply.ok().data(sliders(q, q.i("showspace", 1)));
	}

	// GET /home/GlobalRecommends
	static Reply recommends(Req q) {
		List<JsonObject> l = q.store.find("books", b -> b.has("recommend") && b.get("recommend").getAsBoolean());
		return Reply.ok().data(Views.books(q.store, l)).put("count", l.size());
	}

	// GET /home/GlobalMostborrows
	static Reply mostBorrowed(Req q) {
		List<JsonObject> l = new ArrayList<JsonObject>(q.store.list("books"));
		l.sort(Comparator.comparingInt((JsonObject b) -> J.num(b, "loancount", 0)).reversed());
		l = Views.page(l, 0, 10);
		return Reply.ok().data(Views.books(q.store, l)).put("count", l.size());
	}

	// GET /home/categories
	static Reply categories(Req q) {
		return Reply.ok().data(Store.array(q.store.list("categories")));
	}

	// GET /social/hotword: the ten most searched keywords (SearchApi.counted), most first
	static Reply hotwords(Req q) {
		List<JsonObject> l = new ArrayList<JsonObject>(q.store.list("hotwords"));
		l.sort(Comparator.comparingInt((JsonObject w) -> J.num(w, "count", 0)).reversed());
		JsonArray a = new JsonArray();
		for (JsonObject w : Views.page(l, 0, 10)) a.add(J.o("hotword", J.str(w, "hotword")));
		return Reply.ok().put("hotwords", a);
	}

	// POST /personal/pickaddressList {latitude, longitude}: nearest first when a position is given
	static Reply pickAddresses(Req q) {
		double lat = q.d("latitude", 0), lng = q.d("longitude", 0);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject p : q.store.list("pickaddresses")) {
			if (J.num(p, "isopen", 1) != 1) continue;
			double plat = J.dbl(p, "latitude", 0), plng = J.dbl(p, "longitude", 0);
			double km = (lat == 0 && lng == 0) ? 0 : distanceKm(lat, lng, plat, plng);
			// District reads the keys of Pickaddress, and the distance in metres (0: unknown)
			l.add(J.o("districtcode", J.str(p, "districtcode"), "district", J.str(p, "district"), "appartmentcode",
					J.str(p, "appartmentcode"), "appartment", J.str(p, "appartment"), "address", J.str(p, "address"),
					"description", J.str(p, "description"), "latitude", plat, "longitude", plng, "distance",
					Math.round(km * 1000), "km", km, "libcode", J.str(p, "libcode")));
		}
		l.sort(Comparator.comparingDouble(o -> J.dbl(o, "km", 0)));
		return Reply.ok().data(Store.array(l));
	}

	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	// POST /personal/areaList {province, city}
	static Reply areas(Req q) {
		return Reply.ok().data(q.store.seedValue("areas"));
	}

	// GET /perLoan/loanRuleList
	static Reply loanRules(Req q) {
		return Reply.ok().data(Store.array(q.store.list("loanRules")));
	}

	// GET /feedback/getContactInfo
	static Reply contact(Req q) {
		return Reply.ok().put("msg", J.str(q.store.config("metadata").getAsJsonObject("contactInfo"), "contactInfo"));
	}
}
