/*
 * Holds a book on sale together with its study room's id and name. List responses fill only the
 * summary fields through saveBookSaleHolding. The detail screen then calls saveDetailInfo with the
 * fuller object, which rereads the summary fields and adds author, isbn, publisher and summary;
 * until then those four getters return null.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 在售图书（含所属书房信息）。列表项只有概要，详情由 saveDetailInfo 补上。
 */
public class BookSaleHoldingWithLibinfo extends Data {

	private static final long serialVersionUID = 1L;

	private Long bookid;
	private String libid;
	private String libname;
	private String title;
	private String imageCover;
	private String pingXiang;
	private String price;
	private int stockNum;
	private String updateTime;
	private String author;
	private String isbn;
	private String publisher;
	private String summary;

	public BookSaleHoldingWithLibinfo() {
	}

	/**
	 * Runs only the summary read, so the four detail fields stay null.
	 */
	public BookSaleHoldingWithLibinfo(JSONObject jo) {
		saveBookSaleHolding(jo);
	}

	/**
	 * Reads the summary fields shown in the sale list; a missing key gives "" or 0. The detail
	 * fields are left to saveDetailInfo.
	 */
	public void saveBookSaleHolding(JSONObject jo) {
		if (jo == null) {
			return;
		}
		id = jo.optString("id", "");
		bookid = jo.optLong("bookid", 0);
		libid = jo.optString("libid", "");
		libname = jo.optString("libname", "");
		title = jo.optString("title", "");
		imageCover = jo.optString("imageCover", "");
		pingXiang = jo.optString("pingXiang", "");
		price = jo.optString("price", "");
		// stockNum is an int; a missing or non-numeric value gives 0.
		stockNum = jo.optInt("stockNum", 0);
		updateTime = jo.optString("updateTime", "");
	}

	/**
	 * 补上详情页的字段（作者、ISBN、出版社、简介），并刷新概要字段。null 时不变。
	 */
	public void saveDetailInfo(JSONObject jo) {
		if (jo == null) {
			return;
		}
		// The summary keys are reread from the detail object, so a key it lacks overwrites the
		// list value with "": a detail response without "libname" leaves getLibname returning "".
		saveBookSaleHolding(jo);
		author = jo.optString("author", "");
		isbn = jo.optString("isbn", "");
		publisher = jo.optString("publisher", "");
		summary = jo.optString("summary", "");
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

	public String getLibname() {
		return libname;
	}

	public String getTitle() {
		return title;
	}

	public String getImageCover() {
		return imageCover;
	}

	public String getPingXiang() {
		return pingXiang;
	}

	public String getPrice() {
		return price;
	}

	public int getStockNum() {
		return stockNum;
	}

	public String getUpdateTime() {
		return updateTime;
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
}
