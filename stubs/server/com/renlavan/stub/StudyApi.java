package com.renlavan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the library's server: "my study", a reader's own small library. Its books
 * (status as HoldingStatus: 1 to lend, 3 for sale, 4 not lent, 5 drifting, 6 lent out),
 * shelves (lists), following other studies, readers borrowing a study's books (flag 2 of the
 * borrow order: the owner then delivers or refuses), discovery lists, ISBN scans and books the
 * catalogue does not know.
 */
final class StudyApi {

	private StudyApi() {
	}

	/** The reader's study, opened on first use. */
	static JsonObject myStudy(Store st, JsonObject r) {
		JsonObject s = st.one("studies", "userId", J.str(r, "userId"));
		if (s == null) {
			s = J.o("libid", String.valueOf(st.nextId()), "userId", J.str(r, "userId"), "libname", J.str(r, "name") + "的书房",
					"nickname", J.str(r, "name"), "pic", J.str(r, "pic"), "bgimg", "", "description", "", "province", "",
					"city", "", "region", "", "latitude", 0, "longtitude", 0, "mapModeVisable", "1");
			st.list("studies").add(s);
		}
		return s;
	}

	static JsonObject studyView(Store st, JsonObject s, double lat, double lng) {
		JsonObject o = J.copy(s);
		o.remove("userId");
		String libid = J.str(s, "libid");
		o.addProperty("num", String.valueOf(st.where("studyBooks", "libid", libid).size()));
		o.addProperty("beAttentionNum", followers(st, libid));
		double km = (lat == 0 && lng == 0) ? -1 : HomeApi.distanceKm(lat, lng, J.dbl(s, "latitude", 0), J.dbl(s, "longtitude", 0));
		o.addProperty("distance", km < 0 ? "" : String.format(java.util.Locale.ROOT, "%.1fkm", km));
		return o;
	}

	static int followers(Store st, String libid) {
		return praised(st, 5, "lib:" + libid);
	}

	/** How many praises of the type op (5 follow, 3 collect a list) target has. */
	private static int praised(Store st, int op, String target) {
		return st.find("praises", p -> J.num(p, "optype", 0) == op && target.equals(J.str(p, "target"))).size();
	}

	/** A study book as BookList reads it (id = the copy, bookid = the catalogue record). */
	static JsonObject bookView(Store st, JsonObject sb) {
		JsonObject o = SearchApi.studyBook(st, sb);
		o.addProperty("upbookjpgs", "");
		JsonObject cover = st.first("covers", c -> J.lng(c, "bookid", -1) == J.lng(sb, "bookid", 0) && J.num(c, "approved", 0) == 1);
		if (cover != null) o.addProperty("upbookjpgs", J.str(cover, "pic"));
		return o;
	}

	// GET /showbook/{userId}/libInfo
	static Reply myStudyInfo(Req q) {
		return Reply.ok().data(studyView(q.store, myStudy(q.store, q.reader), 0, 0));
	}

	// GET /showbook/getLibInfo/{libid}
	static Reply studyInfo(Req q) {
		JsonObject s = q.store.one("studies", "libid", q.param("libid"));
		if (s == null) return Reply.fail(0, "书房不存在");
		return Reply.ok().data(studyView(q.store, s, 0, 0));
	}

	// POST /showbook/saveLib {libid, libname, nickname, userid, pic, bgimg, province, city, region,
	// description, mapModeVisable, latitude, longtitude}
	static Reply saveStudy(Req q) {
		JsonObject s = myStudy(q.store, q.reader);
		if (!q.s("libid").isEmpty() && !q.s("libid").equals(J.str(s, "libid"))) return Reply.fail(0, "只能修改自己的书房");
		for (String k : new String[] { "libname", "nickname", "pic", "bgimg", "province", "city", "region", "description",
				"mapModeVisable", "latitude", "longtitude" })
			if (q.body.has(k)) s.add(k, q.body.get(k));
		return Reply.ok("保存成功");
	}

