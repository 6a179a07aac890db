/*
 * Holds a preset address (code, name, location, state, contact) and converts it to and from JSON.
 * savePreAddress and buildJSON use the same keys, so a saved object writes back under the names it
 * was read from.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PreAddress extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * 地址编码
	 */
	private String preCode;

	/**
	 * 地址名称
	 */
	private String preName;

	/**
	 * 所在地址
	 */
	private String preAddress;

	/**
	 * 地址状态
	 */
	private int preState;

	/**
	 * 电话或其他联系方式
	 */
	private String preContactInfo;

	/**
	 * Exposes the class's serialization version constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getPreCode() {
		return preCode;
	}

	public void setPreCode(String preCode) {
		this.preCode = preCode;
	}

	public String getPreName() {
		return preName;
	}

	public void setPreName(String preName) {
		this.preName = preName;
	}

	public String getPreAddress() {
		return preAddress;
	}

	public void setPreAddress(String preAddress) {
		this.preAddress = preAddress;
	}

	public int getPreState() {
		return preState;
	}

	public void setPreState(int preState) {
		this.preState = preState;
	}

	public String getPreContactInfo() {
		return preContactInfo;
	}

	public void setPreContactInfo(String preContactInfo) {
		this.preContactInfo = preContactInfo;
	}

	public boolean savePreAddress(JSONObject jo) {
		boolean result = false;
		try {
			setPreCode(jo.optString("precode", ""));
			setPreAddress(jo.optString("preaddress", ""));
			setPreName(jo.optString("prename", ""));
			// optInt without a default returns 0 when "state" is missing or not a number.
			setPreState(jo.optInt("state"));
			setPreContactInfo(jo.optString("contactinfo", ""));
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public JSONObject buildJSON() {
		JSONObject json = new JSONObject();
		try {
			// putOpt drops null strings, so unset fields are left out. state is always written
			// because it is a primitive int.
			json.putOpt("precode", preCode);
			json.putOpt("preaddress", preAddress);
			json.putOpt("prename", preName);
			json.putOpt("state",preState);
			json.putOpt("contactinfo",preContactInfo);

		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON error gives null rather than a partial object.
			json = null;
		}
		return json;
	}

}
