package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 书房中尚未审核的图书封面。
 */
public class UnapproveImage extends Data {

	private static final long serialVersionUID = 1L;

	private Long bookid;
	private String pic;

	public UnapproveImage() {
	}

	public UnapproveImage(JSONObject jo) {
		saveUnapproveImage(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveUnapproveImage(JSONObject jo) {
		if (jo == null) {
			return;
		}
		bookid = jo.optLong("bookid", 0);
		pic = jo.optString("pic", "");
	}

	public Long getBookid() {
		return bookid;
	}

	public String getPic() {
		return pic;
	}
}