	// POST /showbook/getLibListWithAuth {libid, pageNo, pageNum, latitude, longtitude, province, city,
	// region, keyword, orderType, type, [topLat, downLat, leftLong, rightLong]}
	static Reply studies(Req q) {
		double lat = q.d("latitude", 0), lng = q.d("longtitude", 0);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject s : q.store.list("studies")) {
			if (!q.s("libid").isEmpty() && q.s("libid").equals(J.str(s, "libid"))) continue;
			if (!Views.has(J.str(s, "libname") + J.str(s, "nickname") + J.str(s, "description"), q.s("keyword"))) continue;
			// the area list answers the one city the stub knows, whatever city is asked: only its region filters
			if (!q.s("region").isEmpty() && !q.s("region").equals(J.str(s, "region")) && !q.s("region").equals(regionCode(q.store, J.str(s, "region")))) continue;
			if (q.body.has("topLat")) {
				double y = J.dbl(s, "latitude", 0), x = J.dbl(s, "longtitude", 0);
				if (y > q.d("topLat", 90) || y < q.d("downLat", -90) || x < q.d("leftLong", -180) || x > q.d("rightLong", 180)) continue;
			}
			l.add(studyView(q.store, s, lat, lng));
		}
		if ("1".equals(q.s("orderType"))) l.sort((a, b) -> J.num(b, "beAttentionNum", 0) - J.num(a, "beAttentionNum", 0));
		else if ("2".equals(q.s("orderType"))) l.sort((a, b) -> J.str(b, "libid").compareTo(J.str(a, "libid")));
		else if (lat != 0 || lng != 0) l.sort((a, b) -> Double.compare(km(a, lat, lng), km(b, lat, lng)));
		return Reply.ok().data(Store.array(Views.page(l, q.page(true), q.pageSize()))).put("totalnum", l.size());
	}

	private static double km(JsonObject s, double lat, double lng) {
		return HomeApi.distanceKm(lat, lng, J.dbl(s, "latitude", 0), J.dbl(s, "longtitude", 0));
	}

	/** The code of a region named in the area list ("" when none). */
	private static String regionCode(Store st, String name) {
		for (JsonElement p : st.seedValue("areas").getAsJsonArray())
			for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cityLst"))
				for (JsonElement r : c.getAsJsonObject().getAsJsonArray("regionLst"))
					if (name.equals(J.str(r.getAsJsonObject(), "name"))) return J.str(r.getAsJsonObject(), "code");
		return "";
	}

	// POST /showbook/getColLibList {pageNo, pageNum, latitude, longtitude, status}: 1 = studies I
	// follow, 2 = studies of my followers
	static Reply followed(Req q) {
		Store st = q.store;
		List<JsonObject> l = new ArrayList<JsonObject>();
		if ("2".equals(q.s("status"))) {
			String target = "lib:" + J.str(myStudy(st, q.reader), "libid");
			for (JsonObject p : st.find("praises", p -> J.num(p, "optype", 0) == 5 && target.equals(J.str(p, "target")))) {
				JsonObject fan = st.reader(J.str(p, "card"));
				if (fan != null) l.add(studyView(st, myStudy(st, fan), 0, 0));
			}
		} else {
			for (JsonObject p : st.find("praises", p -> J.num(p, "optype", 0) == 5 && q.card().equals(J.str(p, "card")))) {
				JsonObject s = st.one("studies", "libid", J.str(p, "target").substring(4));
				if (s != null) l.add(studyView(st, s, q.d("latitude", 0), q.d("longtitude", 0)));
			}
		}
		return Reply.ok().data(Store.array(Views.page(l, q.page(true), q.pageSize())));
	}

	private static String praiseTarget(int op, Req q) {
		if (op == 5) return "lib:" + q.s("libid");
		if (op == 3) return "shelf:" + q.s("shelfid");
		return "book:" + q.s("bookid");
	}

	// POST /showbook/praise {bookid, optype (2 like, 3 shelf, 4 book, 5 study), opstatus (1 on, 0 off), shelfid, libid}
	static Reply favPraise(Req q) {
		int op = q.i("optype", 0);
		if (op < 1 || op > 5) return Reply.fail(0, "不支持的操作");
		String t = praiseTarget(op, q), card = q.card();
		if (op == 5 && q.store.one("studies", "libid", q.s("libid")) == null) return Reply.fail(0, "书房不存在");
		q.store.list("praises").removeIf(p -> card.equals(J.str(p, "card")) && t.equals(J.str(p, "target")) && J.num(p, "optype", 0) == op);
		if (q.i("opstatus", 1) == 1)
			q.store.list("praises").add(J.o("id", q.store.nextId(), "card", card, "target", t, "optype", op, "bookid",
					q.s("bookid"), "shelfid", q.s("shelfid"), "libid", q.s("libid"), "flag", 2, "time", Store.now()));
		return Reply.ok();
	}

	// POST /showbook/praiseInfo {bookid, userid, type, shelfid, libid}
	static Reply favPraiseInfo(Req q) {
		String t = q.s("shelfid").isEmpty() ? "book:" + q.s("bookid") : "shelf:" + q.s("shelfid");
		JsonObject o = BookApi.praiseInfo(q.store, q.card(), t);
		if (t.startsWith("shelf:")) {
			boolean stored = q.store.first("praises", p -> t.equals(J.str(p, "target")) && q.card().equals(J.str(p, "card"))
					&& J.num(p, "optype", 0) == 3) != null;
			o.addProperty("isStore", stored ? 1 : 0);
		}
		return Reply.ok().data(o);
	}

	/** The study books of a library id, optionally of one shelf, category and title. */
	static List<JsonObject> books(Store st, String libid, String shelfid, String typeid, String name) {
		Set<String> inShelf = null;
		if (!shelfid.isEmpty()) {
			inShelf = new HashSet<String>();
			for (JsonObject x : st.where("shelfBooks", "shelfid", shelfid)) inShelf.add(J.str(x, "id"));
		}
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject sb : st.list("studyBooks")) {
			if (inShelf != null ? !inShelf.contains(J.str(sb, "id")) : !libid.isEmpty() && !libid.equals(J.str(sb, "libid"))) continue;
			JsonObject b = st.book(J.lng(sb, "bookid", 0));
			if (b == null) continue;
			if (!typeid.isEmpty() && !J.str(b, "classno").startsWith(typeid) && !typeid.equals(J.str(b, "categoryId"))) continue;
			if (!Views.has(J.str(b, "title"), name)) continue;
			l.add(sb);
		}
		return l;
	}

	// POST /showbook/getBookList {typeid, libid, bookname, type, shelfid, pageNo, pageNum}
	// (type 4 with a shelfid: the study's books not yet in that list, to add to it)
	static Reply bookList(Req q) {
		List<JsonObject> l;
		if (q.i("type", 1) == 4 && !q.s("shelfid").isEmpty()) {
			l = books(q.store, q.s("libid"), "", q.s("typeid"), q.s("bookname"));
			List<JsonObject> in = books(q.store, "", q.s("shelfid"), "", "");
			l.removeAll(in);
		} else {
			l = books(q.store, q.s("libid"), q.s("shelfid"), q.s("typeid"), q.s("bookname"));
		}
		l.sort((a, b) -> Long.compare(J.lng(b, "id", 0), J.lng(a, "id", 0)));
		JsonArray a = new JsonArray();
		for (JsonObject sb : Views.page(l, q.page(true), q.pageSize())) a.add(bookView(q.store, sb));
		return Reply.ok().data(a).put("totalResults", l.size()).put("type", q.i("type", 1));
	}

	static JsonObject shelfView(Store st, JsonObject s) {
		JsonObject o = J.copy(s);
		List<JsonObject> in = st.where("shelfBooks", "shelfid", J.str(s, "shelfid"));
		o.addProperty("shelfnum", in.size());
		o.addProperty("id", J.str(s, "shelfid"));
		if (!in.isEmpty()) {
			JsonObject sb = st.one("studyBooks", "id", J.str(in.get(0), "id"));
			JsonObject b = sb == null ? null : st.book(J.lng(sb, "bookid", 0));
			if (b != null) {
				o.addProperty("bookid", J.lng(b, "bookid", 0));
				if (J.str(s, "pic").isEmpty()) o.addProperty("pic", J.str(b, "bookjpgs"));
			}
		}
		return o;
	}

	private static Reply shelves(Req q, String libid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject s : q.store.list("shelves"))
			if (libid.isEmpty() || libid.equals(J.str(s, "libid"))) l.add(shelfView(q.store, s));
		return Reply.ok().data(Store.array(Views.page(l, q.page(true), q.pageSize()))).put("totalResults", l.size());
	}

	// POST /showbook/shelfList {libid, type, pageNo, pageNum}
	static Reply shelfList(Req q) {
		return shelves(q, q.s("libid").isEmpty() ? J.str(myStudy(q.store, q.reader), "libid") : q.s("libid"));
	}

	// POST /showbook/otherShelfList {libid (the reader's own), type, latitude, longtitude, pageNo, pageNum}: the
	// other studies' lists, where their study is; type 3 nearest first, 2 most collected, 1 newest (ids grow)
	static Reply otherShelfList(Req q) {
		double lat = q.d("latitude", 0), lng = q.d("longtitude", 0);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject s : q.store.list("shelves")) {
			JsonObject lib = q.store.one("studies", "libid", J.str(s, "libid"));
			if (lib == null || q.s("libid").equals(J.str(s, "libid"))) continue;
			JsonObject o = shelfView(q.store, s);
			o.add("latitude", lib.get("latitude"));
			o.add("longtitude", lib.get("longtitude"));
			l.add(o);
		}
		if (q.i("type", 3) == 1) l.sort((a, b) -> Long.compare(J.lng(b, "shelfid", 0), J.lng(a, "shelfid", 0)));
		else if (q.i("type", 3) == 2)
			l.sort((a, b) -> praised(q.store, 3, "shelf:" + J.str(b, "shelfid")) - praised(q.store, 3, "shelf:" + J.str(a, "shelfid")));
		else l.sort((a, b) -> Double.compare(km(a, lat, lng), km(b, lat, lng)));
		return Reply.ok().data(Store.array(Views.page(l, q.page(true), q.pageSize()))).put("totalResults", l.size());
	}

	// POST /showbook/addShelf {shelfid, libid, shelfname, pic, desc}: new or edited list
	static Reply saveShelf(Req q) {
		String lib = J.str(myStudy(q.store, q.reader), "libid");
		if (q.s("shelfname").trim().isEmpty()) return Reply.fail(0, "请填写书单名称");
		JsonObject s = q.s("shelfid").isEmpty() ? null : q.store.one("shelves", "shelfid", q.s("shelfid"));
		if (s != null && !lib.equals(J.str(s, "libid"))) return Reply.fail(0, "只能修改自己的书单");
		if (s == null) {
			s = J.o("shelfid", String.valueOf(q.store.nextId()), "libid", lib);
			q.store.list("shelves").add(s);
		}
		s.addProperty("shelfname", q.s("shelfname").trim());
		s.addProperty("pic", q.s("pic"));
		s.addProperty("description", q.s("desc"));
		return Reply.ok("保存成功").put("shelfid", J.str(s, "shelfid"));
	}

	private static List<String> strings(JsonElement e) {
		List<String> l = new ArrayList<String>();
		if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) l.add(x.getAsString());
		// org.json's put(key, List) sends the list's toString: "[a, b]"
		else if (e != null && e.isJsonPrimitive())
			for (String x : e.getAsString().replaceAll("^\\s*\\[|\\]\\s*$", "").split(","))
				if (!x.replace("\"", "").trim().isEmpty()) l.add(x.replace("\"", "").trim());
		return l;
	}

	// POST /showbook/deleteShelf {shelfid: []}
	static Reply deleteShelves(Req q) {
		String lib = J.str(myStudy(q.store, q.reader), "libid");
		List<String> ids = strings(q.body.get("shelfid"));
		q.store.list("shelves").removeIf(s -> ids.contains(J.str(s, "shelfid")) && lib.equals(J.str(s, "libid")));
		q.store.list("shelfBooks").removeIf(x -> ids.contains(J.str(x, "shelfid")));
		return Reply.ok("删除成功");
	}

	// POST /showbook/addtoShelf {shelfid, data: [catalogue book ids]}
	static Reply addToShelf(Req q) {
		JsonObject s = q.store.one("shelves", "shelfid", q.s("shelfid"));
		if (s == null) return Reply.fail(0, "书单不存在");
		// AddBooksToListAdapter sends catalogue book ids: each stands for a copy of the list's study
		// that is not in the list yet
		String lib = J.str(s, "libid");
		for (String bookid : strings(q.body.get("data"))) {
			JsonObject sb = q.store.first("studyBooks", x -> lib.equals(J.str(x, "libid")) && bookid.equals(J.str(x, "bookid"))
					&& q.store.first("shelfBooks", y -> J.str(x, "id").equals(J.str(y, "id")) && q.s("shelfid").equals(J.str(y, "shelfid"))) == null);
			if (sb != null) q.store.list("shelfBooks").add(J.o("shelfid", q.s("shelfid"), "id", J.str(sb, "id")));
		}
		return Reply.ok("添加成功");
	}

	// POST /showbook/addBook {libid, bookid: [], isbnlist: []}: puts catalogue books into the study
	static Reply addBooks(Req q) {
		String lib = J.str(myStudy(q.store, q.reader), "libid");
		int n = 0;
		List<String> unknown = new ArrayList<String>();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (String id : strings(q.body.get("bookid"))) {
			JsonObject b = q.store.book(Long.parseLong(id.replaceAll("\\D", "0")));
			if (b != null) found.add(b);
		}
		for (String isbn : strings(q.body.get("isbnlist"))) {
			JsonObject b = q.store.bookByIsbn(isbn);
			if (b != null) found.add(b);
			else unknown.add(isbn);
		}
		for (JsonObject b : found) {
			q.store.list("studyBooks").add(J.o("id", q.store.nextId(), "libid", lib, "bookid", J.lng(b, "bookid", 0), "status", "4",
					"money", 0, "price", J.str(b, "price"), "createdate", Store.now()));
			n++;
		}
		for (String isbn : unknown)
			if (q.store.first("unknownIsbns", x -> q.card().equals(J.str(x, "card")) && isbn.equals(J.str(x, "isbn"))) == null)
				q.store.list("unknownIsbns").add(J.o("id", q.store.nextId(), "card", q.card(), "isbn", isbn, "createtime", Store.now()));
		return Reply.ok("已收录" + n + "本" + (unknown.isEmpty() ? "" : "，" + unknown.size() + "个ISBN暂无书目"));
	}

	/** The reader's own study books among the given ids. */
	private static List<JsonObject> own(Req q, List<String> ids) {
		String lib = J.str(myStudy(q.store, q.reader), "libid");
		return q.store.find("studyBooks", sb -> lib.equals(J.str(sb, "libid")) && ids.contains(J.str(sb, "id")));
	}

	// POST /showbook/showBook {status, money, totalnum, discount, data: [study book ids]}
	static Reply editBooks(Req q) {
		List<JsonObject> l = own(q, strings(q.body.get("data")));
		if (l.isEmpty()) return Reply.fail(0, "没有选择图书");
		String status = q.s("status");
		if (!status.matches("[1-5]")) return Reply.fail(0, "状态不正确");
		for (JsonObject sb : l) {
			if ("6".equals(J.str(sb, "status"))) continue;
			sb.addProperty("status", status);
			sb.addProperty("money", q.d("money", 0));
			if (!q.s("discount").isEmpty()) sb.addProperty("discount", q.s("discount"));
			copies(q.store, sb, q.i("totalnum", 0));
		}
		return Reply.ok("设置成功");
	}

	/**
	 * The study keeps n copies of sb's book (ShowBookDetails' totalnum): the other copies that are in
	 * take sb's status and fee, copies like sb are added, or copies that are in are taken out.
	 */
	private static void copies(Store st, JsonObject sb, int n) {
		List<JsonObject> all = st.find("studyBooks", x -> J.str(sb, "libid").equals(J.str(x, "libid"))
				&& J.lng(x, "bookid", -1) == J.lng(sb, "bookid", 0));
		for (JsonObject x : all)
			if (!"6".equals(J.str(x, "status")))
				for (String k : new String[] { "status", "money", "discount" }) if (sb.has(k)) x.add(k, sb.get(k));
		for (int i = all.size(); i < n; i++) {
			JsonObject c = J.copy(sb);
			c.addProperty("id", st.nextId());
			c.addProperty("loancount", 0);
			st.list("studyBooks").add(c);
		}
		for (int i = all.size() - 1; i >= 0 && n > 0 && all.size() > n; i--) {
			JsonObject x = all.get(i);
			if (x == sb || "6".equals(J.str(x, "status"))) continue;
			st.list("studyBooks").remove(all.remove(i));
			st.list("shelfBooks").removeIf(y -> J.str(x, "id").equals(J.str(y, "id")));
		}
	}

	// POST /showbook/deleteBook {id (shelf or study), bookid: [], type}
	static Reply removeBooks(Req q) {
		List<String> ids = strings(q.body.get("bookid"));
		String id = q.s("id");
		JsonObject shelf = q.store.one("shelves", "shelfid", id);
		if (shelf != null) {
			q.store.list("shelfBooks").removeIf(x -> id.equals(J.str(x, "shelfid")) && ids.contains(J.str(x, "id")));
			return Reply.ok("已移出书单");
		}
		List<JsonObject> l = own(q, ids);
		if (l.isEmpty()) return Reply.fail(0, "没有选择图书");
		for (JsonObject sb : l) if ("6".equals(J.str(sb, "status"))) return Reply.fail(0, "借出中的图书不能删除");
		q.store.list("studyBooks").removeAll(l);
		q.store.list("shelfBooks").removeIf(x -> ids.contains(J.str(x, "id")));
		return Reply.ok("删除成功");
	}

	// POST /showbook/gbcategorysummary {libid, isfind}: books per category
	static Reply categories(Req q) {
		Map<String, Integer> n = new LinkedHashMap<String, Integer>();
		for (JsonObject c : q.store.list("categories")) n.put(J.str(c, "keyName"), 0);
		for (JsonObject sb : books(q.store, q.s("libid"), "", "", "")) {
			JsonObject b = q.store.book(J.lng(sb, "bookid", 0));
			String c = J.str(b, "categoryId");
			n.put(c, n.getOrDefault(c, 0) + 1);
		}
		JsonArray a = new JsonArray();
		for (JsonObject c : q.store.list("categories"))
			if (n.get(J.str(c, "keyName")) > 0 || q.i("isfind", 0) == 1)
				a.add(J.o("catecode", J.str(c, "keyName"), "catename", J.str(c, "keyValue"), "catenum", n.get(J.str(c, "keyName"))));
		// the owner's ISBNs the catalogue does not know, as the category "nsbk" (待识别图书)
		JsonObject s = q.store.one("studies", "libid", q.s("libid"));
		JsonObject owner = s == null ? null : q.store.readerById(J.str(s, "userId"));
		int unknown = owner == null ? 0 : q.store.where("unknownIsbns", "card", J.str(owner, "cardNumber")).size();
		if (unknown > 0 && q.i("isfind", 0) != 1) a.add(J.o("catecode", "nsbk", "catename", "待识别图书", "catenum", unknown));
		return Reply.ok().data(a);
	}

	// POST /showbook/booksCanBorrowAndDrift {libid, pageNo, pageNum, userid}
	static Reply lendable(Req q) {
		List<JsonObject> l = q.store.find("studyBooks", sb -> q.s("libid").equals(J.str(sb, "libid"))
				&& ("1".equals(J.str(sb, "status")) || "5".equals(J.str(sb, "status"))));
		JsonArray a = new JsonArray();
		for (JsonObject sb : Views.page(l, q.page(true), q.pageSize())) a.add(bookView(q.store, sb));
		return Reply.ok().data(a).put("totalnum", l.size());
	}

	// POST /showbook/booksBorrowed {libid, pageNo, pageNum}
	static Reply lentOut(Req q) {
		List<JsonObject> l = q.store.find("studyBooks", sb -> q.s("libid").equals(J.str(sb, "libid")) && "6".equals(J.str(sb, "status")));
		JsonArray a = new JsonArray();
		for (JsonObject sb : Views.page(l, q.page(true), q.pageSize())) a.add(bookView(q.store, sb));
		return Reply.ok().data(a).put("totalnum", l.size());
	}

	/** A reader borrows a study's book (borrow order with flag 2, libcode = the study's libid). */
	static Reply borrowFromStudy(Req q) {
		Store st = q.store;
		String libid = q.s("libcode");
		long bookid = q.l("bookID", 0);
		JsonObject sb = st.first("studyBooks", x -> libid.equals(J.str(x, "libid")) && J.lng(x, "bookid", -1) == bookid
				&& ("1".equals(J.str(x, "status")) || "5".equals(J.str(x, "status"))));
		if (sb == null) return Reply.fail(0, "该书暂不可借");
		JsonObject owner = st.one("studies", "libid", libid);
		if (owner != null && q.userId().equals(J.str(owner, "userId"))) return Reply.fail(0, "不能借阅自己书房的图书");
		JsonObject b = st.book(bookid);
		// the reader is told the loan price and the config's logistics fee (ShowBookDetailsActivity)
		int cost = J.num(b, "loanprice", 1) + J.num(st.config("metadata"), "logistics", 20);
		JsonObject r = q.reader;
		if (J.num(r, "points", 0) < cost) return Reply.fail(-1, "积分不足").data(BorrowApi.borrowedInfo(r, cost, 0));
		r.addProperty("points", J.num(r, "points", 0) - cost);
		BorrowApi.points(st, r, -cost, "借阅书房图书《" + J.str(b, "title") + "》");
		sb.addProperty("status", "6");
		sb.addProperty("requested", 1);
		st.list("studyLoans").add(J.o("itemid", String.valueOf(st.nextId()), "barcode", "S" + J.str(sb, "id"), "sbid",
				J.str(sb, "id"), "libid", libid, "bookid", bookid, "userid", q.userId(), "udisplay", J.str(r, "name"), "regTime",
				Store.now(), "integral", cost, "state", "requested"));
		return Reply.ok("借阅申请已提交，等待书房主人投递").data(BorrowApi.borrowedInfo(r, cost, 0));
	}

	// POST /showbook/booksNeedDeliver {libid, pageNo, pageNum}: borrow requests to deliver ({data: {data: [...]}})
	static Reply toDeliver(Req q) {
		List<JsonObject> l = q.store.find("studyLoans", x -> q.s("libid").equals(J.str(x, "libid")) && "requested".equals(J.str(x, "state")));
		JsonArray a = new JsonArray();
		for (JsonObject x : Views.page(l, q.page(true), q.pageSize())) {
			JsonObject o = BorrowApi.bookFields(q.store, x);
			for (String k : new String[] { "itemid", "barcode", "userid", "udisplay", "regTime", "integral", "libid" }) o.add(k, x.get(k));
			a.add(o);
		}
		// DeliverBookList reads the rows at data.data
		JsonObject data = new JsonObject();
		data.add("data", a);
		return Reply.ok().data(data).put("totalnum", l.size());
	}

	private static JsonObject studyLoan(Req q, String key, String value) {
		String lib = J.str(myStudy(q.store, q.reader), "libid");
		return q.store.first("studyLoans", x -> value.equals(J.str(x, key)) && lib.equals(J.str(x, "libid"))
				&& "requested".equals(J.str(x, "state")));
	}

	// POST /showbook/booksDelivered {barcode, borrowUserid, libid}
	static Reply delivered(Req q) {
		JsonObject x = studyLoan(q, "barcode", q.s("barcode"));
		if (x == null) return Reply.fail(0, "没有待投递的借阅");
		x.addProperty("state", "delivered");
		JsonObject owner = q.reader;
		int pts = J.num(x, "integral", 1);
		owner.addProperty("points", J.num(owner, "points", 0) + pts);
		BorrowApi.points(q.store, owner, pts, "书房图书借出奖励");
		return Reply.ok("已确认投递");
	}

	// DELETE /showbook/booksDeliverRefused/{itemId} (headers booktype, reasoncode)
	static Reply refused(Req q) {
		JsonObject x = studyLoan(q, "itemid", q.param("itemId"));
		if (x == null) return Reply.fail(0, "没有待投递的借阅");
		x.addProperty("state", "refused");
		x.addProperty("reasoncode", q.header("reasoncode") == null ? "" : q.header("reasoncode"));
		JsonObject sb = q.store.one("studyBooks", "id", J.str(x, "sbid"));
		if (sb != null) sb.addProperty("status", "1");
		JsonObject borrower = q.store.readerById(J.str(x, "userid"));
		if (borrower != null) {
			int pts = J.num(x, "integral", 1);
			borrower.addProperty("points", J.num(borrower, "points", 0) + pts);
			BorrowApi.points(q.store, borrower, pts, "书房拒绝投递，退还积分");
		}
		return Reply.ok("已拒绝投递");
	}

	// GET /find/books/{type}: discovery, 1 = most borrowed study books (hot), otherwise newest
	static Reply findBooks(Req q) {
		List<JsonObject> l = new ArrayList<JsonObject>(q.store.list("studyBooks"));
		if ("1".equals(q.param("type"))) l.sort((a, b) -> J.num(b, "loancount", 0) - J.num(a, "loancount", 0));
		else l.sort((a, b) -> J.str(b, "createdate").compareTo(J.str(a, "createdate")));
		JsonArray a = new JsonArray();
		for (JsonObject sb : Views.page(l, 0, 20)) a.add(SearchApi.studyBook(q.store, sb));
		return Reply.ok().data(a);
	}

	/** Catalogue data for an ISBN as MyGoodsBookMos reads it, with the copies in the reader's study. */
	private static Reply isbnDetail(Req q) {
		JsonObject b = q.store.bookByIsbn(q.s("isbn"));
		// an unknown ISBN is kept only when the reader adds it to the study (addBook's isbnlist)
		if (b == null) return Reply.fail(0, "未找到ISBN为" + q.s("isbn") + "的图书");
		return Reply.ok().data(J.a(Views.book(q.store, b))).put("totalResults", 1);
	}

	// POST /showbook/isbn/detailList {isbn, userid}
	static Reply scanToStudy(Req q) {
		return isbnDetail(q);
	}

	// POST /showbook/isbn/scannDetail {isbn, userid}
	static Reply scanDetail(Req q) {
		return isbnDetail(q);
	}

	// GET /showbook/{userId}/usbookList: ISBNs scanned that the catalogue does not know
	static Reply unknownIsbns(Req q) {
		return Reply.ok().data(Store.array(q.store.where("unknownIsbns", "card", q.card())));
	}

	// POST /nsbook/deleteNSBook {isbns: []}
	static Reply deleteUnknown(Req q) {
		List<String> l = strings(q.body.get("isbns"));
		q.store.list("unknownIsbns").removeIf(x -> q.card().equals(J.str(x, "card")) && l.contains(J.str(x, "isbn")));
		return Reply.ok("删除成功");
	}

	// POST /nsbook/getEditDetail {isbn}: what the reader entered for an unknown ISBN
	static Reply unknownDetail(Req q) {
		JsonObject x = q.store.first("nsbooks", o -> q.s("isbn").equals(J.str(o, "isbn")) && q.card().equals(J.str(o, "card")));
		JsonObject b = x == null ? J.o("isbn", q.s("isbn")) : J.copy(x);
		b.remove("card");
		return Reply.ok().put("book", b);
	}

	// POST /nsbook/editNSBook {title, author, publisher, pubdate, isbn, page, price, booksize, bookjpgb, summary}
	static Reply editUnknown(Req q) {
		if (q.s("isbn").isEmpty() || q.s("title").isEmpty()) return Reply.fail(0, "ISBN和书名不能为空");
		q.store.list("nsbooks").removeIf(o -> q.s("isbn").equals(J.str(o, "isbn")) && q.card().equals(J.str(o, "card")));
		JsonObject b = J.copy(q.body);
		b.addProperty("card", q.card());
		q.store.list("nsbooks").add(b);
		return Reply.ok("已提交，等待图书馆审核");
	}
}
