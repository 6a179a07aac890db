package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 书房中无法识别的一个 ISBN。
 */
public class UnKnownISBN extends Data {

	private static final long serialVersionUID = 1L;

	private String isbn;
	private String createtime;

	public UnKnownISBN() {
	}

	public UnKnownISBN(JSONObject jo) {
		saveUnKnownISBN(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveUnKnownISBN(JSONObject jo) {
		if (jo == null) {
			return;
		}
		id = jo.optString("id", "");
		isbn = jo.optString("isbn", "");
		createtime = jo.optString("createtime", "");
	}

	public String getId() {
		return id;
	}

	public String getIsbn() {
		return isbn;
	}

	public String getCreatetime() {
		return createtime;
	}
}
