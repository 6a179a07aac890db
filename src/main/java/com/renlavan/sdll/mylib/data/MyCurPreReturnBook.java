/*
 * Collects CurPreReturnBook records parsed from a JSON array into one list that each constructor
 * creates and that only grows through toList and add. The keyed constructor and parse both append
 * to this same list, so parsing into a holder that already has items keeps the old ones and puts
 * the new ones after them. parse also sets the checked flag, while name and type are plain fields
 * set by callers. Equality and hashing use the inherited id only.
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

public class MyCurPreReturnBook extends Data implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private static MyCurPreReturnBook dummy;

	private boolean checked;
	private String name;
	private String type;
	List<CurPreReturnBook> returnBooks;
	private String tag;

	public MyCurPreReturnBook() {
		this.returnBooks = new ArrayList<CurPreReturnBook>();
	}

	public MyCurPreReturnBook(String t, JSONObject j) {
		super();
		// The list has to exist before getItems runs, because toList adds into this field rather
		// than building a list of its own.
		this.returnBooks = new ArrayList<CurPreReturnBook>();
		tag = t;
		getItems(j);
	}

	public static MyCurPreReturnBook make(String t, JSONObject j) {
		return (j == null ? null : new MyCurPreReturnBook(t, j));
	}

	/**
	 * The shared empty instance is created once and returned to every caller.
	 */
	public static MyCurPreReturnBook dummy() {
		if (dummy == null) {
			dummy = new MyCurPreReturnBook();
		}
		return dummy;
	}

	public static void sortByName(List<MyCurPreReturnBook> items) {
		Collections.sort(items, new NameComparator());
	}

	private void getItems(JSONObject j) {
		// A missing key leaves the list empty and raises no error.
		JSONArray a = j.optJSONArray(tag);
		if (a != null) {
			toList(a);
		}
	}

	private List<CurPreReturnBook> toList(JSONArray a) {
		for (int i = 0; i < a.length(); i++) { // Loop through all items in the array a
			CurPreReturnBook returnBook = new CurPreReturnBook(); // Create a new return-book object for each item
			returnBook.saveReturnBook(a.optJSONObject(i));
			returnBooks.add(returnBook); // Add the book to the list and loop 
		}	
		// Returns the field itself, so the result also holds any items that were there before this
		// call.
		return returnBooks; // Return the finished list
	}

	public void parse(String t, JSONObject j) throws JSONException {	
		// Throws JSONException when the key is missing or not an array; then nothing is added and
		// checked is left unchanged.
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

		if (o == null || !(o instanceof MyCurPreReturnBook)) {
			return false;
		}

		MyCurPreReturnBook other = (MyCurPreReturnBook) o;

		// Holders without an id are equal to each other; an id on only one side makes them differ.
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
			Comparator<MyCurPreReturnBook> {
		public int compare(MyCurPreReturnBook c1, MyCurPreReturnBook c2) {
			String s1 = c1.getName();
			String s2 = c2.getName();
			// A null name counts as empty and sorts first; case is ignored, so "b" and "B" compare
			// as equal.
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

	public CurPreReturnBook getItem(int i) {
		// An index from 0 to size minus one returns the item; anything else, including any index
		// on an empty list, returns null.
		return (i >= 0 && i <= (this.returnBooks.size() - 1)) ? this.returnBooks
				.get(i) : null;
	}

	public List<CurPreReturnBook> getItems() {
		return returnBooks;
	}

	public boolean add(CurPreReturnBook d) {
		return returnBooks.add(d);
	}

	public void clear() {
		if (returnBooks != null) {
			returnBooks.clear();
		}
	}

	public boolean isEmpty() {
		// A null list is reported as empty.
		return returnBooks != null ? returnBooks.isEmpty() : true;
	}

}
