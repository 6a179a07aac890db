/*
 * Holds one book of a delivery order; the JSON constructor calls saveSendbookorderitem, and
 * SendBookHomeOrder uses it for each object in its itemList.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 送书上门订单中的一本书。
 */
public class Sendbookorderitem extends Data {

	private static final long serialVersionUID = 1L;

	private String itemid;
	private String title;
	private String author;
	private String pic;
	private int status;
	private String moveDesc;

	public Sendbookorderitem() {
	}

	public Sendbookorderitem(JSONObject jo) {
		saveSendbookorderitem(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveSendbookorderitem(JSONObject jo) {
		if (jo == null) {
			return;
		}
		itemid = jo.optString("itemid", "");
		title = jo.optString("title", "");
		author = jo.optString("author", "");
		pic = jo.optString("pic", "");
		// This status belongs to the single book and is kept apart from the order's own status; it
		// is 0 when absent.
		status = jo.optInt("status", 0);
		moveDesc = jo.optString("moveDesc", "");
	}

	public String getItemid() {
		return itemid;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getPic() {
		return pic;
	}

	public int getStatus() {
		return status;
	}

	public String getMoveDesc() {
		return moveDesc;
	}
}
