/*
 * Holds one entry of the borrowing cart, read from a server JSON object by saveCartitem. There is
 * no JSONObject constructor, so callers create the object first and then save into it.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 借书车中的一项。
 */
public class Cartitem extends Data {

	private static final long serialVersionUID = 1L;

	private String itemid;
	private Long bookrecno;
	private String title;
	private String author;
	private String libcode;
	private String bookjpgs;

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveCartitem(JSONObject jo) {
		if (jo == null) {
			return;
		}
		// The entry's own itemid is read instead of "id", so Data's id stays null.
		itemid = jo.optString("itemid", "");
		bookrecno = jo.optLong("bookrecno", 0);
		title = jo.optString("title", "");
		author = jo.optString("author", "");
		libcode = jo.optString("libcode", "");
		bookjpgs = jo.optString("bookjpgs", "");
	}

	public String getItemid() {
		return itemid;
	}

	public Long getBookrecno() {
		return bookrecno;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getLibcode() {
		return libcode;
	}

	public String getBookjpgs() {
		return bookjpgs;
	}
}
