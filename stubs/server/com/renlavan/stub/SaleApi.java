package com.renlavan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stands in for the library's server: second-hand selling from readers' studies. Books on sale
 * (status 1 on sale, 2 withdrawn), the cart, orders (5 to send, 6 sent, 12 received / to
 * comment, 13 commented by both, 0 cancelled; type 1 = as buyer, 2 = as seller). The app's order lists ask
 * for 5, 6 and 12 and nothing in it confirms for the seller, so a new order is at once to send;
 * 1 (waiting for the seller) is only reached by the seller's confirm endpoint's own check.
 */
final class SaleApi {

	static final int WAIT_SELLER = 1, TO_SEND = 5, SENT = 6, TO_COMMENT = 12, DONE = 13, CANCELLED = 0;

	private SaleApi() {
	}

	static String statusDesc(int s) {
		switch (s) {
		case WAIT_SELLER:
			return "待卖家确认";
		case TO_SEND:
			return "待发货";
		case SENT:
			return "待收货";
		case TO_COMMENT:
			return "待评价";
		case DONE:
			return "已完成";
		default:
			return "已取消";
		}
	}

	static JsonObject saleView(Store st, JsonObject s) {
		JsonObject o = J.copy(s);
		JsonObject lib = st.one("studies", "libid", J.str(s, "libid"));
		o.addProperty("libname", lib == null ? "" : J.str(lib, "libname"));
		return o;
	}

