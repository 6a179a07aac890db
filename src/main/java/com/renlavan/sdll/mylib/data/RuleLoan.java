package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 一条借阅规则（押金等级）。
 */
public class RuleLoan extends Data {

	private static final long serialVersionUID = 1L;

	private String levelCode;
	private String rulename;
	private String deposit;
	private String loannum;

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveRuleLoan(JSONObject jo) {
		if (jo == null) {
			return;
		}
		levelCode = jo.optString("levelCode", "");
		rulename = jo.optString("rulename", "");
		deposit = jo.optString("deposit", "");
		loannum = jo.optString("loannum", "");
	}

	public String getLevelCode() {
		return levelCode;
	}

	public String getRulename() {
		return rulename;
	}

	public String getDeposit() {
		return deposit;
	}

	public String getLoannum() {
		return loannum;
	}
}
