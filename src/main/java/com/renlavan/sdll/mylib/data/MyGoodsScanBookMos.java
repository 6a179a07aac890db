/*
 * Wraps a list of MyGoodsBookMos entries and a totalResults count read from a JSON response. The
 * keyed constructor takes the count, defaulting to 0, and the array under "data"; parse appends
 * entries from the array under a given key and returns just those.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGoodsScanBookMos extends Data {
	private List<MyGoodsBookMos> books;
	private int totalResults;
	private String tag; 


	public MyGoodsScanBookMos() {
		super();
		this.books = new ArrayList<MyGoodsBookMos>();
	}

	public MyGoodsScanBookMos(String t, JSONObject j) {
		totalResults = j.optInt("totalResults", 0);
		tag = t;
		getItems(j);
	}

	private void getItems(JSONObject j) {
		JSONArray a = j.optJSONArray("data");
		// Always reads "data", whatever tag holds; a missing array gives an empty list.
		List<MyGoodsBookMos> l = a == null ? new ArrayList<MyGoodsBookMos>() : toList(a);
		this.books = l;
	} 

	private List<MyGoodsBookMos> toList(JSONArray a) {
		List<MyGoodsBookMos> l = new ArrayList<MyGoodsBookMos>(); // Get an empty list "l"
		for (int i = 0; i < a.length(); i++) { // Loop through all items in the array a
			// Every position is converted, including non-object ones, for which optJSONObject
			// yields null.
			MyGoodsBookMos b = new MyGoodsBookMos(a.optJSONObject(i));
			l.add(b); 
		}
		return l; // Return the finished list
	}

	public List<MyGoodsBookMos> parse(String t, JSONObject j) throws JSONException {
		JSONArray a = j.getJSONArray(t);
		List<MyGoodsBookMos> l = toList(a); 
		// Adds to the existing list, so earlier entries stay.
		this.books.addAll(l);
		return l;
	}

	public List<MyGoodsBookMos> getBooks() {
		return books;
	}

	public void setBooks(List<MyGoodsBookMos> books) {
		this.books = books;
	}
}
