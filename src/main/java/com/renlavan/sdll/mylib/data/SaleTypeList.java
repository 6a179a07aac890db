package com.renlavan.sdll.mylib.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书买卖的图书类型列表
 */
public class SaleTypeList extends Data {

	private static final long serialVersionUID = 1L;

	private List<SaleType> items;

	public SaleTypeList() {
		items = new ArrayList<SaleType>();
	}

	/**
	 * Replaces the list with the types in the array under tag (objects with "id" and "name").
	 * Throws JSONException when tag is missing or not an array, and the list is then unchanged.
	 */
	public List<SaleType> parse(String tag, JSONObject jo) throws JSONException {
		JSONArray data = jo.getJSONArray(tag);
		List<SaleType> feed = new ArrayList<SaleType>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.optJSONObject(i);
			if (o != null) {
				feed.add(new SaleType(o.optString("id", ""), o.optString("name", "")));
			}
		}
		items = feed;
		return items;
	}

	public List<SaleType> getItems() {
		return items;
	}

	/**
	 * 一种图书类型
	 */
	public static class SaleType implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String name;

		public SaleType(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return (name == null) ? "" : name;
		}
	}
}
