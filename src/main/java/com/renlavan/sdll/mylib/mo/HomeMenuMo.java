package com.renlavan.sdll.mylib.mo;

/**
 * 首页菜单项: the icon (a drawable resource id) and the name of one home menu entry.
 */
public class HomeMenuMo {

	/** drawable resource id of the icon */
	private int id;
	private String menuName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
}
