/*
 * Keeps each reader's home addresses and delivery orders in the in-memory store, keyed by the
 * reader's card, and works only on the JSON rows there, with no courier or payment behind them.
 * sendHome tags each chosen open order with "homeOrder" and adds a row to sendHomeOrders, pricing
 * postage from the metadata config. cancel removes those tags again and refunds the balance when
 * the order was paid. fetchHome tags loans with "fetchOrder" and adds a row to fetchHomeOrders.
 * The tags keep an order or loan out of a second delivery, and LibraryServer calls each handler
 * while holding the store's lock.
 */
package com.renlavan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the library's server: the reader's home addresses, sending ordered books to the
 * home instead of the pick-up point (orders: 1 to pay, 2 paid / packing, 3 on the way, 4 done,
 * 0 cancelled) and fetching borrowed books from the home to return them.
 */
final class DeliveryApi {

	private DeliveryApi() {
	}

	static List<JsonObject> addresses(Req q) {
		return q.store.where("addresses", "card", q.card());
	}

	static JsonObject addressView(JsonObject a) {
		JsonObject o = J.copy(a);
		o.remove("card");
		o.addProperty("status", J.num(a, "primaryAddr", 0));
		return o;
	}

	// GET /bookToHome/addressLst/{userId}: the default address first
	static Reply list(Req q) {
		List<JsonObject> l = new ArrayList<JsonObject>(addresses(q));
		l.sort((a, b) -> J.num(b, "primaryAddr", 0) - J.num(a, "primaryAddr", 0));
		JsonArray a = new JsonArray();
		for (JsonObject x : l) a.add(addressView(x));
		return Reply.ok().data(a);
	}

	private static Reply checkAddress(Req q) {
		if (q.s("pointName").trim().isEmpty()) return Reply.fail(0, "请填写收件人");
		if (!q.s("pointPhone").trim().matches("1\\d{10}|0\\d{2,3}-?\\d{7,8}")) return Reply.fail(0, "联系电话格式不正确");
		if (q.s("pointAddr").trim().isEmpty() || q.s("province").isEmpty() || q.s("city").isEmpty())
			return Reply.fail(0, "请填写完整地址");
		return null;
	}

	private static void fill(JsonObject a, Req q) {
		for (String k : new String[] { "province", "city", "region", "pointAddr", "pointName", "pointPhone", "postcode" })
			a.addProperty(k, q.s(k).trim());
	}

	// POST /bookToHome/addressAdd/{userId} {province, city, region, pointAddr, pointName, pointPhone, postcode}
	static Reply add(Req q) {
		Reply no = checkAddress(q);
		if (no != null) return no;
		JsonObject a = J.o("card", q.card(), "appartmentid", String.valueOf(q.store.nextId()), "userid", q.userId(), "primaryAddr",
				addresses(q).isEmpty() ? 1 : 0);
		fill(a, q);
		q.store.list("addresses").add(a);
		return Reply.ok("地址已添加").put("appartmentid", J.str(a, "appartmentid"));
	}

	private static JsonObject mine(Req q, String id) {
		for (JsonObject a : addresses(q)) if (id.equals(J.str(a, "appartmentid"))) return a;
		return null;
	}

	// GET /bookToHome/addressSetDefault/{userId}/{appartmentid}
	static Reply setDefault(Req q) {
		JsonObject a = mine(q, q.param("appartmentid"));
		if (a == null) return Reply.fail(0, "地址不存在");
		for (JsonObject x : addresses(q)) x.addProperty("primaryAddr", x == a ? 1 : 0);
		return Reply.ok("已设为默认地址");
	}

	// POST /bookToHome/addressDelete/{userId} {appartmentidLst: []}
	static Reply delete(Req q) {
		List<String> ids = new ArrayList<String>();
		if (q.body.has("appartmentidLst") && q.body.get("appartmentidLst").isJsonArray())
			for (JsonElement e : q.body.getAsJsonArray("appartmentidLst")) ids.add(e.getAsString());
		if (ids.isEmpty()) return Reply.fail(0, "没有选择地址");
		String card = q.card();
		q.store.list("addresses").removeIf(a -> card.equals(J.str(a, "card")) && ids.contains(J.str(a, "appartmentid")));
		List<JsonObject> left = addresses(q);
		if (!left.isEmpty() && left.stream().noneMatch(a -> J.num(a, "primaryAddr", 0) == 1)) left.get(0).addProperty("primaryAddr", 1);
		return Reply.ok("删除成功");
	}

