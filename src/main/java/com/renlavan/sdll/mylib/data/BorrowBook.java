/*
 * Holds one lent-out book of a study room, filled from a server JSON object by saveBorrowBook,
 * either through the JSONObject constructor or later. BorrowBooks builds one per array entry.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 书房里已借出的一本书。
 */
public class BorrowBook extends Data {

	private static final long serialVersionUID = 1L;

	private Long bookid;
	private String libid;
	private String title;
	private String author;
	private String isbn;
	private String bookjpgs;
	private String bookjpgb;
	private String status;

	public BorrowBook() {
	}

	/**
	 * Same as the no-argument constructor followed by saveBorrowBook(jo); a null jo leaves every
	 * field null.
	 */
	public BorrowBook(JSONObject jo) {
		saveBorrowBook(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveBorrowBook(JSONObject jo) {
		if (jo == null) {
			return;
		}
		id = jo.optString("id", "");
		// bookid is boxed from optLong, so after a save it is never null; a missing key gives 0.
		bookid = jo.optLong("bookid", 0);
		libid = jo.optString("libid", "");
		title = jo.optString("title", "");
		author = jo.optString("author", "");
		isbn = jo.optString("isbn", "");
		bookjpgs = jo.optString("bookjpgs", "");
		bookjpgb = jo.optString("bookjpgb", "");
		status = jo.optString("status", "");
	}

	public String getId() {
		return id;
	}

	public Long getBookid() {
		return bookid;
	}

	public String getLibid() {
		return libid;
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

	/**
	 * The only setter; it lets a caller replace the bookjpgs value after loading, while bookjpgb
	 * keeps what was read.
	 */
	public void setBookjpgs(String bookjpgs) {
		this.bookjpgs = bookjpgs;
	}

	public String getBookjpgb() {
		return bookjpgb;
	}

	public String getStatus() {
		return status;
	}
}
