package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收购车（购书车）条目集合类
 */
public class MySaleBookCart extends Data {

	private static final long serialVersionUID = 1L;

	private List<SaleBookCartItem> items;

	public MySaleBookCart() {
		items = new ArrayList<SaleBookCartItem>();
	}

	private List<SaleBookCartItem> toList(JSONArray ja) {
		List<SaleBookCartItem> result = new ArrayList<SaleBookCartItem>();
		if (ja == null) {
			return result;
		}
		// Non-object entries are skipped.
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.optJSONObject(i);
			if (o != null) {
				result.add(new SaleBookCartItem(o));
			}
		}
		return result;
	}

	/**
	 * Appends the entries of the array under tag, so callers clear first. Throws JSONException
	 * when tag is missing or not an array; nothing is added then.
	 */
	public List<SaleBookCartItem> parse(String tag, JSONObject jo) throws JSONException {
		JSONArray data = jo.getJSONArray(tag);
		List<SaleBookCartItem> feed = toList(data);
		items.addAll(feed);
		return feed;
	}

	public List<SaleBookCartItem> getItems() {
		return items;
	}

	public void clear() {
		items.clear();
	}
}
