/*
 * Holds one carousel slide read from JSON, either through the JSON constructor or a later
 * saveSliderMo call; SliderMos builds one per object in its array.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 首页轮播图的一项。slidertype 为 DETAIL 或 URL 时打开详情或网页，否则按 action 跳转。
 */
public class SliderMo extends Data {

	private static final long serialVersionUID = 1L;

	private String title;
	private String picurl;
	private String slidertype;
	private int action;
	private String description;
	private String weburl;
	private String shareUrl;
	private String shareTitle;
	private String shareThumbnail;
	private String extra2;

	public SliderMo() {
	}

	public SliderMo(JSONObject jo) {
		saveSliderMo(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveSliderMo(JSONObject jo) {
		if (jo == null) {
			return;
		}
		// id is not declared here but inherited from Data, and this save is what fills it for a
		// slide.
		id = jo.optString("id", "");
		title = jo.optString("title", "");
		picurl = jo.optString("picurl", "");
		slidertype = jo.optString("slidertype", "");
		// action is an int, so a reply that sends text which is not a number also yields 0.
		action = jo.optInt("action", 0);
		description = jo.optString("description", "");
		weburl = jo.optString("weburl", "");
		shareUrl = jo.optString("shareUrl", "");
		shareTitle = jo.optString("shareTitle", "");
		shareThumbnail = jo.optString("shareThumbnail", "");
		extra2 = jo.optString("extra2", "");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getSlidertype() {
		return slidertype;
	}

	public int getAction() {
		return action;
	}

	public String getDescription() {
		return description;
	}

	public String getWeburl() {
		return weburl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareThumbnail() {
		return shareThumbnail;
	}

	public String getExtra2() {
		return extra2;
	}
}
