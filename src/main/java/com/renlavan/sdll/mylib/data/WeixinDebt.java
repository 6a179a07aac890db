/*
 * Holds the WeChat pay request parameters read by saveWeixinDebt; there is no JSON constructor, so
 * callers create the object and save into it, and every field is null until then.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 微信支付参数（服务端解密后的预支付信息）
 */
public class WeixinDebt extends Data {

	private static final long serialVersionUID = 1L;

	private String appid;
	private String partnerid;
	private String prepayid;
	/**
	 * Named packageValue because package is a Java keyword; it is read from the "package" key.
	 */
	private String packageValue;
	private String noncestr;
	private String timestamp;
	private String sign;

	/**
	 * Reads the WeChat pay request fields; a missing key gives "". A null jo changes nothing.
	 */
	public void saveWeixinDebt(JSONObject jo) {
		if (jo == null) {
			return;
		}
		appid = jo.optString("appid", "");
		partnerid = jo.optString("partnerid", "");
		prepayid = jo.optString("prepayid", "");
		packageValue = jo.optString("package", "");
		noncestr = jo.optString("noncestr", "");
		// timestamp stays the string that was read and is not converted to a number.
		timestamp = jo.optString("timestamp", "");
		sign = jo.optString("sign", "");
	}

	public String getAppid() {
		return appid;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}
}
