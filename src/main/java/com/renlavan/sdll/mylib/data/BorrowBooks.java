package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的书房已出借图书集合类
 */
public class BorrowBooks extends Data {

	private static final long serialVersionUID = 1L;

	private int totalResults;

	private List<BorrowBook> bookLists = new ArrayList<BorrowBook>();

	/**
	 * Reads the total from "totalnum" (0 when missing) and appends the books of the array under
	 * key, so callers clear first. A missing array adds nothing.
	 */
	public void parseData(String key, JSONObject jo) {
		totalResults = jo.optInt("totalnum", 0);
		JSONArray data = jo.optJSONArray(key);
		if (data == null) {
			return;
		}
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.optJSONObject(i);
			if (o != null) {
				bookLists.add(new BorrowBook(o));
			}
		}
	}

	public List<BorrowBook> getBookLists() {
		return bookLists;
	}

	public int getTotalResults() {
		return totalResults;
	}
}
