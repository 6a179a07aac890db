package com.renlavan.mylib.util;

import android.app.Activity;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.sdll.mylib.PQuery;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.MyOrderItems;
import com.renlavan.sdll.mylib.data.OSInfo;
import com.renlavan.sdll.mylib.data.User;
import com.renlavan.sdll.mylib.push.StringUtils;
import java.io.UnsupportedEncodingException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the library cloud API calls. Only one request is meant to be in flight: inAjax is 1 while
 * waiting and each callback resets it to 0. Results go to apiCallback as (handle, success,
 * message), and the handle number tells the caller which call returned.
 */
public class ApiHelper {

	public int inAjax = 0;
	PQuery aq = null;
	View progress = null;

	Activity act = null;

	OnApiCallback apiCallback = null;

	private JSONObject loginJo = null;

	/**
	 * Handle 101. The login body is in loginJo for error reporting. A JSONException on any
	 * required field reports the call with whatever success was read so far.
	 */
	public void loginCallback(String url, JSONObject json, AjaxStatus status) {

		handleNetWorkError(url, loginJo, status, "POST");
		inAjax = 0;
		if (json != null) {
			int success = 0;
			String message = "";
			int prefRegister = 0;
			try {
				success = json.getInt("success");
				message = json.optString("message");
			} catch (JSONException e) {
				apiCallback
						.onApiReturn(101, success, message);
				e.printStackTrace();
				return;
			}
			// Both 1 and 104 count as a successful login. Any other value is only passed through
			// to the caller.
			if (success == 1 || success == 104) {
				AppUtility.user = new User();
				JSONObject juser = null;
				try {
					juser = json.getJSONObject("userdata");
				} catch (JSONException e) {
					apiCallback
					.onApiReturn(101, success, message);
					e.printStackTrace();
					return;
				}
				AppUtility.user.saveUser(juser);
				String jwt = null;
				try {
					jwt = json.getString("jwt");
				} catch (JSONException e) {
					apiCallback
					.onApiReturn(101, success, message);
					e.printStackTrace();
					return;
				}
				AppUtility.setJwt(jwt);
				// Defaults to the string "0" so the parseInt below gets a number when the key is
				// absent.
				String pref = json.optString("PREFS_SELFREGISTER", "0");
				
				AppUtility.user.setFavCount(json.optInt("FavoritesCount", 0));
				AppUtility.user.setNotiCount(json.optInt("NotificationCount", 0));
				AppUtility.user.setEnshrineCount(json.optInt("enshrineCount", 0));
				AppUtility.user.setUserSrc(json.optString("pic"));
				
				AppUtility.getMyStudyMo().setLibid(json.optString("libid"));
				
				// Throws NumberFormatException if the server sends a non-numeric value.
				prefRegister = Integer.parseInt(pref);
				AppUtility.prefRegister = prefRegister;
				
				AppUtility.user.setFansCount(json.optInt("fansCount", 0));
				AppUtility.user.setFocusCount(json.optInt("focusCount", 0));

				// 角标显示未读通知数
				BadgeUtil.setBadgeCount(act.getApplicationContext(), AppUtility.user.getNotiCount());
				apiCallback
						.onApiReturn(101, success, message);
			} else {
				apiCallback
						.onApiReturn(101, success, message);
			}
		} else {
			// No JSON body: report failure (0) with the HTTP status code and message.
			apiCallback.onApiReturn(101, 0, "错误:" + status.getCode()
					+ ", " + status.getMessage());
		}
	}
	
