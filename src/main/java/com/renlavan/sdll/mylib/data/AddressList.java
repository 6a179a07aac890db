/*
 * Keeps a list of Address objects built from a JSON array. parse swaps in a freshly built list,
 * getList exposes it directly, and clear empties it in place.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户地址实体集合类
 */
public class AddressList extends Data {

    private static final long serialVersionUID = 1L;

    private List<Address> addressList;

    public AddressList() {
        addressList = new ArrayList<Address>();
    }

    /**
     * Builds one Address per array element, in order, each filled by saveAddress.
     */
    private List<Address> toList(JSONArray ja) {
        List<Address> result = new ArrayList<Address>();
        for (int i = 0; i < ja.length(); i++) {
            Address p = new Address();
            p.saveAddress(ja.optJSONObject(i));
            result.add(p);
        }
        return result;
    }

    /**
     * Replaces rather than appends. getJSONArray throws JSONException when the tag is missing or
     * is not an array, and the old list is then kept.
     */
    public void parse(String tag, JSONObject jo) throws JSONException {
        JSONArray data = jo.getJSONArray(tag);
        List<Address> feed = toList(data);
        addressList = feed;
    }

    public List<Address> getList() {
        return addressList;
    }

    /**
     * Clears in place, so a list earlier returned by getList also becomes empty.
     */
    public void clear() {
        if (addressList != null) {
            addressList.clear();
        }
    }
}
