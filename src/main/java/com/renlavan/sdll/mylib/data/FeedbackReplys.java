package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈及回复集合类
 */
public class FeedbackReplys extends Data {

	private static final long serialVersionUID = 1L;

	private List<FeedbackReply> items;

	public FeedbackReplys() {
		items = new ArrayList<FeedbackReply>();
	}

	private List<FeedbackReply> toList(JSONArray ja) {
		List<FeedbackReply> result = new ArrayList<FeedbackReply>();
		if (ja == null) {
			return result;
		}
		// Non-object entries are skipped.
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.optJSONObject(i);
			if (o != null) {
				result.add(new FeedbackReply(o));
			}
		}
		return result;
	}

	/**
	 * Appends the entries of the array under tag, so callers clear first. Throws JSONException
	 * when tag is missing or not an array; nothing is added then.
	 */
	public List<FeedbackReply> parse(String tag, JSONObject jo) throws JSONException {
		JSONArray data = jo.getJSONArray(tag);
		List<FeedbackReply> feed = toList(data);
		items.addAll(feed);
		return feed;
	}

	public List<FeedbackReply> getItems() {
		return items;
	}

	public void clear() {
		items.clear();
	}
}
