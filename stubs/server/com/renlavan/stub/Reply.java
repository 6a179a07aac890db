package com.renlavan.stub;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the library's server: one reply. The app's callbacks read the result code under
 * several names (success, result, code, statecode) and the text as message, error_msg or
 * errormsg, so every JSON reply carries all of them with the same value.
 */
public final class Reply {

	/** Result code the app reads as "session expired, log in again" (SuperFrament.handleSessionOut). */
	public static final int SESSION_EXPIRED = 100;

	final int http;
	final JsonObject body;
	final byte[] raw;
	final String contentType;
	final Map<String, String> headers = new LinkedHashMap<String, String>();

	private Reply(int http, JsonObject body, byte[] raw, String contentType) {
		this.http = http;
		this.body = body;
		this.raw = raw;
		this.contentType = contentType;
	}

	/** A success: every status key is 1, error_code 0. */
	public static Reply ok() {
		return status(1, "");
	}

	public static Reply ok(String message) {
		return status(1, message);
	}

	/** A refusal with the given code (anything but 1) and text. */
	public static Reply fail(int code, String message) {
		Reply r = status(code, message);
		r.body.addProperty("error_code", code == 0 ? 1 : code);
		return r;
	}

	public static Reply fail(String message) {
		return fail(0, message);
	}

	/** The reply to a request whose jwt names no reader. */
	public static Reply expired() {
		return fail(SESSION_EXPIRED, "您当前的连接已过期。请重新登录。");
	}

	/** The same code under every key the callbacks read. */
	public static Reply status(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("success", code);
		o.addProperty("result", code);
		o.addProperty("code", code);
		o.addProperty("statecode", code);
		o.addProperty("error_code", 0);
		o.addProperty("message", message == null ? "" : message);
		o.addProperty("error_msg", message == null ? "" : message);
		o.addProperty("errormsg", message == null ? "" : message);
		return new Reply(200, o, null, "application/json; charset=UTF-8");
	}

	/** A JSON document as it is (config files). */
	public static Reply json(JsonObject o) {
		return new Reply(200, o, null, "application/json; charset=UTF-8");
	}

	public static Reply bytes(byte[] b, String contentType) {
		return new Reply(200, null, b, contentType);
	}

	/** An HTTP redirect to url. */
	public static Reply redirect(String url) {
		return new Reply(302, null, new byte[0], "text/html; charset=UTF-8").header("Location", url);
	}

	public static Reply notFound(String what) {
		JsonObject o = new JsonObject();
		o.addProperty("success", 0);
		o.addProperty("result", 0);
		o.addProperty("message", "not found: " + what);
		return new Reply(404, o, null, "application/json; charset=UTF-8");
	}

	/** Sets a key of the reply; v is turned into JSON by J.el. */
	public Reply put(String k, Object v) {
		body.add(k, J.el(v));
		return this;
	}

	public Reply data(Object v) {
		return put("data", v);
	}

	public Reply message(String m) {
		body.addProperty("message", m);
		body.addProperty("error_msg", m);
		body.addProperty("errormsg", m);
		return this;
	}

	public Reply header(String k, String v) {
		headers.put(k, v);
		return this;
	}

	public JsonObject body() {
		return body;
	}
}
