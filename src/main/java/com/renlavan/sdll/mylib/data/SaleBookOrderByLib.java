/*
 * Groups the cart lines that belong to one library: libid and libname, plus a list of
 * SaleBookCartItem built from the "cartItemLst" array.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购书车中同一书房的各项。
 */
public class SaleBookOrderByLib extends Data {

	private static final long serialVersionUID = 1L;

	private String libid;
	private String libname;
	private List<SaleBookCartItem> cartItemLst;

	public SaleBookOrderByLib() {
	}

	public SaleBookOrderByLib(JSONObject jo) {
		saveSaleBookOrderByLib(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveSaleBookOrderByLib(JSONObject jo) {
		if (jo == null) {
			return;
		}
		libid = jo.optString("libid", "");
		libname = jo.optString("libname", "");
		// The list is rebuilt on each save, so it is replaced, not appended to. It is null before
		// any save, and array entries that are not objects are skipped.
		cartItemLst = new ArrayList<SaleBookCartItem>();
		JSONArray cartItemLstArray = jo.optJSONArray("cartItemLst");
		if (cartItemLstArray != null) {
			for (int i = 0; i < cartItemLstArray.length(); i++) {
				JSONObject item = cartItemLstArray.optJSONObject(i);
				if (item != null) {
					cartItemLst.add(new SaleBookCartItem(item));
				}
			}
		}
	}

	public String getLibid() {
		return libid;
	}

	public String getLibname() {
		return libname;
	}

	public List<SaleBookCartItem> getCartItemLst() {
		return cartItemLst;
	}
}
