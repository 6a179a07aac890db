package com.renlavan.mylib.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.sdll.mylib.PQuery;
import com.renlavan.sdll.mylib.data.MyBorrow;
import com.renlavan.sdll.mylib.data.MyNotifications;
import com.renlavan.sdll.mylib.data.Pay4UBook;
import com.umeng.analytics.MobclickAgent;
import java.io.UnsupportedEncodingException;
import java.util.List;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the library's JSON endpoints on top of PQuery. Each request method has a callback that
 * AQuery finds by the name given to weakHandler(), so renaming a callback without changing that
 * string leaves the response unhandled. Each callback passes its own handle number to
 * OnApiCallback so the listener can tell which request returned.
 */
public class ApiHelper {

	private JSONObject bookDetailJson;// 图书详情
	private JSONObject cancelPay4uJson;// 取消
	private JSONObject notificationByindexJson;// 获取公告及更多
	private JSONObject verifyAndChangeMobileJson;
	private JSONObject checkIdAndNameJson;
	private JSONObject verifyCodeJson;
	private JSONObject resetPasswordJson;
	private JSONObject querySliderJson;

	public List<Cookie> cookies;
	/**
	 * Simple busy flag. Methods guarded by inAjax != 1 do nothing while it is 1. Some request
	 * methods set it to 1 after sending, and every request callback except obtainConfig sets it
	 * back to 0, including callbacks whose request never set it.
	 */
	public int inAjax = 0;
	PQuery aq = null;
	View progress = null;
	Activity act = null;
	OnApiCallback apiCallback = null;

