/*
 * Holds one book in the user's favorites. saveFavorites fills it from a JSON object, and setters
 * change it field by field, so it can also be built or edited locally.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 收藏夹中的一本书。
 */
public class Favorites extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * favID and bookID are boxed Long. They are null until saveFavorites or a setter runs; after
	 * saveFavorites they are never null, because optLong gives 0 for a missing key.
	 */
	private Long favID;
	private Long bookID;
	private String title;
	private String author;
	private String isbn;
	private String subject;
	/**
	 * bookjpgs and bookjpgb are cover image strings kept exactly as sent; an empty string means
	 * the key was absent.
	 */
	private String bookjpgs;
	private String bookjpgb;

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveFavorites(JSONObject jo) {
		if (jo == null) {
			return;
		}
		favID = jo.optLong("favID", 0);
		bookID = jo.optLong("bookID", 0);
		title = jo.optString("title", "");
		author = jo.optString("author", "");
		isbn = jo.optString("isbn", "");
		subject = jo.optString("subject", "");
		bookjpgs = jo.optString("bookjpgs", "");
		bookjpgb = jo.optString("bookjpgb", "");
	}

	public Long getFavID() {
		return favID;
	}

	/**
	 * Setters accept null, and the matching getter then returns it.
	 */
	public void setFavID(Long favID) {
		this.favID = favID;
	}

	public Long getBookID() {
		return bookID;
	}

	public void setBookID(Long bookID) {
		this.bookID = bookID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBookjpgs() {
		return bookjpgs;
	}

	public void setBookjpgs(String bookjpgs) {
		this.bookjpgs = bookjpgs;
	}

	public String getBookjpgb() {
		return bookjpgb;
	}

	public void setBookjpgb(String bookjpgb) {
		this.bookjpgb = bookjpgb;
	}
}
