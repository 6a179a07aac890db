/*
 * Holds one pickup point, a district and an apartment within it, filled from a server JSON object
 * by saveDistrict and read through getters only. Nothing here computes distance; the value is
 * copied as sent, and 0 stands for an absent value as well as for a real zero.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 取书点（辖区与公寓）。
 */
public class District extends Data {

	private static final long serialVersionUID = 1L;

	private String districtCode;
	private String district;
	private String appartmentCode;
	private String appartment;
	private String address;
	private String description;
	/**
	 * Coordinates and distance default to 0 when their keys are absent, so a point at 0,0 cannot
	 * be told from one with no position.
	 */
	private double latitude;
	private double longitude;
	private double distance;

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveDistrict(JSONObject jo) {
		if (jo == null) {
			return;
		}
		districtCode = jo.optString("districtcode", "");
		district = jo.optString("district", "");
		appartmentCode = jo.optString("appartmentcode", "");
		appartment = jo.optString("appartment", "");
		address = jo.optString("address", "");
		description = jo.optString("description", "");
		latitude = jo.optDouble("latitude", 0);
		longitude = jo.optDouble("longitude", 0);
		distance = jo.optDouble("distance", 0);
	}

	public String getDistrictCode() {
		return districtCode;
	}

	public String getDistrict() {
		return district;
	}

	public String getAppartmentCode() {
		return appartmentCode;
	}

	public String getAppartment() {
		return appartment;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getDistance() {
		return distance;
	}
}
