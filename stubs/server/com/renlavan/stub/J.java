/*
 * Converts plain Java values into gson trees and reads values back out of JsonObjects with
 * defaults instead of exceptions. el turns null, numbers, booleans, maps and collections into JSON
 * recursively and falls back to toString for anything else. The readers all go through str, so a
 * number sent as text and a text sent as a number both parse, and lng truncates a decimal such as
 * "3.7" to 3.
 */
package com.renlavan.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the library's server: small JSON helpers (gson) shared by the stub's handlers.
 * o("k", v, ...) builds an object, a(...) an array; the readers never throw on a missing key.
 */
public final class J {

	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	private J() {
	}

	public static JsonElement el(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
		if (v instanceof Character) return new JsonPrimitive(v.toString());
		if (v instanceof Map) {
			JsonObject o = new JsonObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) o.add(String.valueOf(e.getKey()), el(e.getValue()));
			return o;
		}
		if (v instanceof Collection) {
			JsonArray a = new JsonArray();
			for (Object x : (Collection<?>) v) a.add(el(x));
			return a;
		}
		return new JsonPrimitive(v.toString());
	}

	/** An object of key/value pairs. */
	public static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
		return o;
	}

	public static JsonArray a(Object... items) {
		JsonArray a = new JsonArray();
		for (Object x : items) a.add(el(x));
		return a;
	}

	public static JsonArray arr(Collection<?> items) {
		JsonArray a = new JsonArray();
		for (Object x : items) a.add(el(x));
		return a;
	}

	public static JsonObject parse(String s) {
		if (s == null || s.trim().isEmpty()) return new JsonObject();
		try {
			JsonElement e = JsonParser.parseString(s);
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	public static JsonObject copy(JsonObject o) {
		return o == null ? new JsonObject() : o.deepCopy();
	}

	public static List<JsonObject> objects(JsonArray a) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		if (a != null) for (JsonElement e : a) if (e.isJsonObject()) l.add(e.getAsJsonObject());
		return l;
	}

	public static String str(JsonObject o, String k) {
		return str(o, k, "");
	}

	public static String str(JsonObject o, String k, String def) {
		if (o == null) return def;
		JsonElement e = o.get(k);
		if (e == null || e.isJsonNull()) return def;
		if (e.isJsonPrimitive()) return e.getAsString();
		return e.toString();
	}

	public static long lng(JsonObject o, String k, long def) {
		String s = str(o, k, null);
		if (s == null || s.trim().isEmpty()) return def;
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(s.trim());
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	public static int num(JsonObject o, String k, int def) {
		return (int) lng(o, k, def);
	}

	public static double dbl(JsonObject o, String k, double def) {
		String s = str(o, k, null);
		if (s == null || s.trim().isEmpty()) return def;
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static JsonArray array(JsonObject o, String k) {
		if (o == null) return new JsonArray();
		JsonElement e = o.get(k);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	public static JsonObject obj(JsonObject o, String k) {
		if (o == null) return new JsonObject();
		JsonElement e = o.get(k);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	/** The strings of an array of strings or numbers. */
	public static List<String> strings(JsonObject o, String k) {
		List<String> l = new ArrayList<String>();
		for (JsonElement e : array(o, k)) if (e.isJsonPrimitive()) l.add(e.getAsString());
		return l;
	}

	/** Money with two decimals, as the library's accounts show it. */
	public static String money(double v) {
		return String.format(java.util.Locale.ROOT, "%.2f", v);
	}
}
