/*
 * Lists the string keys of a past loan record. Every constant here has a same-named constant with
 * the same value in BorrowBooksColumn, so the two interfaces agree on these keys.
 */
package com.renlavan.sdll.mylib.base;

public interface BorrowHistoryColumn {
	public static final String LIBCODE = "libcode";
	public static final String ADDRESS = "address";
	/**
	 * CARD holds "rdid" and BOOKID holds "bookrecno", so neither constant name spells its key.
	 */
	public static final String CARD = "rdid";
	public static final String BOOKID = "bookrecno";
	public static final String TITLE = "title";
	public static final String AUTHOR = "author";
	public static final String SUBJECT = "subject";
	public static final String CLASSNO = "classno";
	public static final String PUBLISHER = "publisher";
	public static final String PUBDATE = "pubdate";
	public static final String LANGUAGE = "language";
	public static final String EDITION = "edition";
	public static final String BOOKSIGN = "booksign"; 
	public static final String PRICE = "price";
	public static final String BARCODE = "barcode";
	/**
	 * RETURN_TIME and LOAN_TIME keep underscores in their values, unlike every other key here.
	 */
	public static final String RETURN_TIME = "return_time";
	public static final String LOAN_TIME = "loan_time";
	public static final String RDLOGINID = "rdloginid";
	public static final String BOOKJPGS = "bookjpgs";
	public static final String BOOKJPGB = "bookjpgb";
	public static final String CONTROLNO = "controlno";
	public static final String LOGTYPE = "logtype";
	public static final String OPTIME = "optime";
	public static final String REGTIME = "regtime";
	public static final String BOOKSIZE = "booksize";
	public static final String BOOKTYPE = "booktype";
	public static final String ISBN = "isbn";
	public static final String PAGE = "page";
	public static final String TYPE = "type";
	public static final String USERID = "userid";
	public static final String ISSN = "issn";
	public static final String IPADDR = "ipaddr";
	public static final String ORDERNO = "orderno";
	public static final String SUMMARY = "summary";
}
