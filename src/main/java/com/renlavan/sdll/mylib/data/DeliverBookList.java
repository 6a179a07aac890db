/*
 * Collects Deliver entries across calls to parse, together with a total count that only
 * setTotalnum changes.
 */
package com.renlavan.sdll.mylib.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliverBookList extends Data implements Serializable{

	private static final long serialVersionUID = 1L;
	private List<Deliver> deliverList;
	/**
	 * 总记录数
	 */
	private int totalnum;
	
	public DeliverBookList(){
		deliverList = new ArrayList<Deliver>();
	}
	
	private List<Deliver> toList(JSONArray ja) {
        List<Deliver> result = new ArrayList<Deliver>();
        for (int i = 0; i < ja.length(); i++) {
            result.add(new Deliver(ja.optJSONObject(i)));
        }
        return result;
    }
	
	
	public List<Deliver> parse(String t,JSONObject jo) throws JSONException {
        JSONObject jo2 = jo.getJSONObject(t);
        // The array sits under the same key twice: for t = "list" the input must look like
        // {"list":{"list":[...]}}; getJSONObject or getJSONArray throws JSONException if its level
        // is missing.
        JSONArray data = jo2.getJSONArray(t);
        List<Deliver> feed = toList(data);
        // Appends to the running list rather than replacing it, yet returns only this call's
        // batch.
        deliverList.addAll(feed);
        return feed;
    }

	public List<Deliver> getDeliverList() {
		return deliverList;
	}

	public int getTotalnum() {
		return totalnum;
	}

	public void setTotalnum(int totalnum) {
		this.totalnum = totalnum;
	}
	
	
}
