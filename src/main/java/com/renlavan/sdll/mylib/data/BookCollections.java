/*
 * Accumulates PraiseView entries for a paged list of collected books. parse adds one page at a
 * time to the existing list and records the server's total item and page counts, while parseData
 * discards the list and rebuilds it from a fixed "data" key.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍收藏实体集合类
 */
public class BookCollections extends Data {

    private List<PraiseView> bookCollectionLists;

    private int totalCounts;

    private int totalPages;

    public BookCollections() {
        bookCollectionLists = new ArrayList<PraiseView>();
    }

    /**
     * The tag argument is ignored: items always come from "data", and a missing array gives an
     * empty list.
     */
    public void parseData(String tag, JSONObject jo) {
        getItems(jo);
    }

    private void getItems(JSONObject jo) {
        JSONArray data = jo.optJSONArray("data");
        List<PraiseView> feed = data != null ? toList(data) : new ArrayList<PraiseView>();
        bookCollectionLists = feed;
    }

    private List<PraiseView> toList(JSONArray ja) {
        List<PraiseView> result = new ArrayList<PraiseView>();
        for (int i = 0; i < ja.length(); i++) {
            result.add(new PraiseView(ja.optJSONObject(i)));
        }
        return result;
    }

    /**
     * Appends rather than replaces, so loading two pages of 10 yields 20 items. A missing tag adds
     * nothing, and absent totals become 0.
     */
    public void parse(String tag, JSONObject jo) throws JSONException {
        totalCounts = jo.optInt("totalnum");
        totalPages = jo.optInt("totalpage");
        JSONArray data = jo.optJSONArray(tag);
        if (data != null) {
            List<PraiseView> feed = toList(data);
            bookCollectionLists.addAll(feed);
        }
    }

    public List<PraiseView> getBookLists() {
        return bookCollectionLists;
    }

    public void setBookLists(List<PraiseView> books) {
        this.bookCollectionLists = books;
    }

    public int getTotalCounts() {
        return totalCounts;
    }

    public void setTotalCounts(int totalCounts) {
        this.totalCounts = totalCounts;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
