/*
 * Holds one book shown on the discover page from another user's study. It is built from a JSON
 * object by the JSONObject constructor or by saveFindBook, and read through getters only.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 发现页中别人书房里的一本书。
 */
public class FindBook extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * bookid stays null on a no-argument instance until saveFindBook runs; afterwards it is 0 when
	 * the key is absent.
	 */
	private Long bookid;
	private String libid;
	private String libname;
	private String title;
	private String author;
	private String bookjpgs;
	private String createdate;
	/**
	 * loancount is read with optInt, so a missing or non-numeric value gives 0.
	 */
	private int loancount;

	public FindBook() {
	}

	public FindBook(JSONObject jo) {
		saveFindBook(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveFindBook(JSONObject jo) {
		if (jo == null) {
			return;
		}
		bookid = jo.optLong("bookid", 0);
		libid = jo.optString("libid", "");
		libname = jo.optString("libname", "");
		title = jo.optString("title", "");
		author = jo.optString("author", "");
		bookjpgs = jo.optString("bookjpgs", "");
		createdate = jo.optString("createdate", "");
		loancount = jo.optInt("loancount", 0);
	}

	public Long getBookid() {
		return bookid;
	}

	public String getLibid() {
		return libid;
	}

	public String getLibname() {
		return libname;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getBookjpgs() {
		return bookjpgs;
	}

	public String getCreatedate() {
		return createdate;
	}

	public int getLoancount() {
		return loancount;
	}
}
