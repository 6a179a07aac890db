/*
 * Wraps one list of ReceiveBookOrderDTO. getItems returns that list itself, so edits made through
 * it change this object.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;

/**
 * 取书上门时选中的待还图书，由还书上门页面共用。
 */
public class ReceiveBookOrderDTOList extends Data {

	private static final long serialVersionUID = 1L;

	private ArrayList<ReceiveBookOrderDTO> items;

	public ReceiveBookOrderDTOList() {
		items = new ArrayList<ReceiveBookOrderDTO>();
	}

	public ArrayList<ReceiveBookOrderDTO> getItems() {
		return items;
	}
}
