/*
 * Represents a province with a code, a name and a list of cities. It is built either directly or
 * from a JSON object whose "cityLst" array yields one City per element.
 */
package com.renlavan.sdll.mylib.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省份
 */
public class Province extends Data implements Serializable, Cloneable {

	private static final long serialVersionUID = 6113285726124230965L;

	/**
	 * 省份编码
	 */
	private String code;
	/**
	 * 省份名称
	 */
	private String name;
	/**
	 * 城市列表
	 */
	private List<City> cityLst;

	public Province() {
		super();
		cityLst = new ArrayList<City>();
	}

	public Province(String code, String name) {
		super();
		this.code = code;
		this.name = name;
		this.cityLst = new ArrayList<City>();
	}

	/**
	 * If the JSON lacks a valid "cityLst" array, saveProvince fails after setting code and name,
	 * and cityLst stays null.
	 */
	public Province(JSONObject jo) {
		super();
		saveProvince(jo);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCityLst() {
		return cityLst;
	}

	public void setCityLst(List<City> regionLst) {
		this.cityLst = regionLst;
	}

	/**
	 * save province information
	 * 
	 * @param jo
	 *            json object
	 */
	public boolean saveProvince(JSONObject jo) {
		boolean result = false;
		try {
			setCode(jo.optString("code", ""));
			setName(jo.optString("name", ""));
			// The city array is required: its absence throws, which makes this method return
			// false.
			parse("cityLst", jo);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public List<City> parse(String key, JSONObject jo) throws JSONException {

		JSONArray data = jo.getJSONArray(key);
		// Replaces the city list rather than appending, so calling parse twice keeps only the
		// second array.
		cityLst = toList(data);
		return cityLst;
	}

	private List<City> toList(JSONArray ja) {
		List<City> result = new ArrayList<City>();
		for (int i = 0; i < ja.length(); i++) {
			result.add(new City(ja.optJSONObject(i)));
		}
		return result;
	}
}
