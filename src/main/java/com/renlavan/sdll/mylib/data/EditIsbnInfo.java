package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 按 ISBN 查到的图书信息，供编辑未识别图书时填入。
 */
public class EditIsbnInfo extends Data {

	private static final long serialVersionUID = 1L;

	private Book book;

	/**
	 * Keeps the book read from jo (the reply's "book" object) with Book.saveBook.
	 */
	public void saveEditIsbnInfo(JSONObject jo) {
		Book b = new Book();
		if (b.saveBook(jo)) {
			book = b;
		}
	}

	/**
	 * Null until saveEditIsbnInfo has read a book.
	 */
	public Book getBook() {
		return book;
	}
}
