/*
 * Holds one book inside an order or package, built from a JSON object by the JSONObject
 * constructor or saveOrderitem. MyOrderItems creates one of these for each object in a reply
 * array.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 订单（包裹）中的一本书。
 */
public class Orderitem extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * itemid is a string, while bookID is a boxed Long that stays null until a save runs and is 0
	 * when the key is absent.
	 */
	private String itemid;
	private Long bookID;
	private String title;
	private String author;
	private String isbn;
	private String issn;
	private String publisher;
	private String pubdate;
	private String subject;
	private String summary;
	/**
	 * The JSON key is libCode with a capital C, unlike libcode in GlobalBook and
	 * OfflineHoldingInfo, so a reply using the lowercase key leaves this empty.
	 */
	private String libCode;
	private String bookjpgs;
	private String bookjpgb;

	public Orderitem() {
	}

	public Orderitem(JSONObject jo) {
		saveOrderitem(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveOrderitem(JSONObject jo) {
		if (jo == null) {
			return;
		}
		itemid = jo.optString("itemid", "");
		// optLong also accepts a numeric string, so "42" is read as 42.
		bookID = jo.optLong("bookID", 0);
		title = jo.optString("title", "");
		author = jo.optString("author", "");
		isbn = jo.optString("isbn", "");
		issn = jo.optString("issn", "");
		publisher = jo.optString("publisher", "");
		pubdate = jo.optString("pubdate", "");
		subject = jo.optString("subject", "");
		summary = jo.optString("summary", "");
		libCode = jo.optString("libCode", "");
		bookjpgs = jo.optString("bookjpgs", "");
		bookjpgb = jo.optString("bookjpgb", "");
	}

	public String getItemid() {
		return itemid;
	}

	public Long getBookID() {
		return bookID;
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

	public String getIssn() {
		return issn;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getPubdate() {
		return pubdate;
	}

	public String getSubject() {
		return subject;
	}

	public String getSummary() {
		return summary;
	}

	public String getLibCode() {
		return libCode;
	}

	public String getBookjpgs() {
		return bookjpgs;
	}

	public String getBookjpgb() {
		return bookjpgb;
	}
}
