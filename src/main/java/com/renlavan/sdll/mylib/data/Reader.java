/*
 * Holds a reader card's base details. The constructor reads them through saveReader from keys
 * prefixed "rd" (rdid, rdname, rdphone and so on), and getters expose them under plainer names.
 * Dates stay as the strings in the reply and are not parsed.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 读者证的基本信息（InterlibQuery 的 GetReaderBaseInfo 返回）。
 */
public class Reader extends Data {

	private static final long serialVersionUID = 1L;

	private String cardNumber;
	private String name;
	private String mobile;
	private String email;
	private String address;
	private String startDate;
	private String endDate;

	/**
	 * A null jo leaves every field null, because saveReader returns before assigning anything.
	 */
	public Reader(JSONObject jo) {
		saveReader(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveReader(JSONObject jo) {
		if (jo == null) {
			return;
		}
		cardNumber = jo.optString("rdid", "");
		name = jo.optString("rdname", "");
		mobile = jo.optString("rdphone", "");
		email = jo.optString("rdemail", "");
		address = jo.optString("rdaddress", "");
		startDate = jo.optString("rdstartdate", "");
		endDate = jo.optString("rdenddate", "");
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getAddress() {
		return address;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}
}
