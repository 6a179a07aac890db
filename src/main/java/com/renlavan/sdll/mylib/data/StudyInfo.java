/*
 * Holds one study read from JSON; StudyInfoList and StudyListCollection build one per array entry
 * through the JSON constructor, or saveStudyInfo fills an existing object later.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 一个书房（发现页、关注、粉丝列表中的一项）。
 */
public class StudyInfo extends Data {

	private static final long serialVersionUID = 1L;

	private String libid;
	private String libname;
	private String nickname;
	private String pic;
	private String description;
	private String province;
	private String city;
	private String region;
	/**
	 * distance and num come as text and are not converted; beAttentionNum is the one count held as
	 * an int.
	 */
	private String distance;
	private String num;
	private int beAttentionNum;

	/** 位置（纬度、经度） */
	private double latitude;
	/**
	 * Field and JSON key are both spelled longtitude, so renaming either one breaks the read.
	 */
	private double longtitude;

	public StudyInfo() {
	}

	public StudyInfo(JSONObject jo) {
		saveStudyInfo(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveStudyInfo(JSONObject jo) {
		if (jo == null) {
			return;
		}
		libid = jo.optString("libid", "");
		libname = jo.optString("libname", "");
		nickname = jo.optString("nickname", "");
		pic = jo.optString("pic", "");
		description = jo.optString("description", "");
		province = jo.optString("province", "");
		city = jo.optString("city", "");
		region = jo.optString("region", "");
		distance = jo.optString("distance", "");
		num = jo.optString("num", "");
		beAttentionNum = jo.optInt("beAttentionNum", 0);
		// A missing coordinate reads as 0, so a study without a position sits at latitude 0,
		// longitude 0; check for that before placing it on a map.
		latitude = jo.optDouble("latitude", 0);
		longtitude = jo.optDouble("longtitude", 0);
	}

	public String getLibid() {
		return libid;
	}

	public String getLibname() {
		return libname;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPic() {
		return pic;
	}

	public String getDescription() {
		return description;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getRegion() {
		return region;
	}

	public String getDistance() {
		return distance;
	}

	public String getNum() {
		return num;
	}

	public int getBeAttentionNum() {
		return beAttentionNum;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongtitude() {
		return longtitude;
	}
}
