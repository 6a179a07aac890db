package com.renlavan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the library's server: one book. Details, library holdings, likes and
 * "stored" (collected) books, comments, favourites, covers sent by readers.
 */
final class BookApi {

	private BookApi() {
	}

	/** The book a request names by bookid / bookID / bookrecno / isbn. */
	static JsonObject book(Req q) {
		Store st = q.store;
		for (String k : new String[] { "bookid", "bookID", "bookId", "bookrecno" }) {
			long id = q.l(k, 0);
			if (id > 0 && st.book(id) != null) return st.book(id);
		}
		if (!q.s("isbn").isEmpty()) return st.bookByIsbn(q.s("isbn"));
		return null;
	}

	// POST /books/GlobalLibinfo {bookID, isbn, classNo, libcode}
	static Reply libinfo(Req q) {
		JsonObject b = book(q);
		if (b == null) return Reply.fail(0, "图书不存在");
		Store st = q.store;
		long id = J.lng(b, "bookid", 0);
		String lib = st.library(q.s("libcode")) == null ? "" : q.s("libcode");
		JsonArray off = new JsonArray();
		for (JsonObject h : st.holdings(id)) off.add(Views.holding(st, h));
		boolean show = Views.total(st, id, "") > 0;
		return Reply.ok().put("commentsCount", st.where("comments", "bookId", id).size())
				.put("canloanType", "SDLL").put("libinfo", J.o("totalnumber", Views.total(st, id, lib), "available",
						Views.available(st, id, lib), "reservation", BorrowApi.reservable(st, id, lib), "bookid", id))
				.put("offlineHoldingInfo", off).put("showHoldinfo", show)
				.put("notForBorrowMsg", show ? "" : "本书暂无馆藏，<font color='#ff6600'>不可借阅</font>");
	}

	// POST /GlobalBookDetail/getBookDetails {bookid, bookrecno, libcode, ...}: the book (RankBook)
	static Reply detailsFull(Req q) {
		JsonObject b = book(q);
		if (b == null) return Reply.fail(0, "图书不存在");
		return Reply.ok().data(Views.book(q.store, b, q.s("libcode").isEmpty() ? "SDLL" : q.s("libcode")));
	}

	// POST /GlobalBookDetail/getBookDetail {bookid, latitude, longtitude}: a book of the study
	// libraries with library and personal copies (SearchBookDetail)
	static Reply personalDetail(Req q) {
		Store st = q.store;
		long bookid = q.l("bookid", 0);
		JsonObject b = st.book(bookid);
		if (b == null) return Reply.fail(0, "图书不存在");
		JsonObject o = Views.book(st, b);
		List<JsonObject> mine = st.where("studyBooks", "bookid", bookid);
		JsonObject free = null;
		for (JsonObject sb : mine)
			if ("1".equals(J.str(sb, "status")) || "5".equals(J.str(sb, "status"))) free = free == null ? sb : free;
		o.addProperty("libtotal", String.valueOf(Views.total(st, bookid, "")));
		o.addProperty("libremain", String.valueOf(Views.available(st, bookid, "")));
		o.addProperty("persontotal", String.valueOf(mine.size()));
		o.addProperty("plibid", free == null ? (mine.isEmpty() ? "" : J.str(mine.get(0), "libid")) : J.str(free, "libid"));
		o.addProperty("loanprice", J.num(b, "loanprice", 1));
		return Reply.ok().data(o);
	}

