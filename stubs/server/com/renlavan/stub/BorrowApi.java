package com.renlavan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the library's server: borrowing and reserving online (orders delivered to a
 * pick-up point), current loans and their history, renewal, parcels and their logs, the smart
 * box, self-service return points, and debts. An order's ostatus uses the codes PackageAdapter
 * shows: 3 on its way -> 4 at the pick-up point (deliverOrders, POST /stub/deliver) -> 9 picked
 * up (the box: getBookFromBox), when it becomes a loan; 36 = given up (cancelled). A reservation
 * waits (ostatus 3, state 1) until a copy comes back. Order logs carry BookLogAdapter's codes.
 */
final class BorrowApi {

	static final int ORDERED = 3, AT_POINT = 4, PICKED_UP = 9, CANCELLED = 36;
	/** BookLogAdapter's log codes. */
	static final int LOG_BORROW = 1000, LOG_RESERVE = 1001, LOG_SENT = 1006, LOG_ARRIVED = 1007, LOG_CANCEL_BORROW = 1008,
			LOG_CANCEL_RESERVE = 1016, LOG_TAKEN = 1020;
	static final int LOAN_DAYS = 30;
	static final double FINE_PER_DAY = 0.1;

	private BorrowApi() {
	}

	static JsonObject rule(Store st, JsonObject r) {
		JsonObject rule = st.one("loanRules", "levelCode", J.str(r, "levelCode"));
		return rule == null ? J.o("loannum", "5", "deposit", "100") : rule;
	}

	static List<JsonObject> loans(Store st, String card) {
		return st.where("loans", "card", card);
	}

	static List<JsonObject> openOrders(Store st, String card) {
		return st.find("orders", o -> card.equals(J.str(o, "card")) && J.num(o, "ostatus", 0) < PICKED_UP);
	}

	/**
	 * What the detail screens show as 可预约数 (libinfo "reservation"): the copies out on loan or
	 * on their way to a reader, in a library that takes reservations; 0 while a copy is on the shelf.
	 */
	static int reservable(Store st, long bookid, String lib) {
		if (Views.available(st, bookid, lib) > 0) return 0;
		JsonObject meta = J.obj(st.config("metadata"), "orderStatusList");
		int n = 0;
		for (JsonObject h : st.holdings(bookid)) {
			String hl = J.str(h, "libcode");
			if (!lib.isEmpty() && !lib.equals(hl)) continue;
			boolean can = true;
			for (JsonObject os : J.objects(J.array(meta, "orderStatusList")))
				if (hl.equals(J.str(os, "libcode"))) can = "1".equals(J.str(os, "canOrder"));
			if (can && !"在架".equals(J.str(h, "status"))) n++;
		}
		return n;
	}

	/** The catalogue fields of a copy's book (bookid) under BorrowInfo / Orderitem / BorrowHistory keys, with the copy's libcode. */
	static JsonObject bookFields(Store st, JsonObject copy) {
		JsonObject b = st.book(J.lng(copy, "bookid", 0));
		JsonObject o = b == null ? new JsonObject() : Views.book(st, b, J.str(copy, "libcode"));
		o.remove("libname");
		return o;
	}

	/** A loan as BorrowInfo reads it (current loans). */
	static JsonObject loanView(Store st, JsonObject l) {
		JsonObject o = bookFields(st, l);
		int days = Store.daysUntil(J.str(l, "returndate"));
		boolean over = days < 0;
		int renewed = J.num(l, "loancount", 0);
		// BorrowInfo needs a numeric id: a loan gets one the first time it is shown
		if (!l.has("id")) l.addProperty("id", st.nextId());
		o.addProperty("id", J.lng(l, "id", 0));
		o.addProperty("itemid", J.str(l, "barcode"));
		o.addProperty("barcode", J.str(l, "barcode"));
		o.addProperty("loandate", J.str(l, "loandate"));
		o.addProperty("returndate", J.str(l, "returndate"));
		o.addProperty("duetime", J.str(l, "returndate"));
		o.addProperty("loancount", String.valueOf(renewed));
		o.addProperty("overdays", over ? -days : 0);
		o.addProperty("state", over ? 3 : 1);
		o.addProperty("rulestate", over ? "超期" : "正常");
		o.addProperty("rdid", J.str(l, "card"));
		o.addProperty("booktype", 1);
		o.addProperty("statusText", over ? "已超期" : "借阅中");
		o.addProperty("statusDesc", over ? "已超期" + (-days) + "天，请尽快归还" : "");
		o.addProperty("btnLabel", "续借");
		o.addProperty("btnAction", 4);
		o.addProperty("hideBtn", renewed >= 1 || over ? 1 : 0);
		o.addProperty("hideReturnDate", 0);
		o.addProperty("borrowDateLabel", "借阅日期");
		o.addProperty("borrowDesc", renewed >= 1 ? "已续借" : "");
		JsonObject pre = st.one("prereturns", "barcode", J.str(l, "barcode"));
		o.addProperty("preReturnMsg", pre == null ? "" : "已在" + J.str(pre, "prename") + "自助还书");
		o.addProperty("preReturnTime", pre == null ? "" : J.str(pre, "prereturntime"));
		return o;
	}

