/*
 * Holds the fields of one device's push registration. It has only setters, so its values can leave
 * it only through field reflection, such as Gson's in JSONUtil.wrapObject, which writes each field
 * under its own name.
 */
package com.renlavan.sdll.mylib.push;

/**
 * A device's push subscription (Baidu push channel), sent to the push server by
 * ServerUtilities.register.
 */
public class PushObj {

	private String appId;
	private String baiduChannelId;
	private String baiduUserId;
	private String platform;
	private String token;
	private String uuid;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setBaiduChannelId(String baiduChannelId) {
		this.baiduChannelId = baiduChannelId;
	}

	public void setBaiduUserId(String baiduUserId) {
		this.baiduUserId = baiduUserId;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
