/*
 * Holds one feedback entry and its reply, built from a JSON object through the JSONObject
 * constructor or by saveFeedbackReply on an empty instance.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 意见反馈及其回复。
 */
public class FeedbackReply extends Data {

	private static final long serialVersionUID = 1L;

	private String questiondesc;
	private String picurl;
	private String reply;
	private String creattime;

	public FeedbackReply() {
	}

	/**
	 * Same as the no-argument constructor followed by saveFeedbackReply; a null jo leaves every
	 * field null.
	 */
	public FeedbackReply(JSONObject jo) {
		saveFeedbackReply(jo);
	}

	/**
	 * Reads every field from jo; a missing key gives "" or 0. A null jo changes nothing.
	 */
	public void saveFeedbackReply(JSONObject jo) {
		if (jo == null) {
			return;
		}
		// id is not declared here but inherited from Data; it is read as a string.
		id = jo.optString("id", "");
		questiondesc = jo.optString("questiondesc", "");
		picurl = jo.optString("picurl", "");
		reply = jo.optString("reply", "");
		creattime = jo.optString("creattime", "");
	}

	public String getId() {
		return id;
	}

	public String getQuestiondesc() {
		return questiondesc;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getReply() {
		return reply;
	}

	public String getCreattime() {
		return creattime;
	}
}
