/*
 * Holds one collected book list, filled only through the JSON constructor, which passes each key
 * through the matching setter.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 书单在线收藏实体类
 */
public class BookListCollection extends Data {

    /**
     * A boxed Double, null only when the JSON read failed before reaching it.
     */
    private Double latitude;//纬度

    private Double longtitude;//经度

    private String shelfid;//书单id

    private String libid;//图书馆id

    private String shelfname;//书单名称

    private String pic;//封面

    private String description;//简介

    public BookListCollection(JSONObject json) {
        saveBookListCollection(json);
    }

    /**
     * Absent string keys become empty strings. Absent or non-numeric coordinates become NaN
     * through optDouble rather than null, so a check for a missing location must use isNaN. Any
     * exception is caught and dropped, leaving fields not yet set as null; a null argument leaves
     * all of them null. The longitude is read from the key "longtitude", matching the field name.
     */
    public void saveBookListCollection(JSONObject json) {
        try {
            setShelfid(json.optString("shelfid"));
            setLibid(json.optString("libid"));
            setShelfname(json.optString("shelfname"));
            setPic(json.optString("pic"));
            setLatitude(json.optDouble("latitude"));
            setLongtitude(json.optDouble("longtitude"));
            setDescription(json.optString("description"));
        } catch (Exception ex) {

        }
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(Double longtitude) {
        this.longtitude = longtitude;
    }

    public String getShelfid() {
        return shelfid;
    }

    public void setShelfid(String shelfid) {
        this.shelfid = shelfid;
    }

    public String getLibid() {
        return libid;
    }

    public void setLibid(String libid) {
        this.libid = libid;
    }

    public String getShelfname() {
        return shelfname;
    }

    public void setShelfname(String shelfname) {
        this.shelfname = shelfname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
