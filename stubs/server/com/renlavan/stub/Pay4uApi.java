package com.renlavan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Stands in for the library's server: "pay for you" (pay4u), the library buying a book a reader
 * asks for, in a bookstore or online, and lending it to them. Only readers whose library codes
 * hold "ST" qualify. A reservation shows in the current loans list until it is cancelled.
 */
final class Pay4uApi {

	static final String RULES = "1. 书香园区读者可申请图书馆代为购书（“你选书，我买单”）。\n2. 每位读者同时最多申请3册。\n3. 图书到馆后通知读者取书，借期30天。";

	private Pay4uApi() {
	}

	static boolean qualified(JsonObject r) {
		return r != null && J.str(r, "libcodes").contains("ST");
	}

	static JsonObject view(Store st, JsonObject b) {
		JsonObject o = J.copy(b);
		int taken = st.find("pay4uReservations", p -> J.lng(p, "bookid", -1) == J.lng(b, "id", 0) && J.num(p, "state", 1) == 1).size();
		o.addProperty("reservenum", J.num(b, "reservenum", 0) + taken);
		o.addProperty("stock", Math.max(0, J.num(b, "stock", 0) - taken));
		return o;
	}

	/** A reservation as a row of the current loans list (BorrowInfo, cancel = btnAction 2). */
	static JsonObject reservationView(Store st, JsonObject p) {
		JsonObject b = st.one("pay4uBooks", "id", J.lng(p, "bookid", 0));
		JsonObject o = b == null ? new JsonObject() : J.copy(b);
		o.addProperty("id", J.str(p, "id"));
		o.addProperty("itemid", J.str(p, "id"));
		o.addProperty("loandate", J.str(p, "created"));
		o.addProperty("returndate", "");
		o.addProperty("booktype", 2);
		o.addProperty("state", 6);
		o.addProperty("statusText", "代购中");
		o.addProperty("statusDesc", "图书馆正在为您采购");
		o.addProperty("pay4uMsg", "图书到馆后将通知您");
		o.addProperty("showPay4uCancel", 1);
		o.addProperty("btnLabel", "取消代购");
		o.addProperty("btnAction", 2);
		o.addProperty("hideBtn", 0);
		o.addProperty("hideReturnDate", 1);
		o.addProperty("borrowDateLabel", "申请日期");
		o.addProperty("borrowDesc", "");
		return o;
	}

	private static Reply list(Req q, Predicate<JsonObject> p, boolean oneBased) {
		List<JsonObject> hits = q.store.find("pay4uBooks", p);
		int size = q.pageSize();
		JsonArray a = new JsonArray();
		for (JsonObject b : Views.page(hits, q.page(oneBased), size)) a.add(view(q.store, b));
		return Reply.ok().data(a).put("count", hits.size()).put("totalPage", Views.pages(hits.size(), size));
	}

	// POST /pay4u/prePayBook {isbn}: a book scanned in a bookstore
	static Reply byIsbn(Req q) {
		String isbn = q.s("isbn").replace("-", "").trim();
		List<JsonObject> hits = q.store.where("pay4uBooks", "isbn", isbn);
		if (hits.isEmpty()) return Reply.fail(0, "该书不在代购书目中");
		JsonArray a = new JsonArray();
		for (JsonObject b : hits) a.add(view(q.store, b));
		return Reply.ok("").data(a).put("count", a.size());
	}

	private static Reply reserve(Req q, JsonObject b) {
		if (!qualified(q.reader)) return Reply.fail(0, "您不是书香园区读者，不能申请代购");
		if (b == null) return Reply.fail(0, "图书不存在");
		String card = q.card();
		List<JsonObject> mine = q.store.find("pay4uReservations", p -> card.equals(J.str(p, "card")) && J.num(p, "state", 1) == 1);
		for (JsonObject p : mine) if (J.lng(p, "bookid", -1) == J.lng(b, "id", 0)) return Reply.fail(0, "您已申请过这本书");
		if (mine.size() >= 3) return Reply.fail(0, "最多同时申请3册");
		if (J.num(view(q.store, b), "stock", 0) <= 0) return Reply.fail(0, "该书已无库存");
		q.store.list("pay4uReservations").add(J.o("id", q.store.nextId(), "card", card, "bookid", J.lng(b, "id", 0), "state", 1,
				"created", Store.now()));
		return Reply.ok("申请成功，图书到馆后将通知您");
	}

	// POST /pay4u/prePayBook/reserve {bookid, isbn}
	static Reply reserveScanned(Req q) {
		JsonObject b = q.store.one("pay4uBooks", "id", q.l("bookid", -1));
		if (b == null) b = q.store.one("pay4uBooks", "isbn", q.s("isbn"));
		return reserve(q, b);
	}

	// POST /pay4u/prePayBook/online/reserve {bookid}
	static Reply reserveOnline(Req q) {
		return reserve(q, q.store.one("pay4uBooks", "id", q.l("bookid", -1)));
	}

	// GET /pay4u/book/classes
	static Reply classes(Req q) {
		Set<String> s = new LinkedHashSet<String>();
		for (JsonObject b : q.store.list("pay4uBooks")) s.add(J.str(b, "classname"));
		return Reply.ok().data(J.arr(new ArrayList<String>(s)));
	}

	// GET /pay4u/prePayBook/online/query/{page}/{size}
	static Reply online(Req q) {
		q.body.addProperty("curpage", q.param("page"));
		q.body.addProperty("columns", q.param("size"));
		return list(q, b -> true, true);
	}

	// POST /pay4u/book/class {classname, curPage, pageColumns}
	static Reply byClass(Req q) {
		return list(q, b -> q.s("classname").isEmpty() || q.s("classname").equals(J.str(b, "classname")), true);
	}

	// POST /pay4u/prePayBook/online/query/title {title, curpage, columns}
	static Reply byTitle(Req q) {
		return list(q, b -> Views.has(J.str(b, "title"), q.s("title")) || Views.has(J.str(b, "author"), q.s("title")), true);
	}

	// GET /pay4u/reader/qualification
	static Reply qualification(Req q) {
		return qualified(q.reader) ? Reply.ok("您可以申请代购") : Reply.fail(0, "您不是书香园区读者，不能申请代购");
	}

	// GET /pay4u/rules
	static Reply rules(Req q) {
		return Reply.ok().data(RULES);
	}

	// POST /pay4u/cancel {bookid}: bookid is the reservation's id (the current loans row)
	static Reply cancel(Req q) {
		String id = q.s("bookid"), card = q.card();
		JsonObject p = q.store.first("pay4uReservations", x -> card.equals(J.str(x, "card")) && J.num(x, "state", 1) == 1
				&& (id.equals(J.str(x, "id")) || id.equals(J.str(x, "bookid"))));
		if (p == null) return Reply.fail(0, "没有这条代购申请");
		p.addProperty("state", 0);
		return Reply.ok("已取消代购申请");
	}

	// GET /pay4u/prePayBook/bookDetail/{id}
	static Reply detail(Req q) {
		JsonObject b = q.store.one("pay4uBooks", "id", q.paramLong("id", -1));
		if (b == null) return Reply.fail(0, "图书不存在");
		return Reply.ok().data(view(q.store, b));
	}
}
