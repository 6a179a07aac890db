/*
 * Holds a paged list of Book entries parsed from JSON, along with the list's name, type, username
 * and id and its paging totals. The make method or the JSON constructor fills books from the array
 * under the tag key. parse and parse1 then append further pages to the same list and return only
 * the new page. Each parse call also records the count and page totals and sets checked.
 * sortByName orders lists by name, and two instances are equal when their ids match.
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

public class MyBooks extends Data implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	
	private String name;
	private String type;
	private String username;
	
	private String tag;
	private boolean checked;
	private int totalCounts;
	private int totalPages;
	
	/**
	 * Package-visible. The JSON constructor replaces it with a fresh list, while the no-arg
	 * constructor starts it empty.
	 */
	List<Book> books;
	
	/**
	 * Built lazily and shared. Every call to dummy after the first returns this same object, so
	 * changes made to it are seen by all callers.
	 */
	private static MyBooks dummy;
	
	public MyBooks()
	{
		books = new ArrayList<Book>();
	}
	
	/**
	 * The tag is also the key getItems reads the book array from, so it must be set before that
	 * call. Missing string keys leave their fields null, and id is the field inherited from Data.
	 */
	public MyBooks(String t, JSONObject jo)
	{
		this.name     = jo.optString("name", null);
		this.type     = jo.optString("type", null);
		this.username = jo.optString("username", null);
		this.id       = jo.optString("id", null);
		
		this.tag = t;
		
		getItems(jo);
	}
	
	/**
	 * Returns null, not an empty holder, when jo is null.
	 */
	public static MyBooks make(String t, JSONObject jo)
	{
		return (jo != null) ? new MyBooks(t, jo) : null;
	}
	
	public static MyBooks dummy()
	{
		if (dummy == null)
			dummy = new MyBooks();
		
		return dummy;
	}
	
	/**
	 * Sorts in place and ignores case. A null name counts as empty, so such entries come first.
	 */
	public static void sortByName(List<MyBooks> names)
	{
		Collections.sort(names, new NameComparator());
	}

    private void getItems(JSONObject jo)
    {
        JSONArray data = jo.optJSONArray(tag);
        
        List<Book> feed = toList(data);
        this.books = feed;
    }
    
    private List<Book> toList(JSONArray ja)
    {
        List<Book> result = new ArrayList<Book>();
        // Entries that are not JSON objects are skipped, so the result can be shorter than the
        // array. A null or empty array yields an empty list, never null.
        if (ja != null && ja.length() > 0) {
            for (int i=0; i < ja.length(); i++) {
                if (ja.optJSONObject(i) != null) {
                    result.add(new Book(ja.optJSONObject(i)));
                }
            }
        }
        return result;
    }
	
	/**
	 * Expects the page nested as {t: {"content": [...]}}. When t is absent or not an object,
	 * nothing is added and an empty list comes back. A missing count or pageIndices becomes 0.
	 */
	public List<Book> parse1(String t, JSONObject jo) throws JSONException
	{
		this.totalCounts = jo.optInt("count");
		this.totalPages = jo.optInt("pageIndices");
		
		List<Book> feed = new ArrayList<Book>();
        JSONObject data = jo.optJSONObject(t);

        if (data != null) {
	        JSONArray data1 = data.optJSONArray("content");
	        feed = toList(data1);
        }
        
        this.books.addAll(feed);
        setChecked(true);
        return feed;
	}
	
	public List<Book> parse(String t, JSONObject jo) throws JSONException
	{
		this.totalCounts = jo.optInt("count");
		this.totalPages = jo.optInt("pageIndices");
		
        // getJSONArray throws JSONException when t is missing or not an array, so nothing is
        // appended in that case.
        JSONArray data = jo.getJSONArray(t);
        List<Book> feed = toList(data);
        this.books.addAll(feed);
        
        setChecked(true);
        return feed;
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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	public int getTotalCounts() {
		return totalCounts;
	}

	public void setTotalCounts(int totalCounts) {
		this.totalCounts = totalCounts;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	private static class NameComparator implements Comparator<MyBooks>
	{
		@Override
		public int compare(MyBooks lhs, MyBooks rhs) {
			String name1 = lhs.getName(); 
			String name2 = rhs.getName();
			if (name1 == null) name1 = "";
			if (name2 == null) name2 = "";
			
			return name1.compareToIgnoreCase(name2);
		}
	}
	
	/**
	 * Equality depends only on id, and two instances that both lack an id are equal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = (o != null && o instanceof MyBooks);
		if (result) {
			String oid = ((MyBooks) o).id;
			result = (this.id == null && oid == null) || (this.id != null && this.id.equals(oid));
		}
		
		return result;
	}
	
	@Override
	public int hashCode() {
		return (this.id != null) ? this.id.hashCode() : super.hashCode(); 
	}
	
	@Override
	public String toString() {
		return (name == null) ? "" : name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * An out-of-range index returns null instead of throwing. For three books, index 3 or -1 gives
	 * null, and an empty list gives null for any index.
	 */
	public Book getItem(int index)
	{
		if (index >= 0 && index <= books.size()-1) 
			return books.get(index);
		else
			return null;
	}
	
	public List<Book> getItems()
	{
		return this.books;
	}
	
	public void clear()
	{
		if (this.books != null) 
			this.books.clear();
	}
	
}
