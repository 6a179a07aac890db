package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取书上门订单集合类
 */
public class ReturnBookHomeOrders extends Data {

	private static final long serialVersionUID = 1L;

	private List<ReturnBookHomeOrder> items;

	public ReturnBookHomeOrders() {
		items = new ArrayList<ReturnBookHomeOrder>();
	}

	private List<ReturnBookHomeOrder> toList(JSONArray ja) {
		List<ReturnBookHomeOrder> result = new ArrayList<ReturnBookHomeOrder>();
		if (ja == null) {
			return result;
		}
		// Non-object entries are skipped.
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.optJSONObject(i);
			if (o != null) {
				result.add(new ReturnBookHomeOrder(o));
			}
		}
		return result;
	}

	/**
	 * Appends the entries of the array under tag, so callers clear first. Throws JSONException
	 * when tag is missing or not an array; nothing is added then.
	 */
	public List<ReturnBookHomeOrder> parse(String tag, JSONObject jo) throws JSONException {
		JSONArray data = jo.getJSONArray(tag);
		List<ReturnBookHomeOrder> feed = toList(data);
		items.addAll(feed);
		return feed;
	}

	public List<ReturnBookHomeOrder> getItems() {
		return items;
	}

	public void clear() {
		items.clear();
	}
}
