/*
 * Lists the keys of a categorised key-value configuration entry.
 */
package com.renlavan.sdll.mylib.base;

public interface KvpColumn {
	/**
	 * RECORDID's key is "configId", not a name built on "record".
	 */
	public static final String RECORDID = "configId"; // 记录ID
	public static final String CATID = "categoryId"; // 类目ID
	public static final String SUBCATID = "subCategoryId"; // 子类目ID
	public static final String KEYID = "keyId";
	public static final String KEYNAME = "keyName";
	public static final String KEYVALUE = "keyValue";
}
