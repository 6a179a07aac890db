/*
 * Holds one debt entry of a reader card as six strings, filled from JSON and written back to JSON
 * under the same keys. Each read uses optString with an empty default, so only a null object makes
 * saveDebtRecords fail, and then it prints the exception and returns false.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欠费明晰
 *
 */
public class Debt extends Data{
	
	/**
	 * 图书的barcode
	 */
	private String barcode;
	/**
	 * 当前欠款
	 */
	private String fee;
	/**
	 *	欠款类型
	 */
	private String feeName;
	/**
	 * 读者证id
	 */
	private String rdid;
	/**
	 * 欠款产生的时间
	 */
	private String regtime;
	/**
	 * 欠款的书名
	 */
	private String title;
	
	public Debt(){}
	
    /**
     * Ignores saveDebtRecords' result, so a null argument gives a Debt with all fields null
     * instead of an error.
     */
    public Debt(JSONObject jo){
    	saveDebtRecords(jo);
    }
    
    public boolean saveDebtRecords(JSONObject jo){
    	try{
    		setBarcode(jo.optString("barcode",""));
    		setFee(jo.optString("fee",""));
    		setFeeName(jo.optString("feeName",""));
    		setRdid(jo.optString("rdid",""));
    		setRegtime(jo.optString("regtime",""));
    		setTitle(jo.optString("title",""));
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
    	// A fresh object per call; putOpt omits null fields, so a Debt built with the no-argument
    	// constructor and no setters yields an empty JSON object, while one parsed from JSON
    	// always has all six keys.
    	JSONObject json = new JSONObject();
	    try{
	    	json.putOpt("barcode", barcode);
	    	json.putOpt("fee", fee);
	        json.putOpt("feeName", feeName);
	        json.putOpt("rdid", rdid);
	        json.putOpt("regtime", regtime);
	        json.putOpt("title", title);
	    } catch (JSONException e){
	        e.printStackTrace();
	        return null;
	    }
        return json;
    }

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getFeeName() {
		return feeName;
	}

	public void setFeeName(String feeName) {
		this.feeName = feeName;
	}

	public String getRdid() {
		return rdid;
	}

	public void setRdid(String rdid) {
		this.rdid = rdid;
	}

	public String getRegtime() {
		return regtime;
	}

	public void setRegtime(String regtime) {
		this.regtime = regtime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	
	
}
