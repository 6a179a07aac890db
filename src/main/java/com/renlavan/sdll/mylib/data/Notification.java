/*
 * Holds one message notification, built from a JSON object by the JSONObject constructor or
 * saveNotification; only the read flag can be changed afterwards.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 一条消息通知。read 为 1 表示已读。
 */
public class Notification extends Data {

	private static final long serialVersionUID = 1L;

	private Long notiID;
	private String notiTitle;
	private String notiMsg;
	private String notiTime;
	private int read;

	public Notification() {
	}

	public Notification(JSONObject jo) {
		saveNotification(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveNotification(JSONObject jo) {
		if (jo == null) {
			return;
		}
		notiID = jo.optLong("notiID", 0);
		notiTitle = jo.optString("notiTitle", "");
		notiMsg = jo.optString("notiMsg", "");
		notiTime = jo.optString("notiTime", "");
		// read is read with optInt, so a missing flag gives 0, that is, unread.
		read = jo.optInt("read", 0);
	}

	public Long getNotiID() {
		return notiID;
	}

	public String getNotiTitle() {
		return notiTitle;
	}

	public String getNotiMsg() {
		return notiMsg;
	}

	public String getNotiTime() {
		return notiTime;
	}

	public int getRead() {
		return read;
	}

	/**
	 * Changes only this object; nothing in this method contacts the server.
	 */
	public void setRead(int read) {
		this.read = read;
	}
}
