/*
 * Holds one balance or deposit record read from a JSON object by saveMoneyDetail. It has no
 * JSONObject constructor, so callers create it empty and then fill it.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 一条余额或押金明细。
 */
public class MoneyDetail extends Data {

	private static final long serialVersionUID = 1L;

	private String type;
	private String title;
	private String money;
	private String balance;
	private String description;
	private String optime;

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveMoneyDetail(JSONObject jo) {
		if (jo == null) {
			return;
		}
		// id is the field inherited from Data.
		id = jo.optString("id", "");
		type = jo.optString("type", "");
		title = jo.optString("title", "");
		// money and balance stay strings as sent; any arithmetic needs parsing by the caller.
		money = jo.optString("money", "");
		balance = jo.optString("balance", "");
		description = jo.optString("description", "");
		optime = jo.optString("optime", "");
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getMoney() {
		return money;
	}

	public String getBalance() {
		return balance;
	}

	public String getDescription() {
		return description;
	}

	public String getOptime() {
		return optime;
	}
}
