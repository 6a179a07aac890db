/*
 * Holds the book details returned for a scanned ISBN. It is built from a JSON object by the
 * JSONObject constructor or by saveMyGoodsBookMos, and read through getters only.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 扫 ISBN 得到的一本书（上架到书房或上架出售前）。
 */
public class MyGoodsBookMos extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * bookid is null on a no-argument instance until a save runs, and 0 after a save whose JSON
	 * has no bookid.
	 */
	private Long bookid;
	private String isbn;
	private String title;
	private String author;
	private String publisher;
	private String pubdate;
	private String summary;
	/**
	 * price is kept as the sent string, not parsed to a number.
	 */
	private String price;
	private String bookjpgs;
	private String bookjpgb;

	public MyGoodsBookMos() {
	}

	/**
	 * With a null jo every field stays null, including the strings that a save would otherwise set
	 * to empty.
	 */
	public MyGoodsBookMos(JSONObject jo) {
		saveMyGoodsBookMos(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveMyGoodsBookMos(JSONObject jo) {
		if (jo == null) {
			return;
		}
		bookid = jo.optLong("bookid", 0);
		isbn = jo.optString("isbn", "");
		title = jo.optString("title", "");
		author = jo.optString("author", "");
		publisher = jo.optString("publisher", "");
		pubdate = jo.optString("pubdate", "");
		summary = jo.optString("summary", "");
		price = jo.optString("price", "");
		bookjpgs = jo.optString("bookjpgs", "");
		bookjpgb = jo.optString("bookjpgb", "");
	}

	public Long getBookid() {
		return bookid;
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

	public String getPubdate() {
		return pubdate;
	}

	public String getSummary() {
		return summary;
	}

	public String getPrice() {
		return price;
	}

	public String getBookjpgs() {
		return bookjpgs;
	}

	public String getBookjpgb() {
		return bookjpgb;
	}
}
