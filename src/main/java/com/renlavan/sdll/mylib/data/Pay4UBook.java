/*
 * Holds one book's record, read from a JSON object by savePay4UBook, with the counts total, done,
 * reservenum and stock, and exposes each field through a getter. Fields stay null or 0 until
 * savePay4UBook runs with a non-null object, and each such call overwrites all twelve fields.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * “你选书我买单”的一本书：总数、已完成数、预订数与库存。
 */
public class Pay4UBook extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * Read from the key "id" and returned by getId.
	 */
	private int bookId;
	private String isbn;
	private String title;
	private String author;
	private String publisher;
	private String summary;
	private String bookjpgs;
	private String bookjpgb;
	private int total;
	private int done;
	private int reservenum;
	private int stock;

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void savePay4UBook(JSONObject jo) {
		if (jo == null) {
			return;
		}
		// optInt also reads a numeric string such as "42" as 42. A value it can't read as a number
		// gives 0, the same as a missing key.
		bookId = jo.optInt("id", 0);
		isbn = jo.optString("isbn", "");
		title = jo.optString("title", "");
		author = jo.optString("author", "");
		publisher = jo.optString("publisher", "");
		summary = jo.optString("summary", "");
		bookjpgs = jo.optString("bookjpgs", "");
		bookjpgb = jo.optString("bookjpgb", "");
		total = jo.optInt("total", 0);
		done = jo.optInt("done", 0);
		reservenum = jo.optInt("reservenum", 0);
		stock = jo.optInt("stock", 0);
	}

	public int getId() {
		return bookId;
	}

	public String getIsbn() {
		return isbn;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getSummary() {
		return summary;
	}

	public String getBookjpgs() {
		return bookjpgs;
	}

	public String getBookjpgb() {
		return bookjpgb;
	}

	public int getTotal() {
		return total;
	}

	public int getDone() {
		return done;
	}

	public int getReservenum() {
		return reservenum;
	}

	public int getStock() {
		return stock;
	}
}
