/*
 * Holds one past borrowing record, read from a server JSON object by saveBorrowHistory. headerId
 * is not part of the JSON: a caller sets it through setHeaderId, and it stays 0 until then.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 一条历史借阅记录。headerId 是按借阅日期分组时界面设的组号。
 */
public class BorrowHistory extends Data {

	private static final long serialVersionUID = 1L;

	private Long bookrecno;
	private String title;
	private String author;
	private String isbn;
	private String issn;
	private String publisher;
	private String pubdate;
	private String subject;
	private String summary;
	private String libcode;
	private String bookjpgs;
	private String bookjpgb;
	private String optime;
	private int booktype;
	/**
	 * Not touched by saveBorrowHistory, so reloading a record from JSON keeps the group number it
	 * already had.
	 */
	private int headerId;

	/**
	 * Reads every field but headerId; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveBorrowHistory(JSONObject jo) {
		if (jo == null) {
			return;
		}
		// No "id" key is read here, so the inherited Data id stays null; bookrecno is boxed from
		// optLong and becomes 0 when missing.
		bookrecno = jo.optLong("bookrecno", 0);
		title = jo.optString("title", "");
		author = jo.optString("author", "");
		isbn = jo.optString("isbn", "");
		issn = jo.optString("issn", "");
		publisher = jo.optString("publisher", "");
		pubdate = jo.optString("pubdate", "");
		subject = jo.optString("subject", "");
		summary = jo.optString("summary", "");
		libcode = jo.optString("libcode", "");
		bookjpgs = jo.optString("bookjpgs", "");
		bookjpgb = jo.optString("bookjpgb", "");
		// optime is kept as the raw text from the server; no date parsing happens here, and Data's
		// time field is not set.
		optime = jo.optString("optime", "");
		booktype = jo.optInt("booktype", 0);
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

	public String getLibcode() {
		return libcode;
	}

	public String getBookjpgs() {
		return bookjpgs;
	}

	public String getBookjpgb() {
		return bookjpgb;
	}

	public String getOptime() {
		return optime;
	}

	public int getBooktype() {
		return booktype;
	}

	public int getHeaderId() {
		return headerId;
	}

	public void setHeaderId(int headerId) {
		this.headerId = headerId;
	}
}
