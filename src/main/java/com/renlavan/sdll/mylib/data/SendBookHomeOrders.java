package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送书上门订单集合类
 */
public class SendBookHomeOrders extends Data {

	private static final long serialVersionUID = 1L;

	private List<SendBookHomeOrder> items;

	public SendBookHomeOrders() {
		items = new ArrayList<SendBookHomeOrder>();
	}

	private List<SendBookHomeOrder> toList(JSONArray ja) {
		List<SendBookHomeOrder> result = new ArrayList<SendBookHomeOrder>();
		if (ja == null) {
			return result;
		}
		// Non-object entries are skipped.
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.optJSONObject(i);
			if (o != null) {
				result.add(new SendBookHomeOrder(o));
			}
		}
		return result;
	}

	/**
	 * Appends the entries of the array under tag, so callers clear first. Throws JSONException
	 * when tag is missing or not an array; nothing is added then.
	 */
	public List<SendBookHomeOrder> parse(String tag, JSONObject jo) throws JSONException {
		JSONArray data = jo.getJSONArray(tag);
		List<SendBookHomeOrder> feed = toList(data);
		items.addAll(feed);
		return feed;
	}

	public List<SendBookHomeOrder> getItems() {
		return items;
	}

	public void clear() {
		items.clear();
	}
}
