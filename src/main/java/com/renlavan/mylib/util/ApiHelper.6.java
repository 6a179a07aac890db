package com.renlavan.mylib.util;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.sdll.mylib.PQuery;
import com.renlavan.sdll.mylib.data.MyCurPreReturnBook;
import com.renlavan.sdll.mylib.data.Pay4UBook;
import com.renlavan.sdll.mylib.data.Pay4uBookClasses;
import com.renlavan.sdll.mylib.data.Pay4uBooks;
import java.io.UnsupportedEncodingException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the pay4u endpoints. Each public call posts or gets one request, and its callback
 * reports through apiCallback.onApiReturn(handle, success, message). The handle identifies the
 * request: 155 to 162.
 */
public class ApiHelper {

	/**
	 * Request bodies are kept here until the matching callback logs them through
	 * handleNetWorkError.
	 */
	private JSONObject scanIsbnToMyStudyJson = null;
	private JSONObject queryPay4UBookByIsbnJson = null;
	private JSONObject queryPay4UPreJson = null;
	private JSONObject queryPay4UOnlineBookByTitleJson = null;
	private JSONObject queryPay4UOnlinePreJson = null;
	private JSONObject queryPay4ClassesBookJson = null;

	/**
	 * 当前实例绑定的view
	 */
	PQuery aq = null;
	/**
	 * 在访问网络时等待的组件对象
	 */
	View progress = null;
	/**
	 * API回调对象
	 */
	OnApiCallback apiCallback = null;
	/**
	 * 是否正在访问网络
	 */
	public int inAjax = 0;