	// PUT /bookToHome/addressModify/{userId} {appartmentid, province, city, region, pointAddr, pointName, pointPhone, postcode}
	static Reply modify(Req q) {
		JsonObject a = mine(q, q.s("appartmentid"));
		if (a == null) return Reply.fail(0, "地址不存在");
		Reply no = checkAddress(q);
		if (no != null) return no;
		fill(a, q);
		return Reply.ok("修改成功");
	}

	/**
	 * Open orders not yet sent home, as BorrowInfo rows (delivertype 1): a borrow order has state
	 * 2, a waiting reservation state 10, which ReturnBooksAdapter sends only book by book.
	 */
	static List<JsonObject> sendable(Req q) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : BorrowApi.openOrders(q.store, q.card())) {
			if (o.has("homeOrder")) continue;
			JsonObject v = BorrowApi.orderView(q.store, o);
			v.addProperty("delivertype", "1");
			l.add(v);
		}
		return l;
	}

	// GET /bookToHome/canSendBooks/{card}
	static Reply canSend(Req q) {
		return Reply.ok().data(Store.array(sendable(q)));
	}

	static String statusDesc(int s) {
		switch (s) {
		case 1:
			return "待支付";
		case 2:
			return "待打包";
		case 3:
			return "配送中";
		case 4:
			return "已完成";
		default:
			return "已取消";
		}
	}

	// POST /bookToHome/updateToHomeBooks {userid, ucardno, usersAddressId, province, city, region,
	// pointAddr, pointName, pointPhone, pointPrice, sendBookType, itemidLst: []}
	static Reply sendHome(Req q) {
		List<String> ids = new ArrayList<String>();
		if (q.body.has("itemidLst") && q.body.get("itemidLst").isJsonArray())
			for (JsonElement e : q.body.getAsJsonArray("itemidLst")) ids.add(e.getAsString());
		if (ids.isEmpty()) return Reply.fail(0, "请选择要送书上门的图书");
		if (q.s("pointAddr").isEmpty() || q.s("pointPhone").isEmpty()) return Reply.fail(0, "请选择收货地址");
		List<JsonObject> orders = new ArrayList<JsonObject>();
		for (String id : ids) {
			JsonObject o = q.store.first("orders", x -> id.equals(J.str(x, "orderid")) && q.card().equals(J.str(x, "card"))
					&& J.num(x, "ostatus", 0) < BorrowApi.PICKED_UP && !x.has("homeOrder"));
			if (o == null) return Reply.fail(0, "图书" + id + "不能送书上门");
			orders.add(o);
		}
		JsonObject meta = q.store.config("metadata");
		JsonObject post = J.obj(J.obj(meta, "postage"), "postage");
		int per = J.num(post, "sendbooktohome", 5), perNum = Math.max(1, J.num(post, "sendbooktohomeNum", 1));
		int type = q.i("sendBookType", 1);
		double price = type == 2 ? per * ids.size() : per * Math.ceil(ids.size() / (double) perNum);
		String no = "SH" + q.store.nextId();
		JsonArray items = new JsonArray();
		for (JsonObject o : orders) {
			o.addProperty("homeOrder", no);
			JsonObject b = q.store.book(J.lng(o, "bookid", 0));
			items.add(J.o("itemid", J.str(o, "orderid"), "title", J.str(b, "title"), "author", J.str(b, "author"), "pic",
					J.str(b, "bookjpgs"), "status", 1, "moveDesc", "等待打包"));
		}
		JsonObject h = J.o("card", q.card(), "orderno", no, "status", 1, "statusDesc", statusDesc(1), "sendBookType", type, "addTime",
				Store.now(), "pointName", q.s("pointName"), "pointPhone", q.s("pointPhone"), "province", q.s("province"), "city",
				q.s("city"), "region", q.s("region"), "pointAddr", q.s("pointAddr"), "pointPrice", price, "deliveryName", "",
				"itemList", items);
		q.store.list("sendHomeOrders").add(h);
		return Reply.ok("送书上门订单已生成，请支付邮费" + J.money(price) + "元").data(no).put("orderno", no).put("pointPrice", price);
	}

	// GET /bookToHome/cancelToHomeBooks/{userId}/{itemid}: itemid is an order number or a book's item
	static Reply cancel(Req q) {
		String id = q.param("itemid");
		JsonObject h = q.store.first("sendHomeOrders", x -> q.card().equals(J.str(x, "card")) && (id.equals(J.str(x, "orderno"))
				|| J.objects(J.array(x, "itemList")).stream().anyMatch(i -> id.equals(J.str(i, "itemid")))));
		if (h == null) return Reply.fail(0, "订单不存在");
		if (J.num(h, "status", 0) > 2) return Reply.fail(0, "订单已配送，不能取消");
		boolean paid = J.num(h, "status", 0) == 2;
		h.addProperty("status", 0);
		h.addProperty("statusDesc", statusDesc(0));
		for (JsonObject i : J.objects(J.array(h, "itemList"))) {
			JsonObject o = q.store.one("orders", "orderid", J.str(i, "itemid"));
			if (o != null) o.remove("homeOrder");
		}
		if (paid) {
			double p = J.dbl(h, "pointPrice", 0);
			Store.setAmount(q.reader, "balance", Store.amount(q.reader, "balance") + p);
			WalletApi.record(q.store, q.reader, 1, "送书上门退款", p, "订单" + J.str(h, "orderno"));
		}
		return Reply.ok("订单已取消");
	}

	// POST /bookToHome/toHomeBookOrders/{userId} {pageNo, pageNum, status (-1 = all)}
	static Reply orders(Req q) {
		int st = q.i("status", -1);
		List<JsonObject> l = q.store.find("sendHomeOrders", x -> q.card().equals(J.str(x, "card")) && (st < 0 || J.num(x, "status", 0) == st));
		l.sort((a, b) -> J.str(b, "addTime").compareTo(J.str(a, "addTime")));
		JsonArray a = new JsonArray();
		for (JsonObject x : Views.page(l, q.page(true), q.pageSize())) {
			JsonObject o = J.copy(x);
			o.remove("card");
			a.add(o);
		}
		return Reply.ok().data(a).put("totalnum", l.size());
	}

	// GET /bookGetFromHome/receiveBookOrders/{userId}
	static Reply fetchOrders(Req q) {
		JsonArray a = new JsonArray();
		for (JsonObject x : q.store.where("fetchHomeOrders", "card", q.card())) {
			JsonObject o = J.copy(x);
			o.remove("card");
			a.add(o);
		}
		return Reply.ok().data(a);
	}

	// GET /bookGetFromHome/receiveBookOrdersAdd/{userId} {usersAddressId, address fields, pointPrice,
	// orderLst}: AQuery sends it as a POST since it carries a body. A courier fetches the listed
	// loans (by barcode) to return them; without a body every loan, from the default address.
	static Reply fetchHome(Req q) {
		JsonObject addr = null;
		for (JsonObject a : addresses(q)) if (addr == null || J.num(a, "primaryAddr", 0) == 1) addr = a;
		if (!q.s("pointAddr").isEmpty()) {
			addr = J.o();
			fill(addr, q);
		}
		if (addr == null) return Reply.fail(0, "请先添加收货地址");
		List<String> barcodes = new ArrayList<String>();
		if (q.body.has("orderLst") && q.body.get("orderLst").isJsonArray())
			for (JsonElement e : q.body.getAsJsonArray("orderLst"))
				barcodes.add(e.isJsonObject() ? J.str(e.getAsJsonObject(), "barcode", J.str(e.getAsJsonObject(), "itemid")) : e.getAsString());
		List<JsonObject> loans = new ArrayList<JsonObject>();
		for (JsonObject l : BorrowApi.loans(q.store, q.card()))
			if ((barcodes.isEmpty() || barcodes.contains(J.str(l, "barcode"))) && !l.has("fetchOrder")) loans.add(l);
		if (loans.isEmpty()) return Reply.fail(0, "没有可上门取书的在借图书");
		String no = "GH" + q.store.nextId();
		JsonArray items = new JsonArray();
		for (JsonObject l : loans) {
			l.addProperty("fetchOrder", no);
			JsonObject it = BorrowApi.bookFields(q.store, l);
			it.addProperty("itemid", J.str(l, "barcode"));
			it.addProperty("barcode", J.str(l, "barcode"));
			items.add(it);
		}
		int price = J.num(J.obj(q.store.config("metadata"), "postage"), "getbookfromhome", 0);
		JsonObject o = J.o("card", q.card(), "orderno", no, "status", 1, "statusDesc", "待取件", "addTime", Store.now(), "pointName",
				J.str(addr, "pointName"), "pointPhone", J.str(addr, "pointPhone"), "province", J.str(addr, "province"), "city",
				J.str(addr, "city"), "region", J.str(addr, "region"), "pointAddr", J.str(addr, "pointAddr"), "pointPrice", price,
				"deliveryName", "图书馆物流", "itemList", items);
		q.store.list("fetchHomeOrders").add(o);
		return Reply.ok("上门取书预约成功，快递员将联系您");
	}
}
