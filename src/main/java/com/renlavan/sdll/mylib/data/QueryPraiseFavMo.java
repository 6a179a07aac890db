package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 书架图书的点赞、收藏信息（showbook/praiseInfo 的返回）
 */
public class QueryPraiseFavMo extends Data {

	private static final long serialVersionUID = 1L;

	private int isLike;
	private int isStore;
	private int likeNum;

	/**
	 * Reads the reply's "data" object; a missing key gives 0. A reply without "data" changes
	 * nothing.
	 */
	public void saveQureyPraiseFavMo(JSONObject json) {
		JSONObject data = (json == null) ? null : json.optJSONObject("data");
		if (data == null) {
			return;
		}
		isLike = data.optInt("isLike", 0);
		isStore = data.optInt("isStore", 0);
		likeNum = data.optInt("likeNum", 0);
	}

	/**
	 * 1 when the reader has liked the book.
	 */
	public int getIsLike() {
		return isLike;
	}

	/**
	 * 0 when not collected.
	 */
	public int getIsStore() {
		return isStore;
	}

	public int getLikeNum() {
		return likeNum;
	}
}
