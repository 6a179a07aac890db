/*
 * Holds a list of strings read from a JSON array, with a checked flag and equality by the
 * inherited id. The keyed constructor reads the array named by key once. parse appends from
 * another array and marks the object checked.
 */
package com.renlavan.sdll.mylib.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pay4uBookClasses extends Data implements Serializable,
		Cloneable {
	private static final long serialVersionUID = 1L;

	private boolean checked;

	List<String> classes;

	/**
	 * Shared empty instance returned by dummy(), created on the first call.
	 */
	private static Pay4uBookClasses dummy;

	private String tag;

	public Pay4uBookClasses() {
		super();
		classes = new ArrayList<String>();
	}

	public Pay4uBookClasses(String key, JSONObject jo) {
		super();
		this.tag = key;
		classes = new ArrayList<String>();
		getItems(jo);
	}

	public static Pay4uBookClasses make(String key, JSONObject jo) {
		return jo == null ? null : new Pay4uBookClasses(key, jo);
	}

	public static Pay4uBookClasses dummy() {
		if (dummy == null) {
			dummy = new Pay4uBookClasses();
		}
		return dummy;
	}

	private void getItems(JSONObject jo) {
		JSONArray data = jo.optJSONArray(tag);
		if (data != null) {
			toList(data);
		}
	}

	/**
	 * Appends to classes rather than to a fresh list, so repeated calls accumulate. An element
	 * that getString rejects is reported and skipped.
	 */
	private List<String> toList(JSONArray ja) {
		for (int i = 0; i < ja.length(); i++) {
			try {
				String temp = ja.getString(i);
				classes.add(temp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return classes;
	}

	public void parse(String key, JSONObject jo) throws JSONException {
		// getJSONArray throws when the key is missing or is not an array, so checked is set only
		// after a successful read.
		JSONArray data = jo.getJSONArray(key);
		toList(data);
		setChecked(true);
	}

	@Override
	public boolean equals(Object o) {
		boolean result = true;
		if (o != null && o instanceof Pay4uBookClasses) {
			String oid = ((Pay4uBookClasses) o).id;
			if (id != null || oid != null) {
				if (id == null || !id.equals(oid)) {
					result = false;
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : super.hashCode();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getItem(int index) {
		return index >= 0 && index <= classes.size() - 1 ? classes.get(index)
				: null;
	}

	public List<String> getItems() {
		return classes;
	}

	public boolean add(String item) {
		return classes.add(item);
	}

	public void clear() {
		if (classes != null) {
			classes.clear();
		}
	}

	public boolean isEmpty() {
		return classes != null ? classes.isEmpty() : true;
	}

}