	static String orderStatusText(JsonObject o) {
		if ("reserve".equals(J.str(o, "kind"))) return "预约排队中";
		switch (J.num(o, "ostatus", 0)) {
		case ORDERED:
			return "配送中";
		case AT_POINT:
			return "已到取书点";
		case PICKED_UP:
			return "已取书";
		default:
			return "已取消";
		}
	}

	/** An open order as BorrowInfo reads it (current loans list). */
	static JsonObject orderView(Store st, JsonObject ord) {
		JsonObject o = bookFields(st, ord);
		boolean reserve = "reserve".equals(J.str(ord, "kind"));
		JsonObject p = st.pickaddress(J.str(ord, "appartmentcode"));
		o.addProperty("id", J.lng(ord, "orderid", 0));
		o.addProperty("itemid", J.str(ord, "orderid"));
		o.addProperty("orderno", J.str(ord, "orderid"));
		o.addProperty("barcode", J.str(ord, "barcode"));
		o.addProperty("loandate", J.str(ord, "created"));
		o.addProperty("returndate", "");
		o.addProperty("state", reserve ? 10 : 2);
		o.addProperty("booktype", 1);
		o.addProperty("statusText", orderStatusText(ord));
		o.addProperty("statusDesc", p == null ? "" : "取书点：" + J.str(p, "appartment"));
		o.addProperty("btnLabel", reserve ? "取消预约" : "取消借阅");
		o.addProperty("btnAction", reserve ? 3 : 1);
		o.addProperty("hideBtn", J.num(ord, "ostatus", 0) == AT_POINT ? 1 : 0);
		o.addProperty("hideReturnDate", 1);
		o.addProperty("borrowDateLabel", reserve ? "预约日期" : "下单日期");
		o.addProperty("borrowDesc", J.num(ord, "ostatus", 0) != AT_POINT ? ""
				: J.str(ord, "boxpwd").isEmpty() ? "图书已到取书点，请在我的包裹中获取取书密码" : "图书已到取书点，取书密码 " + J.str(ord, "boxpwd"));
		o.addProperty("rdid", J.str(ord, "card"));
		return o;
	}

	/** The reader's points, deposit and what borrowing costs (ReturnBorrowedInfo). */
	static JsonObject borrowedInfo(JsonObject r, int cost, double depositNeed) {
		int pts = J.num(r, "points", 0);
		return J.o("saving", J.money(depositNeed), "integral", String.valueOf(Math.max(0, cost - pts)), "loanIntegral",
				String.valueOf(cost), "availableIntegral", String.valueOf(pts), "totalIntegral", String.valueOf(pts));
	}

	private static void log(JsonObject ord, int type, String name, String who) {
		if (!ord.has("log")) ord.add("log", new JsonArray());
		ord.getAsJsonArray("log").add(J.o("logname", name, "logtype", type, "optime", Store.now(), "opuser", who));
	}

