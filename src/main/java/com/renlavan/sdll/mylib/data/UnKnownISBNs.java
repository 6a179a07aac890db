package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未识别 ISBN 集合类
 */
public class UnKnownISBNs extends Data {

	private static final long serialVersionUID = 1L;

	private List<UnKnownISBN> items;

	public UnKnownISBNs() {
		items = new ArrayList<UnKnownISBN>();
	}

	private List<UnKnownISBN> toList(JSONArray ja) {
		List<UnKnownISBN> result = new ArrayList<UnKnownISBN>();
		if (ja == null) {
			return result;
		}
		// Non-object entries are skipped.
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.optJSONObject(i);
			if (o != null) {
				result.add(new UnKnownISBN(o));
			}
		}
		return result;
	}

	/**
	 * Appends the entries of the array under tag, so callers clear first. Throws JSONException
	 * when tag is missing or not an array; nothing is added then.
	 */
	public List<UnKnownISBN> parse(String tag, JSONObject jo) throws JSONException {
		JSONArray data = jo.getJSONArray(tag);
		List<UnKnownISBN> feed = toList(data);
		items.addAll(feed);
		return feed;
	}

	public List<UnKnownISBN> getBooks() {
		return items;
	}
}
