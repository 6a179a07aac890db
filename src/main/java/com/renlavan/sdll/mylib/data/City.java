/*
 * Holds one city code and name with the list of Region entries beneath it, read from JSON.
 * saveCity copies "code" and "name", then parse replaces regionLst with one Region per element of
 * the "regionLst" array; any exception is printed and reported as false.
 */
package com.renlavan.sdll.mylib.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City extends Data implements Serializable,Cloneable{

	/**
	 * 地区隶属的code
	 */
	private String code;

	/**
	 * 地区隶属的名称
	 */
	private String name;
	
	
	/**
	 * 地区隶属的列表
	 */
	private List<Region> regionLst;
	
	private static final long serialVersionUID = 9208953757691350422L;
	
	public City(){
		this.regionLst = new ArrayList<Region>();	
	}

	public City(String code, String name){
		this.code = code;
		this.name = name;
		this.regionLst = new ArrayList<Region>();	
	}
	
	/**
	 * Unlike the other constructors it does not create an empty list first and ignores saveCity's
	 * result, so if "regionLst" is missing or not an array, regionLst stays null while code and
	 * name are already set.
	 */
	public City(JSONObject jo){
		this.saveCity(jo);
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	

	public List<Region> getRegionLst() {
		return regionLst;
	}
	public void setRegionLst(List<Region> regionLst) {
		this.regionLst = regionLst;
	}
    public boolean saveCity(JSONObject jo){
        try{
        	 setCode(jo.optString("code",""));
        	 setName(jo.optString("name",""));
        	 parse("regionLst",jo);
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    
    
    /**
     * getJSONArray throws JSONException when the key is absent or not an array; on success the
     * field is replaced, not appended to.
     */
    public List<Region> parse(String t,JSONObject jo) throws JSONException {
        JSONArray data = jo.getJSONArray(t);
        regionLst = toList(data);
        return regionLst;
    }
	
    private List<Region> toList(JSONArray ja) {
        List<Region> result= new ArrayList<Region>();
        for (int i = 0; i <ja.length();i++){
            // optJSONObject gives null for an element that is not an object; an empty array yields
            // an empty list.
            result.add(new Region(ja.optJSONObject(i)));
        }
        return result;
    }
}
