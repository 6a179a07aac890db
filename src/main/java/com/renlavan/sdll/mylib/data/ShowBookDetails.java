/*
 * Holds one book of a study's shelf, filled only by calling saveMyStudyBookList, since the class
 * has no JSON constructor; until then every string is null and the numbers are 0.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 书房中一本书的详情（总数、可借数、状态与借阅积分）。
 */
public class ShowBookDetails extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * bookid is a String here, unlike the Long bookid of SearchBookDetail, so compare ids as text
	 * when moving between the two.
	 */
	private String bookid;
	private String libid;
	private String title;
	private String author;
	private String isbn;
	private String publisher;
	private String summary;
	private String price;
	private String bookjpgs;
	private String bookjpgb;
	private String status;
	private int totalnum;
	private int remainnum;
	private long loanprice;

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveMyStudyBookList(JSONObject jo) {
		if (jo == null) {
			return;
		}
		bookid = jo.optString("bookid", "");
		libid = jo.optString("libid", "");
		title = jo.optString("title", "");
		author = jo.optString("author", "");
		isbn = jo.optString("isbn", "");
		publisher = jo.optString("publisher", "");
		summary = jo.optString("summary", "");
		price = jo.optString("price", "");
		bookjpgs = jo.optString("bookjpgs", "");
		bookjpgb = jo.optString("bookjpgb", "");
		// status stays text, "" when missing, while the copy counts are ints.
		status = jo.optString("status", "");
		// optInt gives 0 for a missing count, so a book with no totalnum key looks the same as one
		// with no copies; with totalnum 3 and remainnum 1, one of three copies is left.
		totalnum = jo.optInt("totalnum", 0);
		remainnum = jo.optInt("remainnum", 0);
		loanprice = jo.optLong("loanprice", 0);
	}

	public String getBookid() {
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

	public String getBookjpgs() {
		return bookjpgs;
	}

	public String getBookjpgb() {
		return bookjpgb;
	}

	public String getStatus() {
		return status;
	}

	public int getTotalnum() {
		return totalnum;
	}

	public int getRemainnum() {
		return remainnum;
	}

	public long getLoanprice() {
		return loanprice;
	}
}
