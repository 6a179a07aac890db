/*
 * Carries one borrowed book of a return order through a JSON round trip. saveReceiveBookOrderDTO
 * reads twelve keys and buildJSON writes the same twelve keys back. A rebuilt object therefore has
 * every key the input had, and keys that were missing come back as "" or 0. There are no setters,
 * so the contents change only through the save method.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上门取书（还书）订单中的一本在借图书。读 BorrowInfo.buildJSON 写出的键，buildJSON 写回同样的键。
 */
public class ReceiveBookOrderDTO extends Data {

	private static final long serialVersionUID = 1L;

	private String itemid;
	private String barcode;
	private Long bookrecno;
	private String title;
	private String author;
	private String isbn;
	private String publisher;
	private String pubdate;
	private String libcode;
	private String bookjpgs;
	private String bookjpgb;
	private String returndate;

	/**
	 * Fields stay null here, so buildJSON on this object gives an empty JSON object, because
	 * putOpt skips null values.
	 */
	public ReceiveBookOrderDTO() {
	}

	public ReceiveBookOrderDTO(JSONObject jo) {
		saveReceiveBookOrderDTO(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveReceiveBookOrderDTO(JSONObject jo) {
		if (jo == null) {
			return;
		}
		itemid = jo.optString("itemid", "");
		barcode = jo.optString("barcode", "");
		// A missing bookrecno becomes 0, and buildJSON then writes 0 for it instead of leaving the
		// key out.
		bookrecno = jo.optLong("bookrecno", 0);
		title = jo.optString("title", "");
		author = jo.optString("author", "");
		isbn = jo.optString("isbn", "");
		publisher = jo.optString("publisher", "");
		pubdate = jo.optString("pubdate", "");
		libcode = jo.optString("libcode", "");
		bookjpgs = jo.optString("bookjpgs", "");
		bookjpgb = jo.optString("bookjpgb", "");
		returndate = jo.optString("returndate", "");
	}

	/**
	 * Writes the fields back under the keys saveReceiveBookOrderDTO reads; null fields are left out.
	 */
	public JSONObject buildJSON() {
		JSONObject json = new JSONObject();
		try {
			// putOpt adds nothing when the value is null and otherwise behaves like put.
			json.putOpt("itemid", itemid);
			json.putOpt("barcode", barcode);
			json.putOpt("bookrecno", bookrecno);
			json.putOpt("title", title);
			json.putOpt("author", author);
			json.putOpt("isbn", isbn);
			json.putOpt("publisher", publisher);
			json.putOpt("pubdate", pubdate);
			json.putOpt("libcode", libcode);
			json.putOpt("bookjpgs", bookjpgs);
			json.putOpt("bookjpgb", bookjpgb);
			json.putOpt("returndate", returndate);
		} catch (JSONException e) {
			// On JSONException the partly built object is dropped and null is returned, so callers
			// must handle a null result.
			e.printStackTrace();
			return null;
		}
		return json;
	}

	public String getItemid() {
		return itemid;
	}

	public String getBarcode() {
		return barcode;
	}

	public Long getBookrecno() {
		return bookrecno;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getIsbn() {
		return isbn;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getPubdate() {
		return pubdate;
	}

	public String getLibcode() {
		return libcode;
	}

	public String getBookjpgs() {
		return bookjpgs;
	}

	public String getBookjpgb() {
		return bookjpgb;
	}

	public String getReturndate() {
		return returndate;
	}
}
