package com.renlavan.mylib.util;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.sdll.mylib.MainApplication;
import com.renlavan.sdll.mylib.PQuery;
import com.renlavan.sdll.mylib.push.AESUtil;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's JSON API requests through AQuery and hands each result to apiCallback under a
 * numeric handle. Each handle tells the listener which request answered, for example 190 for
 * getBookFromBox and 121 for register/finish. At most one guarded request runs at a time.
 */
public class ApiHelper {

	/**
	 * Each request body is kept in a field until its callback runs, so handleNetWorkError can be
	 * given the body that was sent. The callback then sets the field back to null.
	 */
	private JSONObject getCanOrderJson;

	private JSONObject prePayInfoJson;

	private JSONObject requestBookDetailJson;

	private JSONObject querySystemConfigJson;

	private JSONObject sendVerifyRealnameJson;

	private JSONObject studyCollectJson;

	private JSONObject getBookFromBoxJson;

	private JSONObject finishRegistJson;

	/**
	 * Set to 1 after a request is sent and back to 0 at the start of every callback. Methods that
	 * check it return without a callback while it is 1.
	 */
	public int inAjax = 0;

	PQuery aq = null;
	View progress = null;
	OnApiCallback apiCallback = null;

	/**
	 * AQuery finds this method by the name given to weakHandler, so renaming it stops delivery.
	 * The callback is not called when success is not 1, and it is not called when json is null.
	 */
	public void requestStudyCollectCallback(String url, JSONObject json,AjaxStatus status) {
		handleNetWorkError(url, studyCollectJson, status, "POST");
		studyCollectJson = null;
		inAjax = 0;

		int handle = 188;
		LogUtil.e("requestStudyCollectCallback", String.valueOf(json));
		if (json != null) {
			int success = 0;
			try {
				success = json.getInt("success");
				if(success != 1) return;

			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}

			// The old list is cleared first, so after a failed parse only the items parsed before
			// the error remain. The listener is still told success.
			AppUtility.getStudyListCollection().getstudyLists().clear();
			try {
				AppUtility.getStudyListCollection().parse("data", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
  
			apiCallback.onApiReturn(handle, success, "");
			return;
		}
	}
	
	public void requestGetBookFromBox(String appartmentcode) throws JSONException{
		// The request goes ahead only when prepareApiCall returns 1. Otherwise nothing is sent and
		// no callback follows.
		if (1 != prepareApiCall()) {
			return;
		}
		if(1 == inAjax) return;
		String siteurl = PrefUtility.get(
				"pref.siteurl", "https://api.example");
		String url = String.format("%s/cloudils/api/order/getBookFromBox",
				siteurl);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class)
				.weakHandler(this, "requestGetBookFromBoxCallback");

		// 参数
		JSONObject joson = new JSONObject();
		// The real parameters are AES-encrypted and Base64-encoded, then sent as the single field
		// "data". The callback decrypts the reply with the same key.
		joson.putOpt("appartmentcode", appartmentcode);
		getBookFromBoxJson = new JSONObject();
		try {
			getBookFromBoxJson.putOpt("data", AESUtil.getInstance("YOUR_AES_KEY").encryptBase64(joson.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtil.e("requestGetBookFromBox", getBookFromBoxJson.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(getBookFromBoxJson.toString(),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// In AQuery, method 1 is POST and method 0 is GET. The "%entity" parameter sends the
		// StringEntity as the raw request body instead of form fields.
		cb.method(1).header("jwt", AppUtility.getJwt())
				.header("Content-Type", "application/json")
				.param("%entity", entity);
		// 调用API
		if (null != progress) {
			// When a progress view is set, AQuery shows it while the request runs.
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}

		// The flag is set only after ajax() has been called, so a guard check made before this
		// point still sees 0.
		inAjax = 1;
	}
	
	public void requestGetBookFromBoxCallback(String url, JSONObject json,
			AjaxStatus status) {
		handleNetWorkError(url, getBookFromBoxJson, status, "POST");
		getBookFromBoxJson = null;
		inAjax = 0;

		int handle = 190;
		LogUtil.e("requestGetBookFromBox", String.valueOf(json));
		if (json != null) {
			String data = "";
			try {
				// A reply without "data" returns quietly, and the listener gets no call.
				data = json.getString("data");
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
			try {
				
				// The decrypted text holds "result" and "message". optInt turns a missing result
				// into 0.
				JSONObject jsonStr = new JSONObject(AESUtil.getInstance("YOUR_AES_KEY").decryptBase64(new ByteArrayInputStream(data.getBytes())));
				int success = jsonStr.optInt("result");
				String message = jsonStr.optString("message");

				apiCallback.onApiReturn(handle, success, message);
				return;
			}catch (Exception e) {
				e.printStackTrace();
				return;
			} 
			
		}
	}
	
	/**
	 * This method does not check inAjax before sending, but it still sets the flag, so guarded
	 * requests wait until this callback runs.
	 */
	public void requestGetCanOrder() throws JSONException {
		String siteurl = PrefUtility.get("pref.siteurl",
				"https://api.example");
		String url = String.format(
				"%s/cloudils/api/systemConfig/getSystemConfig", siteurl);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

		cb.url(url).type(JSONObject.class)
				.weakHandler(this, "requestGetCanOrderCallback");

		getCanOrderJson = new JSONObject();
		getCanOrderJson.putOpt("key", "orderStatusList");
		LogUtil.e("requestGetCanOrder", getCanOrderJson.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(getCanOrderJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		cb.method(1).header("Content-Type", "application/json")
				.param("%entity", entity);
		// 调用API
		if (null != progress) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}

		inAjax = 1;
	}
	
	public void requestGetCanOrderCallback(String url, JSONObject json,
			AjaxStatus status) {
		handleNetWorkError(url, getCanOrderJson, status, "POST");
		getCanOrderJson = null;
		inAjax = 0;

		int handle = 191;
		LogUtil.e("requestGetCanOrder", String.valueOf(json));
		if (json != null) {
			int success = 0;
			String message = "";
			// Here the status comes from "result", not "success". The message sent to the listener
			// is always empty.
			success = json.optInt("result");

			try {
				AppUtility.getOrderStatusList().getOrderStatusList().clear();
				AppUtility.getOrderStatusList().parse("orderStatusList", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An exception thrown by the listener is caught here, so it does not reach AQuery.
			try{
				apiCallback.onApiReturn(handle, success, message);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * The three requestPrePayInfo overloads share one callback and one body field. Each overload
	 * adds one more key: orderno, then donotAuth.
	 */
	public void requestPrePayInfo(String model, String money, String levelcode)
			throws JSONException {
		if (1 != prepareApiCall()) {
			return;
		}
		if(1 == inAjax) return;
		String siteurl = PrefUtility.get(
				"pref.siteurl", "https://api.example");
		String url = String.format("%s/cloudils/api/getPayInfo",
				siteurl);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class)
				.weakHandler(this, "requestPrePayInfoCallback");

		// 参数
		prePayInfoJson = new JSONObject();
		prePayInfoJson.putOpt("model", model);
		prePayInfoJson.putOpt("money", money);
		// AppUtility.user must be set before this call.
		prePayInfoJson.putOpt("userid", AppUtility.user.getUserId());
		prePayInfoJson.putOpt("levelcode", levelcode);
		LogUtil.e("requestPrePayInfo", prePayInfoJson.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(prePayInfoJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		cb.method(1).header("jwt", AppUtility.getJwt())
				.header("Content-Type", "application/json")
				.param("%entity", entity);
		// 调用API
		if (null != progress) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}

		inAjax = 1;
	}
	
	public void requestPrePayInfo(String model, String money, String levelcode, String orderno)
			throws JSONException {
		if (1 != prepareApiCall()) {
			return;
		}
		if(1 == inAjax) return;
		String siteurl = PrefUtility.get(
				"pref.siteurl", "https://api.example");
		String url = String.format("%s/cloudils/api/getPayInfo",
				siteurl);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class)
				.weakHandler(this, "requestPrePayInfoCallback");

		// 参数
		prePayInfoJson = new JSONObject();
		prePayInfoJson.putOpt("model", model);
		prePayInfoJson.putOpt("money", money);
		prePayInfoJson.putOpt("userid", AppUtility.user.getUserId());
		prePayInfoJson.putOpt("levelcode", levelcode);
		prePayInfoJson.putOpt("orderno", orderno);
		StringEntity entity = null;
		try {
			entity = new StringEntity(prePayInfoJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		cb.method(1).header("jwt", AppUtility.getJwt())
				.header("Content-Type", "application/json")
				.param("%entity", entity);
		// 调用API
		if (null != progress) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}

		inAjax = 1;
	}
	
	public void requestPrePayInfo(String model, String money, String levelcode, String orderno, int donotAuth)
			throws JSONException {
		if (1 != prepareApiCall()) {
			return;
		}
		if(1 == inAjax) return;
		String siteurl = PrefUtility.get(
				"pref.siteurl", "https://api.example");
		String url = String.format("%s/cloudils/api/getPayInfo",
				siteurl);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class)
				.weakHandler(this, "requestPrePayInfoCallback");

		// 参数
		prePayInfoJson = new JSONObject();
		prePayInfoJson.putOpt("model", model);
		prePayInfoJson.putOpt("money", money);
		prePayInfoJson.putOpt("userid", AppUtility.user.getUserId());
		prePayInfoJson.putOpt("levelcode", levelcode);
		prePayInfoJson.putOpt("orderno", orderno);
		prePayInfoJson.putOpt("donotAuth", donotAuth);
		
		StringEntity entity = null;
		try {
			entity = new StringEntity(prePayInfoJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		cb.method(1).header("jwt", AppUtility.getJwt())
				.header("Content-Type", "application/json")
				.param("%entity", entity);
		// 调用API
		if (null != progress) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}

		inAjax = 1;
	}
	
	public void requestPrePayInfoCallback(String url, JSONObject json,
			AjaxStatus status) {
		handleNetWorkError(url, prePayInfoJson, status, "POST");
		prePayInfoJson = null;
		inAjax = 0;

		int handle = 189;
		LogUtil.e("requestPrePayInfo", String.valueOf(json));
		if (json != null) {
			int success = 0;
			String message = "";
			try {
				// getInt throws when "success" is missing or not a number. The listener then gets
				// 0 and the format message.
				success = json.getInt("success");
				message = json.optString("message");

			} catch (JSONException e1) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e1.printStackTrace();
				return;
			}
			if (success == 1) {
				try {
					// On success, the pay data is decrypted and stored through saveAlipayDebt
					// before the listener is told, so the listener can read it at once.
					String data = json.getString("data");
					
					JSONObject jsonStr = new JSONObject(AESUtil.getInstance("YOUR_AES_KEY").decryptBase64(new ByteArrayInputStream(data.getBytes())));
					LogUtil.e("alipayDebt", "========================:"+jsonStr.toString());
					AppUtility.getAlipayDebt().saveAlipayDebt(jsonStr);
					apiCallback.onApiReturn(handle, success, message);
				} catch (JSONException e) {
					e.printStackTrace();

					apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
					return;
				}catch (Exception e) {
					e.printStackTrace();

					apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
					return;
				} 
			} else {
				message = json.optString("message");
				apiCallback.onApiReturn(handle, success, message);
			}
		}
	}

	public void requestLoanRuleList() throws JSONException {
		if (1 != prepareApiCall()) {
			return;
		}
		if (1 == inAjax)
			return;
		String siteurl = PrefUtility.get("pref.siteurl",
				"https://api.example");
		String url = String.format(
				"%s/cloudils/api/perLoan/loanRuleList", siteurl);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class)
				.weakHandler(this, "requestLoanRuleListCallback");

		// This GET sends no body, so handleNetWorkError is given null in the callback.
		cb.method(0).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
				
		// 调用API
		if (null != progress) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}

		inAjax = 1;
	}

	public void requestLoanRuleListCallback(String url, JSONObject json,
			AjaxStatus status) {
		handleNetWorkError(url, null, status, "GET");
		inAjax = 0;
		int handle = 200;
		if (json != null) {
            LogUtil.e("requestLoanRuleList", json.toString());
            int result = 0;
            String message = "";

			try {
				result = json.optInt("result");
				json.optInt("error_code");
				message = json.optString("message");
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}

			if (result == 1) {

				// Old rules are cleared only when result is 1. A failed reply leaves the previous
				// list in place.
				AppUtility.getLoanRules().clear();
				try {
					AppUtility.getLoanRules().parse("data", json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			apiCallback.onApiReturn(handle, result, message);
		}
	}

	public void requestBookDetail(String bookid) throws JSONException {
		if (1 != prepareApiCall()) {
			return;
		}
		if (1 == inAjax)
			return;
		String siteurl = PrefUtility.get("pref.siteurl",
				"https://api.example");
		String url = String.format(
				"%s/cloudils/api/GlobalBookDetail/getBookDetail", siteurl);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class)
				.weakHandler(this, "requestBookDetailCallback");

		requestBookDetailJson = new JSONObject();
		try {
			requestBookDetailJson.putOpt("bookid", bookid);
			// MainApplication.currentLocation must be set. The keys are sent exactly as the server
			// reads them, including "longtitude".
			requestBookDetailJson.putOpt("latitude",
					MainApplication.currentLocation.getLatitude());
			requestBookDetailJson.putOpt("longtitude",
					MainApplication.currentLocation.getLongitude());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(requestBookDetailJson.toString(),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		cb.method(1).header("jwt",  AppUtility.getJwt())
				.header("Content-Type", "application/json")
				.param("%entity", entity);
		// 调用API
		if (null != progress) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}

		inAjax = 1;
	}

	public void requestBookDetailCallback(String url, JSONObject json,
			AjaxStatus status) {
		handleNetWorkError(url, requestBookDetailJson, status,
				"POST");
		requestBookDetailJson = null;
		inAjax = 0;
		int handle = 199;
		if (json != null) {
			LogUtil.e("requestBookDetail", json.toString());
			int result = 0;
			String message = "";
			try {
				result = json.optInt("result");
				json.optInt("err_code");
				message = json.optString("message");
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			if (result == 1) {

				try {
					// Detail is parsed into the shared search-book detail only when result is 1.
					// The listener is called either way.
					AppUtility.getSearchBookDetail().parse("data", json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			apiCallback.onApiReturn(handle, result, message);
		}
	}
	
	/**
	 *  
	 * @param paraString key 
	 * @param queryType 当queryType = 1 查询每单位的积分
	 * @throws JSONException
	 */
	public void querySystemConfig(String paraString, int queryType)
			throws JSONException {
		String siteurl = PrefUtility.get("pref.siteurl",
				"https://api.example");
		String url = String.format(
				"%s/cloudils/api/systemConfig/getSystemConfig", siteurl);
		// Only queryType 1 is mapped to a callback, queryIntegralPerUnitCallback.
		String callbackMethod = "";
		switch (queryType) {
		case 1:
			callbackMethod = "queryIntegralPerUnitCallback";
			break;
		}
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class)
				.weakHandler(this, callbackMethod);

		querySystemConfigJson = new JSONObject();
		querySystemConfigJson.putOpt("key", paraString);
		LogUtil.e("querySystemConfig", querySystemConfigJson.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(querySystemConfigJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(1).header("Content-Type", "application/json")
				.param("%entity", entity);
		// 调用API
		if (null != progress) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}

		inAjax = 1;
	}
	
	public void queryIntegralPerUnitCallback(String url, JSONObject json, AjaxStatus status){
		handleNetWorkError(url, querySystemConfigJson, status,
				"POST");
		querySystemConfigJson = null;
		inAjax = 0;
		int handle = 192;
		LogUtil.e("queryIntegralPerUnitCallback", String.valueOf(json));
		if (json != null) {
			LogUtil.e("requestLoanRuleList", json.toString());
			int result = 0;
			String message = "";
			try {
				result = json.optInt("result");
				json.optInt("error_code");
				message = json.optString("message");
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}

			if (result == 1) {
				try {
					// When "integralperunit" is missing or not a number, 20 is stored.
					AppUtility.setIntegralPerUnti(json.optInt("integralperunit", 20));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			apiCallback.onApiReturn(handle, result, message);
		}
	}

	/**
	 *  验证
	 * @param username
	 * @param realname
	 * @throws JSONException
	 */
	public void sendVerifyRealname(String username, String realname)
			throws JSONException {
		if (1 != prepareApiCall()) {
			return;
		}
		if (1 == inAjax)
			return;

		String siteurl = PrefUtility.get("pref.siteurl",
				"https://api.example");
		String url = String.format(
				"%s/cloudils/api/users/authentication", siteurl);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class)
				.weakHandler(this, "verifyRealnameCallback");

		sendVerifyRealnameJson = new JSONObject();
		// The username argument is sent as "idcard", and realname as "name".
		sendVerifyRealnameJson.putOpt("idcard", username);
		sendVerifyRealnameJson.putOpt("name", realname);

		StringEntity entity = null;
		try {
			entity = new StringEntity(sendVerifyRealnameJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(1).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt())
				.param("%entity", entity);
		// 调用API
		if (null != progress) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}

		inAjax = 1;
	}

	public void verifyRealnameCallback(String url, JSONObject json,
			AjaxStatus status) {
		handleNetWorkError(url, sendVerifyRealnameJson, status,
				"POST");
		sendVerifyRealnameJson = null;
		inAjax = 0;
		int handle = 193;
		if (json != null) {
			LogUtil.e("verifyRealnameCallback", json.toString());
			int success = 0;
			String message = "";
			try {
				success = json.optInt("success");
				message = json.optString("message");
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}

			apiCallback.onApiReturn(handle, success, message);
		}
	}

	public void sendFinishRegist(String userid) throws JSONException {
		// An empty userid returns without sending anything and without a callback.
		if (1 == inAjax || StringUtils.isEmpty(userid))
			return;
		String siteurl = PrefUtility.get("pref.siteurl",
				"https://api.example");
		String url = String.format("%s/cloudils/api/register/finish",
				siteurl);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class)
				.weakHandler(this, "finishRegistCallback");

		finishRegistJson = new JSONObject();
		try {
			finishRegistJson.putOpt("userId", userid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(finishRegistJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(1).header("jwt",  AppUtility.getJwt())
				.header("Content-Type", "application/json")
				.param("%entity", entity);
		// 调用API
		if (null != progress) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}

		inAjax = 1;
	}

	public void finishRegistCallback(String url, JSONObject json,
			AjaxStatus status) {
		handleNetWorkError(url, finishRegistJson, status, "POST");
		finishRegistJson = null;
		inAjax = 0;

		int handle = 121;
		if (json != null) {
			int success = 0;
			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "注册出了点小问题");
				e.printStackTrace();
				return;
			}

			if (success == 1) {

				// The token is updated from the response before the listener is told, and only on
				// success.
				updateToken(status);
				apiCallback.onApiReturn(handle, success, "");
			} else {
				apiCallback.onApiReturn(handle, success, "注册出了点小问题");
			}
		}
	}
}
