/*
 * Turns one delivery order from the reply into fields plus a list of Sendbookorderitem, one per
 * object in its itemList array; the JSON constructor simply calls saveSendBookHomeOrder. Built
 * with the no-argument constructor and never saved, the order has null strings and a null
 * itemList.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个送书上门订单。
 */
public class SendBookHomeOrder extends Data {

	private static final long serialVersionUID = 1L;

	private String orderno;
	private int status;
	private String statusDesc;
	private int sendBookType;
	private String addTime;
	private String pointName;
	private String pointPhone;
	private String province;
	private String city;
	private String region;
	private String pointAddr;
	private double pointPrice;
	private String deliveryName;
	private List<Sendbookorderitem> itemList;

	public SendBookHomeOrder() {
	}

	public SendBookHomeOrder(JSONObject jo) {
		saveSendBookHomeOrder(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveSendBookHomeOrder(JSONObject jo) {
		if (jo == null) {
			return;
		}
		orderno = jo.optString("orderno", "");
		// status and sendBookType stay raw integers, 0 when absent; no meaning is attached to them
		// here.
		status = jo.optInt("status", 0);
		statusDesc = jo.optString("statusDesc", "");
		sendBookType = jo.optInt("sendBookType", 0);
		addTime = jo.optString("addTime", "");
		pointName = jo.optString("pointName", "");
		pointPhone = jo.optString("pointPhone", "");
		province = jo.optString("province", "");
		city = jo.optString("city", "");
		region = jo.optString("region", "");
		pointAddr = jo.optString("pointAddr", "");
		// optDouble keeps a fractional price, so 2.5 stays 2.5, and gives 0 when the key is
		// missing.
		pointPrice = jo.optDouble("pointPrice", 0);
		deliveryName = jo.optString("deliveryName", "");
		// A fresh list on each save, so saving the same object twice replaces the items instead of
		// appending to them.
		itemList = new ArrayList<Sendbookorderitem>();
		JSONArray itemListArray = jo.optJSONArray("itemList");
		// No itemList key, or one that is not an array, leaves the list empty rather than null;
		// entries that are not objects are skipped, so [{...}, 5] gives one item.
		if (itemListArray != null) {
			for (int i = 0; i < itemListArray.length(); i++) {
				JSONObject item = itemListArray.optJSONObject(i);
				if (item != null) {
					itemList.add(new Sendbookorderitem(item));
				}
			}
		}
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

	public int getSendBookType() {
		return sendBookType;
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

	public double getPointPrice() {
		return pointPrice;
	}

	public String getDeliveryName() {
		return deliveryName;
	}

	public List<Sendbookorderitem> getItemList() {
		return itemList;
	}
}
