/*
 * Holds the state of one password-reset run: parse appends the accounts found, as UserReset
 * objects, while idcard, realname and uname change only through their setters. The list and the
 * three strings are independent, so nothing keeps uname in step with the list.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码流程的数据：按身份证号和姓名查到的帐号列表，以及本次流程填写的身份证号、姓名和选中的帐号。
 */
public class UserResets extends Data {

	private static final long serialVersionUID = 1L;

	private List<UserReset> userReset;
	private String idcard;
	private String realname;
	private String uname;

	public UserResets() {
		userReset = new ArrayList<UserReset>();
	}

	/**
	 * Appends the accounts of the array under tag, so callers clear first. Throws JSONException
	 * when tag is missing or not an array.
	 */
	public List<UserReset> parse(String tag, JSONObject jo) throws JSONException {
		// getJSONArray never returns null, so the loop below needs no null check; a missing tag
		// throws before the list is touched.
		JSONArray data = jo.getJSONArray(tag);
		List<UserReset> feed = new ArrayList<UserReset>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.optJSONObject(i);
			// An entry that is not an object is skipped, so [{...}, 5] adds one account.
			if (o != null) {
				feed.add(new UserReset(o));
			}
		}
		userReset.addAll(feed);
		return feed;
	}

	public List<UserReset> getUserReset() {
		return userReset;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}
}
