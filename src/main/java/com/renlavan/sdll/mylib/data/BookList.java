/*
 * Holds one study-room book, read from a server JSON object by the JSONObject constructor or a
 * later saveBookList call. Deliver.buildJSON writes a subset of these keys, so a BookList built
 * from that output fills the shared fields and leaves id, price, status and upbookjpgs at "" and
 * money at 0.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 书单/书房中的一本书（书房图书记录）。Deliver.buildJSON 写出的键与这里读的相同。
 */
public class BookList extends Data {

	private static final long serialVersionUID = 1L;

	private Long bookid;
	private String libid;
	private String title;
	private String author;
	private String isbn;
	private String publisher;
	private String summary;
	private String price;
	private double money;
	private String status;
	private String bookjpgs;
	private String bookjpgb;
	private String upbookjpgs;

	public BookList() {
	}

	/**
	 * Same as the no-argument constructor followed by saveBookList(jo), so a null jo leaves every
	 * field null.
	 */
	public BookList(JSONObject jo) {
		saveBookList(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveBookList(JSONObject jo) {
		if (jo == null) {
			return;
		}
		// id is the shared field declared in Data; reading it here is what makes getId return the
		// record id.
		id = jo.optString("id", "");
		bookid = jo.optLong("bookid", 0);
		libid = jo.optString("libid", "");
		title = jo.optString("title", "");
		author = jo.optString("author", "");
		isbn = jo.optString("isbn", "");
		publisher = jo.optString("publisher", "");
		summary = jo.optString("summary", "");
		// The price is kept as text while money is read as a number; they come from separate keys
		// and nothing here keeps them in step.
		price = jo.optString("price", "");
		money = jo.optDouble("money", 0);
		status = jo.optString("status", "");
		bookjpgs = jo.optString("bookjpgs", "");
		bookjpgb = jo.optString("bookjpgb", "");
		upbookjpgs = jo.optString("upbookjpgs", "");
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

	public String getPublisher() {
		return publisher;
	}

	public String getSummary() {
		return summary;
	}

	public String getPrice() {
		return price;
	}

	public double getMoney() {
		return money;
	}

	public String getStatus() {
		return status;
	}

	public String getBookjpgs() {
		return bookjpgs;
	}

	public void setBookjpgs(String bookjpgs) {
		this.bookjpgs = bookjpgs;
	}

	public String getBookjpgb() {
		return bookjpgb;
	}

	public String getUpbookjpgs() {
		return upbookjpgs;
	}
}
