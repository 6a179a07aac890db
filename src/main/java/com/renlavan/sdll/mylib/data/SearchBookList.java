package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书详情页“书友推荐”等检索结果集合类
 */
public class SearchBookList extends Data {

	private static final long serialVersionUID = 1L;

	private List<SearchBook> items;

	public SearchBookList() {
		items = new ArrayList<SearchBook>();
	}

	private List<SearchBook> toList(JSONArray ja) {
		List<SearchBook> result = new ArrayList<SearchBook>();
		if (ja == null) {
			return result;
		}
		// Non-object entries are skipped.
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.optJSONObject(i);
			if (o != null) {
				result.add(new SearchBook(o));
			}
		}
		return result;
	}

	/**
	 * Appends the entries of the array under tag, so callers clear first. Throws JSONException
	 * when tag is missing or not an array; nothing is added then.
	 */
	public List<SearchBook> parse(String tag, JSONObject jo) throws JSONException {
		JSONArray data = jo.getJSONArray(tag);
		List<SearchBook> feed = toList(data);
		items.addAll(feed);
		return feed;
	}

	public List<SearchBook> getSearchBookLists() {
		return items;
	}
}
