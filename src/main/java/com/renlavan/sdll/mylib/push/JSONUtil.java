package com.renlavan.sdll.mylib.push;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a request object into JSON by its fields.
 */
public class JSONUtil {

	private static final Gson gson = new Gson();

	public static JSONObject wrapObject(Object obj) throws JSONException {
		return new JSONObject(gson.toJson(obj));
	}
}
