package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 书房图书分类及本数。
 */
public class BookType extends Data {

	private static final long serialVersionUID = 1L;

	private String catecode;
	private String catename;
	private int catenum;

	public BookType() {
	}

	public BookType(JSONObject jo) {
		saveBookType(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveBookType(JSONObject jo) {
		if (jo == null) {
			return;
		}
		catecode = jo.optString("catecode", "");
		catename = jo.optString("catename", "");
		catenum = jo.optInt("catenum", 0);
	}

	public String getCatecode() {
		return catecode;
	}

	public String getCatename() {
		return catename;
	}

	public int getCatenum() {
		return catenum;
	}
}
