package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某书房在售图书、在售图书检索结果集合类
 */
public class SaleBookHoldingList extends Data {

	private static final long serialVersionUID = 1L;

	private List<BookSaleHoldingWithLibinfo> items;

	public SaleBookHoldingList() {
		items = new ArrayList<BookSaleHoldingWithLibinfo>();
	}

	private List<BookSaleHoldingWithLibinfo> toList(JSONArray ja) {
		List<BookSaleHoldingWithLibinfo> result = new ArrayList<BookSaleHoldingWithLibinfo>();
		if (ja == null) {
			return result;
		}
		// Non-object entries are skipped.
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.optJSONObject(i);
			if (o != null) {
				result.add(new BookSaleHoldingWithLibinfo(o));
			}
		}
		return result;
	}

	/**
	 * Appends the entries of the array under tag, so callers clear first. Throws JSONException
	 * when tag is missing or not an array; nothing is added then.
	 */
	public List<BookSaleHoldingWithLibinfo> parse(String tag, JSONObject jo) throws JSONException {
		JSONArray data = jo.getJSONArray(tag);
		List<BookSaleHoldingWithLibinfo> feed = toList(data);
		items.addAll(feed);
		return feed;
	}

	public List<BookSaleHoldingWithLibinfo> getItems() {
		return items;
	}
}