	// POST /GlobalBookDetail/Get {bookid, libid}: a book of one study library (ShowBookDetails)
	static Reply showBookDetail(Req q) {
		Store st = q.store;
		long bookid = q.l("bookid", 0);
		List<JsonObject> copies = st.find("studyBooks", sb -> J.lng(sb, "bookid", -1) == bookid
				&& (q.s("libid").isEmpty() || q.s("libid").equals(J.str(sb, "libid"))));
		JsonObject b = st.book(bookid);
		if (b == null) return Reply.fail(0, "图书不存在");
		JsonObject o = Views.book(st, b);
		int remain = 0;
		for (JsonObject c : copies) if (!"6".equals(J.str(c, "status"))) remain++;
		o.addProperty("libid", copies.isEmpty() ? q.s("libid") : J.str(copies.get(0), "libid"));
		o.addProperty("status", copies.isEmpty() ? "4" : J.str(copies.get(0), "status"));
		o.addProperty("totalnum", copies.size());
		o.addProperty("remainnum", remain);
		o.addProperty("loanprice", J.num(b, "loanprice", 1));
		return Reply.ok().data(o);
	}

	private static String target(Req q) {
		JsonObject b = book(q);
		return "book:" + (b == null ? q.s("bookid") : J.str(b, "bookid"));
	}

	static JsonObject praiseInfo(Store st, String card, String target) {
		int likes = st.find("praises", p -> target.equals(J.str(p, "target")) && J.num(p, "optype", 0) == 2).size();
		boolean liked = st.first("praises", p -> target.equals(J.str(p, "target")) && card.equals(J.str(p, "card"))
				&& J.num(p, "optype", 0) == 2) != null;
		boolean stored = st.first("praises", p -> target.equals(J.str(p, "target")) && card.equals(J.str(p, "card"))
				&& J.num(p, "optype", 0) == 4) != null;
		return J.o("isLike", liked ? 1 : 0, "isStore", stored ? 1 : 0, "likeNum", likes);
	}

	// POST /praise/bookPraiseInfo {bookid, libid, bookrecno, libcode, flag}: a guest gets the counts
	static Reply praiseState(Req q) {
		return Reply.ok().data(praiseInfo(q.store, q.card(), target(q)));
	}

	// POST /praise/praiseBook {bookid, optype (2 like, 4 store), libid, bookrecno, libcode, flag}:
	// toggles the reader's like or store
	static Reply praise(Req q) {
		int op = q.i("optype", 0);
		if (op != 2 && op != 4) return Reply.fail(0, "不支持的操作");
		String t = target(q), card = q.card();
		JsonObject old = q.store.first("praises", p -> t.equals(J.str(p, "target")) && card.equals(J.str(p, "card"))
				&& J.num(p, "optype", 0) == op);
		if (old != null) {
			q.store.list("praises").remove(old);
			return Reply.ok(op == 2 ? "已取消点赞" : "已取消收藏");
		}
		JsonObject b = book(q);
		q.store.list("praises").add(J.o("id", q.store.nextId(), "card", card, "target", t, "optype", op, "bookid",
				b == null ? q.s("bookid") : J.str(b, "bookid"), "libcode", q.s("libcode"), "flag", q.i("flag", 1), "time", Store.now()));
		return Reply.ok(op == 2 ? "点赞成功" : "收藏成功");
	}