	/** The checks both borrowing and reserving make; null when the reader may go on. */
	private static Reply check(Req q, JsonObject b, JsonObject r, JsonObject point, boolean reserve) {
		Store st = q.store;
		if ("1".equals(J.str(r, "status"))) return Reply.fail(0, "读者证尚未开通");
		if (J.str(r, "mobile").isEmpty()) return Reply.fail(-9, "请先绑定手机号码");
		if (point == null) return Reply.fail(0, "请先选择取书点");
		if (q.i("chkPickAddrOutservice", 1) == 1 && J.num(point, "isopen", 1) != 1)
			return Reply.fail(0, "取书点“" + J.str(point, "appartment") + "”暂停服务，图书将在恢复服务后送达").put("continue_borrow", 1);
		if (Store.amount(r, "debt") > 0) return Reply.fail(0, "您有欠款" + J.money(Store.amount(r, "debt")) + "元未缴清，请先缴纳欠款");
		String card = J.str(r, "cardNumber");
		long bookid = J.lng(b, "bookid", 0);
		for (JsonObject l : loans(st, card)) {
			if (J.lng(l, "bookid", -1) == bookid) return Reply.fail(0, "您已借阅此书");
			if (Store.daysUntil(J.str(l, "returndate")) < 0) return Reply.fail(0, "您有超期图书未还，请先归还");
		}
		for (JsonObject o : openOrders(st, card))
			if (J.lng(o, "bookid", -1) == bookid) return Reply.fail(0, reserve ? "您已预约此书" : "您已下单借阅此书");
		int limit = J.num(rule(st, r), "loannum", 5);
		if (loans(st, card).size() + openOrders(st, card).size() >= limit)
			return Reply.fail(0, "已达到可借数量上限（" + limit + "册）");
		double deposit = Store.amount(r, "deposit"), lack = J.dbl(rule(st, r), "deposit", 0) - deposit;
		int cost = J.num(b, "loanprice", 1);
		boolean fewPoints = J.num(r, "points", 0) < cost;
		if (lack > 0) return fewPoints ? Reply.fail(-8, "押金和积分不足").data(borrowedInfo(r, cost, lack))
				: Reply.fail(-7, "押金不足").data(borrowedInfo(r, 0, lack));
		// a book dearer than the deposit asks a deposit of its price ("CNY 59.70")
		double price = J.dbl(J.o("price", J.str(b, "price").replaceAll("[^0-9.]", "")), "price", 0);
		if (price > deposit) return Reply.fail(-2, "该书需按书价缴纳押金").data(borrowedInfo(r, 0, price));
		if (fewPoints) return Reply.fail(-1, "积分不足").data(borrowedInfo(r, cost, 0));
		return null;
	}

	private static JsonObject point(Req q, JsonObject r) {
		String a = q.s("appartment").isEmpty() ? J.str(r, "appartmentcode") : q.s("appartment");
		return q.store.pickaddress(a);
	}

	// POST /order/borrow/GlobalReal {bookID, district, appartment, libcode, flag, chkPickAddrOutservice, osinfo}
	static Reply borrow(Req q) {
		Store st = q.store;
		if (q.i("flag", 1) == 2) return StudyApi.borrowFromStudy(q);
		JsonObject r = q.reader, b = BookApi.book(q);
		if (b == null) return Reply.fail(0, "图书不存在");
		JsonObject point = point(q, r);
		Reply no = check(q, b, r, point, false);
		if (no != null) return no;
		long bookid = J.lng(b, "bookid", 0);
		String lib = q.s("libcode");
		JsonObject copy = st.first("holdings", h -> J.lng(h, "bookid", -1) == bookid && "在架".equals(J.str(h, "status"))
				&& (lib.isEmpty() || st.library(lib) == null || lib.equals(J.str(h, "libcode"))));
		if (copy == null) return Reply.fail(0, "该书暂无可借复本，可以预约");
		int cost = J.num(b, "loanprice", 1);
		r.addProperty("points", J.num(r, "points", 0) - cost);
		copy.addProperty("status", "预借");
		JsonObject ord = J.o("orderid", String.valueOf(st.nextId()), "card", J.str(r, "cardNumber"), "kind", "borrow",
				"bookid", bookid, "barcode", J.str(copy, "barcode"), "libcode", J.str(copy, "libcode"), "appartmentcode",
				J.str(point, "appartmentcode"), "ostatus", ORDERED, "created", Store.now(), "boxpwd", "");
		log(ord, LOG_BORROW, "读者在网上预借", J.str(r, "name"));
		st.list("orders").add(ord);
		points(st, r, -cost, "借阅《" + J.str(b, "title") + "》");
		return Reply.ok("借阅成功，图书将送至取书点“" + J.str(point, "appartment") + "”").data(borrowedInfo(r, cost, 0))
				.put("orderid", J.str(ord, "orderid"));
	}

	/** Records a change of points (integral details). */
	static void points(Store st, JsonObject r, int delta, String what) {
		st.list("integralDetails").add(J.o("card", J.str(r, "cardNumber"), "id", st.nextId(), "type", delta < 0 ? 2 : 1,
				"title", what, "money", String.valueOf(delta), "balance", String.valueOf(J.num(r, "points", 0)),
				"description", what, "optime", Store.now()));
	}

