package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 某馆对某类读者是否可预约（canOrder 为 "0" 表示不可）。
 */
public class OrderStatus extends Data {

	private static final long serialVersionUID = 1L;

	private String libcode;
	private String userType;
	private String canOrder;

	public OrderStatus() {
	}

	public OrderStatus(JSONObject jo) {
		saveOrderStatus(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveOrderStatus(JSONObject jo) {
		if (jo == null) {
			return;
		}
		libcode = jo.optString("libcode", "");
		userType = jo.optString("userType", "");
		canOrder = jo.optString("canOrder", "");
	}

	public String getLibcode() {
		return libcode;
	}

	public String getUserType() {
		return userType;
	}

	public String getCanOrder() {
		return canOrder;
	}
}