	/**
	 * Handle 155. The response reaches the listener only when json is non-null. On success the
	 * shared return list is rebuilt and the token refreshed.
	 */
	public void obtainMyCurPreReturnBookCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, null, status, "GET");
		// The flag is cleared before the null check, so a failed request with no JSON body still
		// unblocks the next call.
		inAjax = 0;
		int handle = 155;
		if (json != null) {
			int success = 0;
			String message = null;
			try {
				success = json.getInt("success");
				message = json.getString("message");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			if (success == 1) { // 成功，包括更新Token
				MyCurPreReturnBook myPreReturnBook = AppUtility.getMyCurPreReturnBook();
				myPreReturnBook.clear();
				updateToken(status);
				try {
					myPreReturnBook.parse("data", json);
				} catch (JSONException e) {
					apiCallback.onApiReturn(handle, 999, "返回格式异常。");
					e.printStackTrace();
				}
				apiCallback.onApiReturn(handle, success, message);
			} else {
				apiCallback.onApiReturn(handle, success, message);
			}
		}
	}

	public void queryPay4UBookByIsbn(String isbn) throws JSONException {
		// Only one request runs at a time. A call made while inAjax is 1, or when prepareApiCall
		// does not return 1, is dropped without telling apiCallback.
		if (1 != prepareApiCall() || inAjax == 1) {
			return;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
		String url = String.format("%s/cloudils/api/pay4u/prePayBook", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		// weakHandler finds the callback by this method name through reflection and holds this
		// helper only weakly, so renaming queryPay4UBookByIsbnCallback breaks the response
		// silently. Its signature must stay (String, JSONObject, AjaxStatus).
		cb.url(url).type(JSONObject.class).weakHandler(this, "queryPay4UBookByIsbnCallback");
		queryPay4UBookByIsbnJson = new JSONObject();
		try {
			// putOpt does nothing when the value is null, so a null isbn sends a body without an
			// "isbn" key.
			queryPay4UBookByIsbnJson.putOpt("isbn", isbn);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			// UTF-8 is always supported by the platform, so this catch never leaves entity null.
			entity = new StringEntity(queryPay4UBookByIsbnJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// In AQuery, method 1 is POST and method 0 is GET, and the "%entity" param sends the
		// StringEntity as the raw request body instead of form fields.
		cb.method(1).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
		// When a progress view is set, AQuery shows it while the request runs and hides it when
		// the request finishes.
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		// The flag is set after dispatch and reset only at the top of the matching callback.
		inAjax = 1;
	}

	public void queryPay4UBookByIsbnCallback(String url, JSONObject json, AjaxStatus status) {
		// The request body is passed in for error reporting and then dropped, so it is kept in a
		// field only while the request is pending.
		handleNetWorkError(url, queryPay4UBookByIsbnJson, status, "POST");
		queryPay4UBookByIsbnJson = null;
		inAjax = 0;
		int handle = 156;
		if (json != null) {
			int success = 0;
			String message = null;
			try {
				success = json.getInt("success");
				message = json.getString("message");
			} catch (JSONException e) {
				// success may already hold the parsed value if only "message" was missing.
				// Otherwise it is still 0.
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			if (success == 1) { // 成功，包括更新Token
				Pay4uBooks payBooks = AppUtility.getPayBooks();
				// Clearing before updateToken and parse means a parse failure leaves the shared
				// list empty rather than stale.
				payBooks.clear();
				updateToken(status);
				try {
					payBooks.parse("data", json);
				} catch (JSONException e) {
					// After a parse failure the listener is called twice: first with 999, then
					// with the original success and message.
					apiCallback.onApiReturn(handle, 999, "返回格式异常。");
					e.printStackTrace();
				}
				apiCallback.onApiReturn(handle, success, message);
			} else if (success == 0) {
				// A "success":0 reply also empties the shared list, so screens reading getPayBooks
				// show no leftover results.
				Pay4uBooks payBooks = AppUtility.getPayBooks();
				payBooks.clear();
				apiCallback.onApiReturn(handle, success, message);
			} else {
				apiCallback.onApiReturn(handle, success, message);
			}
		}
	}

	public void queryPay4UPre(Pay4UBook book) throws JSONException {
		if (1 != prepareApiCall() || inAjax == 1) {
			return;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
		String url = String.format("%s/cloudils/api/pay4u/prePayBook/reserve", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "queryPay4UPreCallback");
		queryPay4UPreJson = new JSONObject();
		try {
			queryPay4UPreJson.putOpt("bookid", book.getId());
			queryPay4UPreJson.putOpt("isbn", book.getIsbn());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(queryPay4UPreJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(1).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}

	public void queryPay4UPreCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, queryPay4UPreJson, status, "POST");
		queryPay4UPreJson = null;
		inAjax = 0;
		int handle = 157;
		if (json != null) {
			int success = 0;
			String message = null;
			try {
				success = json.getInt("success");
				message = json.getString("message");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			apiCallback.onApiReturn(handle, success, message);
		}
	}

	public void queryPay4Classes() throws JSONException {
		if (1 != prepareApiCall() || inAjax == 1) {
			return;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
		String url = String.format("%s/cloudils/api/pay4u//book/classes", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "queryPay4ClassesCallback");
		// Content-Type is sent on this GET even though it carries no body.
		cb.method(0).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}

	public void queryPay4ClassesCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, null, status, "GET");
		inAjax = 0;
		int handle = 162;
		if (json != null) {
			int success = 0;
			String message = null;
			try {
				success = json.getInt("success");
				message = json.getString("message");
				// Any success other than 1 returns here without calling the listener, so the
				// caller gets no reply for a failed class query.
				if(1 != success) return;
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			
			Pay4uBookClasses payBookClasses = AppUtility.getPayBookClasses();
			try {
				payBookClasses.clear();
				payBookClasses.parse("data", json);
			} catch (JSONException e) {
				// A parse error is only logged here, and the listener still receives success 1.
				e.printStackTrace();
			}
			apiCallback.onApiReturn(handle, success, message);
		}
	}
	
	public void queryPay4UOnlineBook(int curpage, int columns) throws JSONException {
		if (1 != prepareApiCall() || inAjax == 1) {
			return;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
		// curpage and columns go into the URL path. For example, page 2 with 10 columns ends the
		// path in /query/2/10.
		String url = String.format("%s/cloudils/api/pay4u/prePayBook/online/query/%d/%d", siteurl, curpage, columns);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "queryPay4UOnlineBookCallback");
		cb.method(0).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}

	public void queryPay4UOnlineBookCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, null, status, "GET");
		inAjax = 0;
		int handle = 158;
		if (json != null) {
			// Unlike the other callbacks, a missing "success" reads as 0 rather than a format
			// error. That reply then takes the clearing branch below.
			int success = json.optInt("success", 0);
			String message = json.optString("message");
			if (success == 1) { // 成功，包括更新Token
				Pay4uBooks payBooks = AppUtility.getPayBooks();
				payBooks.clear();
				updateToken(status);
				try {
					payBooks.parse("data", json);
				} catch (JSONException e) {
					apiCallback.onApiReturn(handle, 999, "返回格式异常。");
					e.printStackTrace();
				}
				apiCallback.onApiReturn(handle, success, message);
			} else if (success == 0) {
				Pay4uBooks payBooks = AppUtility.getPayBooks();
				payBooks.clear();
				apiCallback.onApiReturn(handle, success, message);
			} else {
				apiCallback.onApiReturn(handle, success, message);
			}
		}
	}
	
	public void queryPay4ClassesBook(String classes, int page,int pageSize) throws JSONException {
		if (1 != prepareApiCall() || inAjax == 1) {
			return;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
		String url = String.format("%s/cloudils/api/pay4u/book/class", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "queryPay4ClassesBookCallback");

		queryPay4ClassesBookJson = new JSONObject();
		try {
			queryPay4ClassesBookJson.putOpt("classname", classes);
			// The server field names here are curPage and pageColumns. The title query uses
			// curpage and columns instead.
			queryPay4ClassesBookJson.putOpt("curPage", page);
			queryPay4ClassesBookJson.putOpt("pageColumns", pageSize);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(queryPay4ClassesBookJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		cb.method(1).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}
	
	public void queryPay4ClassesBookCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, queryPay4ClassesBookJson, status, "POST");
		queryPay4ClassesBookJson = null;
		inAjax = 0;
		// This uses handle 158, the same as queryPay4UOnlineBookCallback, so the listener cannot
		// tell these two replies apart by handle.
		int handle = 158;
		if (json != null) {
			int success = 0;
			String message = null;
			try {
				success = json.getInt("success");
				message = json.getString("message");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			if (success == 1) { // 成功，包括更新Token
				Pay4uBooks payBooks = AppUtility.getPayBooks();
				payBooks.clear();
				updateToken(status);
				try {
					payBooks.parse("data", json);
				} catch (JSONException e) {
					apiCallback.onApiReturn(handle, 999, "返回格式异常。");
					e.printStackTrace();
				}
				apiCallback.onApiReturn(handle, success, message);
			} else if (success == 0) {
				Pay4uBooks payBooks = AppUtility.getPayBooks();
				payBooks.clear();
				apiCallback.onApiReturn(handle, success, message);
			} else {
				apiCallback.onApiReturn(handle, success, message);
			}
		}
	}

	public void queryPay4UOnlineBookByTitle(String title, int curpage, int columns) throws JSONException {
		if (1 != prepareApiCall() || inAjax == 1) {
			return;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
		String url = String.format("%s/cloudils/api/pay4u/prePayBook/online/query/title", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "queryPay4UOnlineBookByTitleCallback");

		queryPay4UOnlineBookByTitleJson = new JSONObject();
		try {
			queryPay4UOnlineBookByTitleJson.putOpt("title", title);
			queryPay4UOnlineBookByTitleJson.putOpt("curpage", curpage);
			queryPay4UOnlineBookByTitleJson.putOpt("columns", columns);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(queryPay4UOnlineBookByTitleJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		cb.method(1).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}

	public void queryPay4UOnlineBookByTitleCallback(String url, JSONObject json, AjaxStatus status) {
		// The request body is not nulled here. The next call to queryPay4UOnlineBookByTitle
		// replaces it.
		handleNetWorkError(url, queryPay4UOnlineBookByTitleJson, status, "POST");
		inAjax = 0;
		int handle = 159;
		if (json != null) {
			int success = 0;
			String message = null;
			try {
				success = json.getInt("success");
				message = json.getString("message");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			if (success == 1) { // 成功，包括更新Token
				Pay4uBooks payBooks = AppUtility.getPayBooks();
				payBooks.clear();
				updateToken(status);
				try {
					payBooks.parse("data", json);
				} catch (JSONException e) {
					apiCallback.onApiReturn(handle, 999, "返回格式异常。");
					e.printStackTrace();
				}
				apiCallback.onApiReturn(handle, success, message);
			} else if (success == 0) {
				Pay4uBooks payBooks = AppUtility.getPayBooks();
				payBooks.clear();
				apiCallback.onApiReturn(handle, success, message);
			} else {
				apiCallback.onApiReturn(handle, success, message);
			}
		}
	}

	public void queryPay4UQualification() throws JSONException {
		if (1 != prepareApiCall() || inAjax == 1) {
			return;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
		String url = String.format("%s/cloudils/api/pay4u/reader/qualification", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "queryPay4UQualificationCallback");
		cb.method(0).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}

	public void queryPay4UQualificationCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, null, status, "GET");
		inAjax = 0;
		int handle = 160;
		if (json != null) {
			// -1 marks "not parsed", so a JSON error before "success" is read reports -1 rather
			// than a real status.
			int success = -1;
			String message = null;
			try {
				success = json.getInt("success");
				message = json.getString("message");
				// Only 0 and 1 reach the listener. Any other status is dropped without a reply.
				if(0 != success && 1 != success) return;
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			apiCallback.onApiReturn(handle, success, message);
		}
	}

	public void queryPay4UOnlinePre(int bookid) throws JSONException {
		if (1 != prepareApiCall() || inAjax == 1) {
			return;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
		String url = String.format("%s/cloudils/api/pay4u/prePayBook/online/reserve", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "queryPay4UOnlinePreCallback");
		queryPay4UOnlinePreJson = new JSONObject();
		try {
			queryPay4UOnlinePreJson.putOpt("bookid", bookid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(queryPay4UOnlinePreJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(1).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}

	public void queryPay4UOnlinePreCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, queryPay4UOnlinePreJson, status, "POST");
		queryPay4UOnlinePreJson = null;
		inAjax = 0;
		int handle = 161;
		if (json != null) {
			int success = 0;
			String message = null;
			try {
				success = json.getInt("success");
				message = json.getString("message");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			apiCallback.onApiReturn(handle, success, message);
		}
	}

	public void queryPay4URule() throws JSONException {
		if (1 != prepareApiCall() || inAjax == 1) {
			return;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
		String url = String.format("%s/cloudils/api/pay4u/rules", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "queryPay4URuleCallback");
		cb.method(0).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}

	public void queryPay4URuleCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, null, status, "GET");
		inAjax = 0;
		// This shares handle 161 with queryPay4UOnlinePreCallback.
		int handle = 161;
		if (json != null) {
			int success = 0;
			String message = null;
			String data = null;
			try {
				success = json.getInt("success");
				message = json.getString("message");
				// "data" is read before the status check, so a failure reply without "data" is
				// reported as a format error instead of being ignored.
				data = json.getString("data");
				if(1 != success) return;
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			Pay4uBooks payBooks = AppUtility.getPayBooks();
			// The rules text is stored on the shared Pay4uBooks object. On success only, the
			// listener is then notified.
			payBooks.setRules(data);
			apiCallback.onApiReturn(handle, success, message);
		}
	}

	public void scanIsbnToMyStudy(String isbn) throws JSONException {
		if (1 != prepareApiCall() || inAjax == 1) {
			return;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
		String url = String.format("%s//cloudils/api/showbook/isbn/detailList", siteurl);
		LogUtil.e("scanIsbnToMyStudy","==="+url);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "scanIsbnToMyStudyCallback");
		scanIsbnToMyStudyJson = new JSONObject();
		// These putOpt calls are not caught, so a JSONException propagates to the caller, which is
		// why this method declares it.
		scanIsbnToMyStudyJson.putOpt("isbn", isbn);
		// AppUtility.user must be set before this call, or getUserId throws.
		scanIsbnToMyStudyJson.putOpt("userid", AppUtility.user.getUserId());
		LogUtil.e("scanIsbnToMyStudy","==="+scanIsbnToMyStudyJson.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(scanIsbnToMyStudyJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(1).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}

}