	// POST /order/reserve/GlobalReal {bookID, district, appartment, libcode, chkPickAddrOutservice, osinfo}
	static Reply reserve(Req q) {
		Store st = q.store;
		JsonObject r = q.reader, b = BookApi.book(q);
		if (b == null) return Reply.fail(0, "图书不存在");
		String lib = q.s("libcode").isEmpty() ? "SDLL" : q.s("libcode");
		JsonObject os = null;
		JsonObject meta = J.obj(st.config("metadata"), "orderStatusList");
		for (JsonObject o : J.objects(J.array(meta, "orderStatusList")))
			if (lib.equals(J.str(o, "libcode"))) os = o;
		if (os != null && !"1".equals(J.str(os, "canOrder"))) return Reply.fail(0, st.libname(lib) + "不开放预约");
		JsonObject point = point(q, r);
		Reply no = check(q, b, r, point, true);
		if (no != null) return no;
		long bookid = J.lng(b, "bookid", 0);
		if (Views.available(st, bookid, "") > 0) return Reply.fail(0, "该书有可借复本，请直接借阅");
		if (Views.total(st, bookid, "") == 0) return Reply.fail(0, "该书没有馆藏，不能预约");
		JsonObject ord = J.o("orderid", String.valueOf(st.nextId()), "card", J.str(r, "cardNumber"), "kind", "reserve",
				"bookid", bookid, "barcode", "", "libcode", lib, "appartmentcode", J.str(point, "appartmentcode"),
				"ostatus", ORDERED, "state", 1, "created", Store.now(), "boxpwd", "");
		log(ord, LOG_RESERVE, "读者在网上预约", J.str(r, "name"));
		st.list("orders").add(ord);
		int queue = Views.reservations(st, bookid);
		return Reply.ok("您是第" + queue + "位预约者，图书归还后将送至取书点").put("orderid", J.str(ord, "orderid"));
	}

	private static JsonObject ownOrder(Req q, String kind) {
		String id = q.param("itemId"), card = q.card();
		return q.store.first("orders", o -> id.equals(J.str(o, "orderid")) && card.equals(J.str(o, "card"))
				&& kind.equals(J.str(o, "kind")));
	}

	// DELETE /order/GlobalCancelBorrow/real/{itemId} (header booktype)
	static Reply cancelBorrow(Req q) {
		JsonObject o = ownOrder(q, "borrow");
		if (o == null) return Reply.fail(0, "订单不存在").put("orderitemid", q.param("itemId"));
		if (J.num(o, "ostatus", 0) != ORDERED) return Reply.fail(0, "图书已送达取书点，不能取消").put("orderitemid", q.param("itemId"));
		o.addProperty("ostatus", CANCELLED);
		log(o, LOG_CANCEL_BORROW, "读者自己取消预借", J.str(q.reader, "name"));
		release(q.store, J.str(o, "barcode"));
		JsonObject b = q.store.book(J.lng(o, "bookid", 0));
		int cost = b == null ? 1 : J.num(b, "loanprice", 1);
		q.reader.addProperty("points", J.num(q.reader, "points", 0) + cost);
		points(q.store, q.reader, cost, "取消借阅退还积分");
		return Reply.ok("已取消借阅").put("orderitemid", q.param("itemId"));
	}

	// DELETE /order/GlobalCancelReserve/real/{itemId}
	static Reply cancelReserve(Req q) {
		JsonObject o = ownOrder(q, "reserve");
		if (o == null || J.num(o, "ostatus", 0) >= PICKED_UP) return Reply.fail(0, "预约不存在").put("orderitemid", q.param("itemId"));
		o.addProperty("ostatus", CANCELLED);
		log(o, LOG_CANCEL_RESERVE, "读者自己取消预约", J.str(q.reader, "name"));
		return Reply.ok("已取消预约").put("orderitemid", q.param("itemId"));
	}

