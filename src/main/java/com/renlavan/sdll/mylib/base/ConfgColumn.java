/*
 * Holds configuration constants: LIBCODE is a literal code value, while the rest are key names for
 * server-maintenance settings.
 */
package com.renlavan.sdll.mylib.base;

public interface ConfgColumn {
	/**
	 * SDLL图书馆分馆代码
	 */
	public static final String LIBCODE = "SDLL";

	// -------------服务器维护相关字段---------------------------
	/**
	 * 服务器维护标志
	 */
	public static final String SERVER_MAINTINCE = "server.maintaince";
	/**
	 * 服务器维护提示
	 */
	public static final String MAINTAINCE_NOTICE = "maintaince.notice";
	/**
	 * 服务器维护截屏
	 */
	public static final String MAINTAINCE_PIC = "maintaince.pic";
	/**
	 * 服务器维护开始时间
	 */
	public static final String STARTTDATE = "startdate";
	/**
	 * 服务器维护结束时间
	 */
	public static final String ENDDATE = "enddate";

}
