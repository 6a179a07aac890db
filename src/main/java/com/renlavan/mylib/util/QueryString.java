package com.renlavan.mylib.util;

/**
 * One saved search of the search history (table row read by SQLiteDBManager).
 */
public class QueryString {

	/** The search words ("keyword"). */
	public String queryString;
	/** Field searched in ("field"). */
	public String field;
	/** Number of results found ("queryresult"). */
	public int queryRows;
	/** When it was searched ("querytime"). */
	public String queryTime;
}
