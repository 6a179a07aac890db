package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 区或县（code 与名称）。toString 给出名称，供下拉框显示。
 */
public class Region extends Data {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;

	public Region() {
	}

	public Region(JSONObject jo) {
		saveRegion(jo);
	}

	public Region(String code, String name) {
		this.code = code;
		this.name = name;
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveRegion(JSONObject jo) {
		if (jo == null) {
			return;
		}
		code = jo.optString("code", "");
		name = jo.optString("name", "");
	}

	@Override
	public String toString() {
		return name == null ? "" : name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
