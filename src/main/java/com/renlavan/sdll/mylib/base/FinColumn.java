/*
 * Lists the string keys of a reader's fee record.
 */
package com.renlavan.sdll.mylib.base;

public interface FinColumn {
	public static final String RDID = "rdid";
	public static final String TITLE = "title";
	public static final String FEE = "fee";
	public static final String FEENAME = "feeName";
	public static final String BARCODE = "barcode";
	public static final String REGTIME = "regtime";
	
}
