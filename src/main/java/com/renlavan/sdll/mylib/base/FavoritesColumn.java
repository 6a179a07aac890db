/*
 * Lists the string keys of a favourited book entry, covering the user, the bibliographic fields
 * and the cover images.
 */
package com.renlavan.sdll.mylib.base;

public interface FavoritesColumn {
	/**
	 * FAVID, BOOKRECNO and USERID hold "favID", "bookID" and "userID", and the capitals are part
	 * of the keys.
	 */
	public static final String FAVID = "favID";
	public static final String BOOKRECNO = "bookID";
	public static final String TITLE = "title";
	public static final String USERNAME = "userName";
	public static final String USERID = "userID";
	public static final String TYPE = "type";
	public static final String AUTHOR = "author";
	public static final String PUBLISHER = "publisher";
	public static final String PUBDATE = "pubdate";
	public static final String PRICE = "price";
	public static final String LIBCODE = "libcode";
	public static final String ISBN = "isbn";
	public static final String ISSN = "issn";
	public static final String OPTIME = "opTime";
	public static final String BOOKJPGS = "bookjpgs";
	public static final String BOOKJPGB = "bookjpgb";
	public static final String SUBJECT = "subject";
	/**
	 * "classNo" is camelCase here, matching BibliosColumn's CLASSNO.
	 */
	public static final String CLASSNO = "classNo";
	public static final String NOTES = "notes";
	public static final String PAGE = "page";
	public static final String SUMMARY = "summary";
	public static final String UNIONNO = "unionno";
	public static final String EDITION = "edition";
	public static final String LANGUAGE = "language";
	public static final String BOOKSIZE = "booksize";
}