	/**
	 * A copy comes back (return or cancelled order): the oldest waiting reservation of its book
	 * gets it as a borrow order, otherwise it goes back on the shelf.
	 */
	static void release(Store st, String barcode) {
		JsonObject h = st.holding(barcode);
		if (h == null) return;
		long bookid = J.lng(h, "bookid", 0);
		JsonObject res = st.first("orders", o -> "reserve".equals(J.str(o, "kind")) && J.lng(o, "bookid", -1) == bookid
				&& J.num(o, "ostatus", 0) == ORDERED);
		if (res == null) {
			h.addProperty("status", "在架");
			return;
		}
		h.addProperty("status", "预借");
		res.addProperty("kind", "borrow");
		res.addProperty("barcode", barcode);
		res.addProperty("libcode", J.str(h, "libcode"));
		log(res, LOG_SENT, "预约到书，图书已送出", "图书馆");
		st.list("notifications").add(J.o("card", J.str(res, "card"), "notiID", st.nextId(), "notiTitle", "预约到书通知",
				"notiMsg", "您预约的《" + J.str(st.book(bookid), "title") + "》已有复本，正在配送到取书点。", "notiTime", Store.now(), "read", 0));
	}

	/** Moves every order on its way to its pick-up point (the box password is set when the reader asks). */
	static int deliverOrders(Store st) {
		int n = 0;
		for (JsonObject o : st.list("orders")) {
			if ("borrow".equals(J.str(o, "kind")) && J.num(o, "ostatus", 0) == ORDERED) {
				o.addProperty("ostatus", AT_POINT);
				log(o, LOG_ARRIVED, "图书已到达", "物流");
				n++;
			}
		}
		return n;
	}

	// POST /stub/deliver (not an app call): the library delivers all orders to their points
	static Reply deliver(Req q) {
		int n = deliverOrders(q.store);
		return Reply.ok("delivered " + n).put("delivered", n);
	}

	/** The reader takes an order from its pick-up point: it becomes a loan. */
	static void pickUp(Store st, JsonObject o) {
		o.addProperty("ostatus", PICKED_UP);
		log(o, LOG_TAKEN, "读者取包裹", "取书点");
		JsonObject h = st.holding(J.str(o, "barcode"));
		if (h != null) h.addProperty("status", "借出");
		st.list("loans").add(J.o("card", J.str(o, "card"), "barcode", J.str(o, "barcode"), "bookid", J.lng(o, "bookid", 0),
				"loandate", Store.now(), "returndate", Store.daysFromNow(LOAN_DAYS).substring(0, 10) + " 23:59:59",
				"loancount", 0, "libcode", J.str(o, "libcode"), "orderid", J.str(o, "orderid")));
		JsonObject b = st.book(J.lng(o, "bookid", 0));
		if (b != null) b.addProperty("loancount", J.num(b, "loancount", 0) + 1);
	}

	// POST /order/getBookFromBox {data: AES({"appartmentcode": ...})}: the answer is AES too
	static Reply bookFromBox(Req q) {
		String plain = Crypto.decrypt(q.s("data"));
		JsonObject in = J.parse(plain);
		String code = J.str(in, "appartmentcode", q.s("appartmentcode"));
		String card = q.card();
		List<JsonObject> ready = q.store.find("orders", o -> card.equals(J.str(o, "card")) && J.num(o, "ostatus", 0) == AT_POINT
				&& (code.isEmpty() || code.equals(J.str(o, "appartmentcode"))));
		JsonObject out;
		if (plain == null) out = J.o("result", 0, "message", "请求数据无法解密");
		else if (ready.isEmpty()) out = J.o("result", 0, "message", "该取书点没有您待取的图书");
		else {
			for (JsonObject o : ready) pickUp(q.store, o);
			out = J.o("result", 1, "message", "取书成功，共" + ready.size() + "册，请在" + LOAN_DAYS + "天内归还");
		}
		return Reply.ok().data(Crypto.encrypt(out.toString()));
	}

	// GET /mmlib/setboxpwd/{card}/{orderid}: sets (once) and answers the box password of the
	// reader's parcels at the order's point, one for all of them, as the app shows it on each
	static Reply boxPassword(Req q) {
		String id = q.param("orderid"), card = q.card();
		JsonObject o = q.store.first("orders", x -> id.equals(J.str(x, "orderid")) && card.equals(J.str(x, "card")));
		if (o == null) return Reply.fail(0, "订单不存在").data("");
		if (J.num(o, "ostatus", 0) != AT_POINT) return Reply.fail(0, "图书尚未到达取书点").data("");
		List<JsonObject> here = q.store.find("orders", x -> card.equals(J.str(x, "card")) && J.num(x, "ostatus", 0) == AT_POINT
				&& J.str(o, "appartmentcode").equals(J.str(x, "appartmentcode")));
		String pwd = here.stream().map(x -> J.str(x, "boxpwd")).filter(p -> !p.isEmpty()).findFirst()
				.orElse(String.format("%06d", new java.util.Random().nextInt(1000000)));
		for (JsonObject x : here) x.addProperty("boxpwd", pwd);
		return Reply.ok("取书密码：" + pwd).data(pwd);
	}