	private static Reply page(Req q, List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject s : Views.page(l, q.page(true), q.pageSize())) a.add(saleView(q.store, s));
		return Reply.ok().data(a).put("totalnum", l.size());
	}

	// GET /salebook/typeList
	static Reply types(Req q) {
		JsonArray a = new JsonArray();
		for (JsonObject c : q.store.list("categories")) a.add(J.o("id", J.str(c, "keyName"), "name", J.str(c, "keyValue")));
		return Reply.ok().data(a);
	}

	// POST /salebook/list/lib/{libid} {pageNo, pageNum, type}: a study's books for sale
	static Reply ofStudy(Req q) {
		String lib = q.param("libid");
		return page(q, q.store.find("saleBooks", s -> lib.equals(J.str(s, "libid")) && (q.i("type", 0) == 0 || J.num(s, "status", 1) == q.i("type", 0))));
	}

	// POST /salebook/list/find {pageNo, pageNum, flag, order}: all books on sale (order 1 = cheapest first)
	static Reply find(Req q) {
		List<JsonObject> l = q.store.find("saleBooks", s -> J.num(s, "status", 1) == 1 && J.num(s, "stockNum", 0) > 0);
		if (q.i("order", 0) == 1) l.sort((a, b) -> Double.compare(J.dbl(a, "salePrice", 0), J.dbl(b, "salePrice", 0)));
		else l.sort((a, b) -> J.str(b, "updateTime").compareTo(J.str(a, "updateTime")));
		return page(q, l);
	}

	// POST /search/normalBookSale {keyword, type, libid, pageIndex, pageCounts}
	static Reply search(Req q) {
		String k = q.s("keyword"), lib = q.s("libid");
		List<JsonObject> l = q.store.find("saleBooks", s -> J.num(s, "status", 1) == 1 && (lib.isEmpty() || lib.equals(J.str(s, "libid")))
				&& (Views.has(J.str(s, "title"), k) || Views.has(J.str(s, "author"), k) || Views.has(J.str(s, "isbn"), k)));
		Reply r = page(q, l);
		if (l.isEmpty()) r.put("error_code", 1002);
		return r;
	}

	// GET /salebook/detail/{id}
	static Reply detail(Req q) {
		JsonObject s = q.store.one("saleBooks", "id", q.paramLong("id", -1));
		if (s == null) return Reply.fail(0, "商品不存在");
		return Reply.ok().data(saleView(q.store, s));
	}

	// POST /salebook/editBook {id, bookid, title, author, ..., salePrice, pointPrice, stockNum, imageCover, image1..10}
	static Reply edit(Req q) {
		String lib = J.str(StudyApi.myStudy(q.store, q.reader), "libid");
		if (q.s("title").trim().isEmpty()) return Reply.fail(0, "请填写书名");
		if (q.d("salePrice", -1) < 0) return Reply.fail(0, "请填写售价");
		JsonObject s = q.l("id", 0) > 0 ? q.store.one("saleBooks", "id", q.l("id", 0)) : null;
		if (s != null && !lib.equals(J.str(s, "libid"))) return Reply.fail(0, "只能修改自己的商品");
		if (s == null) {
			s = J.o("id", q.store.nextId(), "libid", lib, "status", 2);
			q.store.list("saleBooks").add(s);
		}
		for (Map.Entry<String, JsonElement> e : q.body.entrySet()) if (!"id".equals(e.getKey())) s.add(e.getKey(), e.getValue());
		s.addProperty("updateTime", Store.now());
		return Reply.ok("商品已保存").put("id", J.lng(s, "id", 0));
	}

	private static List<JsonObject> mine(Req q) {
		String lib = J.str(StudyApi.myStudy(q.store, q.reader), "libid");
		List<String> ids = new ArrayList<String>();
		if (q.body.has("ids") && q.body.get("ids").isJsonArray()) for (JsonElement e : q.body.getAsJsonArray("ids")) ids.add(e.getAsString());
		return q.store.find("saleBooks", s -> lib.equals(J.str(s, "libid")) && ids.contains(J.str(s, "id")));
	}

	// POST /salebook/saling {ids}
	static Reply putOnSale(Req q) {
		List<JsonObject> l = mine(q);
		if (l.isEmpty()) return Reply.fail(0, "没有选择商品");
		for (JsonObject s : l) s.addProperty("status", 1);
		return Reply.ok("已上架");
	}

	// POST /salebook/withdraw {ids}
	static Reply withdraw(Req q) {
		List<JsonObject> l = mine(q);
		if (l.isEmpty()) return Reply.fail(0, "没有选择商品");
		for (JsonObject s : l) s.addProperty("status", 2);
		return Reply.ok("已下架");
	}

	// POST /salebook/deleteBook {ids}
	static Reply delete(Req q) {
		List<JsonObject> l = mine(q);
		if (l.isEmpty()) return Reply.fail(0, "没有选择商品");
		q.store.list("saleBooks").removeAll(l);
		return Reply.ok("已删除");
	}

	static JsonObject cartView(Store st, JsonObject c) {
		JsonObject s = st.one("saleBooks", "id", J.lng(c, "saleid", 0));
		JsonObject o = s == null ? new JsonObject() : saleView(st, s);
		o.addProperty("itemId", J.lng(c, "itemId", 0));
		o.addProperty("buyNum", J.num(c, "buyNum", 1));
		return o;
	}

	// GET /salebook/cart/itemList
	static Reply cart(Req q) {
		JsonArray a = new JsonArray();
		for (JsonObject c : q.store.where("cart", "card", q.card())) a.add(cartView(q.store, c));
		return Reply.ok().data(a);
	}

	private static JsonObject cartItem(Req q, long id) {
		return q.store.first("cart", c -> q.card().equals(J.str(c, "card")) && J.lng(c, "itemId", -1) == id);
	}

	// GET /salebook/cart/itemDelete/{id}
	static Reply cartDelete(Req q) {
		JsonObject c = cartItem(q, q.paramLong("id", -1));
		if (c == null) return Reply.fail(0, "购物车中没有此商品");
		q.store.list("cart").remove(c);
		return Reply.ok("已删除");
	}

	// GET /salebook/cart/itemUpdate/{id}/{num}
	static Reply cartUpdate(Req q) {
		JsonObject c = cartItem(q, q.paramLong("id", -1));
		if (c == null) return Reply.fail(0, "购物车中没有此商品");
		int n = (int) q.paramLong("num", 1);
		JsonObject s = q.store.one("saleBooks", "id", J.lng(c, "saleid", 0));
		if (n < 1 || s == null || n > J.num(s, "stockNum", 0)) return Reply.fail(0, "库存不足");
		c.addProperty("buyNum", n);
		return Reply.ok("已修改");
	}

	/** Sale orders of the given cart lines, one per selling study; null entries are problems. */
	private static Reply makeOrders(Req q, List<JsonObject> lines, boolean create) {
		Map<String, List<JsonObject>> byLib = new LinkedHashMap<String, List<JsonObject>>();
		JsonArray errors = new JsonArray();
		for (JsonObject c : lines) {
			JsonObject s = q.store.one("saleBooks", "id", J.lng(c, "saleid", 0));
			if (s == null || J.num(s, "status", 1) != 1 || J.num(s, "stockNum", 0) < J.num(c, "buyNum", 1)) {
				errors.add(cartView(q.store, c));
				continue;
			}
			byLib.computeIfAbsent(J.str(s, "libid"), k -> new ArrayList<JsonObject>()).add(c);
		}
		if (errors.size() > 0) return Reply.fail(0, "部分商品已下架或库存不足").put("error_code", 3009).data(errors);
		JsonObject addr = null;
		for (JsonObject a : DeliveryApi.addresses(q)) if (addr == null || J.num(a, "primaryAddr", 0) == 1) addr = a;
		JsonArray orders = new JsonArray();
		for (Map.Entry<String, List<JsonObject>> e : byLib.entrySet()) {
			JsonArray items = new JsonArray();
			double total = 0;
			for (JsonObject c : e.getValue()) {
				JsonObject v = cartView(q.store, c);
				items.add(v);
				total += J.dbl(v, "salePrice", 0) * J.num(c, "buyNum", 1);
			}
			JsonObject lib = q.store.one("studies", "libid", e.getKey());
			JsonObject o = J.o("id", q.store.nextId(), "orderno", "SB" + q.store.nextId(), "buyer", q.card(), "libid", e.getKey(), "libname",
					lib == null ? "" : J.str(lib, "libname"), "status", TO_SEND, "statusDesc", statusDesc(TO_SEND), "addTime",
					Store.now(), "pointName", J.str(addr, "pointName"), "pointPhone", J.str(addr, "pointPhone"), "province",
					J.str(addr, "province"), "city", J.str(addr, "city"), "region", J.str(addr, "region"), "pointAddr",
					J.str(addr, "pointAddr"), "totalPrice", J.money(total), "discountPrice", "0.00", "pointPrice", "0",
					"deliveryName", "", "deliveryOrderno", "", "items", items);
			orders.add(o);
			if (create) {
				q.store.list("saleOrders").add(o);
				for (JsonObject c : e.getValue()) {
					JsonObject s = q.store.one("saleBooks", "id", J.lng(c, "saleid", 0));
					s.addProperty("stockNum", J.num(s, "stockNum", 0) - J.num(c, "buyNum", 1));
					q.store.list("cart").remove(c);
				}
			}
		}
		return Reply.ok().data(orders);
	}

	private static List<JsonObject> cartLines(Req q, JsonElement ids) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		if (ids != null && ids.isJsonArray())
			for (JsonElement e : ids.getAsJsonArray()) {
				JsonObject c = cartItem(q, e.getAsLong());
				if (c != null) l.add(c);
			}
		return l;
	}

	// POST /salebook/cart/balance {cartItemIds}: the orders the cart lines would make
	static Reply balance(Req q) {
		List<JsonObject> l = cartLines(q, q.body.get("cartItemIds"));
		if (l.isEmpty()) return Reply.fail(0, "请选择商品");
		return makeOrders(q, l, false);
	}

	// POST /salebook/order/generate {orderInfo: {cartItemIds}}
	static Reply generate(Req q) {
		List<JsonObject> l = cartLines(q, J.obj(q.body, "orderInfo").get("cartItemIds"));
		if (l.isEmpty()) return Reply.fail(0, "请选择商品");
		Reply r = makeOrders(q, l, true);
		JsonArray a = r.body().getAsJsonArray("data");
		if (a != null && a.size() > 0 && J.num(r.body(), "success", 0) == 1) r.data(a.get(0));
		return r;
	}

	// POST /salebook/order/generate/directly {orderInfo: {id (sale book), buyNum}}
	static Reply generateDirectly(Req q) {
		JsonObject info = J.obj(q.body, "orderInfo");
		long id = J.lng(info, "id", J.lng(info, "holdingId", -1));
		JsonObject s = q.store.one("saleBooks", "id", id);
		if (s == null) return Reply.fail(0, "商品不存在");
		JsonObject line = J.o("card", q.card(), "itemId", q.store.nextId(), "saleid", id, "buyNum", Math.max(1, J.num(info, "buyNum", 1)));
		q.store.list("cart").add(line);
		Reply r = makeOrders(q, java.util.Collections.singletonList(line), true);
		q.store.list("cart").remove(line);
		return r.message(J.num(r.body(), "success", 0) == 1 ? "下单成功" : J.str(r.body(), "message"));
	}

	// POST /salebook/orderList and /salebook/typeList {pageNo, pageNum, type (1 buyer, 2 seller), libid, status}
	static Reply orders(Req q) {
		String lib = J.str(StudyApi.myStudy(q.store, q.reader), "libid");
		boolean seller = q.i("type", 1) == 2;
		int st = q.i("status", -1);
		List<JsonObject> l = q.store.find("saleOrders", o -> (seller ? lib.equals(J.str(o, "libid")) : q.card().equals(J.str(o, "buyer")))
				&& (st <= 0 || J.num(o, "status", 0) == st) && !(st == TO_COMMENT && o.has(seller ? "sellerComment" : "comment")));
		return Reply.ok().data(Store.array(Views.page(l, q.page(true), q.pageSize()))).put("totalnum", l.size());
	}

	private static JsonObject order(Req q, long id, boolean asSeller) {
		return order(q, o -> J.lng(o, "id", -1) == id, asSeller);
	}

	/** A sale order the reader takes part in, as buyer or seller. */
	private static JsonObject order(Req q, Predicate<JsonObject> which, boolean asSeller) {
		String lib = J.str(StudyApi.myStudy(q.store, q.reader), "libid");
		return q.store.first("saleOrders", o -> which.test(o)
				&& (asSeller ? lib.equals(J.str(o, "libid")) : q.card().equals(J.str(o, "buyer"))));
	}

	private static Reply move(JsonObject o, int from, int to, String done) {
		if (o == null) return Reply.fail(0, "订单不存在");
		if (J.num(o, "status", 0) != from) return Reply.fail(0, "订单状态为“" + statusDesc(J.num(o, "status", 0)) + "”，不能操作");
		o.addProperty("status", to);
		o.addProperty("statusDesc", statusDesc(to));
		return Reply.ok(done);
	}

	// POST /salebook/order/sellerUpdate/{id} {pointPrice, discountPrice, totalPrice}
	static Reply sellerUpdate(Req q) {
		JsonObject o = order(q, q.paramLong("id", -1), true);
		if (o == null || J.num(o, "status", 0) != WAIT_SELLER) return Reply.fail(0, "订单不能修改");
		for (String k : new String[] { "pointPrice", "discountPrice", "totalPrice" }) if (q.body.has(k)) o.addProperty(k, q.s(k));
		return Reply.ok("订单已修改");
	}

	// POST /salebook/order/sellerUpdateItemCount/{id} {bookPrice, totalPrice, buyNum}
	static Reply sellerUpdateCount(Req q) {
		JsonObject o = order(q, q.paramLong("id", -1), true);
		if (o == null || J.num(o, "status", 0) != WAIT_SELLER) return Reply.fail(0, "订单不能修改");
		if (q.i("buyNum", 0) < 1) return Reply.fail(0, "数量不正确");
		JsonArray items = J.array(o, "items");
		if (items.size() > 0) items.get(0).getAsJsonObject().addProperty("buyNum", q.i("buyNum", 1));
		if (q.body.has("totalPrice")) o.addProperty("totalPrice", q.s("totalPrice"));
		return Reply.ok("数量已修改");
	}

	// POST /salebook/order/cancel/{type}/{id} {cancelReason}: buyer (1) or seller (2), before sending
	static Reply cancel(Req q) {
		JsonObject o = order(q, q.paramLong("id", -1), q.paramLong("type", 1) == 2);
		if (o == null) return Reply.fail(0, "订单不存在");
		int s = J.num(o, "status", 0);
		if (s != WAIT_SELLER && s != TO_SEND) return Reply.fail(0, "订单已发货，不能取消");
		for (JsonObject it : J.objects(J.array(o, "items"))) {
			JsonObject b = q.store.one("saleBooks", "id", J.lng(it, "id", -1));
			if (b != null) b.addProperty("stockNum", J.num(b, "stockNum", 0) + J.num(it, "buyNum", 1));
		}
		o.addProperty("cancelReason", q.s("cancelReason"));
		return move(o, s, CANCELLED, "订单已取消");
	}

	// GET /salebook/order/confirm/{id}: the seller accepts the order
	static Reply confirm(Req q) {
		return move(order(q, q.paramLong("id", -1), true), WAIT_SELLER, TO_SEND, "已确认订单");
	}

	// POST /salebook/order/sendBook {deliveryName, deliveryOrderno, id}
	static Reply send(Req q) {
		JsonObject o = order(q, q.l("id", -1), true);
		if (q.s("deliveryName").isEmpty() || q.s("deliveryOrderno").isEmpty()) return Reply.fail(0, "请填写快递公司和单号");
		Reply r = move(o, TO_SEND, SENT, "已发货");
		if (J.num(r.body(), "success", 0) == 1) {
			o.addProperty("deliveryName", q.s("deliveryName"));
			o.addProperty("deliveryOrderno", q.s("deliveryOrderno"));
			o.addProperty("sendTime", Store.now());
		}
		return r;
	}

	// POST /salebook/orderDelay {delayReceiving, id}: the buyer asks for more time to receive
	static Reply delay(Req q) {
		JsonObject o = order(q, q.l("id", -1), false);
		if (o == null || J.num(o, "status", 0) != SENT) return Reply.fail(0, "订单不能延长收货");
		if (o.has("delayReceiving")) return Reply.fail(0, "每个订单只能延长一次");
		o.addProperty("delayReceiving", q.i("delayReceiving", 3));
		return Reply.ok("已延长收货" + q.i("delayReceiving", 3) + "天");
	}

	// POST /salebook/confirmReceiveBook {id}
	static Reply received(Req q) {
		return move(order(q, q.l("id", -1), false), SENT, TO_COMMENT, "已确认收货");
	}

	// POST /salebook/orderComment {libid, orderno, totalComment, productQuality, deliveryOnTime,
	// customerService, commentContent, nikcname, holdingId, type (1 buyer, 2 seller)}: each side comments
	// once, and the order is done when both have
	static Reply comment(Req q) {
		boolean seller = q.i("type", 1) == 2;
		JsonObject o = order(q, x -> q.s("orderno").equals(J.str(x, "orderno")), seller);
		if (o != null && o.has(seller ? "sellerComment" : "comment")) return Reply.fail(0, "您已评价过此订单");
		Reply r = move(o, TO_COMMENT, o != null && o.has(seller ? "comment" : "sellerComment") ? DONE : TO_COMMENT, "评价成功");
		if (J.num(r.body(), "success", 0) == 1) o.add(seller ? "sellerComment" : "comment", J.copy(q.body));
		return r;
	}
}
