package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 图书的点赞/收藏状态。
 */
public class BookPraiseInfo extends Data {

	private static final long serialVersionUID = 1L;

	private int isLike;
	private int isStore;
	private int likeNum;

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveBookPraiseInfo(JSONObject jo) {
		if (jo == null) {
			return;
		}
		isLike = jo.optInt("isLike", 0);
		isStore = jo.optInt("isStore", 0);
		likeNum = jo.optInt("likeNum", 0);
	}

	public int getIsLike() {
		return isLike;
	}

	public int getIsStore() {
		return isStore;
	}

	public int getLikeNum() {
		return likeNum;
	}
}
