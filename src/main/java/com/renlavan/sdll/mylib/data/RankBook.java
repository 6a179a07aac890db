package com.renlavan.sdll.mylib.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按书目记录号取得的一本图书的详情（GlobalBookDetail/getBookDetails 的返回）
 */
public class RankBook extends Data {

	private static final long serialVersionUID = 1L;

	private Book book;

	/**
	 * Reads the book from the object under tag, in Book.saveBook's keys. Throws JSONException
	 * when tag is missing or not an object, and the previous book is then kept.
	 */
	public void parse(String tag, JSONObject jo) throws JSONException {
		JSONObject data = jo.getJSONObject(tag);
		Book b = new Book();
		b.saveBook(data);
		book = b;
	}

	/**
	 * The book's base fields in Book.buildJSON form, for new Book(JSONObject). An empty object
	 * before any parse.
	 */
	public JSONObject buildJSONBaseInfo() {
		if (book == null) {
			return new JSONObject();
		}
		return book.buildJSON();
	}
}
