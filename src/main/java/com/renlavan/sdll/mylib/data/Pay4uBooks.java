/*
 * Holds a page of Pay4UBook entries parsed from a JSON array, plus a name, type, rules text and
 * paging totals. Entries accumulate: the keyed constructor and parse both append to the same list.
 * parse also records the total count and page count and marks the object checked. Instances
 * compare by inherited id and sort by name.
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

public class Pay4uBooks extends Data implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String type;

	private boolean checked;

	List<Pay4UBook> books;

	private static Pay4uBooks dummy;

	private String tag;

	private String rules;

	private int totalPages;

	private int totalCounts;

	public Pay4uBooks() {
		super();
		books = new ArrayList<Pay4UBook>();
	}

	/**
	 * The key names the array to read. A missing array leaves the list empty.
	 */
	public Pay4uBooks(String key, JSONObject jo) {
		this.tag = key;
		books = new ArrayList<Pay4UBook>();
		getItems(jo);
	}

	/**
	 * Returns null for a null object instead of building an empty list.
	 */
	public static Pay4uBooks make(String key, JSONObject jo) {
		return jo == null ? null : new Pay4uBooks(key, jo);
	}

	public static Pay4uBooks dummy() {
		if (dummy == null) {
			dummy = new Pay4uBooks();
		}
		return dummy;
	}

	/**
	 * Sorts in place by name, ignoring case. A null name sorts as the empty string, so it comes
	 * first.
	 */
	public static void sortByName(List<Pay4uBooks> names) {
		Collections.sort(names, new NameComparator());
	}

	private static class NameComparator implements Comparator<Pay4uBooks> {

		@Override
		public int compare(Pay4uBooks lhs, Pay4uBooks rhs) {
			String name1 = lhs.getName();
			String name2 = rhs.getName();
			if (name1 == null)
				name1 = "";
			if (name2 == null)
				name2 = "";
			return name1.compareToIgnoreCase(name2);
		}

	}

	private void getItems(JSONObject jo) {
		JSONArray data = jo.optJSONArray(tag);
		toList(data);
	}

	/**
	 * Each array element gets its own Pay4UBook filled by savePay4UBook. A null array returns the
	 * list unchanged.
	 */
	private List<Pay4UBook> toList(JSONArray ja) {
		if (ja == null) {
			return books;
		}
		for (int i = 0; i < ja.length(); i++) {
			Pay4UBook book = new Pay4UBook();
			book.savePay4UBook(ja.optJSONObject(i));
			books.add(book);
		}
		return books;
	}

	public void parse(String key, JSONObject jo) throws JSONException {
		// optInt falls back to 0 when "count" or "totalPage" is absent. The item array is
		// required: getJSONArray throws, checked stays false, and the totals are already stored.
		this.setTotalCounts(jo.optInt("count"));
		this.setTotalPages(jo.optInt("totalPage"));
		JSONArray data = jo.getJSONArray(key);
		toList(data);
		setChecked(true);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = true;
		if (o != null && o instanceof Pay4uBooks) {
			String oid = ((Pay4uBooks) o).id;
			if (id != null || oid != null) {
				if (id == null || !id.equals(oid)) {
					result = false;
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : super.hashCode();
	}

	/**
	 * For display
	 */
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

	public Pay4UBook getItem(int index) {
		// Out-of-range indexes give null instead of throwing, including negative ones and any
		// index on an empty list.
		return index >= 0 && index <= books.size() - 1 ? books.get(index)
				: null;
	}

	public List<Pay4UBook> getItems() {
		return books;
	}

	public boolean add(Pay4UBook item) {
		return books.add(item);
	}

	public void clear() {
		if (books != null) {
			books.clear();
		}
	}

	public boolean isEmpty() {
		return books != null ? books.isEmpty() : true;
	}

	public String getRules() {
		// First turns each literal backslash-r-backslash-n sequence into a pipe, then every pipe
		// into CRLF, so both markers end up as line breaks. For example, a\\r\\nb|c becomes three
		// lines: a, b and c.
		return this.rules.replace("\\r\\n", "|").replace("|", "\r\n");
	}

	public void setRules(String rules) {
		this.rules = rules;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public int getTotalCounts() {
		return totalCounts;
	}

	public void setTotalCounts(int totalCounts) {
		this.totalCounts = totalCounts;
	}

}
