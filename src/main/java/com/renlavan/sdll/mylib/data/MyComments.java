/*
 * Holds a list of Comment objects read from a JSON array stored under a caller-chosen key, along
 * with a name, a type and a checked flag. The keyed constructor, reached through make, builds the
 * list at once from the key kept in tag. parse later swaps in a whole new list from the array
 * under a given key and marks the holder checked. Equality and hash code rest only on the
 * inherited id, and sortByName orders holders by name without regard to case.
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

public class MyComments extends Data implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private static MyComments dummy;

	private boolean checked;
	private String name;
	private String type;
	List<Comment> commentss;
	private String tag;

	public MyComments() {
		this.commentss = new ArrayList<Comment>();
	}

	public MyComments(String t, JSONObject j) {
		super();
		tag = t;
		getItems(j);
	}

	public static MyComments make(String t, JSONObject j) {
		return (j == null ? null : new MyComments(t, j));
	}

	/**
	 * Creates one empty instance on first call and hands that same object to every caller, so
	 * items added to it are visible to all of them.
	 */
	public static MyComments dummy() {
		if (dummy == null) {
			dummy = new MyComments();
		}
		return dummy;
	}

	public static void sortByName(List<MyComments> items) {
		Collections.sort(items, new NameComparator());
	}

	/**
	 * A missing or non-array value under tag yields an empty list instead of null, so the list is
	 * always set after the keyed constructor.
	 */
	private void getItems(JSONObject j) {
		JSONArray a = j.optJSONArray(tag);
		List<Comment> l = (a == null ? new ArrayList<Comment>() : toList(a));
		this.commentss = l;
	}

	private List<Comment> toList(JSONArray a) {
		List<Comment> l = new ArrayList<Comment>(); // Get an empty list "l"
		for (int i = 0; i < a.length(); i++) { // Loop through all items in the array a
			Comment c = new Comment(); // Create a new comment object for each item
			c.saveComments(a.optJSONObject(i));
			l.add(c); // Add the comment to the list and loop
		}
		return l; // Return the finished list
	}

	/**
	 * getJSONArray throws JSONException when the key is absent, and in that case the old list and
	 * flag stay as they were; on success the list is replaced, not extended.
	 */
	public void parse(String t, JSONObject j) throws JSONException {
		JSONArray a = j.getJSONArray(t);
		List<Comment> l = toList(a);
		this.setChecked(true);
		this.commentss = l;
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

		if (o == null || !(o instanceof MyComments)) {
			return false;
		}

		MyComments other = (MyComments) o;

		// Two holders that both lack an id count as equal; if only one has an id they differ.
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

	private static class NameComparator implements Comparator<MyComments> {
		public int compare(MyComments c1, MyComments c2) {
			String s1 = c1.getName();
			String s2 = c2.getName();
			// Null names are compared as empty strings, so they sort before any named holder;
			// "apple" against "Banana" gives a negative result despite the capital B.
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

	public Comment getItem(int i) {
		// With three items only indices 0 to 2 pass; -1 or 3 give null, and for an empty list size
		// minus one is -1, so every index gives null.
		return (i >= 0 && i <= (this.commentss.size() - 1)) ? this.commentss
				.get(i) : null;
	}

	public List<Comment> getItems() {
		return commentss;
	}

	public boolean add(Comment d) {
		// Creates the list on demand before adding.
		if (commentss == null) {
			commentss = new ArrayList<Comment>();
		}
		return commentss.add(d);
	}

	public void clear() {
		if (commentss != null) {
			commentss.clear();
		}
	}

}
