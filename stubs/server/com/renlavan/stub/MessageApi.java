package com.renlavan.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the library's server: the reader's messages (notifications) and the feedback
 * readers send, with the library's replies.
 */
final class MessageApi {

	private MessageApi() {
	}

	static List<JsonObject> mine(Req q) {
		List<JsonObject> l = new ArrayList<JsonObject>(q.store.where("notifications", "card", q.card()));
		l.sort((a, b) -> J.str(b, "notiTime").compareTo(J.str(a, "notiTime")));
		return l;
	}

	static JsonObject view(JsonObject n) {
		JsonObject o = J.copy(n);
		o.remove("card");
		return o;
	}

	// GET /notification/user/{userId}
	static Reply all(Req q) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject n : mine(q)) l.add(view(n));
		return Reply.ok().data(Store.array(l));
	}

	// POST /notification/listbyindex {pageIndex (from 0), pageCounts}
	static Reply page(Req q) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		List<JsonObject> all = mine(q);
		for (JsonObject n : Views.page(all, q.page(false), q.pageSize())) l.add(view(n));
		return Reply.ok().put("notifications", Store.array(l)).put("count", all.size());
	}

	// GET /notification/count
	static Reply count(Req q) {
		int n = 0;
		for (JsonObject x : mine(q)) if (J.num(x, "read", 0) == 0) n++;
		return Reply.ok().put("notifyCounts", n);
	}

	// PUT /notification/readed/{id}
	static Reply read(Req q) {
		long id = q.paramLong("id", -1);
		for (JsonObject n : mine(q)) {
			if (J.lng(n, "notiID", 0) == id) {
				n.addProperty("read", 1);
				return Reply.ok().put("NotiID", id);
			}
		}
		return Reply.fail(0, "消息不存在").put("NotiID", id);
	}

	// PUT /notification/readed/all
	static Reply readAll(Req q) {
		for (JsonObject n : mine(q)) n.addProperty("read", 1);
		return Reply.ok();
	}

	// POST /notification/removeNotifications {notiIdList}
	static Reply remove(Req q) {
		Set<String> ids = new HashSet<String>();
		if (q.body.has("notiIdList") && q.body.get("notiIdList").isJsonArray())
			for (JsonElement e : q.body.getAsJsonArray("notiIdList")) ids.add(e.getAsString());
		if (ids.isEmpty()) return Reply.fail(0, "删除信息失败，没有选择信息");
		String card = q.card();
		q.store.list("notifications").removeIf(n -> card.equals(J.str(n, "card")) && ids.contains(J.str(n, "notiID")));
		return Reply.ok("删除信息成功");
	}

	// POST /feedback/submit {questiondesc, pic (Base64 JPEG), phone, platform, ...}: the picture is
	// kept and served at picurl (under coverImgPrefix, as FeedBackDetailActivity loads it)
	static Reply submit(Req q) {
		String text = q.s("questiondesc").trim();
		if (text.isEmpty()) return Reply.fail(0, "请填写反馈内容");
		String id = String.valueOf(q.store.nextId());
		q.store.list("feedback").add(J.o("id", id, "card", q.card(), "deviceId",
				q.header("deviceId") == null ? "" : q.header("deviceId"), "phone", q.s("phone"), "questiondesc", text, "pic",
				q.s("pic"), "picurl", q.s("pic").isEmpty() ? "" : "/feedback/pic/" + id + ".jpg", "reply", "", "creattime",
				Store.now()));
		return Reply.ok("反馈提交成功");
	}

	// GET /feedback/pic/{id}.jpg: a feedback's picture
	static Reply picture(Req q) {
		JsonObject f = q.store.one("feedback", "id", q.param("id"));
		if (f == null || J.str(f, "pic").isEmpty()) return Reply.notFound(q.path);
		return Reply.bytes(java.util.Base64.getMimeDecoder().decode(J.str(f, "pic")), "image/jpeg");
	}

	// POST /feedback/replylist {curPage, pageColumns, deviceId}: the reader's (or device's) feedback
	static Reply replies(Req q) {
		String card = q.card(), dev = q.s("deviceId");
		List<JsonObject> l = q.store.find("feedback", f -> (!card.isEmpty() && card.equals(J.str(f, "card")))
				|| (!dev.isEmpty() && dev.equals(J.str(f, "deviceId"))));
		return Reply.ok().data(Store.array(Views.page(l, q.page(true), q.pageSize())));
	}
}
