package com.renlavan.mylib.util;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.sdll.mylib.PQuery;
import com.renlavan.sdll.mylib.push.StringUtils;
import java.io.UnsupportedEncodingException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书香园区接口帮助类
 * 均是异步HTTP请求
 * 需要回调处理接口
 * 	interface OnApiCallback中的onApiReturn（）方法对返回数据进行处理
 */
public class ApiHelper {
	/**
	 * Each request body is kept here from send until its callback, so the callback can pass it to
	 * handleNetWorkError. The callback then sets it back to null. GET calls keep no body and pass
	 * null instead.
	 */
	private JSONObject sendVerifyCodeJson, renewBookJson, confirmVerifyCodeJson, changeUserPwdJson, 
		changeUserMobilePhoneJson, returnBookJson, preAddressJson;
	/**
	 * This is a single busy flag shared by every call on this helper, so only one request runs at
	 * a time. While it is 1, any other call returns at once and nothing is sent or reported. Every
	 * callback resets it to 0 first, before any early return.
	 */
	public int inAjax = 0;
	PQuery aq = null;
	View progress = null;
	Activity act = null;
	OnApiCallback apiCallback = null;
	
	
	/**
	 * 获取用户资金(己付金额、欠款金额)
	 * @throws JSONException
	 */
	public void obtainMyMoneyInfo() throws JSONException {
		// Any value other than 1 drops the call without sending it and without a callback. This
		// check comes before the busy check.
		if (1 !=this.prepareApiCall())
			return;
		if(inAjax == 1)
			return;
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String strUrl = String.format("%s/cloudils/api/mmlib/money/%s", siteurl,AppUtility.user.getCardNumber());
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		// The callback is found by method name, so renaming a callback method breaks delivery. The
		// helper is held weakly, so the caller must keep a reference to it until the reply
		// arrives.
		cb.url(strUrl).type(JSONObject.class).weakHandler(this, "myMoneyInfoCallback");
		// 0 = GET
		cb.method(0);
		cb.header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
		if (null != this.progress) {
			// AQuery shows the progress view while the request runs and hides it when the request
			// ends.
			aq.progress(progress).ajax(cb);
		}else {
			aq.ajax(cb);
		}
		// This is set after the request is queued. Callers then see the helper as busy until the
		// callback runs.
		inAjax = 1;
	}
	public void myMoneyInfoCallback(String url, JSONObject json,AjaxStatus status) {
		// When json is null, only this error handling runs. onApiReturn is not called in that
		// case.
		this.handleNetWorkError(url, null, status,"GET");
		inAjax = 0;
		// The handle is passed first to onApiReturn so the receiver can tell which request
		// answered.
		int handle = 152;
		// retCode starts at 0, so a reply with no readable "success" field is reported as code 0.
		int retCode = 0;
		if (null != json) {
			try {
				retCode = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, retCode, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			// Here any nonzero "success" value counts as success, not only 1. Money and debt are
			// stored before the callback so the receiver reads the new values.
			if(0 != retCode) {
				try {
					AppUtility.user.setMoney(json.getString("money"));
					AppUtility.user.setDebt(json.getString("debt"));
				} catch (JSONException e) {
					apiCallback.onApiReturn(handle, 999, "返回格式异常。");
					e.printStackTrace();
					return;
				}
				apiCallback.onApiReturn(handle, retCode, "");
			}else {
				apiCallback.onApiReturn(handle, retCode, "不正确的返回");
			}
		}
	}
	
	/**
	 * 图书续借(单本)
	 * @param barcode
	 * @throws JSONException
	 */
	public void renewBook(String barcode) throws JSONException {
		if (1 !=this.prepareApiCall())
			return;
		if(inAjax == 1)
			return;
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/mmlib/renewbook", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "renewBookCallback");
		renewBookJson = new JSONObject();
		try {
			renewBookJson.putOpt("rdid", AppUtility.user.getCardNumber());
			renewBookJson.putOpt("barcode", barcode);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity strEntity = null;
		try {
			// The body is encoded as UTF-8 so Chinese text survives, because the Content-Type
			// header names no charset. If encoding fails, strEntity stays null and the request is
			// still sent.
			strEntity = new StringEntity(renewBookJson.toString(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AppUtility.getJwt();
		// 1 = POST
		cb.method(1).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json")
		.param("%entity", strEntity);
		if (null != this.progress) {
			aq.progress(progress).ajax(cb);
		}else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}
	/**
	 * 图书续借（单本）回调
	 */
	public void renewBookCallback(String url, JSONObject json,AjaxStatus status) {
		this.handleNetWorkError(url, renewBookJson, status,"POST");
		renewBookJson = null;
		inAjax = 0;
		int handle = 143;
		int retCode = 0;
		String retMessage;
		if (null != json) {
			try {
				// This reply uses "statecode" rather than "success", and "message" must be present
				// or the reply is treated as malformed JSON.
				retCode = json.getInt("statecode");
				retMessage = json.getString("message");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, retCode, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			// Only code 1 refreshes the token from the response status. The receiver gets the
			// server message in both branches.
			if (retCode == 1) {
				this.updateToken(status);
				apiCallback.onApiReturn(handle, retCode, retMessage);
			}else {
				apiCallback.onApiReturn(handle, retCode, retMessage);
			}
		}
	}
	/**
	 * 获取验证信息然后发送到用户的手机
	 * @param mobile	手机号码
	 * @throws JSONException
	 */
	public void sendVerifyCode(String mobile) throws JSONException {
		if (1 !=this.prepareApiCall())
			return;
		if(inAjax == 1)
			return;
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String strUrl = String.format("%s/cloudils/api/notification/verifycode", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(strUrl).type(JSONObject.class).weakHandler(this, "verificaitonCallback");
		sendVerifyCodeJson = new JSONObject();
		sendVerifyCodeJson.putOpt("mobile", mobile);
		StringEntity strEntity = null;
		try {
			strEntity = new StringEntity(sendVerifyCodeJson.toString(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(1).header("Content-Type", "application/json")
		.header("jwt", AppUtility.getJwt()).param("%entity", strEntity);
		if (null != this.progress) {
			aq.progress(progress).ajax(cb);
		}else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}
	/**
	 * 验证码获取回调
	 */
	public void verificaitonCallback(String url, JSONObject json,AjaxStatus status) {
		this.handleNetWorkError(url, sendVerifyCodeJson, status,"POST");
		sendVerifyCodeJson = null;
		inAjax = 0;
		int handle = 144;
		// commonCallback already reports failures. Only code 1 goes on to deliver the code, and a
		// missing "VerifyCode" arrives as an empty string.
		int retCode = this.commonCallback(handle, url, json, status);
		if (retCode == 1) {
			String verifyCode = json.optString("VerifyCode");
			apiCallback.onApiReturn(handle, 1, verifyCode);
		}
	}
	
	/**
	 * 确认信验证码
	 * @param verifycode
	 * @throws JSONException
	 */
	public void confirmVerifyCode(String verifycode) throws JSONException {
		if (1 !=this.prepareApiCall())
			return;
		if(inAjax == 1)
			return;
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String strUrl = String.format("%s/cloudils/api/notification/verifycode/confirm", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(strUrl).type(JSONObject.class).weakHandler(this, "confirmVerifyCodeCallback");
		confirmVerifyCodeJson = new JSONObject();
		// The mobile number comes from the stored user, not from the caller. The number being
		// confirmed must already be saved there.
		confirmVerifyCodeJson.putOpt("mobile", AppUtility.user.getUserMobile());
		confirmVerifyCodeJson.putOpt("verifycode", verifycode);
		StringEntity strEntity = null;
		try {
			strEntity = new StringEntity(confirmVerifyCodeJson.toString(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(1).header("Content-Type", "application/json")
		.header("jwt", AppUtility.getJwt()).param("%entity", strEntity);
		if (null != this.progress) {
			aq.progress(progress).ajax(cb);
		}else {
			aq.ajax(cb);
		}
		inAjax =1;
	}
	/**
	 * 确认信验证码回调
	 */
	public void confirmVerifyCodeCallback(String url, JSONObject json,AjaxStatus status) {
		this.handleNetWorkError(url, confirmVerifyCodeJson, status,"POST");
		confirmVerifyCodeJson = null;
		inAjax = 0;
		int handle = 184;
		int retCode = 0;
		String retMessage = "";
		if (null != json) {
			LogUtil.e("confirmVerify", json.toString());
			try {
				retCode = json.getInt("success");
				retMessage = json.optString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				// This runs even when parsing fails, so the receiver always gets a result for a
				// non-null reply. On failure it gets retCode 0 or the parsed code, with an empty
				// message.
				apiCallback.onApiReturn(handle, retCode, retMessage);
			}
		}
	}
	
	/**
	 * 修改用户密码
	 * @param oldpwd	旧密码
	 * @param newpwd	新密码
	 * @throws JSONException
	 */
	public void changeUserPwd(String oldpwd, String newpwd) throws JSONException {
		if (1 !=this.prepareApiCall())
			return;
		if(inAjax == 1)
			return;
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/users/password/update", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "changePwdCallback");
		changeUserPwdJson = new JSONObject();
		try {
			changeUserPwdJson.putOpt("username", AppUtility.user.getUserName());
			changeUserPwdJson.putOpt("oldpwd", oldpwd);
			changeUserPwdJson.putOpt("newpwd", newpwd);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity strEntity = null;
		try {
			strEntity = new StringEntity(changeUserPwdJson.toString(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AppUtility.getJwt();
		cb.method(1)
		.header("jwt", AppUtility.getJwt())
		.header("Content-Type", "application/json")
		.param("%entity", strEntity);
		if (null != this.progress) {
			aq.progress(progress).ajax(cb);
		}else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}
	/**
	 * 修改密码回调
	 */
	public void changePwdCallback(String url, JSONObject json,AjaxStatus status) {
		this.handleNetWorkError(url, changeUserPwdJson, status,"POST");
		changeUserPwdJson = null;
		inAjax = 0;
		int handle = 123;
		int retCode = 0;
		String errorMsg;
		if (null != json) {
			try {
				retCode = json.getInt("success");
				// optString gives an empty string when "errormsg" is missing. The default texts
				// below apply only when the server sent a blank message.
				errorMsg = json.optString("errormsg");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, retCode, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			if (retCode == 1) {
				this.updateToken(status);
				if(StringUtils.isBlank(errorMsg)) errorMsg = "书香园区密码成功！";
				apiCallback.onApiReturn(handle, retCode, errorMsg);
			}else if(retCode == 1002){
				if(StringUtils.isBlank(errorMsg)) errorMsg = "原密码不正确，请重新输入!";
				apiCallback.onApiReturn(handle, retCode, errorMsg);
			}else {
				if(StringUtils.isBlank(errorMsg)) errorMsg = "书香园区密码修改失败，请稍后再试!";
				apiCallback.onApiReturn(handle, retCode, errorMsg);
			}
		}
	}
	
	/**
	 * 修改用户手机号码
	 * @param mobilephone	新手机号码
	 * @throws JSONException
	 */
	public void changeUserMobilePhone(String mobilephone) throws JSONException {
		if (1 !=this.prepareApiCall())
			return;
		if(inAjax == 1)
			return;
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/users/mobileupdate", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "changeMobCallback");
		changeUserMobilePhoneJson = new JSONObject();
		try {
			changeUserMobilePhoneJson.putOpt("mobile", mobilephone);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity strEntity = null;
		try {
			strEntity = new StringEntity(changeUserMobilePhoneJson.toString(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AppUtility.getJwt();
		cb.method(1).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json")
		.param("%entity", strEntity);
		if (null != this.progress) {
			aq.progress(progress).ajax(cb);
		}else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}
	/**
	 * 修改手机号码回调
	 */
	public void changeMobCallback(String url, JSONObject json,AjaxStatus status) {
		this.handleNetWorkError(url, changeUserMobilePhoneJson, status,"POST");
		changeUserMobilePhoneJson = null;
		inAjax = 0;
		int handle = 151;
		int retCode = 0;
		if (null != json) {
			try {
				retCode = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, retCode, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			if (retCode == 1) {
				this.updateToken(status);
				// Fixed texts are reported here. Any message from the server is ignored.
				apiCallback.onApiReturn(handle, retCode, "书香园区手机号码修改成功！");
			}else {
				apiCallback.onApiReturn(handle, retCode, "书香园区手机号码修改失败，请稍后再试!");
			}
		}
	}
	
	/**
	 * 馆内支付欠款
	 * @throws JSONException
	 */
	public void payDebt() throws JSONException {
		if (1 !=this.prepareApiCall())
			return;
		if(inAjax == 1)
			return;
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String strUrl = String.format("%s/cloudils/api/mmlib/payDebt/%s", siteurl,AppUtility.user.getCardNumber());
		// The logged URL contains the card number.
		LogUtil.e("payDebt", strUrl);
		
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(strUrl).type(JSONObject.class).weakHandler(this, "payDebtCallback");
		// This is a GET request with no body, so the callback passes null to handleNetWorkError.
		cb.method(0);
		cb.header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
		if (null != this.progress) {
			aq.progress(progress).ajax(cb);
		}else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}
	/**
	 * 馆内支付欠款回调
	 */
	public void payDebtCallback(String url, JSONObject json,AjaxStatus status) {
		this.handleNetWorkError(url, null, status,"GET");
		inAjax = 0;
		int handle = 147;
		int retCode = 0;
		String retMsg;
		if (null != json) {
			LogUtil.e("payDebt", json.toString());
			try {
				retCode = json.getInt("success");
				retMsg = json.getString("message");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, retCode, "支付异常，请稍后重试");
				e.printStackTrace();
				return;
			}
			if (retCode == 1) {
				this.updateToken(status);
				apiCallback.onApiReturn(handle, retCode, retMsg);
			}else {
				apiCallback.onApiReturn(handle, retCode, retMsg);
			}
		} else {
			// Unlike most callbacks here, a null reply is still reported. act shows a toast, and
			// onApiReturn gets code 0 with the HTTP status code and message.
			Toast.makeText(act, "支付异常，请稍后重试", Toast.LENGTH_LONG).show();
			apiCallback.onApiReturn(handle, 0, "错误:" + status.getCode() + ", " + status.getMessage());
		}
	}
	
	/**
	 * 获取智能柜开柜密码接口
	 * @param orderid	预约单号
	 * @throws JSONException
	 */
	public void getBoxPwd(String orderid) throws JSONException {
		if (1 !=this.prepareApiCall())
			return;
		if(inAjax == 1)
			return;
		
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String strUrl = String.format("%s/cloudils/api/mmlib/setboxpwd/%s/%s", siteurl,AppUtility.user.getCardNumber(),orderid);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(strUrl).type(JSONObject.class).weakHandler(this, "getBoxPwdCallback");
		cb.method(0);
		cb.header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
		if (null != this.progress) {
			aq.progress(progress).ajax(cb);
		}else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}
	/**
	 * 获取智能柜开柜密码回调
	 */
	public void getBoxPwdCallback(String url, JSONObject json,AjaxStatus status) {
		this.handleNetWorkError(url, null, status,"GET");
		inAjax = 0;
		int handle = 148;
		int retCode = 0;
		String retMsg;
		if (null != json) {
			try {
				retCode = json.getInt("success");
				retMsg = json.getString("message");
				// 仅校验 data 字段存在
				json.getString("data");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, retCode, "获取开箱密码异常，请稍后重试");
				e.printStackTrace();
				return;
			}
			if (retCode == 1) {
				this.updateToken(status);
				apiCallback.onApiReturn(handle, retCode, retMsg);
			}else {
				apiCallback.onApiReturn(handle, retCode, retMsg);
			}
		} else {
			Toast.makeText(act, "获取开箱密码异常，请稍后重试", Toast.LENGTH_LONG).show();
			apiCallback.onApiReturn(handle, 0, "错误:" + status.getCode() + ", " + status.getMessage());
		}
	}
	
	/**
	 * 获取自助还书点地址信息接口
	 * @param precode	自助还书设备编码
	 * @throws JSONException
	 */
	public void getPreAddress(String precode) throws JSONException {
		if (1 !=this.prepareApiCall())
			return;
		if(inAjax == 1)
			return;
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String strUrl = String.format("%s/cloudils/preaddress/info", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(strUrl).type(JSONObject.class).weakHandler(this, "getPreAddressCallback");
		preAddressJson = new JSONObject();
		try {
			preAddressJson.putOpt("precode", precode);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity strEntity = null;
		try {
			strEntity = new StringEntity(preAddressJson.toString(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(1).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json")
		.param("%entity", strEntity);
		if (null != this.progress) {
			aq.progress(progress).ajax(cb);
		}else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}
	/**
	 * 获取自助还书地址信息回调
	 */
	public void getPreAddressCallback(String url, JSONObject json, AjaxStatus status) {
		this.handleNetWorkError(url, preAddressJson, status,"POST");
		preAddressJson = null;
		inAjax = 0;
		int handle = 153;
		int retCode = 0;
		String retMessage;
		if (null != json) {
			try {
				retCode = json.getInt("success");
				retMessage = json.getString("message");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, retCode, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			if (retCode == 1) {
				try {
					// The address is saved before success is reported. If "preaddress" is missing,
					// the receiver gets code 1 together with an error text.
					JSONObject obj = json.getJSONObject("preaddress");
					AppUtility.getPreAddress().savePreAddress(obj);
				} catch (JSONException e) {
					apiCallback.onApiReturn(handle, retCode, "获取自助还书地点信息出错");
					e.printStackTrace();
					return;
				}
				apiCallback.onApiReturn(handle, retCode, "自助还书点签到成功");
			}else {
				apiCallback.onApiReturn(handle, retCode, retMessage);
			}
		}
	}
	
	/**
	 * 自助还书接口
	 * @param barcode	图书条形码
	 * @param precode	自助还书设备编码
	 * @throws JSONException
	 */
	public void returnBook(String barcode, String precode) throws JSONException {
		if (1 !=this.prepareApiCall())
			return;
		if(inAjax == 1)
			return;
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		String strUrl = String.format("%s/cloudils/api/prereturn/returnbook", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(strUrl).type(JSONObject.class).weakHandler(this, "returnBookCallback");
		returnBookJson = new JSONObject();
		try {
			returnBookJson.putOpt("barcode", barcode);
			returnBookJson.putOpt("precode", precode);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity strEntity = null;
		try {
			strEntity = new StringEntity(returnBookJson.toString(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(1)
		.header("jwt", AppUtility.getJwt())
		.header("Content-Type", "application/json")
		.param("%entity", strEntity);
		if (null != this.progress) {
			aq.progress(progress).ajax(cb);
		}else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}
	/**
	 * 自助还书回调
	 */
	public void returnBookCallback(String url, JSONObject json, AjaxStatus status) {
		this.handleNetWorkError(url, returnBookJson, status,"POST");
		returnBookJson = null;
		inAjax = 0;
		int handle = 154;
		int retCode = 0;
		String retMessage;
		if (null != json) {
			try {
				retCode = json.getInt("success");
				// optString makes "message" optional here. A missing message is reported as an
				// empty string.
				retMessage = json.optString("message");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, retCode, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			// No token refresh happens on this path. Both branches forward the server message
			// unchanged.
			if (retCode == 1) {
				apiCallback.onApiReturn(handle, retCode, retMessage);
			}else {
				apiCallback.onApiReturn(handle, retCode, retMessage);
			}
		}
	}
	
	/**
	 * 获取读者在线自助还书接口完成的图书列表
	 * @throws JSONException
	 */
	public void obtainMyCurPreReturnBook() throws JSONException {
		if (1 !=this.prepareApiCall())
			return;
		if(inAjax == 1)
			return;
		String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
		// The request names no card number. The reader is identified only by the jwt header.
		String url = String.format("%s/cloudils/api/prereturn/reader", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "obtainMyCurPreReturnBookCallback");
		cb.method(0).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
		if (null != this.progress) {
			aq.progress(progress).ajax(cb);
		}else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}
	
}
