/*
 * Holds one study-room book waiting to be lent out, with user fields such as userid and udisplay.
 * It is read from a server JSON object by saveDeliver and written back by buildJSON. Because the
 * book keys match BookList, new BookList(deliver.buildJSON()) gets the same bookid, libid, title,
 * author, isbn, publisher, summary, bookjpgs and bookjpgb; keys Deliver lacks, such as price or
 * status, come out as "" and money as 0.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书房待投递（待借出）的一本书。buildJSON 的键与 BookList 读的相同。
 */
public class Deliver extends Data {

	private static final long serialVersionUID = 1L;

	private String itemid;
	private String barcode;
	private String userid;
	private String udisplay;
	private String regTime;
	private int integral;
	private Long bookid;
	private String libid;
	private String title;
	private String author;
	private String isbn;
	private String publisher;
	private String summary;
	private String bookjpgs;
	private String bookjpgb;

	public Deliver() {
	}

	public Deliver(JSONObject jo) {
		saveDeliver(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveDeliver(JSONObject jo) {
		if (jo == null) {
			return;
		}
		itemid = jo.optString("itemid", "");
		barcode = jo.optString("barcode", "");
		userid = jo.optString("userid", "");
		udisplay = jo.optString("udisplay", "");
		// The field is named regTime but the JSON key is lower-case "regtime"; buildJSON writes
		// the same lower-case key, so a round trip keeps the value.
		regTime = jo.optString("regtime", "");
		integral = jo.optInt("integral", 0);
		bookid = jo.optLong("bookid", 0);
		libid = jo.optString("libid", "");
		title = jo.optString("title", "");
		author = jo.optString("author", "");
		isbn = jo.optString("isbn", "");
		publisher = jo.optString("publisher", "");
		summary = jo.optString("summary", "");
		bookjpgs = jo.optString("bookjpgs", "");
		bookjpgb = jo.optString("bookjpgb", "");
	}

	/**
	 * Writes the fields back under the keys saveDeliver reads; null fields are left out.
	 */
	public JSONObject buildJSON() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("itemid", itemid);
			json.putOpt("barcode", barcode);
			json.putOpt("userid", userid);
			json.putOpt("udisplay", udisplay);
			json.putOpt("regtime", regTime);
			// integral is a primitive int, so it is always written, as 0 if never loaded, unlike
			// the object fields that putOpt skips while null.
			json.putOpt("integral", integral);
			json.putOpt("bookid", bookid);
			json.putOpt("libid", libid);
			json.putOpt("title", title);
			json.putOpt("author", author);
			json.putOpt("isbn", isbn);
			json.putOpt("publisher", publisher);
			json.putOpt("summary", summary);
			json.putOpt("bookjpgs", bookjpgs);
			json.putOpt("bookjpgb", bookjpgb);
		} catch (JSONException e) {
			e.printStackTrace();
			// On JSONException the whole result is null; a caller passing it to the BookList
			// constructor gets a BookList whose fields all stay null.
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

	public String getUserid() {
		return userid;
	}

	public String getUdisplay() {
		return udisplay;
	}

	public String getRegTime() {
		return regTime;
	}

	public int getIntegral() {
		return integral;
	}

	public Long getBookid() {
		return bookid;
	}

	public String getLibid() {
		return libid;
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

	public String getSummary() {
		return summary;
	}

	public String getBookjpgs() {
		return bookjpgs;
	}

	public String getBookjpgb() {
		return bookjpgb;
	}
}
