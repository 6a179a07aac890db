/*
 * Lists the string keys of a book's pre-return record.
 */
package com.renlavan.sdll.mylib.base;

public interface CurPreReturnBookColumn {
	public static final String LIBCODE = "libcode";
	public static final String LOCALCODE = "localcode";
	public static final String BARCODE = "barcode";
	public static final String TITLE = "title";
	public static final String AUTHOR = "author";
	public static final String CARD = "card";
	public static final String PRECODE = "precode";
	public static final String PRENAME = "prename";
	/**
	 * PRESTATE and PRESTATENAME drop the prefix in their keys, which are "state" and "statename".
	 */
	public static final String PRESTATE= "state";
	public static final String PRESTATENAME= "statename";
	public static final String PRERETURNTIME= "prereturntime";
}
