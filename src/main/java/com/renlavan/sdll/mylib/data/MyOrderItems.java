/*
 * Keeps two separate stores of Orderitem objects. One is a running list for the current order,
 * appended by parse and emptied by clear; the other is a map from order id to a list, filled by
 * saveItems. clear resets only the running list and the checked flag, and the map keeps its
 * entries.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单中的图书：parse 填当前订单的图书，saveItems 按订单号保存历史订单的图书。
 * checked 为 false 表示内容已过时，需要重新获取。
 */
public class MyOrderItems extends Data {

	private static final long serialVersionUID = 1L;

	private List<Orderitem> items = new ArrayList<Orderitem>();

	private Map<String, List<Orderitem>> itemsByOrder = new HashMap<String, List<Orderitem>>();

	private boolean checked;

	/**
	 * 读 tag 下的数组接在当前列表后面，并标记为已获取。tag 不存在时抛 JSONException。
	 */
	public void parse(String tag, JSONObject json) throws JSONException {
		// The array is read before anything is added, so a missing tag throws with items and
		// checked unchanged.
		items.addAll(toList(json.getJSONArray(tag)));
		checked = true;
	}

	/**
	 * 把 tag 下的数组保存为订单 orderid 的图书，替换该订单以前保存的。
	 */
	public void saveItems(String tag, JSONObject json, String orderid) throws JSONException {
		// A missing tag throws before put, leaving any earlier list for orderid in place.
		itemsByOrder.put(orderid, toList(json.getJSONArray(tag)));
	}

	private List<Orderitem> toList(JSONArray a) {
		List<Orderitem> result = new ArrayList<Orderitem>();
		// Entries that are not JSON objects are skipped.
		for (int i = 0; i < a.length(); i++) {
			JSONObject item = a.optJSONObject(i);
			if (item != null) {
				result.add(new Orderitem(item));
			}
		}
		return result;
	}

	public List<Orderitem> getItems() {
		return items;
	}

	/**
	 * 订单 orderid 保存的图书；没有保存过时为 null。
	 */
	public List<Orderitem> getItems(String orderid) {
		return itemsByOrder.get(orderid);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void clear() {
		items.clear();
		checked = false;
	}
}
