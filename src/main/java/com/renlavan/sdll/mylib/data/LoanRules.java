/*
 * Keeps a named, typed set of loan rules as a list of RuleLoan entries read from the JSON array
 * stored under a tag. The tag constructor replaces the list with the parsed array, and parse
 * appends another array to it. Both paths go through toList, which also marks the set as checked.
 * Equality and hashing use the inherited id. NameComparator orders sets by name without regard to
 * case.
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

public class LoanRules extends Data implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String type;
	List<RuleLoan> ruleLoanLst;
	private String tag;
	private boolean checked;
	/**
	 * Shared empty instance, created on first use by dummy(); every caller gets the same object,
	 * so changes to its list are seen by all of them.
	 */
	private static LoanRules dummy;

	public LoanRules() {
		this.ruleLoanLst = new ArrayList<RuleLoan>();
	}

	/**
	 * The list is assigned only by getItems here, not by the no-argument constructor; json must be
	 * non-null, which make() checks before calling this.
	 */
	public LoanRules(String tag, JSONObject json) {
		super();
		this.tag = tag;
		getItems(json);
	}

	/**
	 * Returns null rather than an empty set when there is no JSON, so callers must null-check the
	 * result.
	 */
	public static LoanRules make(String tag, JSONObject json) {
		return json == null ? null : new LoanRules(tag, json);
	}

	public static LoanRules dummy() {
		if (dummy == null) {
			dummy = new LoanRules();
		}
		return dummy;
	}

	public static void sortByName(List<LoanRules> names) {
		Collections.sort(names, new NameComparator());
	}

	private void getItems(JSONObject json) {
		// A missing tag or a non-array value gives an empty list instead of an exception.
		JSONArray data = json.optJSONArray(tag);
		if (data == null) {
			data = new JSONArray();
		}
		List<RuleLoan> feed = toList(data);
		ruleLoanLst = feed;
	}

	/**
	 * Builds a new list with one RuleLoan per array element, passing each element through
	 * optJSONObject. It sets checked to true even when the array is empty.
	 */
	private List<RuleLoan> toList(JSONArray jsonArray) {
		List<RuleLoan> result = new ArrayList<RuleLoan>();
		for (int i = 0; i < jsonArray.length(); i++) {
			RuleLoan ruleLoan = new RuleLoan();
			ruleLoan.saveRuleLoan(jsonArray.optJSONObject(i));
			result.add(ruleLoan);
		}
		setChecked(true);
		return result;
	}

	/**
	 * Unlike the constructor, this appends to the current list, and getJSONArray throws
	 * JSONException when the tag is absent or is not an array. The list must already exist, as it
	 * does after either constructor.
	 */
	public void parse(String tag, JSONObject json) throws JSONException {
		JSONArray data = json.getJSONArray(tag);
		List<RuleLoan> feed = toList(data);
		ruleLoanLst.addAll(feed);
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

	public boolean equals(Object o) {
		boolean equalTo = false;
		// Two sets are equal when their ids match, or when both ids are null; for example, two
		// sets with id null and different names compare equal.
		if ((o != null) && (o instanceof LoanRules)) {
			String oid = ((LoanRules) o).id;
			if ((this.id == null) && (oid == null)) {
				equalTo = true;
			} else if ((this.id != null) && (this.id.equals(oid))) {
				equalTo = true;
			}
		}
		return equalTo;
	}

	public int hashCode() {
		return this.id != null ? this.id.hashCode() : super.hashCode();
	}

	public String toString() {
		return this.name == null ? "" : this.name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public RuleLoan getItem(int index) {
		// Returns null for an out-of-range index instead of throwing; with 3 items, index 3 or -1
		// gives null.
		return index >= 0 && index <= ruleLoanLst.size() - 1 ? ruleLoanLst.get(index) : null;
	}

	public List<RuleLoan> getItems() {
		return ruleLoanLst;
	}

	/**
	 * Recreates the list if it is null before adding.
	 */
	public boolean add(RuleLoan item) {
		if (ruleLoanLst == null) {
			ruleLoanLst = new ArrayList<RuleLoan>();
		}
		return ruleLoanLst.add(item);
	}

	public void clear() {
		if (ruleLoanLst != null) {
			ruleLoanLst.clear();
		}
		// Clearing also resets checked, which toList sets to true.
		setChecked(false);
	}

	public boolean isEmpty() {
		return (ruleLoanLst != null) ? ruleLoanLst.isEmpty() : true;
	}

	/**
	 * Null names are compared as empty text, so sets without a name sort ahead of named ones.
	 */
	private static class NameComparator implements Comparator<LoanRules> {
		@Override
		public int compare(LoanRules lhs, LoanRules rhs) {
			String name1 = lhs.getName();
			String name2 = rhs.getName();

			if (name1 == null) {
				name1 = "";
			}

			if (name2 == null) {
				name2 = "";
			}

			return name1.compareToIgnoreCase(name2);
		}
	}
}
