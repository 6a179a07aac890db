/*
 * Plain mutable holder for one gallery entry. It has no JSON handling and does not extend Data,
 * unlike the other types here.
 */
package com.renlavan.sdll.mylib.data;

import android.graphics.Bitmap;

/**
 * 书房封面画廊的一项：书名、封面地址和已载入的（带倒影的）封面图。
 * dealed 表示封面已处理过（已载入，或没有封面不必载入）。
 */
public class GalleryInfo {

	private String title;
	private String bookjpgb;
	private Bitmap bookjpg;
	/**
	 * dealed starts false and changes only through setDealed. bookjpg may stay null even when
	 * dealed is true, for an entry without a cover.
	 */
	private boolean dealed;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBookjpgb() {
		return bookjpgb;
	}

	public void setBookjpgb(String bookjpgb) {
		this.bookjpgb = bookjpgb;
	}

	public Bitmap getBookjpg() {
		return bookjpg;
	}

	public void setBookjpg(Bitmap bookjpg) {
		this.bookjpg = bookjpg;
	}

	public boolean isDealed() {
		return dealed;
	}

	public void setDealed(boolean dealed) {
		this.dealed = dealed;
	}
}
