/*
 * Gathers BorrowHistory entries from a JSON array into one list that grows with each read. The
 * constructor reads the array under its tag, and parse reads the array under the key it is given.
 * Both go through toList, which appends to the shared list, and parse also sets checked. clear
 * empties the list before a fresh load, and equality follows the inherited id.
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

public class MyBorrowHistory extends Data implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	
	private String name;
	private String type;
	
	private String tag;
	private boolean checked;
	
	List<BorrowHistory> borrowitems;
	
	private static MyBorrowHistory dummy;
	
	public MyBorrowHistory()
	{
		borrowitems = new ArrayList<BorrowHistory>();
	}
	
	/**
	 * The list is created before getItems runs, since toList appends to it.
	 */
	public MyBorrowHistory(String t, JSONObject jo)
	{
		this.tag = t;
		borrowitems = new ArrayList<BorrowHistory>();
		getItems(jo);
	}
	
	public static MyBorrowHistory make(String t, JSONObject jo)
	{
		return (jo != null) ? new MyBorrowHistory(t, jo) : null;
	}
	
	public static MyBorrowHistory dummy()
	{
		if (dummy == null)
			dummy = new MyBorrowHistory();
		
		return dummy;
	}
	
	public static void sortByName(List<MyBorrowHistory> names)
	{
		Collections.sort(names, new NameComparator());
	}
	
    private void getItems(JSONObject jo)
    {
        // A missing key gives null here, which toList accepts and turns into no new entries.
        JSONArray data = jo.optJSONArray(tag);
        toList(data);
    }
    
    private List<BorrowHistory> toList(JSONArray ja)
    {
    	// A null or empty array leaves the list unchanged. Otherwise every position yields one
    	// entry, and its element is passed to saveBorrowHistory as read.
    	if (ja != null && ja.length() > 0) {
	    	for (int i=0; i < ja.length(); i++) {
	    		BorrowHistory p = new BorrowHistory();
	    		p.saveBorrowHistory(ja.optJSONObject(i));
	    		
	    		borrowitems.add(p);
	    	}
    	}
        return borrowitems;
    }
	
	/**
	 * Uses optJSONArray, so a missing or non-array t adds nothing instead of throwing. New entries
	 * are appended after existing ones.
	 */
	public void parse(String t, JSONObject jo) throws JSONException
	{
		JSONArray data = jo.optJSONArray(t);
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
	
	private static class NameComparator implements Comparator<MyBorrowHistory>
	{
		@Override
		public int compare(MyBorrowHistory lhs, MyBorrowHistory rhs) {
			String name1 = lhs.getName(); 
			String name2 = rhs.getName();
			if (name1 == null) name1 = "";
			if (name2 == null) name2 = "";
			
			return name1.compareToIgnoreCase(name2);
		}
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = (o != null && o instanceof MyBorrowHistory);
		if (result) {
			String oid = ((MyBorrowHistory) o).id;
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
	 * An out-of-range index returns null, and so does any index on an empty list.
	 */
	public BorrowHistory getItem(int index)
	{
		if (index >= 0 && index <= borrowitems.size()-1) 
			return borrowitems.get(index);
		else
			return null;
	}
	
	public List<BorrowHistory> getItems()
	{
		return this.borrowitems;
	}
	
	public boolean add(BorrowHistory item)
	{
		return this.borrowitems.add(item);
	}
	
	public void clear()
	{
		if (this.borrowitems != null) 
			this.borrowitems.clear();
	}
	
	/**
	 * A null list counts as empty.
	 */
	public boolean isEmpty() {
		return (this.borrowitems != null) ? this.borrowitems.isEmpty() : true;
	}
	
}
