/*
 * Keeps a list of Cartitem entries read from a JSON array, and the list grows on each read. The
 * constructor looks up the array under its tag, and parse looks it up under the key it is given.
 * Both pass the array to toList, which builds one Cartitem per position through saveCartitem and
 * appends it. Name sorting, id-based equality and index lookup work as in the other holders here.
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

public class MyCartitems extends Data implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	
	private String name;
	private String type;
	
	private String tag;
	private boolean checked;
	
	List<Cartitem> cartitems;
	
	private static MyCartitems dummy;
	
	public MyCartitems()
	{
		cartitems = new ArrayList<Cartitem>();
	}
	
	/**
	 * cartitems is created first because toList appends to it.
	 */
	public MyCartitems(String t, JSONObject jo)
	{
		this.tag = t;
		cartitems = new ArrayList<Cartitem>();
		getItems(jo);
	}
	
	public static MyCartitems make(String t, JSONObject jo)
	{
		return (jo != null) ? new MyCartitems(t, jo) : null;
	}
	
	public static MyCartitems dummy()
	{
		if (dummy == null)
			dummy = new MyCartitems();
		
		return dummy;
	}
	
	public static void sortByName(List<MyCartitems> names)
	{
		Collections.sort(names, new NameComparator());
	}
	
    private void getItems(JSONObject jo)
    {
        JSONArray data = jo.optJSONArray(tag);
        // toList reads ja.length() without a null check, so the call is skipped when the tag key
        // is absent.
        if (data != null)
            toList(data);
    }
    
    private List<Cartitem> toList(JSONArray ja)
    {
    	// Each position yields one entry even when its element is not an object. That element goes
    	// to saveCartitem as read.
    	for (int i=0; i < ja.length(); i++) {
    		Cartitem p = new Cartitem();
    		p.saveCartitem(ja.optJSONObject(i));
    		
    		cartitems.add(p);
    	}
        return cartitems;
    }
	
	/**
	 * getJSONArray throws JSONException for a missing or non-array key, which also keeps null out
	 * of toList. checked is left unchanged here.
	 */
	public void parse(String t, JSONObject jo) throws JSONException
	{
		JSONArray data = jo.getJSONArray(t);
        toList(data);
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
	
	private static class NameComparator implements Comparator<MyCartitems>
	{
		@Override
		public int compare(MyCartitems lhs, MyCartitems rhs) {
			String name1 = lhs.getName(); 
			String name2 = rhs.getName();
			if (name1 == null) name1 = "";
			if (name2 == null) name2 = "";
			
			return name1.compareToIgnoreCase(name2);
		}
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = (o != null && o instanceof MyCartitems);
		if (result) {
			String oid = ((MyCartitems) o).id;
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
	 * An out-of-range index returns null. For an empty list size()-1 is -1, so every index returns
	 * null.
	 */
	public Cartitem getItem(int index)
	{
		if (index >= 0 && index <= cartitems.size()-1) 
			return cartitems.get(index);
		else
			return null;
	}
	
	public List<Cartitem> getItems()
	{
		return this.cartitems;
	}
	
	public boolean add(Cartitem item)
	{
		return this.cartitems.add(item);
	}
	
	public void clear()
	{
		if (this.cartitems != null) 
			this.cartitems.clear();
	}
	
	/**
	 * A null list counts as empty.
	 */
	public boolean isEmpty() {
		return (this.cartitems != null) ? this.cartitems.isEmpty() : true;
	}
	
}
