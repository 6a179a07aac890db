/*
 * Collects PackageLog entries parsed from a server reply into one list that grows across calls.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个包裹的处理记录（时间与状态）。每次 parse 接在后面，需要时先 clear。
 */
public class MyPackageLog extends Data {

	private static final long serialVersionUID = 1L;

	private List<PackageLog> logs = new ArrayList<PackageLog>();

	/**
	 * 读 tag 下的数组；tag 不存在时抛 JSONException，列表不变。
	 */
	public void parse(String tag, JSONObject json) throws JSONException {
		JSONArray a = json.getJSONArray(tag);
		// Non-object entries are skipped, and the kept logs stay in array order.
		for (int i = 0; i < a.length(); i++) {
			JSONObject item = a.optJSONObject(i);
			if (item != null) {
				logs.add(new PackageLog(item));
			}
		}
	}

	/**
	 * Returns the live list, so clear empties it for every holder of the reference.
	 */
	public List<PackageLog> getItems() {
		return logs;
	}

	public void clear() {
		logs.clear();
	}
}
