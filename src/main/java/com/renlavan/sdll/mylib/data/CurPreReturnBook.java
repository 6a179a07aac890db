/*
 * Holds one book return record as eleven strings and converts it between JSON and fields.
 * saveReturnBook reads every key with optString and an empty-string default, so a missing key
 * never fails; only a null object fails, through the NullPointerException of the first call, which
 * is printed and turned into false. buildJSON writes the same keys back, with prestate and
 * prestatename under "state" and "statename", so feeding its output to saveReturnBook restores
 * every non-null field.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CurPreReturnBook extends Data{
	private static final long serialVersionUID = 1L;
	private String card;
	private String precode;
	private String prename;
	private String libcode;
	private String barcode;
	private String localcode;
	private String title;
	private String author;
	private String prereturntime;
	private String prestate;
	private String prestatename;

	/**
	 * Fields are assigned in order through the setters; since no call after the first can throw, a
	 * call either sets all eleven fields or, for a null object, none.
	 */
	public boolean saveReturnBook(JSONObject jo){
		try{
			setCard(jo.optString("card", ""));
			setPrecode(jo.optString("precode",""));
			setPrename(jo.optString("prename", ""));
			setLibcode(jo.optString("libcode", ""));
			setBarcode(jo.optString("barcode", ""));
			setLocalcode(jo.optString("localcode", ""));
			setTitle(jo.optString("title", ""));
			setAuthor(jo.optString("author", ""));
			setPrereturntime(jo.optString("prereturntime", ""));
			// The JSON key is "state", not "prestate"; likewise "statename" feeds prestatename on
			// the next line.
			setPrestate(jo.optString("state", ""));
			setPrestatename(jo.optString("statename", ""));
			
			
			return true;
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
     * 实体转json
     * @return
     */
    public JSONObject buildJSON(){
    	// putOpt leaves out null fields, so an object filled by saveReturnBook writes all eleven
    	// keys, while a new object whose fields were never set yields an empty JSON object.
    	JSONObject json = new JSONObject();
	    try{
	    	json.putOpt("card", card);
	    	json.putOpt("precode",precode);
	    	json.putOpt("prename", prename);
	        json.putOpt("libcode", libcode);
	        json.putOpt("barcode", barcode);
	        json.putOpt("localcode", localcode);
	        json.putOpt("title", title);
	        json.putOpt("author", author);
	        json.putOpt("prereturntime", prereturntime);
	        json.putOpt("state", prestate);
	        json.putOpt("statename", prestatename);
	    	
	    } catch (JSONException e){
	        e.printStackTrace();
	        // Null is returned instead of a partly built object if a put fails, so callers must
	        // check for it.
	        return null;
	    }
        return json;
    }
	
	public String getCard() {
		return card;
	}
	public void setCard(String card) {
		this.card = card;
	}
	public String getPrecode() {
		return precode;
	}
	public void setPrecode(String precode) {
		this.precode = precode;
	}
	public String getPrename() {
		return prename;
	}
	public void setPrename(String prename) {
		this.prename = prename;
	}
	public String getLibcode() {
		return libcode;
	}
	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getLocalcode() {
		return localcode;
	}
	public void setLocalcode(String localcode) {
		this.localcode = localcode;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getPrereturntime() {
		return prereturntime;
	}
	public void setPrereturntime(String prereturntime) {
		this.prereturntime = prereturntime;
	}
	public String getPrestate() {
		return prestate;
	}
	public void setPrestate(String prestate) {
		this.prestate = prestate;
	}
	public String getPrestatename() {
		return prestatename;
	}
	public void setPrestatename(String prestatename) {
		this.prestatename = prestatename;
	}
}
