package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包裹（订单）操作日志集合类
 */
public class BookLogs extends Data {

	private static final long serialVersionUID = 1L;

	private List<BookLog> bookLogs;

	public BookLogs() {
		bookLogs = new ArrayList<BookLog>();
	}

	/**
	 * Appends the log entries of the array under tag, so callers clear first. Throws
	 * JSONException when tag is missing or not an array; nothing is added then.
	 */
	public List<BookLog> parse(String tag, JSONObject jo) throws JSONException {
		JSONArray data = jo.getJSONArray(tag);
		List<BookLog> feed = new ArrayList<BookLog>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.optJSONObject(i);
			if (o != null) {
				BookLog log = new BookLog();
				log.saveBookLog(o);
				feed.add(log);
			}
		}
		bookLogs.addAll(feed);
		return feed;
	}

	public List<BookLog> getItem() {
		return bookLogs;
	}
}
