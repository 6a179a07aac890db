package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 拒绝投递的一个理由（描述与代码）。
 */
public class RefuseDeliverReason extends Data {

	private static final long serialVersionUID = 1L;

	private String description;
	private int value;

	public RefuseDeliverReason() {
	}

	public RefuseDeliverReason(JSONObject jo) {
		saveRefuseDeliverReason(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveRefuseDeliverReason(JSONObject jo) {
		if (jo == null) {
			return;
		}
		description = jo.optString("description", "");
		value = jo.optInt("value", 0);
	}

	public String getDescription() {
		return description;
	}

	public int getValue() {
		return value;
	}
}
