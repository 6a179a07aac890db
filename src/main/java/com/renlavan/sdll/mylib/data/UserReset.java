/*
 * Holds one account found while resetting a password; UserResets builds one per array entry
 * through the JSON constructor, and setSelect marks it as chosen.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 找回密码时按身份证与姓名查到的一个读者帐号。select 为界面上的选中状态。
 */
public class UserReset extends Data {

	private static final long serialVersionUID = 1L;

	private String uname;
	private String umob;
	private String realname;
	private String idcard;
	/**
	 * Starts false and only setSelect changes it, so saving new data into the same object keeps
	 * the selection.
	 */
	private boolean select;

	public UserReset() {
	}

	public UserReset(JSONObject jo) {
		saveUserReset(jo);
	}

	/**
	 * Reads the account fields; a missing key gives "". select is not read and keeps its value.
	 */
	public void saveUserReset(JSONObject jo) {
		if (jo == null) {
			return;
		}
		uname = jo.optString("uname", "");
		umob = jo.optString("umob", "");
		realname = jo.optString("realname", "");
		// All four keys are read as strings; a number in the reply comes back as its text.
		idcard = jo.optString("idcard", "");
	}

	public String getUname() {
		return uname;
	}

	public String getUmob() {
		return umob;
	}

	public String getRealname() {
		return realname;
	}

	public String getIdcard() {
		return idcard;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
