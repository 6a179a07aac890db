/*
 * Holds the basic information of a study, either the user's own or one being viewed. It is filled
 * from a JSON object by saveMyStudyMo or its alias saveStudyMo. Only libid also has a setter, so
 * it can be set before or without a save.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 我的书房（或正在查看的别人的书房）的基本信息。
 */
public class MyStudyMo extends Data {

	private static final long serialVersionUID = 1L;

	private String libid;
	private String libname;
	private String nickname;
	private String pic;
	private String bgimg;
	private String description;
	private String province;
	private String city;
	private String region;

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveMyStudyMo(JSONObject jo) {
		if (jo == null) {
			return;
		}
		libid = jo.optString("libid", "");
		libname = jo.optString("libname", "");
		nickname = jo.optString("nickname", "");
		pic = jo.optString("pic", "");
		bgimg = jo.optString("bgimg", "");
		description = jo.optString("description", "");
		province = jo.optString("province", "");
		city = jo.optString("city", "");
		region = jo.optString("region", "");
	}

	/**
	 * 同 saveMyStudyMo，用于查看别人的书房。
	 */
	public void saveStudyMo(JSONObject jo) {
		// Delegates without change, so both entry points read the same keys and handle null the
		// same way.
		saveMyStudyMo(jo);
	}

	public String getLibid() {
		return libid;
	}

	/**
	 * A later save overwrites this value with the reply's libid, or with an empty string when the
	 * key is absent.
	 */
	public void setLibid(String libid) {
		this.libid = libid;
	}

	public String getLibname() {
		return libname;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPic() {
		return pic;
	}

	public String getBgimg() {
		return bgimg;
	}

	public String getDescription() {
		return description;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getRegion() {
		return region;
	}
}
