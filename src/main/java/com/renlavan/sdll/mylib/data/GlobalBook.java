/*
 * Holds one book from a union (global) search result, built from a JSON object through the
 * JSONObject constructor or saveGlobalBook, with getters only. It carries both a record number and
 * a book id, plus the code and name of the library holding the book.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 联合检索（全局）结果中的一本书。键与 Book.saveBook 相同。
 */
public class GlobalBook extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * bookRecNo and bookid are boxed Long. They are null on a no-argument instance until
	 * saveGlobalBook runs, and 0 afterwards when the key is absent, so 0 cannot be told from a
	 * missing id.
	 */
	private Long bookRecNo;
	private Long bookid;
	private String title;
	private String author;
	private String isbn;
	private String issn;
	private String publisher;
	private String pubdate;
	private String classno;
	private String subject;
	private String summary;
	/**
	 * price and pubdate are kept as strings exactly as sent. No number or date parsing happens
	 * here, and an empty string marks an absent key.
	 */
	private String price;
	private String libcode;
	private String libname;
	private String bookjpgs;
	private String bookjpgb;

	public GlobalBook() {
	}

	/**
	 * A null jo leaves every field null, unlike a jo without these keys, which gives empty strings
	 * and zeros.
	 */
	public GlobalBook(JSONObject jo) {
		saveGlobalBook(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveGlobalBook(JSONObject jo) {
		if (jo == null) {
			return;
		}
		bookRecNo = jo.optLong("bookRecNo", 0);
		bookid = jo.optLong("bookid", 0);
		title = jo.optString("title", "");
		author = jo.optString("author", "");
		isbn = jo.optString("isbn", "");
		issn = jo.optString("issn", "");
		publisher = jo.optString("publisher", "");
		pubdate = jo.optString("pubdate", "");
		classno = jo.optString("classno", "");
		subject = jo.optString("subject", "");
		summary = jo.optString("summary", "");
		price = jo.optString("price", "");
		libcode = jo.optString("libcode", "");
		libname = jo.optString("libname", "");
		bookjpgs = jo.optString("bookjpgs", "");
		bookjpgb = jo.optString("bookjpgb", "");
	}

	public Long getBookRecNo() {
		return bookRecNo;
	}

	public Long getBookid() {
		return bookid;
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

	public String getClassno() {
		return classno;
	}

	public String getSubject() {
		return subject;
	}

	public String getSummary() {
		return summary;
	}

	public String getPrice() {
		return price;
	}

	public String getLibcode() {
		return libcode;
	}

	public String getLibname() {
		return libname;
	}

	public String getBookjpgs() {
		return bookjpgs;
	}

	public String getBookjpgb() {
		return bookjpgb;
	}
}
