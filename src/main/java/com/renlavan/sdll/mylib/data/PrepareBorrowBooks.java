/*
 * Collects BookList entries from JSON arrays into one growing list, along with a total count.
 * parseData reads "totalnum" and the "data" array, parse reads an array under the given key, and
 * both append.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrepareBorrowBooks extends Data {

	private int totalResults;

	private String tag;

	private List<BookList> bookLists = new ArrayList<BookList>();

	/**
	 * totalnum defaults to 0. A missing "data" array adds nothing. Items are appended to any
	 * already held.
	 */
	public void parseData(String key, JSONObject jo) {

		totalResults = jo.optInt("totalnum", 0);
		tag = key;
		getItems(jo);
	}

	private void getItems(JSONObject jo) {
		JSONArray data = jo.optJSONArray("data");
		if (data == null) {
			return;
		}
		List<BookList> feed = toList(data);
		bookLists.addAll(feed);
	}

	/**
	 * Each element becomes a BookList built from optJSONObject, which yields null for an element
	 * that is not an object.
	 */
	private List<BookList> toList(JSONArray ja) {
		List<BookList> result = new ArrayList<BookList>();
		for (int i = 0; i < ja.length(); i++) {
			result.add(new BookList(ja.optJSONObject(i)));
		}
		return result;
	}

	public List<BookList> parse(String key, JSONObject jo)
			throws JSONException {

		// getJSONArray throws when key is missing, before anything is appended. The returned list
		// holds only this call's items.
		JSONArray data = jo.getJSONArray(key);
		List<BookList> list = null;
		list = toList(data);
		bookLists.addAll(list);
		return list;
	}

	public List<BookList> getBookLists() {
		return bookLists;
	}

	public void setBookLists(List<BookList> books) {
		this.bookLists = books;
	}

	public int getTotalResults() {
		return totalResults;
	}

	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}

}
