/*
 * Holds one entry of a like/favourite list, filled from a JSON object by the constructor or by
 * savePraiseView and read through getters. parseBook copies the catalogue fields into a new Book.
 * id, shelfid, flag and borrowTimes are not carried over.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 收藏（点赞）列表中的一本书。flag 区分来源：1 本馆图书，2 书房图书。
 */
public class PraiseView extends Data {

	private static final long serialVersionUID = 1L;

	private Long bookid;
	private Long bookrecno;
	private String libcode;
	private String shelfid;
	private int flag;
	private String title;
	private String author;
	private String isbn;
	private String publisher;
	private String pubdate;
	private String subject;
	private String summary;
	private String bookjpgs;
	private String bookjpgb;
	private int borrowTimes;

	/**
	 * With this constructor every field stays null or 0 until savePraiseView is called.
	 */
	public PraiseView() {
	}

	public PraiseView(JSONObject jo) {
		savePraiseView(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void savePraiseView(JSONObject jo) {
		if (jo == null) {
			return;
		}
		// id is the field inherited from Data and is kept as a string, so a numeric id such as 5
		// is stored as "5".
		id = jo.optString("id", "");
		// optLong returns a primitive that is boxed here, so bookid and bookrecno are never null
		// after this call; a missing key gives 0.
		bookid = jo.optLong("bookid", 0);
		bookrecno = jo.optLong("bookrecno", 0);
		libcode = jo.optString("libcode", "");
		shelfid = jo.optString("shelfid", "");
		flag = jo.optInt("flag", 0);
		title = jo.optString("title", "");
		author = jo.optString("author", "");
		isbn = jo.optString("isbn", "");
		publisher = jo.optString("publisher", "");
		pubdate = jo.optString("pubdate", "");
		subject = jo.optString("subject", "");
		summary = jo.optString("summary", "");
		bookjpgs = jo.optString("bookjpgs", "");
		bookjpgb = jo.optString("bookjpgb", "");
		borrowTimes = jo.optInt("borrowTimes", 0);
	}

	/**
	 * 转成 Book，用于打开本馆图书详情。
	 */
	public Book parseBook() {
		// parseBook builds a new Book on each call, so changing that Book does not change this
		// entry.
		Book book = new Book();
		book.setBookRecNo(bookrecno);
		book.setBookId(bookid);
		book.setLibcode(libcode);
		book.setTitle(title);
		book.setAuthor(author);
		book.setIsbn(isbn);
		book.setPublisher(publisher);
		book.setPubdate(pubdate);
		book.setSubject(subject);
		book.setSummary(summary);
		book.setBookjpgs(bookjpgs);
		book.setBookjpgb(bookjpgb);
		return book;
	}

	public String getId() {
		return id;
	}

	public Long getBookid() {
		return bookid;
	}

	public Long getBookrecno() {
		return bookrecno;
	}

	public String getLibcode() {
		return libcode;
	}

	public String getShelfid() {
		return shelfid;
	}

	public int getFlag() {
		return flag;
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

	public String getPubdate() {
		return pubdate;
	}

	public String getSubject() {
		return subject;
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

	public int getBorrowTimes() {
		return borrowTimes;
	}
}
