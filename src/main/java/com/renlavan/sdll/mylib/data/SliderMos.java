/*
 * Collects slider entries from a JSON reply: parse takes the array under a tag, toList builds a
 * SliderMo per object entry, and each call appends to the list getSliderMos returns.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页、借阅页的轮播图集合类
 */
public class SliderMos extends Data {

	private static final long serialVersionUID = 1L;

	private List<SliderMo> items;

	public SliderMos() {
		items = new ArrayList<SliderMo>();
	}

	private List<SliderMo> toList(JSONArray ja) {
		List<SliderMo> result = new ArrayList<SliderMo>();
		if (ja == null) {
			return result;
		}
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.optJSONObject(i);
			if (o != null) {
				result.add(new SliderMo(o));
			}
		}
		return result;
	}

	/**
	 * Appends the entries of the array under tag, so callers clear first. A missing tag adds
	 * nothing.
	 */
	public List<SliderMo> parse(String tag, JSONObject jo) {
		JSONArray data = jo.optJSONArray(tag);
		List<SliderMo> feed = toList(data);
		items.addAll(feed);
		return feed;
	}

	/**
	 * Returns the field itself, not a copy, so changes made through it show in later calls.
	 */
	public List<SliderMo> getSliderMos() {
		return items;
	}
}
