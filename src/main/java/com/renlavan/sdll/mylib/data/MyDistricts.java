/*
 * Parses district entries from a JSON array and keeps three views of them: the flat list in
 * arrival order, a map from district name to every entry with that name, and a map from district
 * code to name. toList fills both maps while building the list, so list and maps stay in step only
 * through toList and clear. The default constructor leaves the flat list null until parse runs,
 * which getItem and isEmpty allow for. Equality and hashing use only the inherited id.
 */
package com.renlavan.sdll.mylib.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDistricts extends Data implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L; 
	private static MyDistricts dummy; 

	private boolean checked; 
	private String name; 
	private String type; 
	List<District> districts; 
	/**
	 * Keyed by district name; each value holds the entries sharing that name in the order they
	 * were read.
	 */
	private Map<String, List<District>>  districtmap;
	/**
	 * Maps a district code to its name, recorded only for the first entry seen with each name.
	 */
	private Map<String, String> pairlist;
	private String tag; 

	public MyDistricts() { 
		super(); 
		this.districtmap = new HashMap<String, List<District>>();
		this.pairlist = new HashMap<String, String>();
	} 

	public MyDistricts (String t, JSONObject j) { 
		super(); 
		this.districtmap = new HashMap<String, List<District>>();
		this.pairlist = new HashMap<String, String>();
		tag = t; 
		getItems(j); 
	} 

	public static MyDistricts make(String t, JSONObject j) { 
		return (j == null ? null : new MyDistricts(t, j)); 
	}
	
	public static MyDistricts dummy() { 
		if (dummy == null) { 
			dummy = new MyDistricts(); 
		} 
		return dummy; 
	} 

	public static void sortByName(List<MyDistricts> items) { 
		Collections.sort(items, new NameComparator()); 
	} 

	private void getItems(JSONObject j) { 
		JSONArray a = j.optJSONArray(tag); 	
		// A missing array gives an empty list, not null.
		List<District> l = (a == null ? new ArrayList<District>() : toList(a));
		this.districts = l;
	} 

	public Map<String, List<District>> getdmap() {
		return this.districtmap;
	}
	
	public Map<String, String> getpairs() {
		return this.pairlist;
	}
	
	List<District> getAddresses(String district) {
		// Returns null for a name that was never read.
		return this.districtmap.get(district);
	}

	private List<District> toList(JSONArray a) { 
		List<District> l = new ArrayList<District>(); // Get an empty list "l"
		for (int i = 0; i < a.length(); i++) { // Loop through all items in the array a
			District d = new District(); // Create a new district object for each item
			d.saveDistrict(a.optJSONObject(i));
			l.add(d); // Add the district to the list and loop 
			String dcode = d.getDistrictCode();
			String dname = d.getDistrict();

			// For entries (code "01", name A), (code "02", name A), (code "03", name B), the name
			// map gets A with two entries and B with one, while the code map gets only "01" and
			// "03", because the second A takes this branch.
			if (this.districtmap.containsKey(dname)) { //有此地区
				List<District> dl  = this.districtmap.get(dname);
				dl.add(d);
			} else {
				List<District> dl = new ArrayList<District>();
				dl.add(d);
				this.districtmap.put(dname, dl);			
				this.pairlist.put(dcode, dname);  //地区分类set
			}

		} 
		return l; // Return the finished list 
	} 

	public void parse(String t, JSONObject j) throws JSONException {
		JSONArray a = j.getJSONArray(t); //得到返回数据里的JSON数组
		// The flat list is replaced, but the maps keep entries from earlier calls because toList
		// only adds to them.
		List<District> l = this.toList(a);
		this.districts = l;  
		this.checked = true;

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
		if (o == null || !(o instanceof MyDistricts)) { 
			return false; 
		} 
		MyDistricts other = (MyDistricts)o; 
		// Both ids null means equal; one null id means not equal.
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

	private static class NameComparator implements Comparator<MyDistricts> { 
		public int compare(MyDistricts c1, MyDistricts c2) { 
			String s1 = c1.getName(); 
			String s2 = c2.getName(); 
			// Null names are treated as empty and so sort first, ignoring case.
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
		return (name == null ? "" : name); 
	} 
	
	public boolean isChecked() { 
		return checked; 
	} 
	
	public void setChecked(boolean checked) { 
		this.checked = checked; 
	} 
	 
	public District getItem(int i) { 
		// The null check is needed because the default constructor does not create the list.
		return (this.districts != null && i >= 0 && i <= (this.districts.size() - 1)) ? this.districts.get(i) : null; 
	} 
	
	public List<District> getItems() { 
		return districts; 
	} 

	public void clear() {
		// Before parse on a default-built instance the list is null and the maps are still empty,
		// so skipping them loses nothing.
		if (districts != null) {
			this.pairlist.clear(); 
			this.districtmap.clear();
			districts.clear();
		}
	}

	public boolean isEmpty() {
		// True both before any parse and after clear.
		return (districts == null || districts.isEmpty());
	}

}
