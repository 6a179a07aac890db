/*
 * Holds one user postal address and fills it from a server JSON object through saveAddress, after
 * which the getters and setters read or overwrite single fields. The userid field is reached
 * through getBookid and setBookid rather than a pair named after it.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 用户地址实体类
 */
public class Address extends Data {

    private static final long serialVersionUID = 1L;

    private String appartmentid;//门牌号

    private String userid;//用户id

    private String province;//省

    private String city;//市

    private String region;//区或县

    private String pointAddr;//详细地址

    private String pointName;//收件人姓名

    private String pointPhone;//联系电话

    private String postcode;//邮政编码

    /**
     * Plain ints that saveAddress sets to 0 whenever the JSON lacks the key.
     */
    private int primaryAddr;
    private int status;

    /**
     * Overwrites every field from the JSON object. String fields missing from the object become
     * empty strings through optString, never null, so callers can test them with isEmpty. A null
     * argument throws NullPointerException at the first read, leaving all fields unchanged.
     */
    public void saveAddress(JSONObject json) {
        appartmentid = json.optString("appartmentid");
        userid = json.optString("userid");
        province = json.optString("province");
        city = json.optString("city");
        region = json.optString("region");
        pointAddr = json.optString("pointAddr");
        primaryAddr = json.optInt("primaryAddr", 0);
        pointName = json.optString("pointName");
        pointPhone = json.optString("pointPhone");
        postcode = json.optString("postcode");
        status = json.optInt("status", 0);
    }

    public String getAppartmentid() {
        return appartmentid;
    }

    public void setAppartmentid(String appartmentid) {
        this.appartmentid = appartmentid;
    }

    /**
     * Reads the userid field, the same value saveAddress takes from the "userid" key.
     */
    public String getBookid() {
        return userid;
    }

    /**
     * Writes the userid field; a later saveAddress call overwrites it with the JSON value.
     */
    public void setBookid(String userid) {
        this.userid = userid;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPointAddr() {
        return pointAddr;
    }

    public void setPointAddr(String pointAddr) {
        this.pointAddr = pointAddr;
    }

    public int getPrimaryAddr() {
        return primaryAddr;
    }

    public void setPrimaryAddr(int primaryAddr) {
        this.primaryAddr = primaryAddr;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getPointPhone() {
        return pointPhone;
    }

    public void setPointPhone(String pointPhone) {
        this.pointPhone = pointPhone;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
