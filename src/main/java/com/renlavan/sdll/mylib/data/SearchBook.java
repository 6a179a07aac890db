/*
 * Holds a related book found by author or category: its record number, title, author, ISBN and
 * bookjpgs. The constructor or saveSearchBook reads these from JSON.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 按作者或分类找到的一本相关图书。
 */
public class SearchBook extends Data {

	private static final long serialVersionUID = 1L;

	private Long bookrecno;
	private String title;
	private String author;
	private String isbn;
	private String bookjpgs;

	public SearchBook() {
	}

	public SearchBook(JSONObject jo) {
		saveSearchBook(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveSearchBook(JSONObject jo) {
		if (jo == null) {
			return;
		}
		// bookrecno is boxed from optLong, so a missing key gives 0, not null.
		bookrecno = jo.optLong("bookrecno", 0);
		title = jo.optString("title", "");
		author = jo.optString("author", "");
		isbn = jo.optString("isbn", "");
		bookjpgs = jo.optString("bookjpgs", "");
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

	public String getIsbn() {
		return isbn;
	}

	public String getBookjpgs() {
		return bookjpgs;
	}
}
