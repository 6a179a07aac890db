/*
 * Carries the raw JSON reply of a Douban book-review request unchanged; no field is extracted from
 * it.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 豆瓣书评（豆瓣接口的原始返回）
 */
public class DouBanComments extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * transient: JSONObject is not serializable.
	 */
	private transient JSONObject doubanCommentJson;

	public void setdoubanCommentJson(JSONObject json) {
		this.doubanCommentJson = json;
	}

	/**
	 * Returns null after the object is deserialized, because the field is transient.
	 */
	public JSONObject getdoubanCommentJson() {
		return doubanCommentJson;
	}
}
