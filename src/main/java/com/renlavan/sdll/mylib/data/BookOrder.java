/*
 * Holds one pickup package: flat order fields, a Pickaddress and a list of Orderitem rows, all
 * filled from one server JSON object by saveBookOrder, which the JSONObject constructor calls.
 * After a save with a non-null jo, pick and itemList are never null, even when their keys are
 * missing.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个取书包裹（订单）及其中的图书。
 */
public class BookOrder extends Data {

	private static final long serialVersionUID = 1L;

	private String orderid;
	private String packageid;
	private String appartment;
	private int ostatus;
	private String payDate;
	private String deliveryName;
	private String deliveryOrderno;
	private String boxpwd;
	private int orderitemsCount;
	private Pickaddress pick;
	private List<Orderitem> itemList;

	public BookOrder() {
	}

	public BookOrder(JSONObject jo) {
		saveBookOrder(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveBookOrder(JSONObject jo) {
		if (jo == null) {
			return;
		}
		orderid = jo.optString("orderid", "");
		packageid = jo.optString("packageid", "");
		appartment = jo.optString("appartment", "");
		ostatus = jo.optInt("ostatus", 0);
		payDate = jo.optString("payDate", "");
		deliveryName = jo.optString("deliveryName", "");
		deliveryOrderno = jo.optString("deliveryOrderno", "");
		boxpwd = jo.optString("boxpwd", "");
		// The count comes from its own key and is not derived from itemList, so the two can
		// differ.
		orderitemsCount = jo.optInt("orderitemsCount", 0);
		// A missing or non-object "pick" still yields an empty Pickaddress, so callers can use
		// getPick without a null check.
		pick = new Pickaddress();
		JSONObject pickJson = jo.optJSONObject("pick");
		if (pickJson != null) {
			pick.savePickaddress(pickJson);
		}
		// A new list replaces the old one on each call, so saving twice does not append duplicate
		// items; array entries that are not objects are skipped.
		itemList = new ArrayList<Orderitem>();
		JSONArray itemListArray = jo.optJSONArray("itemList");
		if (itemListArray != null) {
			for (int i = 0; i < itemListArray.length(); i++) {
				JSONObject item = itemListArray.optJSONObject(i);
				if (item != null) {
					itemList.add(new Orderitem(item));
				}
			}
		}
	}

	public String getOrderid() {
		return orderid;
	}

	public String getPackageid() {
		return packageid;
	}

	public String getAppartment() {
		return appartment;
	}

	public int getOstatus() {
		return ostatus;
	}

	public String getPayDate() {
		return payDate;
	}

	public String getDeliveryName() {
		return deliveryName;
	}

	public String getDeliveryOrderno() {
		return deliveryOrderno;
	}

	public String getBoxpwd() {
		return boxpwd;
	}

	public void setBoxpwd(String boxpwd) {
		this.boxpwd = boxpwd;
	}

	public int getOrderitemsCount() {
		return orderitemsCount;
	}

	public Pickaddress getPick() {
		return pick;
	}

	public List<Orderitem> getItemList() {
		return itemList;
	}
}