	/** An order as BookOrder reads it (a parcel with its item). */
	static JsonObject packageView(Store st, JsonObject o) {
		JsonObject p = st.pickaddress(J.str(o, "appartmentcode"));
		JsonObject item = bookFields(st, o);
		item.addProperty("itemid", J.str(o, "orderid"));
		item.addProperty("barcode", J.str(o, "barcode"));
		return J.o("orderid", J.str(o, "orderid"), "packageid", "PK" + J.str(o, "orderid"), "appartment",
				p == null ? "" : J.str(p, "appartment"), "ostatus", J.num(o, "ostatus", 0), "status", orderStatusText(o),
				"payDate", J.str(o, "created"), "created", J.str(o, "created"), "deliveryName", J.str(o, "deliveryName"),
				"deliveryOrderno", J.str(o, "deliveryOrderno"), "boxpwd", J.num(o, "ostatus", 0) == AT_POINT && !J.str(o, "boxpwd").isEmpty() ? "取书密码：" + J.str(o, "boxpwd") : "",
				"orderitemsCount", 1, "pick", p == null ? new JsonObject() : J.copy(p), "itemList", J.a(item),
				"kind", J.str(o, "kind"));
	}

	// GET /order/currentbookorderlist: open borrow orders (parcels)
	static Reply currentPackages(Req q) {
		JsonArray a = new JsonArray();
		for (JsonObject o : openOrders(q.store, q.card())) if ("borrow".equals(J.str(o, "kind"))) a.add(packageView(q.store, o));
		return Reply.ok().data(a);
	}

	// POST /order/historybookorderlist {startdate, enddate}: closed orders in the date range
	static Reply historyPackages(Req q) {
		int from = Store.dayNumber(q.s("startdate")), to = Store.dayNumber(q.s("enddate"));
		String card = q.card();
		JsonArray a = new JsonArray();
		for (JsonObject o : q.store.find("orders", o -> card.equals(J.str(o, "card")) && J.num(o, "ostatus", 0) >= PICKED_UP)) {
			int d = Store.dayNumber(J.str(o, "created"));
			if ((from < 0 || d >= from) && (to < 0 || d <= to)) a.add(packageView(q.store, o));
		}
		return Reply.ok().data(a);
	}

	// GET /order/currentitems/{userId}: the items of open orders
	static Reply currentItems(Req q) {
		JsonArray a = new JsonArray();
		for (JsonObject o : openOrders(q.store, q.card())) a.add(packageView(q.store, o).getAsJsonArray("itemList").get(0));
		return Reply.ok().data(a);
	}

	// GET /order/archive/items/{orderid}
	static Reply archivedItems(Req q) {
		String id = q.param("orderid"), card = q.card();
		JsonObject o = q.store.first("orders", x -> id.equals(J.str(x, "orderid")) && card.equals(J.str(x, "card")));
		if (o == null) return Reply.fail(0, "订单不存在").put("orderid", id);
		return Reply.ok().put("orderid", id).data(packageView(q.store, o).getAsJsonArray("itemList"));
	}

	// POST /booklog/packagelog {packageid}
	static Reply packageLog(Req q) {
		String id = q.s("packageid").replaceFirst("^PK", ""), card = q.card();
		JsonObject o = q.store.first("orders", x -> id.equals(J.str(x, "orderid")) && card.equals(J.str(x, "card")));
		if (o == null) return Reply.fail(0, "包裹不存在");
		return Reply.ok().put("booklog", J.array(o, "log"));
	}

	// POST /order/{orderid}/bookOrderLog
	static Reply orderLog(Req q) {
		String id = q.param("orderid").replaceFirst("^PK", ""), card = q.card();
		JsonObject o = q.store.first("orders", x -> id.equals(J.str(x, "orderid")) && card.equals(J.str(x, "card")));
		if (o == null) return Reply.fail(0, "订单不存在");
		return Reply.ok().data(J.array(o, "log"));
	}

	// POST /backend/producerealorders {opId, libName}: the library's batch run, delivers orders
	static Reply produceOrders(Req q) {
		return Reply.ok("已生成配送单" + deliverOrders(q.store) + "件");
	}

