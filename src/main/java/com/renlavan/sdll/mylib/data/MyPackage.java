/*
 * Collects BookOrder objects parsed from a server reply into one list that grows across calls.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的取书包裹（当前或历史订单）列表。每次 parse 接在后面，需要时先 clear。
 */
public class MyPackage extends Data {

	private static final long serialVersionUID = 1L;

	private List<BookOrder> orders = new ArrayList<BookOrder>();

	/**
	 * 读 tag 下的数组；tag 不存在时抛 JSONException，列表不变。
	 */
	public void parse(String tag, JSONObject json) throws JSONException {
		JSONArray a = json.getJSONArray(tag);
		// Non-object entries are skipped; each object becomes one BookOrder, so an array holding n
		// objects adds n orders.
		for (int i = 0; i < a.length(); i++) {
			JSONObject item = a.optJSONObject(i);
			if (item != null) {
				orders.add(new BookOrder(item));
			}
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<BookOrder> getItems() {
		return orders;
	}

	public void clear() {
		orders.clear();
	}
}
