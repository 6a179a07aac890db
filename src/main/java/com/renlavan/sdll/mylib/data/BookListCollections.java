/*
 * Holds MyStudyBookList entries for collected book lists. The tag constructor reads the fixed
 * "data" key, while parse reads a caller-named key, appends that page and returns just the new
 * items.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书单在线收藏集合类
 */
public class BookListCollections extends Data {

    private List<MyStudyBookList> bookLists;

    public BookListCollections() {
        bookLists = new ArrayList<MyStudyBookList>();
    }

    /**
     * The tag argument is ignored. A missing "data" array yields an empty list, so bookLists is
     * never null after this constructor.
     */
    public BookListCollections(String tag, JSONObject jo) {
        getItems(jo);
    }

    private void getItems(JSONObject jo) {
        JSONArray data = jo.optJSONArray("data");
        if (data == null) {
            data = new JSONArray();
        }
        List<MyStudyBookList> feed = toList(data);
        bookLists = feed;
    }

    private List<MyStudyBookList> toList(JSONArray ja) {
        List<MyStudyBookList> result = new ArrayList<MyStudyBookList>();
        for (int i = 0; i < ja.length(); i++) {
            result.add(new MyStudyBookList(ja.optJSONObject(i)));
        }
        return result;
    }

    /**
     * getJSONArray throws JSONException for a missing key, leaving the list unchanged. The
     * returned list holds only this page's items.
     */
    public List<MyStudyBookList> parse(String tag, JSONObject jo) throws JSONException {
        JSONArray data = jo.getJSONArray(tag);
        List<MyStudyBookList> feed = toList(data);
        bookLists.addAll(feed);
        return feed;
    }

    public List<MyStudyBookList> getBookLists() {
        return bookLists;
    }

    public void setBookLists(List<MyStudyBookList> books) {
        this.bookLists = books;
    }
}
