package com.renlavan.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Stands in for the library's server: catalogue search (simple, full-text, advanced, global,
 * by category), search in readers' own study libraries, and "more books like this".
 */
final class SearchApi {

	private SearchApi() {
	}

	/** Books matching a keyword in the field a condition / searchType names ("" or 0 = any). */
	static Predicate<JsonObject> keyword(String keyword, String field) {
		String f = field == null ? "" : field.trim();
		switch (f) {
		case "1":
		case "title":
			return b -> Views.has(J.str(b, "title"), keyword);
		case "2":
		case "author":
			return b -> Views.has(J.str(b, "author"), keyword);
		case "3":
		case "isbn":
			return b -> Views.has(J.str(b, "isbn"), keyword.replace("-", ""));
		case "4":
		case "publisher":
			return b -> Views.has(J.str(b, "publisher"), keyword);
		case "5":
		case "subject":
			return b -> Views.has(J.str(b, "subject"), keyword) || Views.has(J.str(b, "classno"), keyword);
		default:
			return b -> Views.matches(b, keyword);
		}
	}

	/** The fields of an advanced search; each given one must match. */
	static Predicate<JsonObject> advanced(Req q) {
		return b -> Views.has(J.str(b, "title"), q.s("title")) && Views.has(J.str(b, "author"), q.s("author"))
				&& Views.has(J.str(b, "publisher"), q.s("publisher")) && Views.has(J.str(b, "pubdate"), q.s("pubdate"))
				&& Views.has(J.str(b, "isbn"), q.s("isbn").replace("-", ""));
	}

	/** Counts a keyword search (its first page) toward the hot words. */
	static void counted(Req q, boolean oneBased) {
		String k = q.s("keyword").trim();
		if (k.isEmpty() || q.page(oneBased) > 0) return;
		JsonObject w = q.store.one("hotwords", "hotword", k);
		if (w == null) q.store.list("hotwords").add(w = J.o("hotword", k, "count", 0));
		w.addProperty("count", J.num(w, "count", 0) + 1);
	}

	/** A page of books with count / pageIndices / currentCount beside the list. */
	private static Reply paged(Req q, List<JsonObject> hits, boolean oneBased, boolean content) {
		counted(q, oneBased);
		int size = q.pageSize();
		List<JsonObject> page = Views.page(hits, q.page(oneBased), size);
		JsonArray a = Views.books(q.store, page);
		Reply r = Reply.ok().put("count", hits.size()).put("pageIndices", Views.pages(hits.size(), size))
				.put("currentCount", page.size());
		return content ? r.put("books", J.o("content", a, "totalElements", hits.size())) : r.put("books", a);
	}

	// POST /search/GlobalByindex {keyword, pageIndex, pageCounts, condition}
	static Reply normal(Req q) {
		return paged(q, q.store.find("books", keyword(q.s("keyword"), q.s("condition"))), true, true);
	}

	// POST /fullsearch/simple {keyword, pageIndex, pageCounts, searchType}
	static Reply full(Req q) {
		String k = q.s("keyword");
		Predicate<JsonObject> p = keyword(k, q.s("searchType"));
		if ("0".equals(q.s("searchType")) || q.s("searchType").isEmpty())
			p = p.or(b -> Views.has(J.str(b, "summary"), k));
		return paged(q, q.store.find("books", p), true, true);
	}

	// POST /search/senior {title, author, publisher, pubdate, isbn, pageIndex, pageCounts}
	static Reply advancedSearch(Req q) {
		List<JsonObject> hits = q.store.find("books", advanced(q));
		if (hits.isEmpty()) return Reply.fail(0, "未查询到该类图书");
		return paged(q, hits, true, false);
	}

	// POST /search/normalGlobal {keyword, pageIndex, pageCounts}
	static Reply normalGlobal(Req q) {
		return paged(q, q.store.find("books", keyword(q.s("keyword"), "")), true, false);
	}

