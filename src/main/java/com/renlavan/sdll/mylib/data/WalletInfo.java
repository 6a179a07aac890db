package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 我的钱包：积分、余额、押金和押金状态
 */
public class WalletInfo extends Data {

	private static final long serialVersionUID = 1L;

	private String integral = "";
	private String money = "";
	private String saving = "";
	private String status = "";

	/**
	 * Reads the whole reply's "data" object; a missing key gives "". A reply without a "data"
	 * object changes nothing.
	 */
	public void saveWalletInfo(JSONObject json) {
		JSONObject data = (json == null) ? null : json.optJSONObject("data");
		if (data == null) {
			return;
		}
		integral = data.optString("integral", "");
		money = data.optString("money", "");
		saving = data.optString("saving", "");
		status = data.optString("status", "");
	}

	public String getIntegral() {
		return integral;
	}

	public String getMoney() {
		return money;
	}

	public String getSaving() {
		return saving;
	}

	/**
	 * "1" when the reader has paid a deposit.
	 */
	public String getStatus() {
		return status;
	}
}
