/*
 * Holds one book review, read from a server JSON object by saveComments and written back by
 * buildJSON under the same keys, so a loaded Comment survives a round trip. Setters let a caller
 * fill in a new review before calling buildJSON, which skips fields left null.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条书评（本馆评论或豆瓣评论）。
 */
public class Comment extends Data {

	private static final long serialVersionUID = 1L;

	private Long bookId;
	private String isbn;
	private String bookName;
	private String userId;
	private String userDisplayName;
	private String comments;
	/**
	 * Being an Integer, an unset grade stays null, and buildJSON then leaves the key out.
	 */
	private Integer grade;
	private String commentTime;
	private String doubanTitle;
	private String doubanUrl;

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveComments(JSONObject jo) {
		if (jo == null) {
			return;
		}
		bookId = jo.optLong("bookId", 0);
		isbn = jo.optString("isbn", "");
		bookName = jo.optString("bookName", "");
		userId = jo.optString("userId", "");
		userDisplayName = jo.optString("userDisplayName", "");
		comments = jo.optString("comments", "");
		// optInt returns an int that is boxed, so after saveComments grade is never null; a
		// missing grade becomes 0, not absent.
		grade = jo.optInt("grade", 0);
		commentTime = jo.optString("commentTime", "");
		doubanTitle = jo.optString("doubanTitle", "");
		doubanUrl = jo.optString("doubanUrl", "");
	}

	/**
	 * Writes the fields back under the keys saveComments reads; null fields are left out.
	 */
	public JSONObject buildJSON() {
		JSONObject json = new JSONObject();
		try {
			// putOpt drops null values. After saveComments every key is written, as "" or 0 when
			// it was missing in the source, while an object filled only through setters writes
			// just the keys that were set.
			json.putOpt("bookId", bookId);
			json.putOpt("isbn", isbn);
			json.putOpt("bookName", bookName);
			json.putOpt("userId", userId);
			json.putOpt("userDisplayName", userDisplayName);
			json.putOpt("comments", comments);
			json.putOpt("grade", grade);
			json.putOpt("commentTime", commentTime);
			json.putOpt("doubanTitle", doubanTitle);
			json.putOpt("doubanUrl", doubanUrl);
		} catch (JSONException e) {
			e.printStackTrace();
			// A failure returns null rather than a partial object, so callers must check the
			// result before sending it.
			return null;
		}
		return json;
	}

	public Long getBookId() {
		return bookId;
	}

	public void setBookId(Long bookId) {
		this.bookId = bookId;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getBookName() {
		return bookName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserDisplayName() {
		return userDisplayName;
	}

	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public Integer getGrade() {
		return grade;
	}

	public void setGrade(Integer grade) {
		this.grade = grade;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public String getDoubanTitle() {
		return doubanTitle;
	}

	public String getDoubanUrl() {
		return doubanUrl;
	}
}
