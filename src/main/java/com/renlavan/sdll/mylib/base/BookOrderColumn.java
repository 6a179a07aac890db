/*
 * Lists the string keys of an order's fields. The values mix camelCase and lower case, such as
 * "orderitemsCount" next to "otype", and must be used exactly as written.
 */
package com.renlavan.sdll.mylib.base;

public interface BookOrderColumn {
	public static final String ORDERID = "orderid";//订单号
	public static final String BOXID = "boxid";//设备Id
	public static final String BOXPWD = "boxpwd";//设备密码
	public static final String PACKAGEID = "packageid";
	public static final String DELIVERYNAME = "deliveryName";
	public static final String AMOUNT = "amount";//金额
	public static final String ORDERITEMSCOUNT = "orderitemsCount";//数量
	public static final String OTYPE = "otype";//业务类型
	public static final String CREATED = "created";//开始日期
	public static final String NOTES = "notes";//备注
	public static final String TXNID = "txnId";
	public static final String IPADDRESS = "ipAddress";//IP
	/**
	 * The key is "resturnDate" exactly as written, and lookups must use this string.
	 */
	public static final String RESTURNDATE = "resturnDate";
	public static final String OSTATUS = "ostatus";//状态 
	/**
	 * CARD and USERDID hold different keys, "ucardno" and "userid", so the two are not
	 * interchangeable.
	 */
	public static final String CARD = "ucardno";//用户
	public static final String DISTRICT = "district";
	public static final String APPARTMENT = "appartment";
	public static final String CURRENCY = "currency";//币种
	public static final String BARCODE = "barcode";
	public static final String PAYMETHOD = "paymethod";
	public static final String PAYDATE = "payDate";
	public static final String DELIVERYORDERNO = "deliveryOrderno";
	public static final String GETDATE = "getDate";
	public static final String SUPPORTDATE = "supportDate";
	public static final String USERDID = "userid";//用户
}
