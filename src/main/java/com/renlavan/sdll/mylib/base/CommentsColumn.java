/*
 * Lists the string keys of a user's comment on a book, with its grade and author.
 */
package com.renlavan.sdll.mylib.base;

public interface CommentsColumn {
	public static final String COMMENTID = "commentId";
	public static final String REFID = "refId";//点评图书
	public static final String USERID = "userId";//推荐人
	public static final String UDISPLAY = "userDisplayName";//推荐人显示
	public static final String COMMENTTIME = "commentTime";//推荐时间
	public static final String COMMENTS = "comments";//点评内容
	public static final String GRADE = "grade";//点评评分
	/**
	 * BOOKRECNO's key is "bookId", with a capital I.
	 */
	public static final String BOOKRECNO = "bookId";
	public static final String BOOKNAME = "bookName";
	public static final String ISBN = "isbn";
}