	public void startLogout() throws JSONException {
		// Logout checks only the in-flight flag, not prepareApiCall.
		if (inAjax == 1)
			return;

		String siteurl = PrefUtility.get("pref.siteurl",
				"https://library-cloud.example");
		String url = String.format("%s/cloudils/api/logout", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		// weakHandler calls back by method name with the (String, JSONObject, AjaxStatus)
		// signature, so renaming logoutCallback or changing its parameters silently stops the
		// callback.
		cb.url(url).type(JSONObject.class).weakHandler(this, "logoutCallback");
		cb.method(AQuery.METHOD_POST)
		.header("Content-Type", "application/json").header("jwt", AppUtility.getJwt());
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}
	
	public void logoutCallback(String url, JSONObject json, AjaxStatus status) {

		handleNetWorkError(url, null, status, "POST");
		inAjax = 0;
		int handle = 100;
		if (json != null) {
			int success = 0;
			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success,
						"不正确的返回");
				e.printStackTrace();
				return;
			}
			if (success == 1) {
				// 注销成功，清除角标
				BadgeUtil.setBadgeCount(act.getApplicationContext(),0);
				apiCallback.onApiReturn(handle, success, "");
			} else {
				apiCallback.onApiReturn(handle, success,
						"不正确的返回");
			}
		}
	}

	/**
	 * Sent only when prepareApiCall returns 1 and no request is in flight.
	 */
	public void startObtainNewbook() throws JSONException {
		if (1 == prepareApiCall() && inAjax != 1) {

			String siteurl = PrefUtility.get("pref.siteurl",
					"https://library-cloud.example");
			String url = String.format("%s/cloudils/api/home/GlobalRecommends",
					siteurl);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "newbookCallback");
			cb.method(AQuery.METHOD_GET)
					.header("Content-Type", "application/json")
					.header("jwt", AppUtility.getJwt());
			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
		}
	}

	/**
	 * Handle 102. Recommended books are refilled only when success is 1.
	 */
	public void newbookCallback(String url, JSONObject json, AjaxStatus status) {

		handleNetWorkError(url, null, status, "GET");
		inAjax = 0;
		if (json != null) {
			int success = 0;
			int handle = 102;
			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success,
						"不正确的返回");
				e.printStackTrace();
				return;
			}
			if (success == 1) {
				// The list is cleared before parsing, and parse errors are only printed. A
				// malformed "data" still reports success, with an empty or partly filled list.
				AppUtility.getRecommend().clear();
				try {
					AppUtility.getRecommend().parse("data", json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				apiCallback.onApiReturn(handle, success, "");
			} else {
				apiCallback.onApiReturn(handle, success,
						"不正确的返回");
			}
		}
	}

	public void startObtainCategory() throws JSONException {
		if (1 == prepareApiCall() && inAjax != 1) {

			String siteurl = PrefUtility.get("pref.siteurl",
					"https://library-cloud.example");
			String url = String.format("%s/cloudils/api/home/categories",
					siteurl);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "categoryCallback");
			// Unlike the other calls, this request carries no jwt header.
			cb.method(AQuery.METHOD_GET).header("Content-Type",
					"application/json");
			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	/**
	 * Handle 119. Categories are refilled only when success is 1.
	 */
	public void categoryCallback(String url, JSONObject json, AjaxStatus status) {

		handleNetWorkError(url, null, status, "GET");
		inAjax = 0;
		int handle = 119;
		if (json != null) {
			int success = 0;
			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success,
						"不正确的返回");
				e.printStackTrace();
				return;
			}
			if (success == 1) {
				// Same clear-then-parse rule as the recommend list: a parse error still reports
				// success.
				AppUtility.getCategories().clear();
				try {
					AppUtility.getCategories().parse("data", json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				apiCallback.onApiReturn(handle, success, "");
			} else {
				apiCallback.onApiReturn(handle, success,
						"不正确的返回");
			}
		}
	}

	private JSONObject pickAddressJson;

	public void startObtainPickAddress(double latitude, double longitude)
			throws JSONException {
		if (1 == prepareApiCall() && inAjax != 1) {

			String siteurl = PrefUtility.get("pref.siteurl",
					"https://library-cloud.example");
			String url = String.format(
					"%s/cloudils/api/personal/pickaddressList", siteurl);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "pickAddressCallback");
			// Kept in a field so pickAddressCallback can hand the sent body to handleNetWorkError.
			// The callback clears it afterwards.
			pickAddressJson = new JSONObject();
			try {
				pickAddressJson.putOpt("latitude", latitude);
				pickAddressJson.putOpt("longitude", longitude);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			StringEntity entity = null;
			try {
				entity = new StringEntity(pickAddressJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			cb.method(AQuery.METHOD_POST)
					.header("jwt", AppUtility.getJwt())
					.header("Content-Type", "application/json")
					.param("%entity", entity);
			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	/**
	 * Handle 120, for districts near the given coordinates.
	 */
	public void pickAddressCallback(String url, JSONObject json,
			AjaxStatus status) {

		handleNetWorkError(url, pickAddressJson, status,
				"POST");
		pickAddressJson = null;
		inAjax = 0;
		int handle = 120;
		if (json != null) {
			int success = 0;
			try {
				// This endpoint reports its status in "result", not "success" like the other
				// calls.
				success = json.getInt("result");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success,
						"不正确的返回");
				e.printStackTrace();
				return;
			}
			if (success == 1) {
				updateToken(status);
				// Cleared and refilled only when result is 1. On failure the previous districts
				// stay.
				AppUtility.getDistricts().clear();
				try {
					AppUtility.getDistricts().parse("data", json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				apiCallback.onApiReturn(handle, success, "");
			} else {
				apiCallback.onApiReturn(handle, success,
						"不正确的返回");
			}
		}
	}

	private JSONObject pickAddressByUserJson;

	public void updatePickAddressByUser(String districtCode, String appartCode)
			throws JSONException {

		if (inAjax == 1) {
			return;
		}
		// Without both codes nothing is sent and no callback follows.
		if (districtCode == null || appartCode == null)
			return;

		String siteurl = PrefUtility.get("pref.siteurl",
				"https://library-cloud.example");
		String url = String.format("%s/cloudils/api/register/finish", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class)
				.weakHandler(this, "registerCallback");
		pickAddressByUserJson = new JSONObject();
		try {
			// The user id comes from the logged-in AppUtility.user, so this needs a completed
			// login.
			pickAddressByUserJson.putOpt("userId",
					AppUtility.user.getUserId());
			pickAddressByUserJson.putOpt("userDistrict", districtCode);
			pickAddressByUserJson.putOpt("userApartment", appartCode);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(pickAddressByUserJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt())
				.header("Content-Type", "application/json")
				.param("%entity", entity);
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;

	}

	/**
	 * Answers updatePickAddressByUser. The sent body is passed to handleNetWorkError and then
	 * dropped.
	 */
	public void registerCallback(String url, JSONObject json, AjaxStatus status) {

		handleNetWorkError(url, pickAddressByUserJson, status,
				"POST");
		pickAddressByUserJson = null;
		inAjax = 0;
		int handle = 121;
		if (json != null) {
			int success = 0;
			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success,
						"不正确的返回");
				e.printStackTrace();
				return;
			}
			if (success == 1) {
				updateToken(status);
				apiCallback.onApiReturn(handle, success, "");
			} else {
				apiCallback.onApiReturn(handle, success,
						"不正确的返回");
			}
		}
	}

	/**
	 * Same guard as the other fetches: prepareApiCall must return 1 and nothing may be in flight.
	 */
	public void startObtainBestbook() throws JSONException {
		if (1 == prepareApiCall() && inAjax != 1) {

			String siteurl = PrefUtility.get("pref.siteurl",
					"https://library-cloud.example");
			String url = String.format(
					"%s/cloudils/api/home/GlobalMostborrows", siteurl);
			LogUtil.e("startObtainBestbook", url);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "bestbookCallback");
			cb.method(AQuery.METHOD_GET)
					.header("Content-Type", "application/json")
					.header("jwt", AppUtility.getJwt());
			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
		}
	}

	/**
	 * Handle 103. Best-borrowed books are cleared and refilled only when success is 1.
	 */
	public void bestbookCallback(String url, JSONObject json, AjaxStatus status) {

		handleNetWorkError(url, null, status, "GET");
		inAjax = 0;
		if (json != null) {
			int success = 0;
			try {
				LogUtil.e("startObtainBestbook", url);
				success = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(103, success,
						"不正确的返回");
				e.printStackTrace();
				return;
			}
			if (success == 1) {
				AppUtility.getBestBooks().clear();
				try {
					AppUtility.getBestBooks().parse("data", json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				apiCallback.onApiReturn(103, success, "");
			} else {
				apiCallback.onApiReturn(103, success,
						"不正确的返回");
			}
		}
	}

	private JSONObject addOrderitemJson;
	
	public void addOrderitem(Long bookid, String district, String appartment, String libcode, boolean chkPickAddrOutservice)
			throws JSONException {
		// Defaults flag to 1.
		this.addOrderitem(bookid, district, appartment, libcode, 1,chkPickAddrOutservice);
	}
	
	public void addOrderitem(Long bookid, String district, String appartment, String libcode, int flag, boolean chkPickAddrOutservice)
			throws JSONException {
		if (1 == prepareApiCall() && inAjax != 1) {

			String siteurl = PrefUtility.get("pref.siteurl",
					"https://library-cloud.example");
			String url = String.format("%s/cloudils/api/order/borrow/GlobalReal",
					siteurl);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class).weakHandler(this, "addOrderCallback");
			addOrderitemJson = new JSONObject();
			Book bk = AppUtility.getCurrentBook();
			Long l;
			// 未指定书目时使用当前书目
			if (bookid.longValue()==0&&bk!=null)
			{
				l=bk.getBookRecNo();
			}else
			{
				l=bookid;
			}
			addOrderitemJson.putOpt("bookID", l);
			addOrderitemJson.putOpt("district", district);
			addOrderitemJson.putOpt("appartment", appartment);
			addOrderitemJson.putOpt("libcode", libcode);
			addOrderitemJson.putOpt("flag", flag);
			// The server expects 1 or 0 here, not a JSON boolean.
			if(chkPickAddrOutservice)
				addOrderitemJson.putOpt("chkPickAddrOutservice", 1);
			else
				addOrderitemJson.putOpt("chkPickAddrOutservice", 0);
			// Logged before osinfo is added, so the log line does not contain it.
			LogUtil.e("addOrder",addOrderitemJson.toString());
			
			OSInfo oi = new OSInfo();
			JSONObject joi = oi.buildJSON();
			addOrderitemJson.putOpt("osinfo", joi);
			
			StringEntity entity = null;
			try {
				entity = new StringEntity(addOrderitemJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			cb.method(AQuery.METHOD_POST)
					.header("Content-Type", "application/json")
					.header("jwt", AppUtility.getJwt()).param("%entity", entity);
			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	/**
	 * Handle 109. The message is always forwarded, with a default text when blank.
	 */
	public void addOrderCallback(String url, JSONObject json, AjaxStatus status) {

		handleNetWorkError(url, addOrderitemJson, status, "POST");
		addOrderitemJson = null;
		inAjax = 0;
		if (json != null) {
			int success = 0;
			LogUtil.e("addOrderCallback",json.toString());
			// Borrow info is parsed from every non-null response, before success is read, so it
			// also runs for failed orders.
			AppUtility.getReturnBorrowedInfo().pareseData(json);
			String message;
			try {
				message=json.optString("message");
				success = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(109, success,"不正确的返回");
				e.printStackTrace();
				return;
			}
			// 服务端提示可继续借阅时返回特殊码
			if (success==0)
			{
				if (json.optInt("continue_borrow", 0)==1)
				{
					success=-8001;
				}
			}
			// optString gives "" for a missing message, so a missing message also falls back to
			// the default text.
			if (StringUtils.isBlank(message))
			{
				message="借阅失败";
			}
			apiCallback.onApiReturn(109, success, message);
		}
	}

	
	public void cancelBorrowOrderitem(String itemId,String booktype) throws JSONException {

		if (1 == prepareApiCall() && inAjax != 1) {

			String siteurl = PrefUtility.get("pref.siteurl",
					"https://library-cloud.example");
			String url = String.format(
					"%s/cloudils/api/order/GlobalCancelBorrow/real/%s", siteurl,
					itemId);
			// itemId goes into the URL path, and booktype travels as a request header.
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class);
			cb.weakHandler(this, "cancelBorrowCallback");
			cb.method(AQuery.METHOD_DELETE)
					.header("jwt", AppUtility.getJwt())
					.header("Content-Type", "application/json")
					.header("booktype", booktype);
			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	/**
	 * Handle 128. updateToken runs only on success.
	 */
	public void cancelBorrowCallback(String url, JSONObject json,
			AjaxStatus status) {

		handleNetWorkError(url, null, status, "DELETE");
		inAjax = 0;
		int handle = 128;
		if (json != null) {
			int success = 0;
			String itemid;
			try {
				success = json.getInt("success");
				// Both fields are required. If either is missing, the whole reply is reported as
				// an invalid response.
				itemid = json.getString("orderitemid");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success,
						"不正确的返回");
				e.printStackTrace();
				return;
			}
			if (success == 1) {
				AppUtility.getMyOrder();
				updateToken(status);
				// On success the message slot carries the cancelled order item id instead of text.
				apiCallback.onApiReturn(handle, success, itemid);
			} else {
				String sr = null;
				try {
					// errormsg may be absent. Then sr stays null and null is passed as the
					// message.
					sr = json.getString("errormsg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Failure passes the server's errormsg as the message.
				apiCallback.onApiReturn(handle, success, sr);
			}
		}
	}

	private JSONObject reserveOrderitemJson;
	/**
	 * Builds a reservation body with the book, pick address, library code and device info.
	 */
	public void reserveOrderitem(Long bookId, String district,
			String appartment, String libcode,boolean chkPickAddrOutservice) throws JSONException {

		if (1 == prepareApiCall() && inAjax != 1) {

			String siteurl = PrefUtility.get("pref.siteurl",
					"https://library-cloud.example");
			String url = String.format(
					"%s/cloudils/api/order/reserve/GlobalReal", siteurl);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "reserveOrderCallback");
			reserveOrderitemJson = new JSONObject();
			Book bk = AppUtility.getCurrentBook();
			if (bk != null) {
				reserveOrderitemJson.putOpt("bookID",bookId);
				reserveOrderitemJson.putOpt("district", district);
				reserveOrderitemJson.putOpt("appartment", appartment);
				reserveOrderitemJson.putOpt("libcode", libcode);
			} else {
				reserveOrderitemJson.putOpt("bookID",bookId);
				reserveOrderitemJson.putOpt("district", district);
				reserveOrderitemJson.putOpt("appartment", appartment);
				reserveOrderitemJson.putOpt("libcode", libcode);
			}
			
			if(chkPickAddrOutservice)
				reserveOrderitemJson.putOpt("chkPickAddrOutservice", 1);
			else
				reserveOrderitemJson.putOpt("chkPickAddrOutservice", 0);
			
			// Device details are attached after the pick address fields.
			OSInfo oi = new OSInfo();
			JSONObject joi = oi.buildJSON();
			reserveOrderitemJson.putOpt("osinfo", joi);
			StringEntity entity = null;
			try {
				entity = new StringEntity(reserveOrderitemJson.toString(),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			cb.method(AQuery.METHOD_POST)
					.header("Content-Type", "application/json")
					.header("jwt", AppUtility.getJwt()).param("%entity", entity);
			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	/**
	 * Handle 111.
	 */
	public void reserveOrderCallback(String url, JSONObject json,
			AjaxStatus status) {

		handleNetWorkError(url, reserveOrderitemJson, status, "POST");
		reserveOrderitemJson = null;
		inAjax = 0;
		int handle = 111;
		if (json != null) {
			int success = 0;
			String message;
			try {
				success = json.getInt("success");
				message=json.optString("message");
				// message falls back to errormsg when it is blank, so the caller gets some text on
				// success too.
				if (message.trim().equals(""))
				{
					message=json.optString("errormsg");
				}
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的返回");
				e.printStackTrace();
				return;
			}
			if (success == 1) {
				MyOrderItems myOrders = AppUtility.getMyCurrentItems();
				// After a successful reservation the current items are unchecked.
				myOrders.setChecked(false);
				updateToken(status);
				apiCallback.onApiReturn(handle, success,message);
			} else {
				String sr = json.optString("errormsg");
				// Same -8001 mapping as addOrderCallback when the server allows continued
				// borrowing.
				if (success==0)
				{
					int continueBorrow=json.optInt("continue_borrow", 0);
					if (continueBorrow==1)
					{
						success=-8001;
					}
				}
				// Failure text is prefixed so the caller can show it directly.
				apiCallback.onApiReturn(handle, success,
						"错误消息:" + sr);
			}
		}
	}

	public void cancelReserveitem(String itemId) throws JSONException {

		if (1 == prepareApiCall() && inAjax != 1) {

			String siteurl = PrefUtility.get("pref.siteurl",
					"https://library-cloud.example");
			// itemId goes into the URL path. The reply is handled by cancelReserveCallback.
			String url = String.format(
					"%s/cloudils/api/order/GlobalCancelReserve/real/%s", siteurl,
					itemId);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class);
			cb.weakHandler(this, "cancelReserveCallback");
			cb.method(AQuery.METHOD_DELETE)
					.header("jwt", AppUtility.getJwt())
					.header("Content-Type", "application/json");
			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}
}
