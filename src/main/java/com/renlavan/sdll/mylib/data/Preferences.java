/*
 * Holds one configuration entry, a named key and value with a category and subcategory, and maps
 * it from and to JSON. savePreferences reads every field plus a creation time. buildJSON writes
 * the key and category fields but neither configId nor the time.
 */
package com.renlavan.sdll.mylib.data;

import com.renlavan.mylib.util.ParseUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preferences
 */
public class Preferences extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * config id
	 */
	private Long configId;

	/**
	 * key id
	 */
	private Integer keyId;

	/**
	 * category id
	 */
	private String categoryId;

	/**
	 * sub category id
	 */
	private String subCategoryId;

	/**
	 * key name
	 */
	private String keyName;

	/**
	 * key value
	 */
	private String keyValue;

	public Long getConfigId() {
		return configId;
	}

	public void setConfigId(Long configId) {
		this.configId = configId;
	}

	public Integer getKeyId() {
		return keyId;
	}

	public void setKeyId(Integer keyId) {
		this.keyId = keyId;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getSubCategoryId() {
		return subCategoryId;
	}

	public void setSubCategoryId(String subCategoryId) {
		this.subCategoryId = subCategoryId;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

	/**
	 * save preferences information
	 * 
	 * @param jo
	 *            json object
	 */
	public boolean savePreferences(JSONObject jo) {
		// Any exception is printed and the method returns false, keeping the fields set before the
		// failure.
		boolean result = false;
		try {
			// optLong and optInt give 0 for missing keys and the results are boxed, so configId
			// and keyId are never null after a successful save.
			setConfigId(jo.optLong("configId", 0));
			setKeyId(jo.optInt("keyId", 0));
			setKeyName(jo.optString("keyName", ""));
			setKeyValue(jo.optString("keyValue", ""));
			setCategoryId(jo.optString("categoryId", ""));
			setSubCategoryId(jo.optString("subCategoryId", ""));
			// The time goes through the inherited setter from ParseUtility's result. A missing
			// "created_time" passes null to the parser.
			setTime(ParseUtility.parseTime(jo.optString("created_time", null)));
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public JSONObject buildJSON() {
		JSONObject json = new JSONObject();
		try {
			// putOpt skips null fields rather than writing them as JSON null.
			json.putOpt("keyId", keyId);
			json.putOpt("categoryId", categoryId);
			json.putOpt("subCategoryId", subCategoryId);
			json.putOpt("keyName", keyName);
			json.putOpt("keyValue", keyValue);
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
}
