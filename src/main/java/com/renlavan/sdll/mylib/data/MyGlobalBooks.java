/*
 * Holds GlobalBook entries for one JSON object. The keyed constructor copies name, type, username
 * and id from the object's top level and builds the book list from the array under tag. parse
 * reads a plain array under a key, while parse1 reads the array under "content" inside an object
 * under a key. Both append to the existing list, set checked and return only the newly read books,
 * so callers can handle one batch at a time while the holder keeps all of them.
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

public class MyGlobalBooks extends Data implements Serializable, Cloneable { 
	private static final long serialVersionUID = 1L; 
	private static MyGlobalBooks dummy; 
	
	private boolean checked; 
	private String username; 
	private String name; 
	private String type; 
	List<GlobalBook> books; 
	private String tag; 

	public MyGlobalBooks() { 
		super(); 
		this.books = new ArrayList<GlobalBook>(); 
	} 

	public MyGlobalBooks(String t, JSONObject j) { 
		super(); 
		// The null default leaves a field null when its key is absent, so toString then gives an
		// empty string.
		this.name = j.optString("name", null);
		this.type = j.optString("type", null);
		this.username = j.optString("username", null); 	
		// The id read here is what equals and hashCode compare.
		this.id = j.optString("id", null); 
		tag =t;
		getItems(j); 
	} 

	public static MyGlobalBooks make(String t, JSONObject j) { 
		return (j == null ? null : new MyGlobalBooks(t, j)); 
	}

	public static MyGlobalBooks dummy() { 
		if (dummy == null) { 
			dummy = new MyGlobalBooks(); 
		} 
		return dummy; 
	} 

	public static void sortByName(List<MyGlobalBooks> items) { 
		Collections.sort(items, new NameComparator()); 
	} 

	private void getItems(JSONObject j) { 
		JSONArray a = j.optJSONArray(tag);
		// A missing array under tag gives an empty list, never null.
		List<GlobalBook> l = (a == null ? new ArrayList<GlobalBook>() : toList(a));
		this.books = l;

	} 

	private List<GlobalBook> toList(JSONArray a) { 
		List<GlobalBook> l = new ArrayList<GlobalBook>(); // Get an empty list "l"

		for (int i = 0; i <a.length(); i++) { // Loop through all items in the array a
			// Entries that are not JSON objects are skipped, so an array of object, number, object
			// yields two books.
			if(a.optJSONObject(i)!=null) { 
				l.add(new GlobalBook(a.optJSONObject(i))); 
			}
		}
	
		return l; // Return the finished list
	} 


	public List<GlobalBook> parse1(String t, JSONObject j) throws JSONException { 
		// Throws JSONException if the key is missing or its value has no "content" array, before
		// anything is added.
		JSONObject j2 = j.getJSONObject(t);
		JSONArray a = j2.getJSONArray("content");
		List<GlobalBook> l = toList(a); 
		this.books.addAll(l);
		this.setChecked(true); 
		return l;
	}
	
	public List<GlobalBook> parse(String t, JSONObject j) throws JSONException {

		JSONArray a = j.getJSONArray(t); //得到返回数据里的JSON数组

		List<GlobalBook> l = toList(a); //数组->L行->book_obj
		// Appends rather than replaces, so books from earlier parse or parse1 calls stay in the
		// list.
		this.books.addAll(l);
		this.setChecked(true);
		return l;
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

	// getter
	public String getUsername() {
		return username;
	}

	// setter
	public void setUsername(String username) {
		this.username = username;
	}

	@Override

	public boolean equals(Object o) { 
		boolean b = true; 
		if (o == null || !(o instanceof MyGlobalBooks)) { 
			return false; 
		} 
		MyGlobalBooks other = (MyGlobalBooks)o; 
		// Holders without ids are equal; a single null id makes them differ.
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
	
	private static class NameComparator implements Comparator<MyGlobalBooks> { 
		public int compare(MyGlobalBooks c1, MyGlobalBooks c2) { 
			String s1 = c1.getName(); 
			String s2 = c2.getName(); 
			// Null names count as empty and sort first; comparison ignores case.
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
	
	public GlobalBook getItem(int i) { 
		// Returns null for an index below 0 or at or past the size, so every index on an empty
		// list yields null.
		return (i >= 0 && i <= (this.books.size() - 1)) ? this.books.get(i) : null; 
	} 
	
	public List<GlobalBook> getItems() { 
		return books; 
	} 
	
	public void clear() {
		if (books != null) {
			books.clear();
		}
	}
}
