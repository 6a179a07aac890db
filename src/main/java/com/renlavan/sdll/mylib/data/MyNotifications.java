/*
 * Collects Notification objects parsed from a server reply into one list that grows across calls.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息通知列表。每次 parse 接在已有通知后面，需要时先 clear。
 */
public class MyNotifications extends Data {

	private static final long serialVersionUID = 1L;

	private List<Notification> notifications = new ArrayList<Notification>();

	/**
	 * 读 tag 下的数组；tag 不存在时抛 JSONException，列表不变。
	 */
	public void parse(String tag, JSONObject json) throws JSONException {
		JSONArray a = json.getJSONArray(tag);
		// Entries that are not JSON objects are skipped, so the list can gain fewer items than the
		// array holds.
		for (int i = 0; i < a.length(); i++) {
			JSONObject item = a.optJSONObject(i);
			if (item != null) {
				notifications.add(new Notification(item));
			}
		}
	}

	/**
	 * Returns the live list, so changes the caller makes to an item, such as setRead, show up
	 * here.
	 */
	public List<Notification> getItems() {
		return notifications;
	}

	public void clear() {
		notifications.clear();
	}
}