	// POST /search/seniorGlobal {title, author, publisher, pubdate, isbn, pageIndex, pageCounts}
	static Reply advancedGlobal(Req q) {
		return paged(q, q.store.find("books", advanced(q)), true, false);
	}

	// POST /search/GlobalCategory {classNum, pageIndex (from 0), pageCounts}
	static Reply category(Req q) {
		String c = q.s("classNum").trim();
		return paged(q, q.store.find("books", b -> c.isEmpty() || J.str(b, "classno").startsWith(c)
				|| c.equals(J.str(b, "categoryId"))), false, false);
	}

	/** A book of a reader's study library as FindBook reads it. */
	static JsonObject studyBook(Store st, JsonObject sb) {
		JsonObject b = st.book(J.lng(sb, "bookid", 0));
		JsonObject lib = st.one("studies", "libid", J.str(sb, "libid"));
		JsonObject o = b == null ? new JsonObject() : Views.book(st, b);
		o.addProperty("id", J.lng(sb, "id", 0));
		o.addProperty("libid", J.str(sb, "libid"));
		o.addProperty("libname", lib == null ? "" : J.str(lib, "libname"));
		o.addProperty("status", J.str(sb, "status"));
		o.addProperty("money", J.dbl(sb, "money", 0));
		o.addProperty("createdate", J.str(sb, "createdate", "2025-01-01 00:00:00"));
		o.addProperty("loancount", J.num(sb, "loancount", 0));
		return o;
	}

	// POST /search/normalPersonal {keyword, type, pageIndex, pageCounts}: books in readers' studies
	static Reply personal(Req q) {
		String k = q.s("keyword");
		counted(q, true);
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject sb : q.store.list("studyBooks")) {
			JsonObject b = q.store.book(J.lng(sb, "bookid", 0));
			if (b != null && keyword(k, q.s("type")).test(b)) hits.add(sb);
		}
		int size = q.pageSize();
		JsonArray a = new JsonArray();
		for (JsonObject sb : Views.page(hits, q.page(true), size)) a.add(studyBook(q.store, sb));
		return Reply.ok().put("books", a).put("count", hits.size()).put("pageIndices", Views.pages(hits.size(), size));
	}

	// POST /search/serachBookList {bookrecno, type, classno, author, pageNo, pageNum}: the rows of
	// BookDetailDisFragment, type 0 = same author, 1 = same class, 2 = books liked by the readers who
	// liked this one (most of them first); the book itself is left out
	static Reply related(Req q) {
		long self = q.l("bookrecno", -1);
		String author = q.s("author"), classno = q.s("classno"), type = q.s("type");
		JsonObject me = q.store.book(self);
		Set<String> fans = new HashSet<String>();
		for (JsonObject p : q.store.find("praises", p -> J.num(p, "optype", 0) == 2 && me != null
				&& J.str(p, "bookid").equals(J.str(me, "bookid")))) fans.add(J.str(p, "card"));
		Map<String, Integer> liked = new HashMap<String, Integer>();
		for (JsonObject p : q.store.find("praises", p -> J.num(p, "optype", 0) == 2 && fans.contains(J.str(p, "card"))))
			liked.merge(J.str(p, "bookid"), 1, Integer::sum);
		List<JsonObject> hits = q.store.find("books", b -> J.lng(b, "bookrecno", 0) != self && J.lng(b, "bookid", 0) != self
				&& ("0".equals(type) ? !author.isEmpty() && J.str(b, "author").equals(author)
						: "2".equals(type) ? liked.containsKey(J.str(b, "bookid"))
						: !classno.isEmpty() && J.str(b, "classno").startsWith(classno.split("\\.")[0])));
		hits.sort(Comparator.comparingInt((JsonObject b) -> liked.getOrDefault(J.str(b, "bookid"), 0)).reversed());
		JsonArray a = new JsonArray();
		for (JsonObject b : Views.page(hits, q.page(true), q.pageSize())) a.add(Views.book(q.store, b));
		return Reply.ok().data(a).put("totalnum", hits.size());
	}
}
