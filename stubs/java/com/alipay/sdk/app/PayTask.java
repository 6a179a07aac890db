// Stand-in for Alipay com.alipay.sdk.app.PayTask (own code, not the vendor's).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's PayTask (payment SDK). There is no Alipay here, so no money moves and no
 * payment is ever made: pay answers in Alipay's result format
 *   resultStatus={6001};memo={...};result={}
 * with the status taken from the static field resultStatus, which defaults to "6001" (the user
 * cancelled). Only test code may change resultStatus (to see how the app handles "9000" paid or
 * "8000" being confirmed); the app itself never does, so in the app a payment is never answered
 * as paid. lastOrderInfo keeps the order string of the last call.
 */
public class PayTask {

	/** Status put into every answer. "6001" = cancelled by the user. Tests only. */
	public static volatile String resultStatus = "6001";
	/** The order string given to the last pay call, null before any. */
	public static volatile String lastOrderInfo = null;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Called off the main thread, like the SDK's. showLoading is ignored: there is nothing to
	 * load.
	 */
	public synchronized String pay(String orderInfo, boolean showLoading) {
		lastOrderInfo = orderInfo;
		String status = resultStatus;
		return "resultStatus={" + status + "};memo={" + memo(status) + "};result={}";
	}

	private static String memo(String status) {
		if ("9000".equals(status)) {
			return "支付成功";
		} else if ("8000".equals(status)) {
			return "支付结果确认中";
		} else if ("6001".equals(status)) {
			return "用户中途取消";
		}
		return "支付失败";
	}
}