	public void verifyAndChangeMobileCallback(String url, JSONObject json, AjaxStatus status) {
		// The request body is logged before the field is cleared, because handleNetWorkError
		// includes it in the error report. Reversing these two lines would always report the
		// params as null.
		handleNetWorkError(url, verifyAndChangeMobileJson, status, "POST");
		verifyAndChangeMobileJson = null;
		inAjax = 0;
		try {
			int handle = 239;
			if (json != null) {
				// optInt gives 0 for a missing or non-numeric "result", so anything other than an
				// explicit 1 takes the error_msg branch.
				int result = json.optInt("result");
				json.optInt("error_code");
				String message = "";
				if (result == 1) {
					message = json.optString("message");
				} else {
					message = json.optString("error_msg");
				}
				apiCallback.onApiReturn(handle, result, message);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void checkIdAndName(final String idcard, final String realname) throws Exception {
		final String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		final String url = String.format("%s/cloudils/api/users/password/forget/checkIDCardAndName", siteurl);

		final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "checkIdAndNameCallback");

		checkIdAndNameJson = new JSONObject();
		checkIdAndNameJson.putOpt("idcard", idcard);
		checkIdAndNameJson.putOpt("realname", realname);

		StringEntity entity = null;
		try {
			// Java always supports UTF-8, so in practice the entity is never left null by this
			// catch.
			entity = new StringEntity(checkIdAndNameJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// method 1 = POST
		cb.method(1).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt())
				.param("%entity", entity);

		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}

	public void checkIdAndNameCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, checkIdAndNameJson, status, "POST");
		checkIdAndNameJson = null;
		inAjax = 0;
		try {
			int handle = 240;
			if (json != null) {
				int result = json.optInt("result");
				json.optInt("error_code");
				String message = "";
				if (result == 1) {
					message = json.optString("message");
					// The user-reset data is cleared and then refilled from "data". resetPassword
					// later sends idcard, realname and uname read from AppUtility.getUserResets(),
					// so it depends on this call having succeeded first.
					AppUtility.getUserResets().getUserReset().clear();
					AppUtility.getUserResets().parse("data", json);

				} else {
					message = json.optString("error_msg");
				}
				apiCallback.onApiReturn(handle, result, message);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void verifyCode(final String vcode) throws Exception {
		final String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		final String url = String.format("%s/cloudils/api/users/verifyCode", siteurl);

		final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "verifyCodeCallback");

		verifyCodeJson = new JSONObject();
		verifyCodeJson.putOpt("vcode", vcode);

		StringEntity entity = null;
		try {
			entity = new StringEntity(verifyCodeJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		cb.method(1).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt())
				.param("%entity", entity);

		// Precondition: cookies must be set before this call. A null list throws a
		// NullPointerException here, before any request is sent.
		for (Cookie cookie : cookies) {
			cb.cookie(cookie.getName(), cookie.getValue());
		}

		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}

	public void verifyCodeCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, verifyCodeJson, status, "POST");
		verifyCodeJson = null;
		inAjax = 0;
		try {
			int handle = 241;
			if (json != null) {
				int result = json.optInt("result");
				json.optInt("error_code");
				String message = "";
				if (result == 1) {
					message = json.optString("message");
				} else {
					message = json.optString("error_msg");
				}
				apiCallback.onApiReturn(handle, result, message);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void resetPassword(final String sign) throws Exception {
		final String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		final String url = String.format("%s/cloudils/api/users/password/forget/resetPassword", siteurl);

		final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "resetPasswordCallback");

		resetPasswordJson = new JSONObject();
		resetPasswordJson.putOpt("idcard", AppUtility.getUserResets().getIdcard());
		resetPasswordJson.putOpt("realname", AppUtility.getUserResets().getRealname());
		resetPasswordJson.putOpt("uname", AppUtility.getUserResets().getUname());
		resetPasswordJson.putOpt("sign", sign);

		StringEntity entity = null;
		try {
			entity = new StringEntity(resetPasswordJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		cb.method(1).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt())
				.param("%entity", entity);

		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}

	}

	public void resetPasswordCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, resetPasswordJson, status, "POST");
		resetPasswordJson = null;
		inAjax = 0;
		try {
			int handle = 242;
			if (json != null) {
				int result = json.optInt("result");
				json.optInt("error_code");
				String message = "";
				if (result == 1) {
					message = json.optString("message");
				} else {
					message = json.optString("error_msg");
				}
				apiCallback.onApiReturn(handle, result, message);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void querySlider(int showspace) throws JSONException {
		// querySlider checks inAjax but never sets it. A slider request therefore does not block
		// other guarded calls while it is running.
		if (1 == prepareApiCall() && inAjax != 1) {
			final String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
			final String url = String.format("%s/cloudils/api/showbook/getSliders", siteurl);

			final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class).weakHandler(this, "querySliderCallback");

			querySliderJson = new JSONObject();
			querySliderJson.put("showspace", showspace);
			querySliderJson.put("libcode", "SDLL");
			querySliderJson.put("platform", "android");

			StringEntity entity = null;
			try {
				entity = new StringEntity(querySliderJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			cb.method(1).header("Content-Type", "application/json").param("%entity", entity);

			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
		}
	}

	public void querySliderCallback(String url, JSONObject json, AjaxStatus status) throws JSONException {
		handleNetWorkError(url, querySliderJson, status, "POST");
		querySliderJson = null;
		inAjax = 0;
		int handle = 182;
		// The slider list is cleared before the response is checked. A failed or empty response
		// therefore leaves it empty rather than stale.
		AppUtility.getSliderMos().getSliderMos().clear();
		if (json != null) {
			int result = 0;
			try {
				// getInt throws when "result" is missing or not numeric. The listener then gets
				// result 0 and a format-error message, and no data is parsed.
				result = json.getInt("result");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, result, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			if (result == 1) {
				updateToken(status);
				AppUtility.getSliderMos().parse("data", json);
				apiCallback.onApiReturn(handle, result, null);
				return;
			} else {
				apiCallback.onApiReturn(handle, result, "不正确的JSON格式");
			}
		}
	}

	/** 获取图书详情 **/
	public void getBookDetail(Long bookrecno, String libcode, String bookid) throws JSONException {
		/* 进行服务质量检查 */
		if (1 == prepareApiCall() && inAjax != 1) {

			final String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
			final String url = String.format("%s/cloudils/api/GlobalBookDetail/getBookDetails", siteurl);

			final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class).weakHandler(this, "getBookDetailCallback");

			bookDetailJson = new JSONObject();
			bookDetailJson.putOpt("bookid", bookid);
			bookDetailJson.putOpt("latitude", -8.88);
			bookDetailJson.putOpt("longtitude", -8.88);
			bookDetailJson.putOpt("useragent", "SDLL");
			bookDetailJson.putOpt("bookrecno", bookrecno);
			bookDetailJson.putOpt("libcode", libcode);

			StringEntity entity = null;
			try {
				entity = new StringEntity(bookDetailJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			cb.method(1).header("jwt", AppUtility.getJwt())
					.header("Content-Type", "application/json").param("%entity", entity);

			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			// The flag is set only after dispatch. Until querySliderCallback or another callback
			// resets it, further guarded calls are ignored without any notice.
			inAjax = 1;
		}
	}

	// 图书详情返回
	public void getBookDetailCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, bookDetailJson, status, "POST");
		bookDetailJson = null;
		inAjax = 0;
		int handle = 199;
		int result = 0;
		String message = "";
		if (json != null) {
			result = json.optInt("result");
			json.optInt("error_code");
			message = json.optString("message");
			if (result == 1) {
				try {
					AppUtility.getRankBook().parse("data", json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				message = json.optString("error_msg");
			}
		}
		apiCallback.onApiReturn(handle, result, message);
	}

	// pay4u预订取消
	public void cancelPay4u(Long bookid) throws JSONException {
		/* 进行服务质量检查 */
		if (1 == prepareApiCall() && inAjax != 1) {
			final String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
			final String url = String.format("%s/cloudils/api/pay4u/cancel", siteurl);
			final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class).weakHandler(this, "cancelPay4uCallback");

			cancelPay4uJson = new JSONObject();
			cancelPay4uJson.putOpt("bookid", bookid);

			StringEntity entity = null;
			try {
				entity = new StringEntity(cancelPay4uJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			cb.method(1).header("jwt", AppUtility.getJwt())
					.header("Content-Type", "application/json").param("%entity", entity);

			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	// pay4u预订取消
	public void cancelPay4uCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, cancelPay4uJson, status, "POST");
		cancelPay4uJson = null;
		inAjax = 0;
		int handle = 243;
		if (json != null) {
			// This endpoint reports its outcome under "success" instead of "result". optInt
			// returns 0 when the key is missing, so a missing key counts as failure.
			int success = json.optInt("success");
			json.optInt("error_code");
			String message = json.optString("message");
			apiCallback.onApiReturn(handle, success, message);
		}
	}

	public void startObtainNotificationByindex(int pageIndex, int pageCounts) throws JSONException {
		/* 进行服务质量检查 */
		if (1 == prepareApiCall() && inAjax != 1) {
			final String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
			final String url = String.format("%s/cloudils/api/notification/listbyindex", siteurl);
			final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class).weakHandler(this, "startObtainNotificationByindexCallback");

			notificationByindexJson = new JSONObject();
			notificationByindexJson.putOpt("pageIndex", pageIndex);
			notificationByindexJson.putOpt("pageCounts", pageCounts);

			StringEntity entity = null;
			try {
				entity = new StringEntity(notificationByindexJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			cb.method(1).header("jwt", AppUtility.getJwt())
					.header("Content-Type", "application/json").param("%entity", entity);

			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	public void startObtainNotificationByindexCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, notificationByindexJson, status, "POST");
		notificationByindexJson = null;
		inAjax = 0;
		int handle = 124;
		if (json != null) {
			int success = 0;
			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的返回");
				e.printStackTrace();
				return;
			}
			if (success == 1) {
				updateToken(status);
				MyNotifications mynoti = AppUtility.getNotis();
				mynoti.clear();
				try {
					mynoti.parse("notifications", json);
				} catch (JSONException e) {
					apiCallback.onApiReturn(handle, success, "返回格式异常。");
					e.printStackTrace();
				}
				apiCallback.onApiReturn(handle, success, "");
			} else {
				apiCallback.onApiReturn(handle, success, "不正确的返回");
			}
		} else {
			// A null json means the request failed at the transport or parse level. The AjaxStatus
			// code and message are passed on so the listener can show them.
			apiCallback.onApiReturn(handle, 0, "错误:" + status.getCode() + ", " + status.getMessage());
		}
	}

	// 获取pay4U详情
	public void getPay4UDetail(final String id) throws Exception {
		/* 进行服务质量检查 */
		if (1 == prepareApiCall() && inAjax != 1) {

			final String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
			final String url = String.format("%s/cloudils/api/pay4u/prePayBook/bookDetail/%s", siteurl, id);

			final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class).weakHandler(this, "getPay4UDetailCallback");
			// method 0 = GET
			cb.method(0).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");

			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	public void getPay4UDetailCallback(String url, JSONObject json, AjaxStatus status) {
		// GET requests have no body to report, so null params are passed and the report leaves out
		// "Params".
		handleNetWorkError(url, null, status, "GET");
		inAjax = 0;
		int handle = 244;
		if (json != null) {
			int result = 0;
			String message = "";
			try {
				result = json.getInt("result");
				message = json.optString("message");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, result, "不正确的返回");
				e.printStackTrace();
				return;
			}
			if (result == 1) {
				updateToken(status);
				Pay4UBook pay4UBook = new Pay4UBook();
				pay4UBook.savePay4UBook(json.optJSONObject("data"));
				AppUtility.setCurrentPay4uBooks(pay4UBook);
				apiCallback.onApiReturn(handle, result, message);
				return;
			} else {
				apiCallback.onApiReturn(handle, result, message);
			}
		} else {
			apiCallback.onApiReturn(handle, 0, "错误:" + status.getCode() + ", " + status.getMessage());
		}
	}

	// 获取我的送书借阅列表
	public void obtainMySendbookHomeGlobal() throws JSONException {
		if (1 == prepareApiCall() && inAjax != 1) {

			final String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
			// Precondition: AppUtility.user must be non-null, since its card number is built into
			// the URL path.
			final String url = String.format("%s/cloudils/api/bookToHome/canSendBooks/%s", siteurl,
					AppUtility.user.getCardNumber());

			final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class).weakHandler(this, "obtainMySendbookHomeGlobal");
			cb.method(0).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");

			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	// 我的送书借阅列表返回
	public void obtainMySendbookHomeGlobal(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, null, status, "GET");
		inAjax = 0;
		int handle = 139;
		if (json != null) {
			int success = json.optInt("success", 0);
			if (success == 1) {
				MyBorrow myborrow = AppUtility.getMySendBookHome();
				myborrow.clear();
				updateToken(status);
				try {
					myborrow.parse("data", json);
				} catch (JSONException e) {
					// 999 marks a parse failure. The listener is called again right after with the
					// success value.
					apiCallback.onApiReturn(handle, 999, "返回格式异常。");
					e.printStackTrace();
				}
				apiCallback.onApiReturn(handle, success, "");
			} else {
				apiCallback.onApiReturn(handle, success, "不正确的返回");
			}
		} else {
			// act must be a live Activity for the Toast. The listener is still notified afterwards
			// with the status details.
			Toast.makeText(act, "错误返回", Toast.LENGTH_LONG).show();
			apiCallback.onApiReturn(handle, 0, "错误:" + status.getCode() + ", " + status.getMessage());
		}
	}

	public void otherLogin(String huihuSsoId, String huihuSessionIndex) throws Exception {
		if (1 == prepareApiCall() && inAjax != 1) {

			final String url = String.format(
					"https://sso.example/cloudils/huihu/updateSessionIndex?huihuSsoId=%s&huihuSessionIndex=%s", huihuSsoId,
					huihuSessionIndex);

			final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class).weakHandler(this, "otherLoginCallback");
			cb.method(0).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");

			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	public void requestConfig() throws JSONException {
		// Neither inAjax nor the progress view is used here, so this config request can run
		// alongside any other call, and its callback leaves inAjax unchanged.
		if (1 == prepareApiCall()) {
			final String url = "https://config.example/notice/config.json";

			final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class).weakHandler(this, "obtainConfig");
			cb.method(0).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");

			aq.ajax(cb);
		}
	}

	public void obtainConfig(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, null, status, "GET");
		int handle=245;
		LogUtil.e("url", url + "    " + status.getCode());
		LogUtil.e("obtainConfig", String.valueOf(json));
		if (json != null) {
			// The raw JSON is stored before parsing, so configJson is set even when
			// getConfigMo().parse fails.
			AppUtility.configJson = json;
			try {
				AppUtility.getConfigMo().parse(json);
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, 999, "返回格式异常。");
				e.printStackTrace();
			}
			apiCallback.onApiReturn(handle, 1, "");
		} else {
			Toast.makeText(act, "错误返回", Toast.LENGTH_LONG).show();
			apiCallback.onApiReturn(handle, 0, "错误:" + status.getCode() + ", " + status.getMessage());
		}
	}


	/**
	 * 网络操作失败时，收集信息并上报
	 */
	public void handleNetWorkError(String url, JSONObject params, AjaxStatus status, String method) {
		// Any code other than 200 is reported, including AQuery's own negative network-error codes
		// and other 2xx codes.
		if (status.getCode() != 200) {
			LogUtil.e("url", url);
			LogUtil.e("status.getCode()", "status.getCode():" + status.getCode());
			LogUtil.e("status.getMessage()", status.getMessage());
			if (status.getError() != null)
				LogUtil.e("status.getError()", status.getError());
			if (params != null)
				LogUtil.e("parame", params.toString());
			JSONObject errorInfo = new JSONObject();
			try {
				errorInfo.put("URL", url);
				errorInfo.put("DescribeInfo", status.getMessage());
				// The card number is included only when a user is logged in. The report is still
				// sent for anonymous requests.
				if (AppUtility.user != null)
					errorInfo.put("CardNo", AppUtility.user.getCardNumber());
				errorInfo.put("AppVersion", AppUtility.getAppVersion());
				errorInfo.put("MobileModel", Build.MANUFACTURER + " " + Build.MODEL);
				errorInfo.put("OSVersion", Build.VERSION.RELEASE);
				if (params != null)
					errorInfo.put("Params", params);
				errorInfo.put("StatusCode", status.getCode());
				errorInfo.put("ExceptionInfo", status.getError());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LogUtil.e("reportError", errorInfo.toString());
			// The same JSON that was logged is also sent to Umeng as an error report against act.
			MobclickAgent.reportError(act, errorInfo.toString());
		}
	}

	/**
	 * flag is the handle number of the calling callback. result is the response's result or
	 * success value, 0 for failures, or 999 for parse errors where used. message is either the
	 * server's text or a local description.
	 */
	public interface OnApiCallback {
		public void onApiReturn(int flag, int result, String message);
	}

}
