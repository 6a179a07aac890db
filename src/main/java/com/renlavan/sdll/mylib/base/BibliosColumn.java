/*
 * Holds the string keys of a catalogue record's fields. Each constant's value is the key itself,
 * so changing a value changes the key, while renaming a constant does not.
 */
package com.renlavan.sdll.mylib.base;

public interface BibliosColumn {	
	
	public static final String BOOKID = "bookid";  //书目ID
	public static final String TITLE = "title";  //书名
	public static final String AUTHOR = "author";  //作者
	public static final String SUBJECT = "subject";  //主题词
	/**
	 * CLASSNO ("classNo") and CN ("classno") differ only in letter case, so they are two separate
	 * keys wherever a lookup is case-sensitive.
	 */
	public static final String CLASSNO = "classNo";  //分类号
	public static final String NOTES = "notes";  //简介
	public static final String PUBLISHER = "publisher";  //出版社
	public static final String PUBDATE = "pubdate";  //出版时间
	public static final String LANGUAGE = "language";  //书籍语言
	public static final String EDITION = "edition";  //书籍版次
	public static final String PRICE = "price";  //价格
	public static final String BOOKSIZE = "booksize";  //开本
	public static final String PAGE = "page";  //页码
	public static final String SUMMARY = "summary";  //摘要
	public static final String ISBN = "isbn";  //ISBN
	public static final String CN = "classno";  //中图分类号
	public static final String ISSN = "issn";  //ISSN
	public static final String UNIONNO = "unionno";  //联合编目工程号
	public static final String TYPE = "type";  //文献类型
	public static final String OPTIME = "opTime";
	public static final String LIBCODE = "libcode";  //所在馆
	public static final String BOOKJPGS = "bookjpgs";  //小图片
	public static final String BOOKJPGB = "bookjpgb";  //大图片
	
	/**
	 * BOOKRECNO holds "bookRecNo", which is a separate key from BOOKID's "bookid".
	 */
	public static final String BOOKRECNO = "bookRecNo";  //书目recNo
	public static final String STATUS="status";
	public static final String NOTFORBORROWMSG="notForBorrowMsg";
	public static final String CANLOANTYPE = "canloanType";
}
