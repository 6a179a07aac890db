package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待审核封面图片集合类
 */
public class UnapproveImageList extends Data {

	private static final long serialVersionUID = 1L;

	private List<UnapproveImage> items;

	public UnapproveImageList() {
		items = new ArrayList<UnapproveImage>();
	}

	private List<UnapproveImage> toList(JSONArray ja) {
		List<UnapproveImage> result = new ArrayList<UnapproveImage>();
		if (ja == null) {
			return result;
		}
		// Non-object entries are skipped.
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.optJSONObject(i);
			if (o != null) {
				result.add(new UnapproveImage(o));
			}
		}
		return result;
	}

	/**
	 * Appends the entries of the array under tag, so callers clear first. Throws JSONException
	 * when tag is missing or not an array; nothing is added then.
	 */
	public List<UnapproveImage> parse(String tag, JSONObject jo) throws JSONException {
		JSONArray data = jo.getJSONArray(tag);
		List<UnapproveImage> feed = toList(data);
		items.addAll(feed);
		return feed;
	}

	public List<UnapproveImage> getList() {
		return items;
	}

	public void clear() {
		items.clear();
	}
}
