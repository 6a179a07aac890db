/*
 * Reads maintenance settings from the "SDLL" object inside a JSON document into five string
 * fields. With a null argument parse does nothing and the fields keep their earlier values.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置文件实体类
 * 
 *
 */
public class ConfigMo  extends Data {
	
	private String startDate;//开始时间
	private String enddate;//结束时间
	private String maintaince;//是否维护
	private String noticePic;//维护公告图片地址
	private String notice;//维护公告文字说明
	
	public void parse(JSONObject jo) throws JSONException {
		if (jo != null) {
			// getJSONObject throws JSONException when "SDLL" is missing or not an object, and
			// parse passes it to its caller.
			JSONObject stInfo = jo.getJSONObject("SDLL");
			if (stInfo != null) {
				// 准备数据源
				startDate = stInfo.optString("startdate");
				enddate = stInfo.optString("enddate");
				// Dotted names such as "server.maintaince" are looked up as single literal keys,
				// not as nested paths; each optString here yields an empty string when its key is
				// missing.
				maintaince = stInfo.optString("server.maintaince");
				noticePic = stInfo.optString("maintaince.pic");
				notice = stInfo.optString("maintaince.notice");
			}
		}
	}
	public String getMaintaince() {
		return maintaince;
	}
	public void setMaintaince(String maintaince) {
		this.maintaince = maintaince;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public String getNoticePic() {
		return noticePic;
	}
	public void setNoticePic(String noticePic) {
		this.noticePic = noticePic;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	

}
