/*
 * Lists the string keys of a cart item's fields.
 */
package com.renlavan.sdll.mylib.base;

public interface CartitemColumn {

	/**
	 * BOOKCARTID, ITEMID and BOOKRECNO hold "bookcart", "itemID" and "bookID", so their keys
	 * differ from the constant names and keep their capitals.
	 */
	public static final String BOOKCARTID = "bookcart";
	public static final String ITEMID = "itemID";
	public static final String BOOKRECNO = "bookID";
	public static final String ACTIVE = "active";
	public static final String TITLE = "title";
	public static final String AUTHOR = "author";
	public static final String SUBJECT = "subject";
	public static final String TYPE = "type";
	public static final String PUBLISHER = "publisher";
	public static final String PUBDATE = "pubdate";
	public static final String PRICE = "price";
	public static final String BOOKSIZE = "booksize";
	public static final String LIBCODE = "libcode";
	/**
	 * "controlNo" is camelCase here, unlike "controlno" in BorrowBooksColumn, and the two are not
	 * interchangeable where case matters.
	 */
	public static final String CONTROLNO = "controlNo";
	public static final String ISBN = "isbn";
	public static final String UNIONNO = "unionno";
	public static final String ISSN = "issn";
	public static final String OPTIME = "opTime";
	public static final String NOTES = "notes";
	public static final String BOOKJPGS = "bookjpgs";
	public static final String BOOKJPGB = "bookjpgb";
	public static final String PAGE = "page";
	public static final String SUMMARY = "summary";
	public static final String EDITION = "edition";
	public static final String LANGUAGE = "language";
}
