package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书买卖订单（含书房信息）集合类
 */
public class SaleBookOrderWithLibinfoList extends Data {

	private static final long serialVersionUID = 1L;

	private List<SaleBookOrderWithLibinfo> items;

	public SaleBookOrderWithLibinfoList() {
		items = new ArrayList<SaleBookOrderWithLibinfo>();
	}

	private List<SaleBookOrderWithLibinfo> toList(JSONArray ja) {
		List<SaleBookOrderWithLibinfo> result = new ArrayList<SaleBookOrderWithLibinfo>();
		if (ja == null) {
			return result;
		}
		// Non-object entries are skipped.
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.optJSONObject(i);
			if (o != null) {
				result.add(new SaleBookOrderWithLibinfo(o));
			}
		}
		return result;
	}

	/**
	 * Replaces the list with the entries of the array under tag. Throws JSONException when tag
	 * is missing or not an array, and the list is then left unchanged.
	 */
	public List<SaleBookOrderWithLibinfo> parse(String tag, JSONObject jo) throws JSONException {
		JSONArray data = jo.getJSONArray(tag);
		items = toList(data);
		return items;
	}

	public List<SaleBookOrderWithLibinfo> getItems() {
		return items;
	}
}
