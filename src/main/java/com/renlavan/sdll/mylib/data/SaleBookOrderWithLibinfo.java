/*
 * Holds one book-sale order read from JSON. It covers the order id and number, the status, the
 * selling library, the delivery contact and address, the prices and the courier details. The
 * ordered items are kept as SaleBookCartItem entries. saveSaleBookOrderWithLibinfo overwrites
 * every field and rebuilds the item list from the "items" array, and getters expose the results.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个售书订单（含收货信息与书房信息）。
 */
public class SaleBookOrderWithLibinfo extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * Read from the key "id" and returned by getId.
	 */
	private long orderId;
	private String orderno;
	private int status;
	private String statusDesc;
	private String libid;
	private String libname;
	private String addTime;
	private String pointName;
	private String pointPhone;
	private String province;
	private String city;
	private String region;
	private String pointAddr;
	/**
	 * Prices stay strings as the reply sends them, so any arithmetic must parse them first. A
	 * missing key gives "".
	 */
	private String totalPrice;
	private String discountPrice;
	private String pointPrice;
	private String deliveryName;
	private String deliveryOrderno;
	private List<SaleBookCartItem> items;

	public SaleBookOrderWithLibinfo() {
	}

	public SaleBookOrderWithLibinfo(JSONObject jo) {
		saveSaleBookOrderWithLibinfo(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveSaleBookOrderWithLibinfo(JSONObject jo) {
		if (jo == null) {
			return;
		}
		// optLong gives 0 for a missing id, so an order id of 0 cannot be told apart from an
		// absent one.
		orderId = jo.optLong("id", 0);
		orderno = jo.optString("orderno", "");
		status = jo.optInt("status", 0);
		statusDesc = jo.optString("statusDesc", "");
		libid = jo.optString("libid", "");
		libname = jo.optString("libname", "");
		addTime = jo.optString("addTime", "");
		pointName = jo.optString("pointName", "");
		pointPhone = jo.optString("pointPhone", "");
		province = jo.optString("province", "");
		city = jo.optString("city", "");
		region = jo.optString("region", "");
		pointAddr = jo.optString("pointAddr", "");
		totalPrice = jo.optString("totalPrice", "");
		discountPrice = jo.optString("discountPrice", "");
		pointPrice = jo.optString("pointPrice", "");
		deliveryName = jo.optString("deliveryName", "");
		deliveryOrderno = jo.optString("deliveryOrderno", "");
		// A new list is built on each call, so a repeat save replaces the items. The list is null
		// before any save, and empty when "items" is missing or not an array.
		items = new ArrayList<SaleBookCartItem>();
		JSONArray itemsArray = jo.optJSONArray("items");
		if (itemsArray != null) {
			for (int i = 0; i < itemsArray.length(); i++) {
				JSONObject item = itemsArray.optJSONObject(i);
				if (item != null) {
					items.add(new SaleBookCartItem(item));
				}
			}
		}
	}

	public long getId() {
		return orderId;
	}

	public String getOrderno() {
		return orderno;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public String getLibid() {
		return libid;
	}

	public String getLibname() {
		return libname;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getPointName() {
		return pointName;
	}

	public String getPointPhone() {
		return pointPhone;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getRegion() {
		return region;
	}

	public String getPointAddr() {
		return pointAddr;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public String getPointPrice() {
		return pointPrice;
	}

	public String getDeliveryName() {
		return deliveryName;
	}

	public String getDeliveryOrderno() {
		return deliveryOrderno;
	}

	public List<SaleBookCartItem> getItems() {
		return items;
	}
}
