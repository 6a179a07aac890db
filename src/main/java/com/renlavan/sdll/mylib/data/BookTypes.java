/*
 * Collects book categories from a JSON reply: parse takes the array under a tag, toList builds a
 * BookType per object entry, and each call appends to the list getBookLists returns.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的书房图书分类集合类
 */
public class BookTypes extends Data {

	private static final long serialVersionUID = 1L;

	private List<BookType> items;

	public BookTypes() {
		items = new ArrayList<BookType>();
	}

	private List<BookType> toList(JSONArray ja) {
		List<BookType> result = new ArrayList<BookType>();
		if (ja == null) {
			return result;
		}
		for (int i = 0; i < ja.length(); i++) {
			// Non-object entries come back null and are skipped, so an array of three entries with
			// one string gives two types.
			JSONObject o = ja.optJSONObject(i);
			if (o != null) {
				result.add(new BookType(o));
			}
		}
		return result;
	}

	/**
	 * Appends the entries of the array under tag, so callers clear first. A missing tag adds
	 * nothing.
	 */
	public List<BookType> parse(String tag, JSONObject jo) {
		JSONArray data = jo.optJSONArray(tag);
		List<BookType> feed = toList(data);
		items.addAll(feed);
		return feed;
	}

	public List<BookType> getBookLists() {
		return items;
	}
}
