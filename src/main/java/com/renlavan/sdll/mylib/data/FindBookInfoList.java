package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现-找书、书房内检索结果集合类
 */
public class FindBookInfoList extends Data {

	private static final long serialVersionUID = 1L;

	private List<FindBook> items;

	public FindBookInfoList() {
		items = new ArrayList<FindBook>();
	}

	private List<FindBook> toList(JSONArray ja) {
		List<FindBook> result = new ArrayList<FindBook>();
		if (ja == null) {
			return result;
		}
		// Non-object entries are skipped.
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.optJSONObject(i);
			if (o != null) {
				result.add(new FindBook(o));
			}
		}
		return result;
	}

	/**
	 * Appends the entries of the array under tag, so callers clear first. Throws JSONException
	 * when tag is missing or not an array; nothing is added then.
	 */
	public List<FindBook> parse(String tag, JSONObject jo) throws JSONException {
		JSONArray data = jo.getJSONArray(tag);
		List<FindBook> feed = toList(data);
		items.addAll(feed);
		return feed;
	}

	public List<FindBook> getFindBooks() {
		return items;
	}

	public void clear() {
		items.clear();
	}
}
