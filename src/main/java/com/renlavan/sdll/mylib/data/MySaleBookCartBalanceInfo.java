package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收购车结算结果：结算成功时按书房生成的订单；结算失败（库存不足等）时不能结算的条目。
 */
public class MySaleBookCartBalanceInfo extends Data {

	private static final long serialVersionUID = 1L;

	private List<SaleBookOrderWithLibinfo> orders;
	private List<SaleBookCartItem> errorItems;

	public MySaleBookCartBalanceInfo() {
		orders = new ArrayList<SaleBookOrderWithLibinfo>();
		errorItems = new ArrayList<SaleBookCartItem>();
	}

	/**
	 * Reads the generated orders from the array under tag. Throws JSONException when tag is
	 * missing or not an array.
	 */
	public void parse(String tag, JSONObject jo) throws JSONException {
		JSONArray data = jo.getJSONArray(tag);
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.optJSONObject(i);
			if (o != null) {
				orders.add(new SaleBookOrderWithLibinfo(o));
			}
		}
	}

	/**
	 * Reads the cart items that could not be balanced from the array under tag. Throws
	 * JSONException when tag is missing or not an array.
	 */
	public void parseError(String tag, JSONObject jo) throws JSONException {
		JSONArray data = jo.getJSONArray(tag);
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.optJSONObject(i);
			if (o != null) {
				errorItems.add(new SaleBookCartItem(o));
			}
		}
	}

	public List<SaleBookOrderWithLibinfo> getOrders() {
		return orders;
	}

	public List<SaleBookCartItem> getErrorItems() {
		return errorItems;
	}

	public void clear() {
		orders.clear();
		errorItems.clear();
	}
}
