/*
 * Lists the string keys of a shared bibliographic record. Many names and values match
 * BibliosColumn, so a type implementing both can't use a shared name such as TITLE unqualified,
 * since Java reports it as ambiguous.
 */
package com.renlavan.sdll.mylib.base;

public interface GlobalBibliosColumn {
	public static final String BOOKID = "bookid";  //书目ID
	public static final String TITLE = "title";  //书名
	public static final String AUTHOR = "author";  //作者
	public static final String ISBN = "isbn";  //ISBN
	public static final String PUBLISHER = "publisher";  //出版社
	public static final String PUBDATE = "pubdate";  //出版时间
	public static final String PRICE = "price";  //价格
	public static final String BOOKSIZE = "booksize";  //开本
	public static final String PAGE = "page";  //页码
	public static final String BOOKJPGS = "bookjpgs";  //小图片
	public static final String BOOKJPGB = "bookjpgb";  //大图片
	public static final String SUMMARY = "summary";  //摘要
	/**
	 * WEIGHT, SAVING and LOANPRICE have no counterpart in BibliosColumn.
	 */
	public static final String WEIGHT = "weight";  //重量
	public static final String SAVING = "saving";
	public static final String LOANPRICE = "loanprice";
}
