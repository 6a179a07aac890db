package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 借书请求返回的押金、积分要求：押金或积分不足时，充值页面据此显示需要的数额。
 */
public class ReturnBorrowedInfo extends Data {

	private static final long serialVersionUID = 1L;

	private String saving = "";
	private String integral = "";
	private String loanIntegral = "";
	private String availableIntegral = "";
	private String totalIntegral = "";

	/**
	 * Reads the amounts from the reply's "data" object, or from the reply itself when it has no
	 * "data" object; a missing key gives "". Every reply overwrites the previous values.
	 */
	public void pareseData(JSONObject json) {
		if (json == null) {
			return;
		}
		JSONObject data = json.optJSONObject("data");
		if (data == null) {
			data = json;
		}
		saving = data.optString("saving", "");
		integral = data.optString("integral", "");
		loanIntegral = data.optString("loanIntegral", "");
		availableIntegral = data.optString("availableIntegral", "");
		totalIntegral = data.optString("totalIntegral", "");
	}

	/**
	 * 需要的押金
	 */
	public String getSaving() {
		return saving;
	}

	/**
	 * 需要的积分
	 */
	public String getIntegral() {
		return integral;
	}

	/**
	 * 借这本书要的积分
	 */
	public String getLoanIntegral() {
		return loanIntegral;
	}

	/**
	 * 可用积分
	 */
	public String getAvailableIntegral() {
		return availableIntegral;
	}

	/**
	 * 总积分
	 */
	public String getTotalIntegral() {
		return totalIntegral;
	}
}
