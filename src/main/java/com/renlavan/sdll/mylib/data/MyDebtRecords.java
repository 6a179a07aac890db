/*
 * Gathers Debt records from a JSON array into a single list that both constructors create up
 * front. toList converts each array entry and appends it to that list, so the keyed constructor
 * and every later parse add to what is already there rather than replacing it. parse also marks
 * the holder checked, and callers set name and type directly. Equality and hash code depend only
 * on the inherited id.
 */
package com.renlavan.sdll.mylib.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDebtRecords extends Data implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private static MyDebtRecords dummy;
	private boolean checked;
	private String name;
	private String type;
	List<Debt> debtitems;
	private String tag;

	public MyDebtRecords() {
		this.debtitems = new ArrayList<Debt>();
	}

	public MyDebtRecords(String t, JSONObject j) {
		super();
		// Must be created before getItems, since toList writes straight into this list.
		this.debtitems = new ArrayList<Debt>();
		tag = t;
		getItems(j);
	}

	public static MyDebtRecords make(String t, JSONObject j) {
		return (j == null ? null : new MyDebtRecords(t, j));
	}

	/**
	 * The first call builds the shared empty instance and later calls return that same object.
	 */
	public static MyDebtRecords dummy() {
		if (dummy == null) {
			dummy = new MyDebtRecords();
		}
		return dummy;
	}

	public static void sortByName(List<MyDebtRecords> items) {
		Collections.sort(items, new NameComparator());
	}

	private void getItems(JSONObject j) {	
		JSONArray a = j.optJSONArray(tag);	
		// With no array under tag the list simply stays empty.
		if (a != null) {
			toList(a);
		}
	}

	private List<Debt> toList(JSONArray a) {
		for (int i = 0; i < a.length(); i++) { 
			Debt d = new Debt(); 
			d.saveDebtRecords(a.optJSONObject(i));
			debtitems.add(d); 
		}	
		return debtitems;
	}

	public void parse(String t, JSONObject j) throws JSONException {		
		// A missing or non-array key throws JSONException before any item is added or the flag is
		// set.
		JSONArray a = j.getJSONArray(t); 
		this.toList(a); 
		this.setChecked(true);
	}


	// getter
	public String getName() {
		return name;
	}

	// setter
	public void setName(String name) {
		this.name = name;
	}

	// getter
	public String getType() {
		return type;
	}

	// setter
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		boolean b = true;

		if (o == null || !(o instanceof MyDebtRecords)) {
			return false;
		}

		MyDebtRecords other = (MyDebtRecords) o;

		// Two holders without ids are equal; if only one has an id they are not.
		if (this.id == null && other.id == null) {
			b = true;
		} else if (this.id == null || !this.id.equals(other.id)) {
			b = false;
		}

		return b;
	}

	@Override
	public int hashCode() {
		return (id != null ? id.hashCode() : super.hashCode());
	}

	private static class NameComparator implements
			Comparator<MyDebtRecords> {
		public int compare(MyDebtRecords c1, MyDebtRecords c2) {
			String s1 = c1.getName();
			String s2 = c2.getName();
			// Nulls become empty strings, so unnamed holders sort ahead of named ones, and letter
			// case does not affect the order.
			if (s1 == null) {
				s1 = "";
			}
			if (s2 == null) {
				s2 = "";
			}

			return s1.compareToIgnoreCase(s2);
		}
	}

	@Override
	public String toString() {
		return name == null ? "" : name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public Debt getItem(int i) {
		// For a list of two, indices 0 and 1 return items while -1 and 2 return null.
		return (i >= 0 && i <= (this.debtitems.size() - 1)) ? this.debtitems
				.get(i) : null;
	}

	public List<Debt> getItems() {
		return debtitems;
	}

	public boolean add(Debt b) {
		return debtitems.add(b);
	}

	public void clear() {
		if (debtitems != null) {
			debtitems.clear();
		}
	}

	public boolean isEmpty() {
		// Treats a null list as empty.
		return debtitems != null ? debtitems.isEmpty() : true;
	}

}