	// POST /praise/praiseBookList {title, pageNo, pageNum}: the reader's stored books
	static Reply storedBooks(Req q) {
		String card = q.card(), title = q.s("title");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject p : q.store.find("praises", p -> card.equals(J.str(p, "card")) && J.num(p, "optype", 0) == 4
				&& J.str(p, "target").startsWith("book:"))) {
			JsonObject b = q.store.book(J.lng(p, "bookid", 0));
			if (b == null || !Views.has(J.str(b, "title"), title)) continue;
			JsonObject o = Views.book(q.store, b);
			o.addProperty("id", J.lng(p, "id", 0));
			o.addProperty("flag", J.num(p, "flag", 1));
			o.addProperty("shelfid", "");
			l.add(o);
		}
		int size = q.pageSize();
		return Reply.ok().data(Store.array(Views.page(l, q.page(true), size))).put("totalnum", l.size())
				.put("totalpage", Views.pages(l.size(), size));
	}

	// POST /{bookid}/comments (Comment.buildJSON)
	static Reply addComment(Req q) {
		long bookid = q.paramLong("bookid", 0);
		String text = q.s("comments").trim();
		if (text.isEmpty()) return Reply.fail(0, "评论内容不能为空");
		JsonObject b = q.store.book(bookid);
		q.store.list("comments").add(J.o("id", q.store.nextId(), "bookId", bookid, "isbn", b == null ? q.s("isbn") : J.str(b, "isbn"),
				"bookName", b == null ? "" : J.str(b, "title"), "userId", q.userId(), "userDisplayName",
				J.str(q.reader, "name"), "comments", text, "grade", q.i("grade", 5), "commentTime", Store.now(),
				"doubanTitle", "", "doubanUrl", ""));
		return Reply.ok("提交成功");
	}

	// GET /{bookid}/comments, GET|POST /comments/{bookid}/commentlist: newest first
	static Reply comments(Req q) {
		long bookid = q.paramLong("bookid", 0);
		List<JsonObject> l = new ArrayList<JsonObject>(q.store.where("comments", "bookId", bookid));
		l.sort((a, b) -> J.str(b, "commentTime").compareTo(J.str(a, "commentTime")));
		return Reply.ok().data(Store.array(l)).put("count", l.size()).put("comments", Store.array(l));
	}

	// GET /{bookid}/comments/counts
	static Reply commentCount(Req q) {
		return Reply.ok().put("count", q.store.where("comments", "bookId", q.paramLong("bookid", 0)).size());
	}

	// POST /comments/{bookid}/thirdparty/comments {bookname, source, isbn, updateComment, jsonComment}
	static Reply thirdPartyComments(Req q) {
		q.store.list("thirdPartyComments").add(J.o("bookId", q.paramLong("bookid", 0), "source", q.s("source"),
				"isbn", q.s("isbn"), "json", q.body.get("jsonComment")));
		return Reply.ok();
	}

	// POST /bookcover/addcover {bookid, pic}: waits for approval
	static Reply addCover(Req q) {
		if (q.s("pic").isEmpty()) return Reply.fail(0, "没有图片");
		q.store.list("covers").add(J.o("bookid", q.l("bookid", 0), "pic", q.s("pic"), "card", q.card(), "approved", 0));
		return Reply.ok("封面已提交，等待审核");
	}

	// GET /bookcover/getUnapproveImage: the reader's covers not yet approved
	static Reply unapprovedCovers(Req q) {
		String card = q.card();
		return Reply.ok().data(Store.array(q.store.find("covers", c -> card.equals(J.str(c, "card")) && J.num(c, "approved", 0) == 0)));
	}

	// POST /favorite/byobj {book..., bookID, userID, userName}
	static Reply addFavorite(Req q) {
		JsonObject b = book(q);
		if (b == null) return Reply.fail(0, "图书不存在");
		String card = q.card();
		long bid = J.lng(b, "bookid", 0);
		JsonObject old = q.store.first("favorites", f -> card.equals(J.str(f, "card")) && J.lng(f, "bookID", 0) == bid);
		long id = old != null ? J.lng(old, "favID", 0) : q.store.nextId();
		if (old == null) {
			q.store.list("favorites").add(J.o("card", card, "favID", id, "bookID", bid, "title", J.str(b, "title"), "author",
					J.str(b, "author"), "isbn", J.str(b, "isbn"), "subject", J.str(b, "subject"), "bookjpgs",
					J.str(b, "bookjpgs"), "bookjpgb", J.str(b, "bookjpgb")));
		}
		return Reply.ok("收藏成功").put("favID", id);
	}

	// DELETE /favorite/{id}
	static Reply removeFavorite(Req q) {
		long id = q.paramLong("id", -1);
		String card = q.card();
		boolean gone = q.store.list("favorites").removeIf(f -> card.equals(J.str(f, "card")) && J.lng(f, "favID", 0) == id);
		return gone ? Reply.ok().put("favid", id) : Reply.fail(0, "收藏不存在").put("favid", id);
	}

	// GET /favorite/user/{userId}
	static Reply favorites(Req q) {
		return Reply.ok().data(Store.array(q.store.where("favorites", "card", q.card())));
	}
}
