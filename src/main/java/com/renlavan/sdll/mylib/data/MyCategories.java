/*
 * Holds a list of Preferences built from a JSON array. The JSON constructor reads the array under
 * its tag, and parse reads it under a given key. Each time, toList builds a fresh list that
 * replaces categories rather than adding to it. The no-arg constructor leaves the list null, so
 * getItems can return null, while getItem and clear check for that case.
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

public class MyCategories extends Data implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	
	private String name;
	private String type;
	
	private String tag;
	private boolean checked;
	
	List<Preferences> categories;
	private static MyCategories dummy;
	
	public MyCategories()
	{
		// Left null, unlike the JSON constructor, which always sets a list.
		categories = null;
	}
	
	public MyCategories(String t, JSONObject jo)
	{
		this.tag = t;
		
		getItems(jo);
	}
	
	public static MyCategories make(String t, JSONObject jo)
	{
		return (jo != null) ? new MyCategories(t, jo) : null;
	}
	
	public static MyCategories dummy()
	{
		if (dummy == null)
			dummy = new MyCategories();
		
		return dummy;
	}
	
	public static void sortByName(List<MyCategories> names)
	{
		Collections.sort(names, new NameComparator());
	}

    private void getItems(JSONObject jo)
    {
        JSONArray data = jo.optJSONArray(tag);
        
        // An absent or non-array tag value gives an empty list, so categories is never null after
        // this constructor.
        List<Preferences> feed = (data != null) ? toList(data) : new ArrayList<Preferences>();
        this.categories = feed;
    }
    
    /**
     * Needs a non-null array, so callers either check for null or use getJSONArray. Each element
     * becomes one Preferences through savePreferences.
     */
    private List<Preferences> toList(JSONArray ja)
    {
        List<Preferences> result = new ArrayList<Preferences>();
    	
        for (int i=0; i < ja.length(); i++) {
        	Preferences p = new Preferences();
        	p.savePreferences(ja.optJSONObject(i));
        	result.add(p);
        }
        
        return result;
    }
	
	/**
	 * getJSONArray throws JSONException for a missing or non-array key, which leaves the old list
	 * in place. On success the old list is discarded, not merged.
	 */
	public void parse(String t, JSONObject jo) throws JSONException
	{
		JSONArray data = jo.getJSONArray(t);
		
        List<Preferences> feed = toList(data);
        this.categories = feed;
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
	
	private static class NameComparator implements Comparator<MyCategories>
	{
		@Override
		public int compare(MyCategories lhs, MyCategories rhs) {
			String name1 = lhs.getName(); 
			String name2 = rhs.getName();
			if (name1 == null) name1 = "";
			if (name2 == null) name2 = "";
			
			return name1.compareToIgnoreCase(name2);
		}
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = (o != null && o instanceof MyCategories);
		if (result) {
			String oid = ((MyCategories) o).id;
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

	public Preferences getItem(int index)
	{
		// Guards against the null list left by the no-arg constructor. For example, index 0 on
		// that instance returns null.
		if (categories != null && index >= 0 && index <= categories.size()-1) 
			return categories.get(index);
		else
			return null;
	}
	
	public List<Preferences> getItems()
	{
		return this.categories;
	}
	
	/**
	 * Empties the list but keeps the same object, and a null list stays null.
	 */
	public void clear()
	{
		if (this.categories != null) 
			this.categories.clear();
	}
	
}
