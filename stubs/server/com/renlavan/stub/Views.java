package com.renlavan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Stands in for the library's server: the shapes shared by several replies. A book is written
 * with every key the app's book classes read (Book, GlobalBook, BookList, SearchBook, ...), so
 * one view serves all of them.
 */
final class Views {

	private Views() {
	}

	/** Copies on shelf in a library (or all libraries when libcode is empty). */
	static int available(Store st, long bookid, String libcode) {
		int n = 0;
		for (JsonObject h : st.holdings(bookid))
			if ((libcode == null || libcode.isEmpty() || libcode.equals(J.str(h, "libcode"))) && "在架".equals(J.str(h, "status")))
				n++;
		return n;
	}

	static int total(Store st, long bookid, String libcode) {
		int n = 0;
		for (JsonObject h : st.holdings(bookid))
			if (libcode == null || libcode.isEmpty() || libcode.equals(J.str(h, "libcode"))) n++;
		return n;
	}

	/** Open reservations of a book. */
	static int reservations(Store st, long bookid) {
		return st.find("orders", o -> J.lng(o, "bookid", -1) == bookid && "reserve".equals(J.str(o, "kind"))
				&& J.num(o, "state", 0) < 3).size();
	}

	static JsonObject book(Store st, JsonObject b) {
		return book(st, b, "SDLL");
	}

	static JsonObject book(Store st, JsonObject b, String libcode) {
		JsonObject o = J.copy(b);
		long id = J.lng(b, "bookid", 0);
		o.remove("recommend");
		o.addProperty("bookID", id);
		o.addProperty("bookId", id);
		o.addProperty("bookRecNo", J.lng(b, "bookrecno", 0));
		o.addProperty("classNo", J.str(b, "classno"));
		o.addProperty("libcode", libcode);
		o.addProperty("libCode", libcode);
		o.addProperty("libname", st.libname(libcode));
		o.addProperty("totalnumber", total(st, id, ""));
		o.addProperty("available", available(st, id, ""));
		o.addProperty("reservation", reservations(st, id));
		o.addProperty("borrowTimes", J.num(b, "loancount", 0));
		return o;
	}

	static JsonArray books(Store st, List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject b : l) a.add(book(st, b));
		return a;
	}

	/** One library copy as OfflineHoldingInfo reads it. */
	static JsonObject holding(Store st, JsonObject h) {
		String status = J.str(h, "status");
		JsonObject o = J.o("libcode", J.str(h, "libcode"), "libname", st.libname(J.str(h, "libcode")), "callno",
				J.str(h, "callno"), "barcode", J.str(h, "barcode"), "location", J.str(h, "location"), "status", status,
				"statusDesc", "在架".equals(status) ? "可借" : status);
		if ("借出".equals(status)) {
			JsonObject loan = st.one("loans", "barcode", J.str(h, "barcode"));
			if (loan != null) o.addProperty("statusDesc", "借出，应还日期 " + J.str(loan, "returndate").split(" ")[0]);
		}
		return o;
	}

	/** A page of a list: from index page*size, at most size entries. */
	static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.min(all.size(), Math.max(0, page) * Math.max(1, size));
		int to = Math.min(all.size(), from + Math.max(1, size));
		return all.subList(from, to);
	}

	static int pages(int count, int size) {
		return size <= 0 ? 0 : (count + size - 1) / size;
	}

	/** Whether text contains the keyword (case-insensitive); an empty keyword matches all. */
	static boolean has(String text, String keyword) {
		if (keyword == null || keyword.trim().isEmpty()) return true;
		return text != null && text.toLowerCase().contains(keyword.trim().toLowerCase());
	}

	/** Whether a book matches a keyword in any of its main fields. */
	static boolean matches(JsonObject b, String keyword) {
		return has(J.str(b, "title"), keyword) || has(J.str(b, "author"), keyword) || has(J.str(b, "isbn"), keyword)
				|| has(J.str(b, "publisher"), keyword) || has(J.str(b, "subject"), keyword)
				|| has(J.str(b, "classno"), keyword);
	}
}
