/*
 * Holds one shelf list in a study, or one book inside such a list. It is read from a JSON object
 * by saveMyStudyBookList or the JSONObject constructor. The same fields serve both uses, and
 * fields the reply lacks come back empty or 0.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 书房中的一个书单，或书单中的一本书（shelfid 为所属书单）。
 */
public class MyStudyBookList extends Data {

	private static final long serialVersionUID = 1L;

	private String shelfid;
	private String shelfname;
	private int shelfnum;
	private String description;
	private String pic;
	private String libid;
	private Long bookid;

	/** 位置（纬度、经度） */
	private double latitude;
	/**
	 * The field and its JSON key are both spelled longtitude, so the reply must use that key or
	 * the value reads as 0.
	 */
	private double longtitude;

	public MyStudyBookList() {
	}

	public MyStudyBookList(JSONObject jo) {
		saveMyStudyBookList(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveMyStudyBookList(JSONObject jo) {
		if (jo == null) {
			return;
		}
		// id is the field inherited from Data.
		id = jo.optString("id", "");
		shelfid = jo.optString("shelfid", "");
		shelfname = jo.optString("shelfname", "");
		// shelfnum is read with optInt, giving 0 when the key is missing or not numeric.
		shelfnum = jo.optInt("shelfnum", 0);
		description = jo.optString("description", "");
		pic = jo.optString("pic", "");
		libid = jo.optString("libid", "");
		bookid = jo.optLong("bookid", 0);
		latitude = jo.optDouble("latitude", 0);
		longtitude = jo.optDouble("longtitude", 0);
	}

	public String getId() {
		return id;
	}

	public String getShelfid() {
		return shelfid;
	}

	public String getShelfname() {
		return shelfname;
	}

	public int getShelfnum() {
		return shelfnum;
	}

	public String getDescription() {
		return description;
	}

	public String getPic() {
		return pic;
	}

	public String getLibid() {
		return libid;
	}

	public Long getBookid() {
		return bookid;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongtitude() {
		return longtitude;
	}
}
