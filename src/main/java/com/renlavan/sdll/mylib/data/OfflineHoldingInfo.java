/*
 * Holds one offline holding of a book, built from a JSON object by the JSONObject constructor or
 * saveOfflineHoldingInfo and read through getters only.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 一条线下馆藏（哪个馆、索书号、条码、状态）。
 */
public class OfflineHoldingInfo extends Data {

	private static final long serialVersionUID = 1L;

	private String libcode;
	private String libname;
	private String callno;
	private String barcode;
	private String location;
	private String status;
	private String statusDesc;

	public OfflineHoldingInfo() {
	}

	/**
	 * A null jo leaves every field null rather than empty, so the getters can return null.
	 */
	public OfflineHoldingInfo(JSONObject jo) {
		saveOfflineHoldingInfo(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveOfflineHoldingInfo(JSONObject jo) {
		if (jo == null) {
			return;
		}
		libcode = jo.optString("libcode", "");
		libname = jo.optString("libname", "");
		callno = jo.optString("callno", "");
		barcode = jo.optString("barcode", "");
		location = jo.optString("location", "");
		// status and statusDesc are both kept as sent strings; nothing here maps one to the other.
		status = jo.optString("status", "");
		statusDesc = jo.optString("statusDesc", "");
	}

	public String getLibcode() {
		return libcode;
	}

	public String getLibname() {
		return libname;
	}

	public String getCallno() {
		return callno;
	}

	public String getBarcode() {
		return barcode;
	}

	public String getLocation() {
		return location;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}
}
