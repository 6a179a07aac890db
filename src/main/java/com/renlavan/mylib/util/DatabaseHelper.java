/*
 * Opens a SQLite database through one shared SQLiteOpenHelper. On first creation it makes three
 * book tables with identical columns plus a query-record table.
 */
package com.renlavan.mylib.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{

	private static final int version = 1;
	/**
	 * Process-wide instance; the first getInstance call fixes its context and database name.
	 */
	private static DatabaseHelper helper;

	public static synchronized DatabaseHelper getInstance(Context context,
			String dbname)
	{
		// Later calls return the existing helper whatever dbname they pass, e.g. calls with "a"
		// then "b" both use database "a".
		if (helper == null)
		{
			helper = new DatabaseHelper(context, dbname);
		}
		return helper;
	}

	private DatabaseHelper(Context context, String name)
	{
		super(context, name, null, version);
	}

	/**
	 * SQLiteOpenHelper runs this only when the database file does not exist yet, so edits here do
	 * not reach databases already created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The book tables declare no key or unique constraint, so duplicate bookrecno rows are
		// accepted.
		String sql = "CREATE TABLE cachedbook(bookrecno INT NOT NULL,"
				+ "author      VARCHAR(400),pubdate     VARCHAR(100),isbn        VARCHAR(100),"
				+ "issn        VARCHAR(100),language    VARCHAR(100),page        VARCHAR(100),"
				+ "price       VARCHAR(100),publisher   VARCHAR(100),booksize    VARCHAR(100),"
				+ "title       VARCHAR(500),type        VARCHAR(100),unionno     VARCHAR(100),"
				+ "edition     VARCHAR(100),notes       VARCHAR(2000),subject     VARCHAR(500),"
				+ "summary     VARCHAR(2000),bookjpgs    VARCHAR(256),"
				+ "bookjpgb    VARCHAR(256),libcode     VARCHAR(20));";
		db.execSQL(sql);

		String sql1 = "CREATE TABLE recommendbook(bookrecno INT NOT NULL,"
				+ "author      VARCHAR(400),pubdate     VARCHAR(100),isbn        VARCHAR(100),"
				+ "issn        VARCHAR(100),language    VARCHAR(100),page        VARCHAR(100),"
				+ "price       VARCHAR(100),publisher   VARCHAR(100),booksize    VARCHAR(100),"
				+ "title       VARCHAR(500),type        VARCHAR(100),unionno     VARCHAR(100),"
				+ "edition     VARCHAR(100),notes       VARCHAR(2000),subject     VARCHAR(500),"
				+ "summary     VARCHAR(2000),bookjpgs    VARCHAR(256),"
				+ "bookjpgb    VARCHAR(256),libcode     VARCHAR(20));";
		db.execSQL(sql1);
		
		
		String sql2 = "CREATE TABLE interestbook(bookrecno INT NOT NULL,"
				+ "author      VARCHAR(400),pubdate     VARCHAR(100),isbn        VARCHAR(100),"
				+ "issn        VARCHAR(100),language    VARCHAR(100),page        VARCHAR(100),"
				+ "price       VARCHAR(100),publisher   VARCHAR(100),booksize    VARCHAR(100),"
				+ "title       VARCHAR(500),type        VARCHAR(100),unionno     VARCHAR(100),"
				+ "edition     VARCHAR(100),notes       VARCHAR(2000),subject     VARCHAR(500),"
				+ "summary     VARCHAR(2000),bookjpgs    VARCHAR(256),"
				+ "bookjpgb    VARCHAR(256),libcode     VARCHAR(20));";
		db.execSQL(sql2);
		
		String sql3 = "CREATE TABLE queryrecord(queryno integer(4) PRIMARY KEY,"
				+ "keyword      VARCHAR(64),field VARCHAR(64),queryresult int,querytime   VARCHAR(64));";
		db.execSQL(sql3);
	}

	/**
	 * Raising version calls this method, which makes no change, so existing databases keep the
	 * tables onCreate built.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

}
