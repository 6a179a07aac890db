/*
 * Gathers MoneyDetail entries from the JSON array under a tag into one list. toList appends to
 * that list and never replaces it, so the constructor and each later parse call add their entries
 * to the same list. A missing array is ignored by the constructor, but parse requires it.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyDetailList extends Data {
	private static final long serialVersionUID = 1L;
	List<MoneyDetail> moneyDetailList;
	private String tag;
	private boolean checked;

	public MoneyDetailList() {
		this.moneyDetailList = new ArrayList<MoneyDetail>();
	}

	public MoneyDetailList(String tag, JSONObject json) {
		super();
		this.tag = tag;
		this.moneyDetailList = new ArrayList<MoneyDetail>();
		getItems(json);
	}

	private void getItems(JSONObject json) {
		// An absent or non-array tag leaves the list empty without raising an error.
		JSONArray data = json.optJSONArray(tag);
		if (data != null) {
			toList(data);
		}
	}

	private List<MoneyDetail> toList(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			MoneyDetail moneyDetail = new MoneyDetail();
			moneyDetail.saveMoneyDetail(jsonArray.optJSONObject(i));
			moneyDetailList.add(moneyDetail);
		}
		return moneyDetailList;
	}

	/**
	 * getJSONArray throws JSONException when the tag is absent, and checked is set only after the
	 * entries have been appended.
	 */
	public void parse(String tag, JSONObject json) throws JSONException {
		JSONArray data = json.getJSONArray(tag);
		toList(data);
		setChecked(true);
	}

	public int hashCode() {
		return this.id != null ? this.id.hashCode() : super.hashCode();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Out-of-range indexes give null; with 2 items, index 2 returns null.
	 */
	public MoneyDetail getItem(int index) {
		return index >= 0 && index <= moneyDetailList.size() - 1 ? moneyDetailList.get(index) : null;
	}

	public List<MoneyDetail> getItems() {
		return moneyDetailList;
	}

	public boolean add(MoneyDetail item) {
		return moneyDetailList.add(item);
	}

	/**
	 * Unlike LoanRules.clear, this leaves checked unchanged.
	 */
	public void clear() {
		if (moneyDetailList != null) {
			moneyDetailList.clear();
		}
	}

	public boolean isEmpty() {
		return (moneyDetailList != null) ? moneyDetailList.isEmpty() : true;
	}
}
