/*
 * Lists the string keys of a feedback entry, its handling state and the sender's contact fields.
 */
package com.renlavan.sdll.mylib.base;

public interface FeedbackColumn {
	public static final String FKID = "fkid";
	public static final String ACTION = "action";
	public static final String ACTIONTIME = "actionTime";
	public static final String CONTENT = "content";
	public static final String FKSTATUS= "fkstatus";
	public static final String MEMO = "memo";
	public static final String OPTIME = "opTime";
	public static final String USERDISPLAY = "userdisplay";
	public static final String USERMOBILE = "usermobile";
	public static final String USEREMAIL = "useremail";
}
