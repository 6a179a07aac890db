package com.renlavan.mylib.util;

import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.sdll.mylib.PQuery;
import com.renlavan.sdll.mylib.data.Address;
import java.io.UnsupportedEncodingException;
import java.util.List;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the library's book-to-home, pick-up, comment and delivery calls. Each request method
 * builds its body, sends it asynchronously through aq, and names a callback. Each callback reports
 * errors, resets inAjax and passes a handle code with the result to apiCallback.
 */
public class ApiHelper {
	
	/**
	 * Every callback resets this to 0 when its response arrives, whether or not the request
	 * succeeded.
	 */
	public int inAjax = 0;

	/**
	 * aq must be assigned before any request method is called, because it is used without a null
	 * check.
	 */
	PQuery aq = null;
	View progress = null;
	OnApiCallback apiCallback = null;
	
	/**
	 * The request body is kept in a field so the callback can pass it to handleNetWorkError. A
	 * second addAddressList call before the first response overwrites it, and the first callback
	 * then reports and clears the second body.
	 */
	private JSONObject addAddressListJson;
	
	public void addAddressList(String province, String city, String region, String pointAddr, 
			String pointName, String pointPhone, String postcode) throws JSONException {
		// The site URL comes from preferences, and the fixed default is used when none has been
		// stored.
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		// AppUtility.user must be set before any request, because its user id is dereferenced to
		// build the path.
		String url = String.format("%s/cloudils/api/bookToHome/addressAdd/%s", siteurl, AppUtility.user.getUserId());
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();		
		// The handler is looked up by name and must have the signature (String, JSONObject,
		// AjaxStatus). The helper is held only weakly, so if nothing else keeps this instance
		// alive, the callback may never run.
		cb.url(url).type(JSONObject.class).weakHandler(this, "addAddressListCallback");
		{
			addAddressListJson = new JSONObject();
			// putOpt skips null values, so a null argument leaves its field out of the body
			// instead of sending JSON null.
			addAddressListJson.putOpt("province", province);
			addAddressListJson.putOpt("city", city);
			addAddressListJson.putOpt("region", region);
			addAddressListJson.putOpt("pointAddr", pointAddr);
			addAddressListJson.putOpt("pointName", pointName);
			addAddressListJson.putOpt("pointPhone", pointPhone);
			addAddressListJson.putOpt("postcode", postcode);
			
			LogUtil.e("addAddressList", addAddressListJson.toString());
			
			StringEntity se = null;
			try {
				// The entity is built from the same JSON that is kept in the field, so the body
				// logged on error matches what was sent. UTF-8 is always supported, so se is
				// non-null in practice.
				se = new StringEntity(addAddressListJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// 1 = POST
			cb.method(1)
			  .header("Content-Type", "application/json")
			  .header("jwt", AppUtility.getJwt())
			  .param("%entity", se);
		}
		// When a progress view is set, it is shown for the duration of this request. Otherwise the
		// call runs with no visible indicator.
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}
	
	/**
	 * 增加地址的回调函数
	 * @param url
	 * @param json
	 * @param status
	 */
	public void addAddressListCallback(String url, JSONObject json,
			AjaxStatus status) {
		// This must run before the field is cleared, or handleNetWorkError receives null instead
		// of the body that was sent.
		handleNetWorkError(url, addAddressListJson, status, "POST");
		addAddressListJson = null;

		inAjax = 0;
		int handle = 202;
		// When json is null, apiCallback is never notified. Only handleNetWorkError sees the
		// status, so the caller must not wait for onApiReturn after a failed request.
		if (json != null) {
			
			LogUtil.e("addAddressListCallback",json.toString());
			
			int result = -1;
			String message = null;
			try {
				// optInt and optString do not throw. A missing "result" yields 0 and a missing
				// "message" yields an empty string, so the -1 default above is never passed on.
				result = json.optInt("result");
				json.optInt("error_code");
				message = json.optString("message");
				
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}			
			if (result == 1) {
				message = json.optString("message");
			}
			// apiCallback must be set before any response arrives, because it is dereferenced
			// without a check. Handle 202 tells the listener this was an add-address reply.
			apiCallback.onApiReturn(handle, result, message);
		} 
	}
	
	public void setDefaultAddress(String appartmentid) throws JSONException {		
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/bookToHome/addressSetDefault/%s/%s", siteurl, AppUtility.user.getUserId(), appartmentid);
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();		
		cb.url(url).type(JSONObject.class).weakHandler(this, "setDefaultAddressCallback");
		{
			// 0 = GET
			cb.method(0)
			  .header("Content-Type", "application/json")
			  .header("jwt", AppUtility.getJwt());
		}
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}
	
	public void setDefaultAddressCallback(String url, JSONObject json,
			AjaxStatus status) {
		// No body is kept for GET requests, so null is reported with any error.
		handleNetWorkError(url, null, status, "GET");

		inAjax = 0;
		int handle = 203;
		if (json != null) {
			
			LogUtil.e("setDefaultAddressCallback",json.toString());
			
			int result = -1;
			String message = null;
			try {
				result = json.optInt("result");
				json.optInt("error_code");
				message = json.optString("message");
				
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}			
			if (result == 1) {
				message = json.optString("message");
			}
			apiCallback.onApiReturn(handle, result, message);
		} 
	}
	
	
	
	private JSONObject deleteAddressJson;
	
	public void deleteAddress(List<String> appartmentidLst) throws JSONException {
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/bookToHome/addressDelete/%s", siteurl, AppUtility.user.getUserId());
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();		
		// The handler name must match the callback method exactly, including the extra "s" in
		// "deletesAddressCallback". The method is found by name at runtime, so a mismatch is not
		// caught at compile time and the response is silently dropped.
		cb.url(url).type(JSONObject.class).weakHandler(this, "deletesAddressCallback");
		{
			
			deleteAddressJson = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			// appartmentidLst must not be null. An empty list sends an empty "appartmentidLst"
			// array.
			for (String appartmentid : appartmentidLst) {
				jsonArray.put(appartmentid);
			}
			
			deleteAddressJson.putOpt("appartmentidLst", jsonArray);
			
			LogUtil.e("appartmentidLst", deleteAddressJson.toString());
			
			StringEntity se = null;
			try {
				se = new StringEntity(deleteAddressJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			cb.method(1)
			  .header("Content-Type", "application/json")
			  .header("jwt", AppUtility.getJwt())
			  .param("%entity", se);
		}
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}
	
	public void deletesAddressCallback(String url, JSONObject json,
			AjaxStatus status) {
		handleNetWorkError(url, deleteAddressJson, status, "POST");
		deleteAddressJson = null;

		inAjax = 0;
		int handle = 204;
		if (json != null) {
			
			LogUtil.e("deletesAddressCallback",json.toString());
			
			int result = -1;
			String message = null;
			try {
				result = json.optInt("result");
				json.optInt("error_code");
				message = json.optString("message");
				
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}			
			if (result == 1) {
				message = json.optString("message");
			}
			apiCallback.onApiReturn(handle, result, message);
		} 
	}
	
	
	/**
	 * 修改地址
	 */
	
	private JSONObject modifyAddressJson;
	
	public void modifyAddress(String appartmentid, String province, String city, String region, String pointAddr, 
			String pointName, String pointPhone, String postcode) throws JSONException {
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/bookToHome/addressModify/%s", siteurl, AppUtility.user.getUserId());
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();		
		cb.url(url).type(JSONObject.class).weakHandler(this, "modifyAddressCallback");
		{
			modifyAddressJson = new JSONObject();
			modifyAddressJson.putOpt("appartmentid", appartmentid);
			modifyAddressJson.putOpt("province", province);
			modifyAddressJson.putOpt("city", city);
			modifyAddressJson.putOpt("region", region);
			modifyAddressJson.putOpt("pointAddr", pointAddr);
			modifyAddressJson.putOpt("pointName", pointName);
			modifyAddressJson.putOpt("pointPhone", pointPhone);
			modifyAddressJson.putOpt("postcode", postcode);
			
			LogUtil.e("modifyAddress", modifyAddressJson.toString());
			
			StringEntity se = null;
			try {
				se = new StringEntity(modifyAddressJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// 3 = PUT
			cb.method(3)
			  .header("Content-Type", "application/json")
			  .header("jwt", AppUtility.getJwt())
			  .param("%entity", se);
		}
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}
	
	public void modifyAddressCallback(String url, JSONObject json,
			AjaxStatus status) {
		handleNetWorkError(url, modifyAddressJson, status, "PUT");
		modifyAddressJson = null;

		inAjax = 0;
		int handle = 205;
		if (json != null) {
			
			LogUtil.e("modifyAddressCallback",json.toString());
			
			int result = -1;
			String message = null;
			try {
				result = json.optInt("result");
				json.optInt("error_code");
				message = json.optString("message");
				
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}			
			if (result == 1) {
				message = json.optString("message");
			}
			apiCallback.onApiReturn(handle, result, message);
		} 
	}
	

	/**
	 * 更新送书到家
	 * @param address
	 * @param itemidLst
	 * @param pointPrice
	 * @param sendBookType
	 * @throws JSONException
	 */

	private JSONObject updateToHomeBooksJson;
	
	/**
	 * address and itemidLst must be non-null, since both are dereferenced. The user id and card
	 * number travel in the body rather than in the path.
	 */
	public void updateToHomeBooks(Address address, List<String> itemidLst, String pointPrice, int sendBookType) throws JSONException {
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/bookToHome/updateToHomeBooks", siteurl);
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();		
		cb.url(url).type(JSONObject.class).weakHandler(this, "updateToHomeBooksCallback");
		{			
			updateToHomeBooksJson = new JSONObject();
			// The address fields are copied out of the Address object so the server receives the
			// current values with the order, not just the address id.
			updateToHomeBooksJson.putOpt("userid", AppUtility.user.getUserId());
			updateToHomeBooksJson.putOpt("ucardno", AppUtility.user.getCardNumber());
			updateToHomeBooksJson.putOpt("usersAddressId", address.getAppartmentid());
			updateToHomeBooksJson.putOpt("province", address.getProvince());
			updateToHomeBooksJson.putOpt("city", address.getCity());
			updateToHomeBooksJson.putOpt("region", address.getRegion());
			updateToHomeBooksJson.putOpt("pointAddr", address.getPointAddr());
			updateToHomeBooksJson.putOpt("pointName", address.getPointName());
			updateToHomeBooksJson.putOpt("pointPhone", address.getPointPhone());
			updateToHomeBooksJson.putOpt("pointPrice", pointPrice);
			updateToHomeBooksJson.putOpt("sendBookType", sendBookType);
			
			JSONArray jsonArray = new JSONArray();
			for (String itemid : itemidLst) {
				jsonArray.put(itemid);
			}			
			updateToHomeBooksJson.putOpt("itemidLst", jsonArray);
			
			LogUtil.e("updateToHomeBooks", updateToHomeBooksJson.toString());
			
			StringEntity se = null;
			try {
				se = new StringEntity(updateToHomeBooksJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			cb.method(1)
			  .header("Content-Type", "application/json")
			  .header("jwt", AppUtility.getJwt())
			  .param("%entity", se);
		}
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}
	
	/**
	 * 为借的书更改送书到家
	 * @param url
	 * @param json
	 * @param status
	 */
	public void updateToHomeBooksCallback(String url, JSONObject json,
			AjaxStatus status) {
		handleNetWorkError(url, updateToHomeBooksJson, status, "POST");
        updateToHomeBooksJson = null;

		inAjax = 0;
		int handle = 206;
		if (json != null) {
			
			LogUtil.e("updateToHomeBooksCallback",json.toString());
			
			int result = -1;
			String message = null;
			try {
				result = json.optInt("result");
				json.optInt("error_code");
				message = json.optString("message");
				
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}			
			// Unlike the other callbacks, this one passes "data" on success and "error_msg" on
			// failure. A listener for handle 206 must treat the text differently depending on
			// result.
			if (result == 1) {
				message = json.optString("data");
			} else {
				message = json.optString("error_msg");
			}
			apiCallback.onApiReturn(handle, result, message);
		} 
	}
	
	/**
	 * 取消送书到家
	 * @param itemid
	 * @throws JSONException
	 */
	public void cancelToHomeBooks(String itemid) throws JSONException {
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/bookToHome/cancelToHomeBooks/%s/%s", siteurl, AppUtility.user.getUserId(), itemid);
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();		
		cb.url(url).type(JSONObject.class).weakHandler(this, "cancelToHomeBooksCallback");
		{
			cb.method(0)
			  .header("Content-Type", "application/json")
			  .header("jwt", AppUtility.getJwt());
		}
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}
	
	public void cancelToHomeBooksCallback(String url, JSONObject json,
			AjaxStatus status) {
		handleNetWorkError(url, null, status, "GET");

		inAjax = 0;
		int handle = 207;
		if (json != null) {
			
			LogUtil.e("cancelToHomeBooksCallback",json.toString());
			
			int result = -1;
			String message = null;
			try {
				result = json.optInt("result");
				json.optInt("error_code");
				message = json.optString("message");
				
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}			
			// The message is passed to the listener whatever the value of result.
			message = json.optString("message");
			apiCallback.onApiReturn(handle, result, message);
		}
	}


	/**
	 * 	为借的书增加取书服务.
	 * @param address
	 * @param orderLst
	 * @param pointPrice
	 * @throws JSONException
	 */
	
	private JSONObject receiveBookOrdersAddJson;
	
	public void receiveBookOrdersAdd(Address address, List<JSONObject> orderLst, String pointPrice) throws JSONException {
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/bookGetFromHome/receiveBookOrdersAdd/%s", siteurl, AppUtility.user.getUserId());
				
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();		
		cb.url(url).type(JSONObject.class).weakHandler(this, "receiveBookOrdersAddCallback");
		{			
			receiveBookOrdersAddJson = new JSONObject();
			receiveBookOrdersAddJson.putOpt("userid", AppUtility.user.getUserId());
			receiveBookOrdersAddJson.putOpt("ucardno", AppUtility.user.getCardNumber());
			receiveBookOrdersAddJson.putOpt("usersAddressId", address.getAppartmentid());
			receiveBookOrdersAddJson.putOpt("province", address.getProvince());
			receiveBookOrdersAddJson.putOpt("city", address.getCity());
			receiveBookOrdersAddJson.putOpt("region", address.getRegion());
			receiveBookOrdersAddJson.putOpt("pointAddr", address.getPointAddr());
			receiveBookOrdersAddJson.putOpt("pointName", address.getPointName());
			receiveBookOrdersAddJson.putOpt("pointPhone", address.getPointPhone());
			receiveBookOrdersAddJson.putOpt("pointPrice", pointPrice);
			
			JSONArray jsonArray = new JSONArray();
			// Each order object is placed into the array as given, so its keys must already match
			// what the server expects.
			for (JSONObject json : orderLst) {
				jsonArray.put(json);
			}
			receiveBookOrdersAddJson.putOpt("orderLst", jsonArray);
			
			StringEntity se = null;
			try {
				se = new StringEntity(receiveBookOrdersAddJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			cb.method(0)
			  .header("Content-Type", "application/json")
			  .header("jwt", AppUtility.getJwt())
			  .param("%entity", se);
		}
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}
	
	public void receiveBookOrdersAddCallback(String url, JSONObject json,
			AjaxStatus status) {
		handleNetWorkError(url, receiveBookOrdersAddJson, status, "GET");
		receiveBookOrdersAddJson = null;

		inAjax = 0;
		int handle = 208;
		if (json != null) {
			
			LogUtil.e("receiveBookOrdersAddCallback",json.toString());
			
			int result = -1;
			String message = null;
			try {
				result = json.optInt("result");
				json.optInt("error_code");
				message = json.optString("message");
				
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}			
			if (result == 1) {
				message = json.optString("message");
			}
			apiCallback.onApiReturn(handle, result, message);
		} 
	}

	
	/**
	 * 提交第三方评论
	 * @param bookid
	 * @param bookname
	 * @param updateComment
	 * @param isbn
	 * @throws JSONException
	 */
	private JSONObject thirdPartyCommentJson;
	
	public void commitThirdPartyComment(Long bookid, String bookname, int updateComment, String isbn) throws JSONException {
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		// bookid is formatted with %d, so a null Long appears as the text "null" in the path.
		String url = String.format("%s/cloudils/api/comments/%d/thirdparty/comments", siteurl, bookid);
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();		
		cb.url(url).type(JSONObject.class).weakHandler(this, "commitThirdPartyCommentCallback");
		{			
			thirdPartyCommentJson = new JSONObject();			
			thirdPartyCommentJson.putOpt("bookname", bookname);
			thirdPartyCommentJson.putOpt("source", "douban");
			thirdPartyCommentJson.putOpt("isbn", isbn);
			thirdPartyCommentJson.putOpt("updateComment", updateComment);
			
			StringEntity se = null;
			try {
				se = new StringEntity(thirdPartyCommentJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			cb.method(1)
			  .header("Content-Type", "application/json")
			  .header("jwt", AppUtility.getJwt())
			  .param("%entity", se);
		}
		
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}
	
	/**
	 * This overload also sends jsonComment. When jsonComment is null, putOpt drops the key, and
	 * the body matches the four-argument version.
	 */
	public void commitThirdPartyComment(Long bookid, String bookname, int updateComment, JSONObject jsonComment, String isbn) throws JSONException {
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/comments/%d/thirdparty/comments", siteurl, bookid);
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();		
		cb.url(url).type(JSONObject.class).weakHandler(this, "commitThirdPartyCommentCallback");
		{			
			thirdPartyCommentJson = new JSONObject();			
			thirdPartyCommentJson.putOpt("bookname", bookname);
			thirdPartyCommentJson.putOpt("source", "douban");
			thirdPartyCommentJson.putOpt("updateComment", updateComment);
			thirdPartyCommentJson.putOpt("jsonComment", jsonComment);
			thirdPartyCommentJson.putOpt("isbn", isbn);
			
			StringEntity se = null;
			try {
				se = new StringEntity(thirdPartyCommentJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			cb.method(1)
			  .header("Content-Type", "application/json")
			  .header("jwt", AppUtility.getJwt())
			  .param("%entity", se);
		}
		
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}

	
	public void commitThirdPartyCommentCallback(String url, JSONObject json,
			AjaxStatus status) {
		// The field is cleared after reporting, so a later error for this request has no body to
		// show.
		handleNetWorkError(url, thirdPartyCommentJson, status, "POST");
        thirdPartyCommentJson = null;

		inAjax = 0;

		// This response is only logged. No handle is defined and apiCallback is never called, so
		// callers get no completion signal for third-party comments.
		if (json != null) {
			
			LogUtil.e("commitThirdPartyCommentCallback",json.toString());
			
			try {
				json.optInt("result");
				json.optInt("error_code");
				json.optString("message");
				
			} catch (Exception e) {
				e.printStackTrace();
			}			
		} 
	}
	

	/**
	 * 请求需要配送的书籍
	 * @param libid
	 * @param pageNo
	 * @param pageNum
	 * @throws JSONException
	 */
	private JSONObject booksNeedDeliverJson;
	
	public void requestBooksNeedDeliver(String libid, int pageNo, int pageNum) throws JSONException {
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/showbook/booksNeedDeliver", siteurl);
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();		
		cb.url(url).type(JSONObject.class).weakHandler(this, "requestBooksNeedDeliverCallback");
		{			
			booksNeedDeliverJson = new JSONObject();
			booksNeedDeliverJson.putOpt("libid", libid);
			booksNeedDeliverJson.putOpt("pageNo", pageNo);
			booksNeedDeliverJson.putOpt("pageNum", pageNum);
			
			StringEntity se = null;
			try {
				se = new StringEntity(booksNeedDeliverJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			cb.method(1)
			  .header("Content-Type", "application/json")
			  .header("jwt", AppUtility.getJwt())
			  .param("%entity", se);
		}
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}
	
	public void requestBooksNeedDeliverCallback(String url, JSONObject json,
			AjaxStatus status) {
		handleNetWorkError(url, booksNeedDeliverJson, status, "POST");
		booksNeedDeliverJson = null;
		
		inAjax = 0;
		int handle = 210;
		if (json != null) {
			
			LogUtil.e("requestBooksNeedDeliverCallback",json.toString());
			
			int result = -1;
			int error_code = -1;
			String message = null;
			try {
				result = json.optInt("result");
				error_code = json.optInt("error_code");
				message = json.optString("message");
				
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}			
			// The listener is notified only when result is 1 and error_code is not 1002. In every
			// other case the shared deliver list is left untouched and no onApiReturn is sent.
			if (result == 1 && error_code != 1002) {
				message = json.optString("message");
				// totalnum is set and the old entries are cleared before parsing, so the list
				// holds only this page. If parse throws, the list may be empty or partial, yet the
				// listener is still notified with result 1.
				AppUtility.getDeliverBookList().setTotalnum(json.optInt("totalnum")); 
				AppUtility.getDeliverBookList().getDeliverList().clear();
				try {
					AppUtility.getDeliverBookList().parse("data", json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				apiCallback.onApiReturn(handle, result, message);
			}
			
		} 
	}
	
	/**
	 * 确认书籍已配送
	 * @param barcode
	 * @param borrowUserid
	 * @param libid
	 * @throws JSONException
	 */
	private JSONObject confirmBooksDeliverJson;
	
	public void confirmBooksDeliver(String barcode, String borrowUserid, String libid) throws JSONException {
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/showbook/booksDelivered", siteurl);
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();		
		cb.url(url).type(JSONObject.class).weakHandler(this, "confirmBooksDeliverCallback");
		{			
			confirmBooksDeliverJson = new JSONObject();
			confirmBooksDeliverJson.putOpt("barcode", barcode);
			confirmBooksDeliverJson.putOpt("borrowUserid", borrowUserid);
			confirmBooksDeliverJson.putOpt("libid", libid);
			
			StringEntity se = null;
			try {
				se = new StringEntity(confirmBooksDeliverJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			cb.method(1)
			  .header("Content-Type", "application/json")
			  .header("jwt", AppUtility.getJwt())
			  .param("%entity", se);
		}
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}
	

}
