/*
 * Holds a list of OrderStatus items built from JSON. The JSON constructor fills it from the "data"
 * array, while parse appends items from an array nested under the given key. Each array element
 * becomes one OrderStatus.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusList extends Data{

	private List<OrderStatus> OrderStatusList;

	public OrderStatusList() {
		super();
		OrderStatusList = new ArrayList<OrderStatus>();
	}

	/**
	 * Reads the "data" array and ignores key. A missing "data" array gives an empty list.
	 */
	public OrderStatusList(String key, JSONObject jo) {
		super();
		getItems(jo);
	}

	private void getItems(JSONObject jo) {
		JSONArray data = jo.optJSONArray("data");
		List<OrderStatus> feed = toList(data);
		OrderStatusList = feed;
	}

	private List<OrderStatus> toList(JSONArray ja) {
		List<OrderStatus> result = new ArrayList<OrderStatus>();
		// The null check in the loop condition turns a missing array into an empty list.
		for (int i = 0; ja != null && i < ja.length(); i++) {
			result.add(new OrderStatus(ja.optJSONObject(i)));
		}
		return result;
	}

	/**
	 * Reads jo[key][key], an object under key that itself holds an array under the same key.
	 * Returns null when that object is missing; otherwise it appends the items and returns only
	 * those.
	 */
	public List<OrderStatus> parse(String key, JSONObject jo)
			throws JSONException {

		JSONObject json = jo.optJSONObject(key);
		List<OrderStatus> list = null;
		if (json != null) {
			JSONArray data = json.optJSONArray(key);
			list = toList(data);
			OrderStatusList.addAll(list);
		}
		return list;
	}

	/**
	 * Rebuilds an empty list if the setter stored null.
	 */
	public List<OrderStatus> getOrderStatusList() {
		if(OrderStatusList==null)
			OrderStatusList = new ArrayList<OrderStatus>();
		return OrderStatusList;
	}

	public void setOrderStatusList(List<OrderStatus> orderStatusList) {
		OrderStatusList = orderStatusList;
	}

}
