/*
 * Holds the payment order parameters for an Alipay request. The object starts with every field
 * null, is filled from a server JSON object by saveAlipayDebt, and is then read through the
 * getters.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 支付宝支付参数（服务器解密后的订单信息）。
 */
public class AlipayDebt extends Data {

	private static final long serialVersionUID = 1L;

	private String partner;
	private String seller;
	private String out_trade_no;
	private String product_name;
	private String product_desc;
	private String money;
	private String notify_url;
	private String private_key;

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveAlipayDebt(JSONObject jo) {
		// Without this check jo.optString would throw a NullPointerException; a fresh object keeps
		// every field null until a non-null jo arrives.
		if (jo == null) {
			return;
		}
		partner = jo.optString("partner", "");
		seller = jo.optString("seller", "");
		out_trade_no = jo.optString("out_trade_no", "");
		product_name = jo.optString("product_name", "");
		product_desc = jo.optString("product_desc", "");
		// The amount stays a string exactly as sent, with no parsing or rounding.
		money = jo.optString("money", "");
		notify_url = jo.optString("notify_url", "");
		private_key = jo.optString("private_key", "");
	}

	public String getPartner() {
		return partner;
	}

	public String getSeller() {
		return seller;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getProduct_desc() {
		return product_desc;
	}

	public String getMoney() {
		return money;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public String getPrivate_key() {
		return private_key;
	}
}
