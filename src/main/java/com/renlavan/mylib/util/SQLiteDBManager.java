/*
 * Wraps one writable SQLite database, opened through DatabaseHelper in the constructor. It offers
 * book insert, query and delete on a caller-named table, plus a search history kept in
 * queryrecord. The transactions, queries and deletes all run on the single shared db handle, so
 * closeDB should be the last call made.
 */
package com.renlavan.mylib.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlavan.sdll.mylib.data.Book;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SQLiteDBManager {
	private DatabaseHelper helper;
	private SQLiteDatabase db;

	private static final String DEFAULT_DB = "51js.com.jiatu.db";

	public SQLiteDBManager(Context context) {
		helper = DatabaseHelper.getInstance(context, DEFAULT_DB);
		db = helper.getWritableDatabase();
	}

	/**
	 * The table name is formatted straight into the SQL. All inserts run in one transaction: if
	 * any execSQL throws, endTransaction runs without the success flag, so none of the rows
	 * persist. An empty list commits nothing.
	 */
	public void add(List<Book> books, String tablename) {
		String sql = "INSERT INTO %s(bookrecno,author,pubdate,publisher,bookjpgs,bookjpgb,summary,isbn,libcode) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";
		sql = String.format(sql, tablename);
		db.beginTransaction(); // 开始事务
		try {
			for (Book book : books) {
				db.execSQL(sql, new Object[] { book.getBookRecNo(),
						book.getAuthor(), book.getPubdate(),
						book.getPublisher(), book.getBookjpgs(),
						book.getBookjpgb(), book.getSummary(), book.getIsbn(),
						book.getLibcode() });
			}
			db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
		} finally {
			db.endTransaction(); // 结束事务
		}

	}

	public void updateBook(Book book) {
		ContentValues cv = new ContentValues();
		cv.put("age", book.getId());
		db.update("cachedbook", cv, "name = ?",
				new String[] { book.getAuthor() });
	}

	/**
	 * A null book deletes every row in the table; otherwise only the rows whose bookrecno matches
	 * are removed.
	 */
	public void deleteBook(Book book, String tablename) {
		if (book != null) {
			db.delete(tablename, "bookrecno=?",
					new String[] { String.valueOf(book.getBookRecNo()) });
		} else {
			db.delete(tablename, null, null);
		}

	}

	/**
	 * Reads every row of the table into Book objects. The table must have each column named here,
	 * because a missing column makes getColumnIndex return -1 before the read.
	 */
	public List<Book> query(String tablename) {
		ArrayList<Book> persons = new ArrayList<Book>();
		Cursor c = queryTheCursor(tablename);
		while (c.moveToNext()) {
			Book book = new Book();
			book.setBookRecNo((long) c.getInt(c.getColumnIndex("bookRecNo")));
			book.setAuthor(c.getString(c.getColumnIndex("author")));
			book.setBooksize(c.getString(c.getColumnIndex("booksize")));
			book.setPublisher(c.getString(c.getColumnIndex("publisher")));
			book.setPubdate(c.getString(c.getColumnIndex("pubdate")));
			book.setSummary(c.getString(c.getColumnIndex("summary")));
			book.setEdition(c.getString(c.getColumnIndex("edition")));
			book.setLibcode(c.getString(c.getColumnIndex("libcode")));
			book.setPage(c.getString(c.getColumnIndex("page")));
			book.setSubject(c.getString(c.getColumnIndex("subject")));
			book.setIsbn(c.getString(c.getColumnIndex("isbn")));
			book.setIssn(c.getString(c.getColumnIndex("issn")));

			book.setBookjpgs(c.getString(c.getColumnIndex("bookjpgs")));
			book.setBookjpgb(c.getString(c.getColumnIndex("bookjpgb")));
			persons.add(book);
		}
		c.close();

		return persons;
	}

	public Cursor queryTheCursor(String tablename) {
		Cursor c = db.rawQuery("SELECT * FROM " + tablename, null);
		return c;
	}

	/**
	 * Returns true when at least one queryrecord row has exactly this keyword, judged by whether
	 * the cursor can move to a first row.
	 */
	public Boolean isQueryRecordExisted(String qStr) {
		Boolean isExisted = false;
		Cursor cursor = db.query("QUERYRECORD", null, "keyword = ?",
				new String[] { qStr }, null, null, null);
		Boolean b = cursor.moveToFirst();
		cursor.close();
		return b;
	}

	/**
	 * An existing keyword only has its querytime refreshed; its field and result stay unchanged. A
	 * new row gets queryno one above the current maximum (for example, a maximum of 7 gives 8).
	 * The values are matched to queryrecord's columns by position.
	 */
	public void saveQueryString(String qStr, String field, int result) {
		if (isQueryRecordExisted(qStr)) {
			updateQueryString(qStr);
		} else {
			String sql = "INSERT INTO queryrecord values((SELECT max(queryno) FROM queryrecord)+1,?,?,?,?)";
			// The "yyyy-MM-dd HH:mm:ss" pattern makes string order match time order, which the
			// querytime DESC sort in retrieveQueryString depends on.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String currentDateandTime = sdf.format(new Date());
			db.beginTransaction(); // 开始事务
			try {
				db.execSQL(sql, new Object[] { qStr, field, result,
						currentDateandTime });
				db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
			} finally {
				db.endTransaction(); // 结束事务
			}
		}
	}

	public void updateQueryString(String qStr) {
		String sql = "update queryrecord set querytime = ? where keyword =?";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());
		db.beginTransaction(); // 开始事务
		try {
			db.execSQL(sql, new Object[] { currentDateandTime, qStr });
			db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	public void deleteQueryString(String qStr) {
		String sql = "delete from queryrecord where keyword =?";
		db.beginTransaction(); // 开始事务
		try {
			db.execSQL(sql, new Object[] { qStr });
			db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	public void clearQueryString() {
		db.delete("queryrecord", null, null);
	}

	/**
	 * History is listed newest first. When there are no rows, this returns null rather than an
	 * empty list, so callers must check for null.
	 */
	public List<QueryString> retrieveQueryString() {
		Cursor c = db
				.rawQuery("SELECT * FROM QUERYRECORD ORDER BY querytime DESC",
						null);
		List<QueryString> list = new ArrayList<QueryString>();
		while (c.moveToNext()) {
			QueryString str = new QueryString();
			str.queryRows = c.getInt(c.getColumnIndex("queryresult"));
			str.queryString = c.getString(c.getColumnIndex("keyword"));
			str.queryTime = c.getString(c.getColumnIndex("querytime"));
			str.field = c.getString(c.getColumnIndex("field"));
			list.add(str);
		}
		c.close();
		if (list.isEmpty())
			list = null;
		return list;
	}

	public void closeDB() {
		db.close();
	}
}
