/*
 * Holds BookList entries for a paged list of book lists. The tag constructor reads them from
 * "data", and parse appends each further page and returns only that page's items.
 */
package com.renlavan.sdll.mylib.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书单实体集合类
 */
public class BookLists extends Data {

    private List<BookList> bookLists;

    public BookLists() {
        bookLists = new ArrayList<BookList>();
    }

    private int totalResults;

    private String tag;

    public BookLists(String tag, JSONObject jo) {
        // Becomes 0 when the key is absent.
        totalResults = jo.optInt("totalResults", 0);
        this.tag = tag;
        getItems(jo);
    }

    /**
     * Always reads "data", whatever tag was passed. A missing array is replaced by an empty one,
     * so the list is never null.
     */
    private void getItems(JSONObject jo) {
        JSONArray data = jo.optJSONArray("data");
        if (data == null) {
            data = new JSONArray();
        }
        List<BookList> feed = toList(data);
        bookLists = feed;
    }

    private List<BookList> toList(JSONArray ja) {
        List<BookList> result = new ArrayList<BookList>();
        for (int i = 0; i < ja.length(); i++) {
            result.add(new BookList(ja.optJSONObject(i)));
        }
        return result;
    }

    /**
     * Throws JSONException when the key is missing, before the existing list is touched; otherwise
     * it appends and returns only the new items.
     */
    public List<BookList> parse(String tag, JSONObject jo) throws JSONException {
        JSONArray data = jo.getJSONArray(tag);
        List<BookList> feed = toList(data);
        bookLists.addAll(feed);
        return feed;
    }

    public List<BookList> getBooks() {
        return bookLists;
    }

    public void setBooks(List<BookList> books) {
        this.bookLists = books;
    }
}
