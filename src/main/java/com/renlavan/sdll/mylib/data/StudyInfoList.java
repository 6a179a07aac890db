package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近书房（查找书房、地图）集合类
 */
public class StudyInfoList extends Data {

	private static final long serialVersionUID = 1L;

	private List<StudyInfo> items;

	public StudyInfoList() {
		items = new ArrayList<StudyInfo>();
	}

	private List<StudyInfo> toList(JSONArray ja) {
		List<StudyInfo> result = new ArrayList<StudyInfo>();
		if (ja == null) {
			return result;
		}
		// Non-object entries are skipped.
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.optJSONObject(i);
			if (o != null) {
				result.add(new StudyInfo(o));
			}
		}
		return result;
	}

	/**
	 * Appends the entries of the array under tag, so callers clear first. Throws JSONException
	 * when tag is missing or not an array; nothing is added then.
	 */
	public List<StudyInfo> parse(String tag, JSONObject jo) throws JSONException {
		JSONArray data = jo.getJSONArray(tag);
		List<StudyInfo> feed = toList(data);
		items.addAll(feed);
		return feed;
	}

	public List<StudyInfo> getstudyInfolist() {
		return items;
	}

	public void clear() {
		items.clear();
	}
}