	// GET /mmlib/myborrow/{card}, /mmlib/global/myborrow/{card}: loans and open orders
	static Reply myBorrow(Req q) {
		JsonArray a = new JsonArray();
		for (JsonObject l : loans(q.store, q.card())) a.add(loanView(q.store, l));
		for (JsonObject o : openOrders(q.store, q.card())) a.add(orderView(q.store, o));
		for (JsonObject p : q.store.find("pay4uReservations", p -> q.card().equals(J.str(p, "card")) && J.num(p, "state", 1) == 1))
			a.add(Pay4uApi.reservationView(q.store, p));
		return Reply.ok().data(a);
	}

	// GET /mmlib/global/myborrowhistory/{card}/{start}/{end}
	static Reply history(Req q) {
		int from = Store.dayNumber(q.param("start")), to = Store.dayNumber(q.param("end"));
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject h : q.store.where("history", "card", q.card())) {
			int d = Store.dayNumber(J.str(h, "loandate"));
			if ((from >= 0 && d < from) || (to >= 0 && d > to)) continue;
			JsonObject o = bookFields(q.store, h);
			o.addProperty("barcode", J.str(h, "barcode"));
			o.addProperty("loandate", J.str(h, "loandate"));
			o.addProperty("returndate", J.str(h, "returndate"));
			o.addProperty("optime", J.str(h, "loandate"));
			o.addProperty("booktype", 1);
			l.add(o);
		}
		l.sort((a, b) -> J.str(b, "optime").compareTo(J.str(a, "optime")));
		return Reply.ok().data(Store.array(l));
	}

	// POST /mmlib/renewbook {rdid, barcode}: once, not when overdue or reserved by others
	static Reply renew(Req q) {
		String bc = q.s("barcode");
		JsonObject l = q.store.first("loans", x -> bc.equals(J.str(x, "barcode")) && q.card().equals(J.str(x, "card")));
		if (l == null) return Reply.fail(0, "没有这本书的借阅记录");
		if (J.num(l, "loancount", 0) >= 1) return Reply.fail(0, "每册图书只能续借一次");
		if (Store.daysUntil(J.str(l, "returndate")) < 0) return Reply.fail(0, "图书已超期，不能续借");
		if (Views.reservations(q.store, J.lng(l, "bookid", 0)) > 0) return Reply.fail(0, "该书已被其他读者预约，不能续借");
		String due = J.str(l, "returndate");
		java.util.Calendar c = java.util.Calendar.getInstance();
		try {
			c.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(due));
		} catch (java.text.ParseException e) {
			// an unreadable due date counts from today
		}
		c.add(java.util.Calendar.DAY_OF_MONTH, LOAN_DAYS);
		l.addProperty("returndate", Store.format(c.getTime()));
		l.addProperty("loancount", 1);
		return Reply.ok("续借成功，新的应还日期 " + Store.format(c.getTime()).substring(0, 10));
	}

	/** Ends a loan: history, overdue fine, the copy goes to a reservation or the shelf. */
	static JsonObject returnLoan(Store st, JsonObject l) {
		st.list("loans").remove(l);
		st.list("history").add(J.o("card", J.str(l, "card"), "bookid", J.lng(l, "bookid", 0), "barcode", J.str(l, "barcode"),
				"loandate", J.str(l, "loandate"), "returndate", Store.now(), "libcode", J.str(l, "libcode")));
		int over = -Store.daysUntil(J.str(l, "returndate"));
		JsonObject r = st.reader(J.str(l, "card"));
		if (over > 0 && r != null) {
			double fee = Math.round(over * FINE_PER_DAY * 100) / 100.0;
			JsonObject b = st.book(J.lng(l, "bookid", 0));
			st.list("fines").add(J.o("card", J.str(l, "card"), "barcode", J.str(l, "barcode"), "title",
					b == null ? "" : J.str(b, "title"), "fee", fee, "feeName", "超期罚款", "regtime", Store.now(), "libcode",
					J.str(l, "libcode")));
			Store.setAmount(r, "debt", Store.amount(r, "debt") + fee);
		}
		release(st, J.str(l, "barcode"));
		return r;
	}

	// POST /cloudils/preaddress/info {precode}: sign in at a self-service return point
	static Reply preAddress(Req q) {
		JsonObject p = q.store.one("preaddresses", "precode", q.s("precode"));
		if (p == null) return Reply.fail(0, "自助还书点不存在");
		if (J.num(p, "state", 1) != 1) return Reply.fail(0, "自助还书点暂停服务");
		return Reply.ok("自助还书点签到成功").put("preaddress", J.copy(p));
	}

	// POST /prereturn/returnbook {barcode, precode}
	static Reply selfReturn(Req q) {
		JsonObject p = q.store.one("preaddresses", "precode", q.s("precode"));
		if (p == null) return Reply.fail(0, "请先扫描自助还书点二维码");
		String bc = q.s("barcode").trim();
		JsonObject l = q.store.first("loans", x -> bc.equals(J.str(x, "barcode")) && q.card().equals(J.str(x, "card")));
		if (l == null) return Reply.fail(0, "条码" + bc + "不是您的在借图书");
		JsonObject b = q.store.book(J.lng(l, "bookid", 0));
		q.store.list("prereturns").add(J.o("card", q.card(), "barcode", bc, "title", b == null ? "" : J.str(b, "title"),
				"author", b == null ? "" : J.str(b, "author"), "libcode", J.str(l, "libcode"), "localcode", J.str(p, "libcode"),
				"precode", J.str(p, "precode"), "prename", J.str(p, "prename"), "prereturntime", Store.now(), "state", "1",
				"statename", "已还书"));
		returnLoan(q.store, l);
		return Reply.ok("《" + (b == null ? bc : J.str(b, "title")) + "》还书成功");
	}

	// GET /prereturn/reader: the reader's self-service returns
	static Reply myPreReturns(Req q) {
		return Reply.ok("").data(Store.array(q.store.where("prereturns", "card", q.card())));
	}

	/** The reader's fines as Debt reads them. */
	static JsonArray fines(Store st, String card) {
		JsonArray a = new JsonArray();
		for (JsonObject f : st.where("fines", "card", card))
			a.add(J.o("barcode", J.str(f, "barcode"), "fee", J.money(J.dbl(f, "fee", 0)), "feeName", J.str(f, "feeName"), "rdid",
					card, "regtime", J.str(f, "regtime"), "title", J.str(f, "title"), "libcode", J.str(f, "libcode")));
		return a;
	}

	// GET /mmlib/mydebt/info/{card}: success -1 when there are fines, 1 when none
	static Reply debts(Req q) {
		Store st = q.store;
		JsonObject r = q.reader;
		JsonArray f = fines(st, q.card());
		JsonArray byLib = new JsonArray();
		for (JsonObject lib : st.list("libraries")) {
			JsonArray d = new JsonArray();
			double sum = 0;
			for (JsonObject x : J.objects(f))
				if (J.str(lib, "libcode").equals(J.str(x, "libcode"))) {
					d.add(x);
					sum += J.dbl(x, "fee", 0);
				}
			if (d.size() > 0)
				byLib.add(J.o("libcode", J.str(lib, "libcode"), "libname", J.str(lib, "libname"), "debt", J.money(sum), "money",
						J.money(Store.amount(r, "balance")), "debtDetail", d));
		}
		return Reply.status(f.size() > 0 ? -1 : 1, f.size() > 0 ? "您有未缴欠款" : "没有欠款").data(f).put("libfins", byLib)
				.put("money", J.money(Store.amount(r, "balance"))).put("debt", J.money(Store.amount(r, "debt")));
	}

	// GET /mmlib/money/{card}
	static Reply money(Req q) {
		return Reply.ok().put("money", J.money(Store.amount(q.reader, "balance"))).put("debt", J.money(Store.amount(q.reader, "debt")));
	}

	// GET /mmlib/payDebt/{card}: pays every fine from the balance; refused when it is short
	static Reply payDebt(Req q) {
		JsonObject r = q.reader;
		double debt = Store.amount(r, "debt"), bal = Store.amount(r, "balance");
		if (debt <= 0) return Reply.fail(0, "没有需要缴纳的欠款");
		if (bal + 1e-9 < debt) return Reply.fail(0, "余额不足：欠款" + J.money(debt) + "元，余额" + J.money(bal) + "元，请先充值");
		Store.setAmount(r, "balance", bal - debt);
		Store.setAmount(r, "debt", 0);
		q.store.list("fines").removeIf(f -> q.card().equals(J.str(f, "card")));
		WalletApi.record(q.store, r, 3, "缴纳欠款", -debt, "余额支付欠款");
		return Reply.ok("缴纳欠款" + J.money(debt) + "元成功");
	}
}
