/*
 * Builds a list of CardDebt records, one per library, from a JSON array under a tag key.
 * toByLibList copies libcode, libname, debt and money as strings. It also turns debtDetail, which
 * is itself JSON text, into a list of Debt using the gson instance from Data. Both the constructor
 * and parse run toByLibList. parse first replaces the tag and afterwards sets checked.
 */
package com.renlavan.sdll.mylib.data;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCardDebtRecords extends Data implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	private String tag;
	private boolean checked;
	
	List<CardDebt> cardDebtList;
	
	private static MyCardDebtRecords dummy;
	
	public MyCardDebtRecords()
	{
		cardDebtList = new ArrayList<CardDebt>();
	}
	
	public MyCardDebtRecords(String t, JSONObject jo)
	{
		this.tag = t;
		cardDebtList = new ArrayList<CardDebt>();
		toByLibList(jo);
	}
	
	public static MyCardDebtRecords make(String t, JSONObject jo)
	{
		return (jo != null) ? new MyCardDebtRecords(t, jo) : null;
	}
	
	public static MyCardDebtRecords dummy()
	{
		if (dummy == null)
			dummy = new MyCardDebtRecords();
		
		return dummy;
	}
	
	/**
	 * The new tag also applies to later reads. When data is present, records are appended to those
	 * already held.
	 */
	public void parse(String t, JSONObject jo) throws JSONException
	{
		this.tag = t;
		toByLibList(jo);
        setChecked(true);
	}

    private void toByLibList(JSONObject jo) {
    	// A null object, or a missing or empty array, replaces the list with a new empty one and
    	// drops anything held before.
    	if (jo == null) {
    		this.cardDebtList = new ArrayList<CardDebt>();
    	} else {
	    	JSONArray ja = jo.optJSONArray(tag);
	    	if (ja == null || ja.length() ==0) {
	    		this.cardDebtList = new ArrayList<CardDebt>();
	    	} else {
		    	for (int i=0; i < ja.length(); i++) {
		    		// Elements that are not objects are skipped.
		    		JSONObject temp = ja.optJSONObject(i);
		    		if (temp != null) {
			    		CardDebt cardDebt = new CardDebt();
			    		// optString returns an empty string rather than null for a missing key.
			    		cardDebt.setLibcode(temp.optString("libcode"));
			    		cardDebt.setLibname(temp.optString("libname"));
			    		cardDebt.setDebt(temp.optString("debt"));
			    		cardDebt.setMoney(temp.optString("money"));
			    		
			    		// The anonymous TypeToken subclass keeps the generic type List<Debt> at
			    		// runtime, so Gson builds Debt objects rather than untyped maps.
			    		List<Debt> debtLst = gson.fromJson(temp.optString("debtDetail"), new TypeToken<List<Debt>>() {}.getType());
			    		cardDebt.setDebtDetail(debtLst);
			    		
			    		cardDebtList.add(cardDebt);
		    		}
		    	}
	    	}
    	}
    } 
	
	@Override
	public boolean equals(Object o) {
		boolean result = (o != null && o instanceof MyCardDebtRecords);
		if (result) {
			String oid = ((MyCardDebtRecords) o).id;
			result = (this.id == null && oid == null) || (this.id != null && this.id.equals(oid));
		}
		
		return result;
	}
	
	@Override
	public int hashCode() {
		return (this.id != null) ? this.id.hashCode() : super.hashCode(); 
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Returns null for an index outside 0..size-1.
	 */
	public CardDebt getItem(int index)
	{
		if (index >= 0 && index <= cardDebtList.size()-1) 
			return cardDebtList.get(index);
		else
			return null;
	}
	
	public List<CardDebt> getItems()
	{
		return this.cardDebtList;
	}
	
	public boolean add(CardDebt item)
	{
		return this.cardDebtList.add(item);
	}
	
	public void clear()
	{
		if (this.cardDebtList != null) 
			this.cardDebtList.clear();
	}
	
	public boolean isEmpty() {
		return (this.cardDebtList != null) ? this.cardDebtList.isEmpty() : true;
	}
	
}
