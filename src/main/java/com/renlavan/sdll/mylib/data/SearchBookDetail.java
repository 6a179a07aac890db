/*
 * Holds one book's details from a JSON reply: saveSearchBookDetail, or parse for a nested object,
 * copies each key into a field, and the getters hand the fields out. buildJSONBaseInfo then
 * rebuilds only the bibliographic part as a new JSONObject, so a caller can create a Book from it.
 * Until a save has run, every field except loanprice is null.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联合检索图书的详情：书目信息，加上本馆与个人书房的总数、可借数和借阅积分。
 */
public class SearchBookDetail extends Data {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Long, so it reads null before any save; after a save it is never null, because optLong
	 * falls back to 0.
	 */
	private Long bookRecNo;
	private Long bookid;
	private String title;
	private String author;
	private String isbn;
	private String issn;
	private String publisher;
	private String pubdate;
	private String classno;
	private String subject;
	private String summary;
	/**
	 * price and the counts below (libtotal, libremain, persontotal) are kept as text; optString
	 * turns a JSON number such as 3 into "3", so callers must parse them before doing arithmetic.
	 */
	private String price;
	private String bookjpgs;
	private String bookjpgb;
	private String libCode;
	private String libtotal;
	private String libremain;
	private String plibid;
	private String persontotal;
	private long loanprice;

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveSearchBookDetail(JSONObject jo) {
		if (jo == null) {
			return;
		}
		// optLong gives 0 for a missing key and also for a value it cannot read as a number.
		bookRecNo = jo.optLong("bookRecNo", 0);
		bookid = jo.optLong("bookid", 0);
		title = jo.optString("title", "");
		author = jo.optString("author", "");
		isbn = jo.optString("isbn", "");
		issn = jo.optString("issn", "");
		publisher = jo.optString("publisher", "");
		pubdate = jo.optString("pubdate", "");
		classno = jo.optString("classno", "");
		subject = jo.optString("subject", "");
		summary = jo.optString("summary", "");
		price = jo.optString("price", "");
		bookjpgs = jo.optString("bookjpgs", "");
		bookjpgb = jo.optString("bookjpgb", "");
		libCode = jo.optString("libCode", "");
		libtotal = jo.optString("libtotal", "");
		libremain = jo.optString("libremain", "");
		plibid = jo.optString("plibid", "");
		persontotal = jo.optString("persontotal", "");
		loanprice = jo.optLong("loanprice", 0);
	}

	/**
	 * 从 json 的 tag 对象读取；tag 不是对象时抛 JSONException，字段不变。
	 */
	public void parse(String tag, JSONObject json) throws JSONException {
		// A null json throws NullPointerException before any field is touched.
		saveSearchBookDetail(json.getJSONObject(tag));
	}

	/**
	 * 书目信息，键与 Book.saveBook 读的相同，供 new Book(...) 使用。
	 */
	public JSONObject buildJSONBaseInfo() {
		JSONObject json = new JSONObject();
		try {
			// putOpt skips a null value, so a detail that was never saved yields an empty object
			// rather than keys holding null.
			json.putOpt("bookRecNo", bookRecNo);
			json.putOpt("bookid", bookid);
			json.putOpt("title", title);
			json.putOpt("author", author);
			json.putOpt("isbn", isbn);
			json.putOpt("issn", issn);
			json.putOpt("publisher", publisher);
			json.putOpt("pubdate", pubdate);
			json.putOpt("classno", classno);
			json.putOpt("subject", subject);
			json.putOpt("summary", summary);
			// Written under the lower-case key "libcode", though it was read from "libCode";
			// price, the counts, plibid and loanprice are not copied at all.
			json.putOpt("libcode", libCode);
			json.putOpt("bookjpgs", bookjpgs);
			json.putOpt("bookjpgb", bookjpgb);
		} catch (JSONException e) {
			e.printStackTrace();
			// On failure the caller gets null, never a partly filled object.
			return null;
		}
		return json;
	}

	public Long getBookRecNo() {
		return bookRecNo;
	}

	public Long getBookid() {
		return bookid;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getIsbn() {
		return isbn;
	}

	public String getIssn() {
		return issn;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getPubdate() {
		return pubdate;
	}

	public String getClassno() {
		return classno;
	}

	public String getSubject() {
		return subject;
	}

	public String getSummary() {
		return summary;
	}

	public String getPrice() {
		return price;
	}

	public String getBookjpgs() {
		return bookjpgs;
	}

	public String getBookjpgb() {
		return bookjpgb;
	}

	public String getLibCode() {
		return libCode;
	}

	public String getLibtotal() {
		return libtotal;
	}

	public String getLibremain() {
		return libremain;
	}

	public String getPlibid() {
		return plibid;
	}

	public String getPersontotal() {
		return persontotal;
	}

	public long getLoanprice() {
		return loanprice;
	}
}
