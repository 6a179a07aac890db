package com.renlavan.sdll.mylib.data;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

/**
 * 数据实体基类。所有实体可序列化（可放进 Intent），并共用一个 id 和一个 Gson 解析器。
 */
public abstract class Data implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * 共用的 Gson，静态所以不参与序列化。
	 */
	protected static final Gson gson = new Gson();

	/**
	 * 记录 id，服务器返回的 "id"；没有时为 null。
	 */
	protected String id;

	/**
	 * 记录的创建时间，服务器返回的 "created_time"。
	 */
	protected Date time;

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

}
