/*
 * Captures the device's OS name, release, SDK level, maker and model when an instance is created,
 * and turns them into a JSON object for requests.
 */
package com.renlavan.sdll.mylib.data;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本机系统信息，随登录和下单请求一起发给服务器（"osinfo"）。
 */
public class OSInfo extends Data {

	private static final long serialVersionUID = 1L;

	private String os = "ANDROID";
	private String osversion = Build.VERSION.RELEASE;
	/**
	 * The field initializers read android.os.Build once per instance, at construction.
	 */
	private int sdk = Build.VERSION.SDK_INT;
	private String manufacturer = Build.MANUFACTURER;
	private String model = Build.MODEL;

	public OSInfo() {
	}

	/**
	 * putOpt 略过 null 的字段。
	 */
	public JSONObject buildJSON() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("os", os);
			json.putOpt("osversion", osversion);
			json.putOpt("sdk", sdk);
			json.putOpt("manufacturer", manufacturer);
			json.putOpt("model", model);
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSONException the caller gets null instead of a partial object.
			return null;
		}
		return json;
	}
}
