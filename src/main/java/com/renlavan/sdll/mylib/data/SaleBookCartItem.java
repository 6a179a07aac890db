/*
 * Holds one line of a book cart or sale order, read from JSON by the constructor or by
 * saveSaleBookCartItem. Getters expose the book, the library selling it, its price and how many
 * copies are bought.
 */
package com.renlavan.sdll.mylib.data;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 购书车或售书订单中的一项。
 */
public class SaleBookCartItem extends Data {

	private static final long serialVersionUID = 1L;

	private long itemId;
	private Long bookid;
	private String libid;
	private String libname;
	private String title;
	private String author;
	private String isbn;
	private String imageCover;
	private BigDecimal salePrice;
	private Integer buyNum;

	public SaleBookCartItem() {
	}

	public SaleBookCartItem(JSONObject jo) {
		saveSaleBookCartItem(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveSaleBookCartItem(JSONObject jo) {
		if (jo == null) {
			return;
		}
		itemId = jo.optLong("itemId", 0);
		bookid = jo.optLong("bookid", 0);
		libid = jo.optString("libid", "");
		libname = jo.optString("libname", "");
		title = jo.optString("title", "");
		author = jo.optString("author", "");
		isbn = jo.optString("isbn", "");
		imageCover = jo.optString("imageCover", "");
		// The price passes through a double first. BigDecimal.valueOf then uses that double's
		// string form, so 12.5 becomes 12.5, and a missing key gives 0.0 with scale 1, not 0.
		salePrice = BigDecimal.valueOf(jo.optDouble("salePrice", 0));
		// buyNum is boxed from optInt, so it is never null after a save; a missing key gives 0.
		buyNum = jo.optInt("buyNum", 0);
	}

	public long getItemId() {
		return itemId;
	}

	public Long getBookid() {
		return bookid;
	}

	public String getLibid() {
		return libid;
	}

	public String getLibname() {
		return libname;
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

	public String getImageCover() {
		return imageCover;
	}

	public BigDecimal getSalePrice() {
		return salePrice;
	}

	public Integer getBuyNum() {
		return buyNum;
	}
}
