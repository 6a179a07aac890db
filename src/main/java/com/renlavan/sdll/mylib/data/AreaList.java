/*
 * Holds a list of Province entries read from a JSON array under a caller-given key, plus a checked
 * flag that parse raises. The tag constructor reads leniently and keeps the key, while parse reads
 * strictly and replaces the list.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区实体类
 */
public class AreaList extends Data {
    private static final long serialVersionUID = 1L;

    public AreaList() {
        provinceLst = new ArrayList<Province>();
    }

    @Override
    public int hashCode() {
        // Falls back to the inherited hashCode when id is null.
        return id != null ? id.hashCode() : super.hashCode();
    }

    /**
     * Package-private, so classes in this package can reach the list directly.
     */
    List<Province> provinceLst;

    private String tag;

    public AreaList(String tag, JSONObject jo) {
        this.tag = tag;
        getItems(jo);
    }

    private void getItems(JSONObject jo) {
        JSONArray data = jo.optJSONArray(tag);
        // A missing or non-array key yields an empty list instead of an exception.
        provinceLst = data != null ? toList(data) : new ArrayList<Province>();
    }

    private List<Province> toList(JSONArray ja) {
        List<Province> result = new ArrayList<Province>();
        for (int i = 0; i < ja.length(); i++) {
            result.add(new Province(ja.optJSONObject(i)));
        }
        return result;
    }

    public void parse(String tag, JSONObject jo) throws JSONException {
        JSONArray data = jo.getJSONArray(tag);
        provinceLst = toList(data);
        // Runs only after getJSONArray succeeded, so a failed parse leaves checked unchanged and
        // the old list in place.
        setChecked(true);
    }

    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<Province> getItems() {
        return provinceLst;
    }

    public void clear() {
        if (provinceLst != null) {
            provinceLst.clear();
        }
    }

    public boolean isEmpty() {
        // A null list counts as empty.
        return provinceLst != null ? provinceLst.isEmpty() : true;
    }
}
