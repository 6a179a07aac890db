/*
 * Collects BorrowInfo entries read from JSON into one list that grows with each read. The
 * constructor and parse both hand a JSON array to toList. toList fills each entry, rewrites its
 * return date for some states through formateReturnDate, and appends it. Repeated parses therefore
 * accumulate until clear is called. parse also sets checked, and equality follows the inherited
 * id.
 */
package com.renlavan.sdll.mylib.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBorrow extends Data implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	
	private String name;
	private String type;
	
	private String tag;
	private boolean checked;
	
	/**
	 * Shared by toList, add and clear. toList appends to this list and returns it rather than
	 * building a new one.
	 */
	List<BorrowInfo> borrowitems;
	
	private static MyBorrow dummy;
	
	public MyBorrow()
	{
		borrowitems = new ArrayList<BorrowInfo>();
	}
	
	/**
	 * The list must exist before getItems runs, because toList appends to it directly.
	 */
	public MyBorrow(String t, JSONObject jo)
	{
		this.tag = t;
		borrowitems = new ArrayList<BorrowInfo>();
		getItems(jo);
	}
	
	public static MyBorrow make(String t, JSONObject jo)
	{
		return (jo != null) ? new MyBorrow(t, jo) : null;
	}
	
	/**
	 * Created lazily, and later calls return the same shared instance.
	 */
	public static MyBorrow dummy()
	{
		if (dummy == null)
			dummy = new MyBorrow();
		
		return dummy;
	}
	
	public static void sortByName(List<MyBorrow> names)
	{
		Collections.sort(names, new NameComparator());
	}
	
    private void getItems(JSONObject jo)
    {
        // toList has no null check, so a missing or non-array tag value is skipped here.
        JSONArray data = jo.optJSONArray(tag);
        if (data != null)
            toList(data);
    }
    
    private List<BorrowInfo> toList(JSONArray ja)
    {
    	// Each array position produces one entry whatever its content. The element at that
    	// position goes to saveBorrows exactly as read.
    	for (int i=0; i < ja.length(); i++) {
    		BorrowInfo p = new BorrowInfo();
    		p.saveBorrows(ja.optJSONObject(i));
    		formateReturnDate(p);
    		borrowitems.add(p);
    	}
        return borrowitems;
    }
	
	/**
	 * getJSONArray throws JSONException when t is missing or not an array. Otherwise the new
	 * entries are appended after any already held.
	 */
	public void parse(String t, JSONObject jo) throws JSONException
	{
		JSONArray data = jo.getJSONArray(t);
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
	
	private static class NameComparator implements Comparator<MyBorrow>
	{
		@Override
		public int compare(MyBorrow lhs, MyBorrow rhs) {
			String name1 = lhs.getName(); 
			String name2 = rhs.getName();
			if (name1 == null) name1 = "";
			if (name2 == null) name2 = "";
			
			return name1.compareToIgnoreCase(name2);
		}
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = (o != null && o instanceof MyBorrow);
		if (result) {
			String oid = ((MyBorrow) o).id;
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
	 * Returns null for an index outside 0..size-1, for example index 2 on a two-item list.
	 */
	public BorrowInfo getItem(int index)
	{
		if (index >= 0 && index <= borrowitems.size()-1) 
			return borrowitems.get(index);
		else
			return null;
	}
	
	public List<BorrowInfo> getItems()
	{
		return this.borrowitems;
	}
	
	public boolean add(BorrowInfo item)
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
	
	// States 10 and 2 get far-future return dates so they sort after real ones
	private void formateReturnDate(BorrowInfo p) {
		// Only the year is replaced, and the month, day and time come from the current clock.
		// State 10 therefore gives 9999-MM-dd HH:mm:ss with today's other fields. In this
		// fixed-width format, 9999 dates order after 9998 ones, so state 10 follows state 2. Other
		// states keep their date.
		if (p != null) {
			if (p.getState() == 10) {
				Calendar calendar = Calendar.getInstance(); 
				calendar.set(Calendar.YEAR, 9999);  		
				Date date = calendar.getTime();				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				p.setReturndate(sdf.format(date)); 
			} else if (p.getState() == 2) {
				Calendar calendar = Calendar.getInstance(); 
				calendar.set(Calendar.YEAR, 9998);  		
				Date date = calendar.getTime();				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				p.setReturndate(sdf.format(date)); 
			}
		}
	}
	
}
