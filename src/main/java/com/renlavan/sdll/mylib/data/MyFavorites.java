/*
 * Accumulates Favorites records from a JSON array into one list created by each constructor. The
 * keyed constructor reads the array under tag, and parse reads the array under a given key; both
 * go through toList, which appends to the existing list, so repeated parses add to the items
 * already held. parse also sets the checked flag. Equality and hash code use only the inherited
 * id, and sortByName orders holders by name ignoring case.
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

public class MyFavorites extends Data implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private static MyFavorites dummy;

	private boolean checked;
	private String name;
	private String type;
	List<Favorites> favitems;
	private String tag;

	public MyFavorites() {
		super();
		this.favitems = new ArrayList<Favorites>();
	}

	public MyFavorites(String t, JSONObject j) {
		super();
		// Created before getItems because toList appends into this field.
		this.favitems = new ArrayList<Favorites>();
		tag = t;
		getItems(j);
	}

	public static MyFavorites make(String t, JSONObject j) {
		return (j == null ? null : new MyFavorites(t, j));
	}

	public static MyFavorites dummy() {
		// One shared empty instance is built lazily and reused by every caller.
		if (dummy == null) {
			dummy = new MyFavorites();
		}
		return dummy;
	}

	public static void sortByName(List<MyFavorites> items) {
		Collections.sort(items, new NameComparator());
	}

	private void getItems(JSONObject j) {
		JSONArray a = j.optJSONArray(tag);
		// No array under tag means no items and no error.
		if (a != null) {
			toList(a);
		}
	}

	private List<Favorites> toList(JSONArray a) {
		for (int i = 0; i < a.length(); i++) { // Loop through all items in the array a
			Favorites f = new Favorites(); // Create a new favorite object for each item
			f.saveFavorites(a.optJSONObject(i));
			favitems.add(f); // Add the favorite to the list and loop 
		}	
		return favitems; // Return the finished list
	}

	public void parse(String t, JSONObject j) throws JSONException {	
		// getJSONArray throws JSONException for a missing key, leaving list and flag unchanged.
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

		if (o == null || !(o instanceof MyFavorites)) {
			return false;
		}

		MyFavorites other = (MyFavorites) o;

		// Holders that both lack an id are equal; an id on only one side makes them unequal.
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
			Comparator<MyFavorites> {
		public int compare(MyFavorites c1, MyFavorites c2) {
			String s1 = c1.getName();
			String s2 = c2.getName();
			// A missing name compares as empty and sorts before all others, case being ignored.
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

	public Favorites getItem(int i) {
		// Valid indices run from 0 to size minus one; all others, and any index on an empty list,
		// give null.
		return (i >= 0 && i <= (this.favitems.size() - 1)) ? this.favitems
				.get(i) : null;
	}

	public List<Favorites> getItems() {
		return favitems;
	}

	public boolean add(Favorites b) {
		return favitems.add(b);
	}

	public void clear() {
		if (favitems != null) {
			favitems.clear();
		}
	}

	public boolean isEmpty() {
		// A null list reports as empty.
		return favitems != null ? favitems.isEmpty() : true;
	}

}
