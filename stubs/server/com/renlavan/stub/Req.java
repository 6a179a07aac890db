package com.renlavan.stub;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Stands in for the library's server: one request as a handler sees it. The JSON body, the path
 * parameters of the route pattern, the query, the headers, and the reader that the request's jwt
 * header names (null when the token is unknown).
 */
public final class Req {

	public final String method;
	public final String path;
	public final JsonObject body;
	public final Map<String, String> params;
	public final Map<String, String> query;
	public final Map<String, List<String>> headers;
	public final String token;
	public final JsonObject reader;
	public final Store store;
	public final LibraryServer server;

	Req(String method, String path, JsonObject body, Map<String, String> params, Map<String, String> query,
			Map<String, List<String>> headers, String token, JsonObject reader, Store store, LibraryServer server) {
		this.method = method;
		this.path = path;
		this.body = body;
		this.params = params;
		this.query = query;
		this.headers = headers;
		this.token = token;
		this.reader = reader;
		this.store = store;
		this.server = server;
	}

	/** A path parameter, e.g. "id" of "/favorite/{id}". */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public long paramLong(String name, long def) {
		try {
			return Long.parseLong(param(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A body key as text ("" when absent). */
	public String s(String k) {
		return J.str(body, k);
	}

	public int i(String k, int def) {
		return J.num(body, k, def);
	}

	public long l(String k, long def) {
		return J.lng(body, k, def);
	}

	public double d(String k, double def) {
		return J.dbl(body, k, def);
	}

	public String header(String name) {
		for (Map.Entry<String, List<String>> e : headers.entrySet()) {
			if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty())
				return e.getValue().get(0);
		}
		return null;
	}

	/** The reader's card number, or "" without a reader. */
	public String card() {
		return reader == null ? "" : J.str(reader, "cardNumber");
	}

	public String userId() {
		return reader == null ? "" : J.str(reader, "userId");
	}

	/**
	 * The zero-based page of a paged request, under whichever name it uses. oneBased says whether
	 * the screens of that endpoint count pages from 1 (most) or from 0 (category list, messages).
	 */
	public int page(boolean oneBased) {
		for (String k : new String[] { "pageIndex", "pageNo", "curPage", "curpage" }) {
			if (body.has(k)) return Math.max(0, i(k, oneBased ? 1 : 0) - (oneBased ? 1 : 0));
		}
		return 0;
	}

	public int pageSize() {
		for (String k : new String[] { "pageCounts", "pageNum", "pageColumns", "columns" }) {
			if (body.has(k)) return Math.max(1, i(k, 10));
		}
		return 10;
	}
}
