package com.renlavan.sdll.mylib.areadb;

import java.io.Serializable;

/**
 * One row of the area table (quan_prov_city_area): a province, city or district. Rows are linked
 * through no/topNo: a city's topNo is its province's no. Wheels show it through toString, which
 * is the area name.
 */
public class AddressInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int areaid;
	private int no;
	private int topNo;
	private String areaName;
	private String areaCode;
	private int areaLevel;
	private String typeName;

	public int getAreaid() {
		return areaid;
	}

	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public int getTopNo() {
		return topNo;
	}

	public void setTopNo(int topNo) {
		this.topNo = topNo;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public int getAreaLevel() {
		return areaLevel;
	}

	public void setAreaLevel(int areaLevel) {
		this.areaLevel = areaLevel;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * The area name, or "" when it is not set.
	 */
	@Override
	public String toString() {
		return areaName == null ? "" : areaName;
	}
}
