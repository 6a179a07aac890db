/*
 * Models a pickup address read from a JSON object. savePickaddress copies each known key into a
 * field with a default, and buildJSON writes a reduced object back. Codes for library, district,
 * area and apartment, the open and apartment flags, the coordinates and the free text all come
 * from the same object. After a successful save, keys absent from the JSON leave their fields at
 * those defaults rather than null.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取件地址
 */
public class Pickaddress extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * 记录ID
	 */
	private int pickaddressid;
	/**
	 * 地址编码
	 */
	private String librarycode;
	/**
	 * 所在辖区编码
	 */
	private String districtcode;
	/**
	 * 所在区域编码
	 */
	private String libcode;
	private String appartment;
	/**
	 * 录入记录当前时间
	 */
	private String optime;

	/**
	 * 经度
	 */
	private int longitude;

	/**
	 * 纬度
	 */
	private int latitude;

	/**
	 * 所在公寓编码
	 */
	private String appartmentcode;

	/**
	 * 户号或者联系电话
	 */
	private String description;

	/**
	 * 地址名称
	 */
	private String address;

	/**
	 * 地址备注
	 */
	private String memo;

	private String district;

	/**
	 * Flags are read with optInt, so a missing key gives 0 and a numeric string is converted.
	 */
	private int isopen;

	private int isappartment;

	/**
	 * save pickaddress information
	 * 
	 * @param jo
	 *            json object
	 */
	public boolean savePickaddress(JSONObject jo) {
		// Returns true once every setter has run. Any exception, such as one from a null object,
		// is printed, keeps the fields set so far and returns false.
		boolean result = false;
		try {
			setOptime(jo.optString("optime", ""));
			setIsopen(jo.optInt("isopen", 0));
			setIsappartment(jo.optInt("isappartment", 0));
			setMemo(jo.optString("memo", ""));
			// The value for librarycode comes from the key "libarycode", not from one spelled like
			// the field.
			setLibrarycode(jo.optString("libarycode", ""));
			setAppartment(jo.optString("appartment", ""));
			setAppartmentcode(jo.optString("appartmentcode", ""));
			setDistrictcode(jo.optString("districtcode", ""));
			setLibcode(jo.optString("libcode", ""));
			setAddress(jo.optString("address", ""));
			setDescription(jo.optString("description", ""));
			setAppartmentcode(jo.optString("appartmentcode", ""));
			setPickaddressid(jo.optInt("pickaddressid", 0));
			// optInt truncates a fractional coordinate, so 116.39 is stored as 116. A missing
			// value gives 0.
			setLongitude(jo.optInt("longitude", 0));
			setLatitude(jo.optInt("latitude", 0));
			setDistrict(jo.optString("district", ""));
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * build json object
	 * 
	 * @return JSONObject
	 */
	public JSONObject buildJSON() {
		// Only district is written. putOpt skips a null value, so an unset district yields an
		// empty object.
		JSONObject json = new JSONObject();
		try {
			json.putOpt("district", district);
		} catch (JSONException e) {
			e.printStackTrace();
			// Callers must handle null here, not just an empty object.
			json = null;
		}
		return json;
	}

	public String getOptime() {
		return optime;
	}
	
	public void setOptime(String optime) {
		this.optime = optime;
	}
	public int getIsopen() {
		return isopen;
	}

	public void setIsopen(int isopen) {
		this.isopen = isopen;
	}

	public int getIsappartment() {
		return isappartment;
	}

	public void setIsappartment(int isappartment) {
		this.isappartment = isappartment;
	}

	
	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getLibrarycode() {
		return librarycode;
	}

	public void setLibrarycode(String librarycode) {
		this.librarycode = librarycode;
	}

	
	public String getAppartment() {
		return appartment;
	}

	public void setAppartment(String appartment) {
		this.appartment = appartment;
	}

	public String getDistrictcode() {
		return districtcode;
	}

	public void setDistrictcode(String districtcode) {
		this.districtcode = districtcode;
	}

	
	public String getLibcode() {
		return libcode;
	}

	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}

	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	
	public String getAppartmentcode() {
		return appartmentcode;
	}

	public void setAppartmentcode(String appartmentcode) {
		this.appartmentcode = appartmentcode;
	}

	
	public int getPickaddressid() {
		return pickaddressid;
	}

	public void setPickaddressid(int pickaddressid) {
		this.pickaddressid = pickaddressid;
	}
	public int getLongitude() {
		return longitude;
	}
	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}
	public int getLatitude() {
		return latitude;
	}
	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}
	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

}
