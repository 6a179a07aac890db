package com.renlavan.mylib.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.renlavan.sdll.mylib.data.OSInfo;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import android.os.Build;
import android.util.Log;
import com.renlavan.sdll.mylib.MainApplication;
import com.renlavan.sdll.mylib.data.Address;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.BookSaleHoldingWithLibinfo;
import com.renlavan.sdll.mylib.data.Favorites;
import com.renlavan.sdll.mylib.data.MyBorrow;
import com.renlavan.sdll.mylib.data.MyBorrowHistory;
import com.renlavan.sdll.mylib.data.MyCardDebtRecords;
import com.renlavan.sdll.mylib.data.MyCurPreReturnBook;
import com.renlavan.sdll.mylib.data.MyDebtRecords;
import com.renlavan.sdll.mylib.data.MyFavorites;
import com.renlavan.sdll.mylib.data.MyNotifications;
import com.renlavan.sdll.mylib.data.MyOrderItems;
import com.renlavan.sdll.mylib.data.MyPackage;
import com.renlavan.sdll.mylib.data.MyPackageLog;
import com.renlavan.sdll.mylib.data.Pay4UBook;
import com.renlavan.sdll.mylib.data.Pay4uBookClasses;
import com.renlavan.sdll.mylib.data.Pay4uBooks;
import com.renlavan.sdll.mylib.data.Reader;
import com.renlavan.sdll.mylib.data.User;
import com.renlavan.sdll.mylib.push.AESUtil;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.umeng.analytics.MobclickAgent;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;

/**
 * Wraps AQuery requests to the server; results come back through OnApiCallback, tagged with one of
 * the HANDLE_* request codes below.
 */
public class ApiHelper {


	public interface OnApiCallback {
		/**
		 * code is the HANDLE_* value of the request, failed is the server's "success" value
		 * (anything but 1), and msg is its "message"; failed is 0 when the reply could not be
		 * parsed.
		 */
		void onApiReturn(final int code, int failed, final String msg);
	}

	/**
	 * Request codes, passed back as the first argument of onApiReturn so one callback can tell
	 * which call finished.
	 */
	public static final int HANDLE_LOGOUT =100;
	public static final int HANDLE_LOGIN = 101;
	public static final int HANDLE_NEWBOOK = 102;
	public static final int HANDLE_RANK = 103;
	public static final int HANDLE_ACTIVE_ORDER=104;
	public static final int HANDLE_HISTORY_ORDER=105;
	public static final int HANDLE_QUERY_STRING=106;
	public static final int HANDLE_QUERY_CLASSNO=107;
	public static final int HANDLE_BOOK_CATEGORY=108;
	public static final int HANDLE_FAVORITES=107;
	public static final int HANDLE_ADD_ORDER=109;
	public static final int HANDLE_DEL_ORDER=110;
	public static final int HANDLE_RESERVE_ORDER=111;
	public static final int HANDLE_RESERVE_DEL=112;
	public static final int HANDLE_ADD_FAV=113;
	public static final int HANDLE_DEL_FAV=114;
	public static final int HANDLE_COMMENT_COUNT=115;
	public static final int HANDLE_COMMENT=116;
	public static final int HANDLE_ADD_COMMENT=117;
	public static final int HANDLE_BOOKDETAILINFO=118;
	public static final int HANDLE_CATEGORY=119;
	public static final int HANDLE_PICKADDRESS=120;
	public static final int HANDLE_FINISH_REGISTER=121;
	public static final int HANDLE_UPDATE_PICKADDRESS=122;
	public static final int HANDLE_CHANGE_PASSWORD=123;
	public static final int HANDLE_NOTIFICATION=124;
	public static final int HANDLE_NOTIFICATION_READED=125;
	public static final int HANDLE_NOTIFICATION_READEDALL=126;
	public static final int HANDLE_NOTIFICATION_COUNT=127;
	public static final int HANDLE_CANCEL_BORROW=128;
	public static final int HANDLE_CANCEL_RESERVE=129;
	public static final int HANDLE_BOOK_LIBINFO=130;
	public static final int HANDLE_CURRENT_ITEMS=131;
	public static final int HANDLE_ORDER_HISTORY=132;
	public static final int HANDLE_ORDER_HISTORYITEMS=133;
	public static final int HANDLE_PRODUCE_BATCHORDER=134;
	public static final int HANDLE_SOCIAL_HOTWORD=135;
	public static final int HANDLE_SOCIAL_GUESSYOULIKE=136;
	public static final int HANDLE_SOCIAL_OTHERBOOKS=137;
	public static final int HANDLE_SOCIAL_ORDERBOOKS=138;
	public static final int HANDLE_MYBORROW=139;
	public static final int HANDLE_MYBORROW_HISTORY=140;
	public static final int HANDLE_MY_INFO=141;
	public static final int HANDLE_MY_DEBT=142;
	public static final int HANDLE_RENEW_BOOK=143;
	public static final int HANDLE_SEND_VERICODE=144;
	public static final int HANDLE_NOTIFICATION_REMOVED=145;
	public static final int HANDLE_BOX_PWD=148;
	public static final int HANDLE_PAY_DEBT=147;
	public static final int HANDLE_CHANGE_MOBILE=151;
	public static final int HANDLE_MY_MONEY_INFO=152;
	public static final int HANDLE_PERADDRESS_INFO=153;
	public static final int HANDLE_RETURN_BOOK=154;
	public static final int HANDLE_MY_PRERETURN_BOOK=155;
	public static final int HANDLE_PAY4U_QUERY_ISBN=156;
	public static final int HANDLE_PAY4U_RESERVE_BOOK=157;
	public static final int HANDLE_PAY4U_ONLINE_QUERY=158;
	public static final int HANDLE_PAY4U_ONLINE_QUERY_TITLE=159;
	public static final int HANDLE_PAY4U_READER_QUALIFICATION=160;
	public static final int HANDLE_PAY4U_ONLINE_RESERVE_BOOK=161;
	public static final int HANDLE_PAY4U_RULE=161;
	public static final int HANDLE_PAY4U_CLASSES=162;
	public static final int HANDLE_MY_STUDY_SCAN=162;
	public static final int HANDLE_MY_STUDY_BY_USERID=163;
	public static final int HANDLE_SAVE_MY_STUDY=164;
	public static final int HANDLE_SELECT_STUDY=164;
	public static final int HANDLE_BOOK_LIST=166;
	public static final int HANDLE_MY_STUDY_BOOK_LIST=165;
	public static final int HANDLE_SUBMIT_FEEDBACK=166;
	public static final int HANDLE_DOUBAN_COMMENT=167;
	public static final int HANDLE_SEE_FEEDBACK=167;
	public static final int HANDLE_SEARCH_GLOBAL=168;
	public static final int HANDLE_SEARCH=168;
	public static final int HANDLE_UNKNOWN_ISBN=170;
	public static final int HANDLE_EDITUNRECOGINEDBOOK=170;
	public static final int HANDLE_FAV_RECOMMEN=169;
	public static final int HANDLE_SHOW_ADDLIST=171;
	public static final int HANDLE_SEARCHBOOKLIST=171;
	public static final int HANDLE_PRAISELIST=172;
	public static final int HANDLE_ADD_EDIT_BOOK_LIST=173;
	public static final int HANDLE_SAVE_MY_STUDY_LOCATION=174;
	public static final int HANDLE_EDIT_ISBN=174;
	public static final int HANDLE_QUERY_FAV_RECOMMEN=175;
	public static final int HANDLE_DELETE_ISBN=175;
	public static final int HANDLE_PREPARE_BORROW_BOOK=176;
	public static final int HANDLE_BORROW_BOOK=177;
	public static final int HANDLE_RECORD_BOOK=178;
	public static final int HANDLE_EDIT_BOOK=179;
	public static final int HANDLE_DELETE_BOOK_LIST=180;
	public static final int HANDLE_REMOVE_BOOK=180;


	public static final int HANDLE_SHOW_BOOK_DETAILS=181;
	public static final int HANDLE_MAIN_SLIDER=182;
	public static final int HANDLE_PACKAGE_STATUS_DETAIL=183;

	public static final int HANDLE_CONFIRM_VERICODE=184;

	public static final int HANDLE_ADD_COVER=187;

	public static final int HANDLE_STUDY_BOOK_TYPE=185;
	public static final int HANDLE_STUDY_INFO=186;
	public static final int HANDLE_CONTACT=188;
	public static final int HANDLE_STUDY_COLLECT=188;
	public static final int HANDLE_PREPAY_INFO=189;
	public static final int HANDLE_GETBOOK_FROM_BOX=190;
	public static final int HANDLE_GET_CAN_ORDER=191;
	public static final int HANDLE_QUERY_SYS_CONFIG_IPU=192;
	public static final int HANDLE_VERIFY_REALNAME=193;
	public static final int HANDLE_INTERGRAL_DETAIL=194;
	public static final int HANDLE_MONEY_DETAIL=195;
	public static final int HANDLE_WALLETINFO=196;
	public static final int HANDLE_PERSONAL_SPECIAL_COUNTS=197;
	public static final int HANDLE_BALANCEPAY=198;
	public static final int HANDLE_FIND_BOOKS=198;
	public static final int HANDLE_GET_BOOK_DETAIL=199;
	public static final int HANDLE_CHASHTOBALANCE=197;
	public static final int HANDLE_AREALIST=200;
	public static final int HANDLE_GET_LOANRULELIST=200;
	public static final int HANDLE_GET_UNAPPROVEIMAGE=200;
	public static final int HANDLE_SYSTEM_CONFIG=200;
	public static final int HANDLE_ADD_ADDRESSLIST=202;
	public static final int HANDLE_GET_ADDRESSLIST=201;
	public static final int HANDLE_SET_ADDRESSLIST_DEFAULT=203;
	public static final int HANDLE_DELETE_ADDRESSLIST=204;
	public static final int HANDLE_MODIFY_ADDRESSLIST=205;
	public static final int HANDLE_CANCEL_HOME_BOOKS=207;
	public static final int HANDLE_UPDATE_TO_HOME_BOOKS=206;
	public static final int HANDLE_RECEIVE_BOOK_ORDERS=208;
	public static final int HANDLE_COMMITT_THIRD_PARTY=209;
	public static final int HANDLE_BOOKS_NEED_DELIVER=210;
	public static final int HANDLE_MY_SALEBOOKCART_INFO=210;
	public static final int HANDLE_CONFIRM_BOOKS_NEED_DELIVER=211;
	public static final int HANDLE_MY_SALEBOOKCART_ITEMDELETE=211;
	public static final int HANDLE_CANCEL_BOOKS_NEED_DELIVER=212;
	public static final int HANDLE_MY_SALEBOOKCART_ITEMUPDATE=212;
	public static final int HANDLE_GET_SEND_BOOK_HOME_ORDERS=213;
	public static final int HANDLE_MY_SALEBOOKCART_BALANCE=213;
	public static final int HANDLE_GET_RETURN_BOOK_ORDERS=214;
	public static final int HANDLE_ADD_BOOK_ON_SALE_INFO=215;
	public static final int HANDLE_GET_TYPE_LIST=216;
	public static final int HANDLE_GET_SALE_ORDER_LIST=217;
	public static final int HANDLE_GET_SALE_BOOK_ON_LIB=218;
	public static final int HANDLE_GET_SALE_BOOK_LIST=219;
	public static final int HANDLE_GET_SALE_BOOK_DETAIL=220;
	public static final int HANDLE_GENERATE_ORDER_DIRECT=221;
	public static final int HANDLE_GENERATE_ORDER=222;
	public static final int HANDLE_SALE_BOOK_ORDER_LIST=223;
	public static final int HANDLE_SELLER_UPDATE=224;
	public static final int HANDLE_CANCEL_SALE_BOOK_ORDER=225;
	public static final int HANDLE_SELLER_UPDATE_ITEM_COUNT=226;
	public static final int HANDLE_SELLER_CONFIRM_SALE_BOOK_ORDER=227;
	public static final int HANDLE_GET_WEIXIN_PAY_INFO=228;
	public static final int HANDLE_SEND_BOOK=229;
	public static final int HANDLE_ORDER_DELAY=230;
	public static final int HANDLE_CONFIRM_RECEIVE_BOOK=231;
	public static final int HANDLE_ORDER_COMMENT=232;
	public static final int HANDLE_SALE_BOOK_WITHDRAW=233;
	public static final int HANDLE_SALE_BOOK_SALING=234;
	public static final int HANDLE_SALE_BOOK_DELETE=235;
	public static final int HANDLE_NORMAL_BOOK_SALE_SEARCH=236;
	public static final int HANDLE_BOOK_ORDER_LOG=237;
	public static final int HANDLE_SEND_SMS_VERIFY_CODE=238;
	public static final int HANDLE_VERIFY_CHANGE_MOBILE=239;
	public static final int HANDLE_CHECK_ID_AND_NAME=240;
	public static final int HANDLE_VERIFY_CODE=241;
	public static final int HANDLE_RESET_PASSWORD=242;
	public static final int HANDLE_CANCEL_PAY4U=243;
	public static final int HANDLE_GET_PAY4U_DETAIL=244;
	public static final int HANDLE_GET_CONFIG=245;
	public static final int HANDLE_OTHER_LOGIN=246;


	/**
	 * 1 while a request is in flight; cleared by commonCallback and when the network check fails.
	 */
	public int inAjax=0;
	AQuery aq = null;
	View progress = null;
	Activity act = null;
	OnApiCallback apiCallback =null;
	Context context= null;
	public List<Cookie> cookies;
	/**
	 * Leaves act, progress and apiCallback null, so objects built this way pair only with
	 * prepareApiCallWithoutAct and must not reach commonCallback.
	 */
	public ApiHelper(Context ctx)
	{
		aq=new AQuery(ctx);
		context = ctx;
	}

	/**
	 * Sets act, progress and apiCallback but not context, so these objects use prepareApiCall.
	 */
	public ApiHelper(OnApiCallback cb, Activity ctx, View progress) {
		aq=new AQuery(ctx);
		act=ctx;
		this.progress=progress;
		this.apiCallback=cb;
	}

	public void cancelAjax(){
		aq.ajaxCancel();
	}

	public void dismiss() {
		aq.dismiss();
	}


	/**
	 * Every request must call this first and return without sending when it yields 0. With no
	 * network it shows a long toast, records the status, clears inAjax and hides the progress
	 * view.
	 */
	public int prepareApiCall() {
		int networkconnected = NetworkUtility.getConnectivityStatus(act);
		if (networkconnected == NetworkUtility.TYPE_NOT_CONNECTED) {
			String status = "网络连接错误！请检查您的网络设置。";
			Toast.makeText(act, status, Toast.LENGTH_LONG).show();
			AppUtility.setNetworkStatus(networkconnected);
			inAjax=0;
			if (progress!=null) progress.setVisibility(View.GONE);
			return 0;
		}
		return 1;
	}

	/**
	 * Same check as prepareApiCall but through context, for helpers built with the Context-only
	 * constructor.
	 */
	public int prepareApiCallWithoutAct() {
		int networkconnected = NetworkUtility.getConnectivityStatus(context);
		if (networkconnected == NetworkUtility.TYPE_NOT_CONNECTED) {
			String status = "网络连接错误！请检查您的网络设置。";
			Toast.makeText(context, status, Toast.LENGTH_LONG).show();
			AppUtility.setNetworkStatus(networkconnected);
			inAjax=0;
			if (progress!=null) progress.setVisibility(View.GONE);
			return 0;
		}
		return 1;
	}

	/**
	 * Returns 0 only when reading the header throws; a missing header also returns 1.
	 */
	private int updateToken(AjaxStatus status){
		try {
			String jwt= status.getHeader("jwt");
			// A missing "jwt" header, or one of 100 characters or fewer, leaves the stored token
			// unchanged.
			if (jwt!=null && jwt.length()>100) AppUtility.setJwt(jwt);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 1;
	}

	// Returns 1 when the server reports success; otherwise reports the failure to the callback and returns 0.
	private int commonCallback(final int handle, final String url,
							   JSONObject jo, AjaxStatus status) {
		// Cleared before any check, so inAjax is reset even when the reply is a failure.
		inAjax=0;
		String msg = null;
		int code = 0;
		if(jo!=null) {
			LogUtil.e("removeNotification", jo.toString());
			try {
				code = jo.getInt("success");
				msg = jo.optString("message");
				if(code == 1) return 1;
				else{
					apiCallback.onApiReturn(handle, code, msg);
					AQUtility.debug("api return error", jo.toString());
					return 0;
				}
			} catch (JSONException e) {
				// getInt threw before code was assigned, so this always reports failed = 0.
				apiCallback.onApiReturn(handle, code, "不正确的返回");
				e.printStackTrace();
				return 0;
			}
		}else{
			// A null reply produces a debug log only; apiCallback is not called.
			AQUtility.debug("api return error","错误:"+status.getCode()+", "+status.getMessage()+" handle:"+handle);
			return 0;
		}
	}

	private JSONObject loginJo;
	public void startLoginApi(String username, String pwd) throws JSONException {
		startLoginApi(username, pwd,false);
	}
	public void startLoginApi(String username, String pwd,boolean isOuterToken) throws JSONException {

		// Nothing is sent when there is no network; inAjax stays 0.
		if(0==prepareApiCall())return;
		String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
		String url = String.format("%s/cloudils/api/login", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		// The handler is found by name, so renaming loginCallback breaks login without a compile
		// error. weakHandler holds this helper weakly, so the reply is dropped if the helper has
		// been collected.
		cb.url(url).type(JSONObject.class).weakHandler(this, "loginCallback");

		loginJo = new JSONObject();
		loginJo.putOpt("username", username);
		// An outer token is sent as given; a plain password is hashed first.
		if (isOuterToken)
			loginJo.putOpt("password", pwd);
		else {
			// Sent as 64 uppercase hex digits, e.g. "abc" becomes
			// "BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD".
			String passwd = DigestUtils.sha256Hex(pwd);
			passwd = passwd.toUpperCase();
			loginJo.putOpt("password", passwd);
		}

		OSInfo oi = new OSInfo();
		JSONObject joi = oi.buildJSON();
		loginJo.putOpt("osinfo", joi);

		loginJo.putOpt("platform", "ANDROID");
		String channelid = AppUtility.getChannelId();
		loginJo.putOpt("channelid", channelid);
		loginJo.putOpt("useragent", "SDLL");
		StringEntity entity = null;
		try {
			// UTF-8 is always available on the JVM, so this catch is not expected to run.
			entity = new StringEntity(loginJo.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// AQuery treats the "%entity" param as the raw request body, so the JSON goes out
		// unchanged and is not form-encoded.
		cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").param("%entity", entity);
		// The progress view is shown while the request runs.
		if (progress!=null) aq.progress(progress).ajax(cb);
		else aq.ajax(cb);
		// Set after the request is queued; the reply clears it through commonCallback.
		inAjax=1;
	}

	/**
	 * Request bodies, one field per request type.
	 */
	private JSONObject addFavoritesJson,queryBookListJson,pickAddressByUserJson,queryBookPraiseInfoJson;
	private JSONObject queryShowBookDetailsJson,unrecoginzedBookJson,scanIsbnDetailJson,advanceSearchJson,saveMyStudyJson,resetPasswordJson,saveMyStudyLocationJson;
	private JSONObject addOrderitemJson,reserveOrderitemJson,unrecoginzedIsbnJson,queryPay4UPreJson,queryPay4UBookByIsbnJson,queryPay4ClassesBookJson;
	private JSONObject scanIsbnToMyStudyJson,obtainHistoryOrderJson,finishRegistJson,pickAddressJson,updateUserPickAddressJson,notificationByindexJson;
	private JSONObject queryBorrowBookJson,changeUserMobilePhoneJson,changeUserPwdJson,bookDetailJson,bookLibInfoJson,readNotificationJson,removeNotificationJson;
	private JSONObject prePareBorrowBook,recordToLibAddToListJson,removeBookFromLibJson,showBookAndAddToListJson,editBookListJson,deleteBookListJson;
	private JSONObject editBookFromLibJson,metaDataConfigInfoJson,editIsbnJson,queryFavBookListJson,preAddressJson,praiseBookJson,favPraiseJson,praiseListJson;
	private JSONObject requestBookDetailJson,requestNormalSearchJson,saleOrderListJson,searchBooksJson,returnBookJson,seeFeedbackJson,queryMyStudyBookTypeJson;
	private JSONObject packageStatusDetailJson,mainSliderJson,normalGlobalSearchJson,prePayInfoJson,studyCollectJson,verifyCodeJson,confirmVerifyCodeJson,produceBatchOrdersJson;
	private JSONObject sendVerifyRealnameJson,integralDetailJson,moneyDetailJson,walletInfoJson,enchashmentToBalanceJson,balancePayJson,cancelPay4uJson;
	private JSONObject renewBookJson,sendVerifyCodeJson,updateItemCountJson,confirmReceiveBookJson,checkIdAndNameJson,verifyAndChangeMobileJson,sendSmsVerifyCodeJson;
	private JSONObject saleBookWithDrawJson,saleBookSalingJson,saleBookNormalSearchJson,updateToHomeBooksJson,sellerUpdateJson,addCoverImageJson,saleBookOnLibJson;
	private JSONObject cancelSaleBookOrderJson,getBookFromBoxJson,sendHomeBookOrdersJson,areaListJson,balanceMySaleBookCartJson,saleBookOrderListJson;
	private JSONObject takeReceiveDelayJson,submitFeedbackJson,orderCommentJson,saleBookDeleteJson,getCanOrderJson,generateSaleDirectlyJson,booksNeedDeliverJson;
	private JSONObject receiveBookOrdersAddJson,deleteAddressJson,sendBookJson,addBookOnSaleInforJson;
	private JSONObject generateSaleJson,confirmBooksDeliverJson,findSaleBookListJson,thirdPartyCommentJson,modifyAddressJson;
	private JSONObject addAddressListJson,queryMyStudyBookListJson,queryPay4UOnlineBookByTitleJson,queryPay4UOnlinePreJson,querySliderJson,querySystemConfigJson;
	private JSONObject searchBookListJson,studyInfoJson,weixinPayInfoJson;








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


	/**
	 * One flag guards every request in this class, so while any call is pending, any other start
	 * method returns without sending and without notice. Each callback sets it back to 0 before
	 * its null check, so a failed request does not block later calls.
	 */
		
	public void cancelReserveCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, null, status, "DELETE");  //路径，POST内容，返回值，方法
		String errormsg=null;
		int ret = 0;
		inAjax = 0;
		int opcode = 129; 
		if(json==null)return;
		try {
			ret = json.getInt("success");
			// The reply must carry both success and orderitemid, even on failure. If either is
			// missing, the result is "不正确的返回", not the server's errormsg.
			errormsg = json.getString("orderitemid");
		} catch (JSONException e) {
			apiCallback.onApiReturn(opcode, ret, "不正确的返回");  //JSON格式不对
			e.printStackTrace();
			return;
		}
		if(ret==1){  
			//操作成功
			updateToken(status);
			apiCallback.onApiReturn(opcode, ret, errormsg);
			return;
		}else{
			//操作失败
			errormsg = null;
			try {
				// If errormsg is missing, errormsg stays null and the listener receives
				// "错误消息:null".
				errormsg = json.getString("errormsg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			apiCallback.onApiReturn(opcode, ret, "错误消息:"+errormsg);
		}
    }

	
	/**
	 * 获取当前图书预约列表信息
	 * @throws JSONException
	 */
	public void startObtainOrderitem() throws JSONException {
		// Any result other than 1 from prepareApiCall stops the call before the re-entry check.
		int err = prepareApiCall();
		if(err!=1)return;
		if(inAjax==1) return;  //异步操作不能重入
		String siteurl=PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/order/currentbookorderlist", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		// AQuery finds the callback by this method name through reflection. Renaming
		// obtainOrderCallback without changing the string means the reply is never delivered and
		// inAjax stays 1.
		cb.url(url).type(JSONObject.class).weakHandler(this, "obtainOrderCallback");
		cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
		if (progress != null)
			aq.progress(progress).ajax(cb);
		else
			aq.ajax(cb);
		inAjax = 1;
	}
		
	public void obtainOrderCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, null, status, "GET");  //路径，POST内容，返回值，方法
		inAjax = 0;
		int ret = 0;
		int opcode = 104;
		if(json==null)return;
		try {
			ret = json.getInt("success");
		} catch (JSONException e) {
			apiCallback.onApiReturn(opcode, ret, "不正确的JSON格式");  //JSON格式不对
			e.printStackTrace();
			return;
		}
		if(ret==1){
			MyPackage mypackages = AppUtility.getMyPackages();
			// The list is cleared before parsing. If parsing fails partway, it keeps only what was
			// read before the error.
			mypackages.clear();
			updateToken(status);
			try {
				mypackages.parse("data", json);  //从Json生成到mypackages中
			} catch (JSONException e) {
				apiCallback.onApiReturn(opcode, ret, "不正确的JSON格式");  //JSON格式不对
				e.printStackTrace();
			}
			apiCallback.onApiReturn(opcode, ret, "");
		}
		else{  //不正确的返回
			apiCallback.onApiReturn(opcode, ret, "不正确的返回");
		}
	}

	/**获取当前的借阅图书情况
	 * @throws JSONException
	 */
	public void startObtainCurrentItems() throws JSONException {
		int err = prepareApiCall();
		if(err!=1)return;
		if(inAjax==1) return;  //异步操作不能重入
		String siteurl=PrefUtility.get("pref.siteurl", "https://library.example");
		// The path embeds the logged-in user's id, so AppUtility.user must be set before this
		// call.
		String url = String.format("%s/cloudils/api/order/currentitems/%s", siteurl, AppUtility.user.getUserId());
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "obtainCurrentItemsCallback");
		cb.method(AQuery.METHOD_GET)
			.header("jwt", AppUtility.getJwt())
			.header("Content-Type", "application/json");
		if (progress != null)
			aq.progress(progress).ajax(cb);
		else
			aq.ajax(cb);
		inAjax = 1;
	}	

	public void obtainCurrentItemsCallback(String url, JSONObject json, AjaxStatus status) {
		//data is saved in MyOrderItems
        handleNetWorkError(url, null, status, "GET");  //路径，POST内容，返回值，方法
		inAjax = 0;
		int ret = 0;
		int opcode = 131;
		if(json==null)return;
		try {
			ret = json.getInt("success");
		} catch (JSONException e) {
			apiCallback.onApiReturn(opcode, ret, "不正确的JSON格式");  //JSON格式不对
			e.printStackTrace();
			return;
		}
		if(ret==1){
			MyOrderItems myCurrent = AppUtility.getMyCurrentItems();
			myCurrent.clear();
			updateToken(status);
			try {
				myCurrent.parse("data", json);  //从Json生成到myCurrent中
			} catch (JSONException e) {
				apiCallback.onApiReturn(opcode, ret, "不正确的JSON格式");  //JSON格式不对
				e.printStackTrace();
			}
			apiCallback.onApiReturn(opcode, ret, "");
		}
		else{  //不正确的返回
			apiCallback.onApiReturn(opcode, ret, "不正确的返回");
		}
	}
	
	/**获取当前的历史借阅归档记录
	 * @throws JSONException
	 */
	public void startObtainHistoryOrder(String startDate, String endDate) throws JSONException {
		int err = prepareApiCall();
		if(err!=1)return;
		if(inAjax==1) return;  //异步操作不能重入
		String siteurl=PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/order/historybookorderlist", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "obtainHistoryOrderCallback");
		// The body is kept in a field so the callback can pass the exact request to
		// handleNetWorkError. The inAjax guard keeps a second call from overwriting it before the
		// reply.
		obtainHistoryOrderJson = new JSONObject();
		try {
			obtainHistoryOrderJson.putOpt("startdate", startDate);
			obtainHistoryOrderJson.putOpt("enddate", endDate);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;  //传递到API的参数就需要放在entity中
		try {
			// UTF-8 is always supported, so entity is never null in practice. If it were null, the
			// POST would go out without a body.
			entity = new StringEntity(obtainHistoryOrderJson.toString(), HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(AQuery.METHOD_POST)
			.header("jwt", AppUtility.getJwt())
			.header("Content-Type", "application/json").param("%entity", entity);
		if (progress != null)
			aq.progress(progress).ajax(cb);
		else
			aq.ajax(cb);
		inAjax = 1;
	}

	public void obtainHistoryOrderCallback(String url, JSONObject json, AjaxStatus status) {
        // The saved body is passed along with the error check and then released. GET callbacks
        // pass null instead.
        handleNetWorkError(url, obtainHistoryOrderJson, status, "POST");  //路径，POST内容，返回值，方法
		obtainHistoryOrderJson = null;
		inAjax = 0;
		int ret = 0;
		int opcode = 132;
		if(json==null)return;
		try {
			ret = json.getInt("success");
		} catch (JSONException e) {
			apiCallback.onApiReturn(opcode, ret, "不正确的JSON格式");  //JSON格式不对
			e.printStackTrace();
			return;
		}
		if(ret==1){
			// This fills the same MyPackages store as obtainOrderCallback. A history reply
			// replaces the current order list, and the reverse is also true.
			MyPackage mypackages = AppUtility.getMyPackages();
			mypackages.clear();
			updateToken(status);
			try {
				mypackages.parse("data", json);  //从Json生成到mypackages中
			} catch (JSONException e) {
				apiCallback.onApiReturn(opcode, ret, "不正确的JSON格式");  //JSON格式不对
				e.printStackTrace();
			}
			apiCallback.onApiReturn(opcode, ret, "");
		}
		else{  //不正确的返回
			apiCallback.onApiReturn(opcode, ret, "不正确的返回");
		}
	}	
	//获取历史归档记录中具体的某条借阅记录详细信息
	public void startObtainHistoryOrderitem(String orderId) throws JSONException {
		int err = prepareApiCall();
		if(err!=1)return;
		if(inAjax==1) return;  //异步操作不能重入
		String siteurl=PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/order/archive/items/%s", siteurl, orderId);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "obtainHistoryOrderitemCallback");
		cb.method(AQuery.METHOD_GET)
			.header("jwt", AppUtility.getJwt())
			.header("Content-Type", "application/json");
		if (progress != null)
			aq.progress(progress).ajax(cb);
		else
			aq.ajax(cb);
		inAjax = 1;
	}
	
	//在获取到某一项归档借阅记录之后,保存到MyOrderItems中
	public void obtainHistoryOrderitemCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, null, status, "GET");  //路径，POST内容，返回值，方法
		inAjax = 0;
		int ret = 0;
		int opcode = 133;
		if(json==null)return;
		try {
			ret = json.getInt("success");
		} catch (JSONException e) {
			apiCallback.onApiReturn(opcode, ret, "不正确的JSON格式");  //JSON格式不对
			e.printStackTrace();
			return;
		}
		if(ret==1){
			updateToken(status);
			String orderid;
			try {
				// The reply must name its orderid. Without it nothing is saved and the call ends
				// with a format error.
				orderid = json.getString("orderid");
			} catch (JSONException e) {
				apiCallback.onApiReturn(opcode, ret, "不正确的JSON格式");  //JSON格式不对
				e.printStackTrace();
				return;
			}
			MyOrderItems myCurrent = AppUtility.getMyHistoryOrder();
			try {
				// Items are saved under orderid without clearing first, so details fetched for
				// earlier archive orders stay in the history store.
				myCurrent.saveItems("data", json, orderid);  //从Json保存到myCurrent中
			} catch (JSONException e) {
				apiCallback.onApiReturn(opcode, ret, "不正确的JSON格式");  //JSON格式不对
				e.printStackTrace();
			}
			apiCallback.onApiReturn(opcode, ret, "");
		}
		else{  //不正确的返回
			apiCallback.onApiReturn(opcode, ret, "不正确的返回");
		}
		
	}	

	//删除一条收藏
	public void removeFavorite(Long favId) throws JSONException {
		int err = prepareApiCall();
		if(err!=1)return;
		if(inAjax==1) return;  //异步操作不能重入
		String siteurl=PrefUtility.get("pref.siteurl", "https://library.example");
		// favId is formatted with %d. A null favId turns into the text "null" in the path.
		String url = String.format("%s/cloudils/api/favorite/%d", siteurl, favId);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "removeFavoriteCallback");
		cb.method(AQuery.METHOD_DELETE)
			.header("jwt", AppUtility.getJwt())
			.header("Content-Type", "application/json");
		if (progress != null)
			aq.progress(progress).ajax(cb);
		else
			aq.ajax(cb);
		inAjax = 1;
	}

	public void removeFavoriteCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, null, status, "DELETE");  //路径，POST内容，返回值，方法
		inAjax = 0;
		int ret = 0;
		int opcode = 114;
		if(json==null)return;
		Long favid=0L;
		try {
			ret = json.getInt("success");
			// favid is required even on failure. It is handed back as the message on success so
			// the caller can drop that entry locally.
			favid = json.getLong("favid");
		} catch (JSONException e) {
			apiCallback.onApiReturn(opcode, ret, "不正确的返回");  //JSON格式不对
			e.printStackTrace();
			return;
		}
		if(ret==1){
			updateToken(status);
			apiCallback.onApiReturn(opcode, ret, ""+favid);
		}
		else{  //不正确的返回
			apiCallback.onApiReturn(opcode, ret, "不正确的返回");
		}
				
	}

	//添加到收藏
	public void addFavorites(Book bk) throws JSONException {
		int err = prepareApiCall();
		if(err!=1)return;
		if(inAjax==1) return;  //异步操作不能重入
		String siteurl=PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/favorite/byobj", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "addFavoritesCallback");
		if(bk!=null){
			// The book's JSON is reused as the body. putOpt skips null values, so a book or user
			// without an id sends no such key.
			addFavoritesJson = bk.buildJSON();
			if(addFavoritesJson!=null){
				addFavoritesJson.putOpt("bookID", bk.getBookRecNo());
				addFavoritesJson.putOpt("userID", AppUtility.user.getUserId());
				addFavoritesJson.putOpt("userName", AppUtility.user.getUserName());
				// bookRecNo is already sent as bookID, so the duplicate key is dropped.
				addFavoritesJson.remove("bookRecNo");  //去掉冗余的参数
			}
		}else{
			AQUtility.debug("Error, no current book");
		}
		StringEntity entity = null;  //传递到API的参数就需要放在entity中，如BookID
		try {
			entity = new StringEntity(addFavoritesJson.toString(), HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json")
			.header("jwt", AppUtility.getJwt())
			.param("%entity", entity);
		if (progress != null)
			aq.progress(progress).ajax(cb);
		else
			aq.ajax(cb);
		inAjax = 1;
	}	
	public void addFavoritesCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, addFavoritesJson, status, "POST");  //路径，POST内容，返回值，方法
        // Cleared after logging so the next addFavorites starts from a new body.
        addFavoritesJson = null;
		inAjax = 0;
		int ret = 0;
		int opcode = 113;
		if(json==null)return;
		try {
			ret = json.getInt("success");
		} catch (JSONException e) {
			apiCallback.onApiReturn(opcode, ret, "不正确的返回");  //JSON格式不对
			e.printStackTrace();
			return;
		}

		if(ret==1){//收藏成功
			updateToken(status);
			// A missing favID gives 0, and that 0 is stored. A later removeFavorite for this entry
			// would then target id 0.
			Long itemId = json.optLong("favID", 0L);
			// The local favorite is built from whatever book is current when the reply arrives,
			// not from the book that was sent. If there is no current book, nothing is added, but
			// success is still reported.
			Book bk=AppUtility.getCurrentBook();
			if(bk!=null){
				Favorites favitem = new Favorites();
				favitem.setBookID(bk.getBookRecNo());
				favitem.setTitle(bk.getTitle());
				favitem.setAuthor(bk.getAuthor());
				favitem.setIsbn(bk.getIsbn());
				favitem.setSubject(bk.getSubject());
				favitem.setBookjpgb(bk.getBookjpgb());
				favitem.setBookjpgs(bk.getBookjpgs());
				favitem.setFavID(itemId);   //保存从API返回来的favoriteID，用于删除
				MyFavorites myfav = AppUtility.getMyFavs();
				myfav.add(favitem);
			}
			apiCallback.onApiReturn(opcode, ret, "");
		}
		else{  //不正确的返回
			apiCallback.onApiReturn(opcode, ret, "不正确的返回");
		}
		
	}	
	//获取收藏夹
	public void startObtainFavorites() throws JSONException {
		int err = prepareApiCall();
		if(err!=1)return;
		if(inAjax==1) return;  //异步操作不能重入
		String siteurl=PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/favorite/user/%s", siteurl, AppUtility.user.getUserId());
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "startObtainFavoritesCallback");
		cb.method(AQuery.METHOD_GET)
			.header("jwt", AppUtility.getJwt())
			.header("Content-Type", "application/json");
		if (progress != null)
			aq.progress(progress).ajax(cb);
		else
			aq.ajax(cb);
		inAjax = 1;
	}

	public void startObtainFavoritesCallback(String url, JSONObject json, AjaxStatus status) {  //获取收藏夹数据的返回
        handleNetWorkError(url, null, status, "GET");
        // The whole reply is logged at error level, including "null" when there is no reply.
        Log.e("startObtainFavorites", String.valueOf(json));
		inAjax = 0;
		int ret = 0;
		int opcode = 107;
		// Only a result of 1 from commonCallback continues. This method makes no further report
		// for any other outcome.
		ret = commonCallback(opcode, url, json, status);
		if(ret==1){
			MyFavorites myfavs = AppUtility.getMyFavs();
			myfavs.clear();
			updateToken(status);
			try {
				myfavs.parse("data", json);  //从Json生成到myFavs中
			} catch (JSONException e) {
				// A parse failure reports code 999 before the normal return with ret, so the
				// listener gets two calls for one reply.
				apiCallback.onApiReturn(opcode, 999, "返回格式异常。");  //JSON格式不对
				e.printStackTrace();
			}
			apiCallback.onApiReturn(opcode, ret, "");
		}
	}

	//获取个人消息列表
	public void startObtainNotification() throws JSONException {
		int err = prepareApiCall();
		if(err!=1)return;
		if(inAjax==1) return;  //异步操作不能重入
		String siteurl=PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/notification/user/%s", siteurl, AppUtility.user.getUserId());
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "startObtainNotificationCallback");
		cb.method(AQuery.METHOD_GET)
			.header("jwt", AppUtility.getJwt())
			.header("Content-Type", "application/json");
		if (progress != null)
			aq.progress(progress).ajax(cb);
		else
			aq.ajax(cb);
		inAjax = 1;
	}

	public void startObtainNotificationCallback(String url, JSONObject json, AjaxStatus status) {  //获取个人消息列表后的处理
        handleNetWorkError(url, null, status, "GET");
		inAjax = 0;
		int ret = 0;
		int opcode = 124;
		if(json==null)return;
		try {
			ret = json.getInt("success");
		} catch (JSONException e) {
			apiCallback.onApiReturn(opcode, ret, "不正确的返回");  //JSON格式不对
			e.printStackTrace();
			return;
		}
		if(ret==1){  
			updateToken(status);
			MyNotifications mynoti = AppUtility.getNotis();
			mynoti.clear();
			try {
				mynoti.parse("data", json);  //从Json生成到MyNotifications中
			} catch (JSONException e) {
				apiCallback.onApiReturn(opcode, ret, "返回格式异常。");  //JSON格式不对
				e.printStackTrace();
			}
			apiCallback.onApiReturn(opcode, ret, "");
		}
		else{  //不正确的返回
			apiCallback.onApiReturn(opcode, ret, "不正确的返回");
		}
	}
	
	//获取未读个人消息量
	public void startObtainNotificationCount() throws JSONException {
		int err = prepareApiCall();
		if(err!=1)return;
		if(inAjax==1) return;  //异步操作不能重入
		String siteurl=PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/notification/count", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "countNotificationCallback");
		cb.method(AQuery.METHOD_GET)
			.header("jwt", AppUtility.getJwt())
			.header("Content-Type", "application/json");
		if (progress != null)
			aq.progress(progress).ajax(cb);
		else
			aq.ajax(cb);
		inAjax = 1;
	}

	public void countNotificationCallback(String url, JSONObject json, AjaxStatus status) {  //获取未读个人消息量后的处理
        handleNetWorkError(url, null, status, "GET");
		inAjax = 0;
		int ret = 0;
		int opcode = 127;
		ret = commonCallback(opcode, url, json, status);
		if(ret==1){  
			updateToken(status);
			try {
				// The unread count is stored globally. On a parse error the old count is kept.
				AppUtility.unreaded = json.getInt("notifyCounts");
			} catch (JSONException e) {
				apiCallback.onApiReturn(opcode, 999, "返回格式异常。");  //JSON格式不对
				e.printStackTrace();
			}
			apiCallback.onApiReturn(opcode, ret, "");
		}
	}

	//将个人消息修改为已读
	public void readNotification(Long nid) throws JSONException {
		int err = prepareApiCall();
		if(err!=1)return;
		if(inAjax==1) return;  //异步操作不能重入
		String siteurl=PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/notification/readed/%d", siteurl, nid);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "readNotificationCallback");
		readNotificationJson = new JSONObject();
		// The PUT carries a one-key JSON body, and the server does not read it from the path. It
		// is kept in the field for handleNetWorkError.
		readNotificationJson.putOpt("foo", 1);
		StringEntity entity = null;  //传递到API的参数就需要放在entity中
		try {
			entity = new StringEntity(readNotificationJson.toString(), HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(AQuery.METHOD_PUT)
			.header("jwt", AppUtility.getJwt())
			.header("Content-Type", "application/json")
			.param("%entity", entity);
		if (progress != null)
			aq.progress(progress).ajax(cb);
		else
			aq.ajax(cb);
		inAjax = 1;
	}

	public void readNotificationCallback(String url, JSONObject json, AjaxStatus status) {  //将个人消息修改为已读后的处理
        handleNetWorkError(url, readNotificationJson, status, "PUT");  //路径，POST内容，返回值，方法
        readNotificationJson = null;
		inAjax = 0;
		int ret = 0;
		int opcode = 125;
		ret = commonCallback(opcode, url, json, status);
		if(ret==1){
			updateToken(status);
			// A missing NotiID is reported as "0".
			Long nid = json.optLong("NotiID", 0L);
			apiCallback.onApiReturn(opcode, ret, String.format("%d", nid));
		}
	}
	
	//将全部个人消息修改为已读
	public void readAllNotification() throws JSONException {
		int err = prepareApiCall();
		if(err!=1)return;
		if(inAjax==1) return;  //异步操作不能重入
		String siteurl=PrefUtility.get("pref.siteurl", "https://library.example");
		String url = String.format("%s/cloudils/api/notification/readed/all", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "readAllNotificationCallback");
		cb.method(AQuery.METHOD_PUT)
			.header("jwt", AppUtility.getJwt())
			.header("Content-Type", "application/json")
			.param("%entity", null);
		if (progress != null)
			aq.progress(progress).ajax(cb);
		else
			aq.ajax(cb);
		inAjax = 1;
	}

	public void readAllNotificationCallback(String url, JSONObject json, AjaxStatus status) {  //将所有个人消息修改为已读后的处理
        handleNetWorkError(url, null, status, "PUT");
		inAjax = 0;
		int ret = 0;
		int opcode = 126;
		ret = commonCallback(opcode, url, json, status);
		if(ret==1){
			updateToken(status);
			apiCallback.onApiReturn(opcode, ret, "");
		}
	}


    // request bodies, kept until the matching callback reports them

    /**
     * 1 while a request is in flight, 0 otherwise. Public calls made while it is 1 return at once
     * without sending anything or notifying apiCallback, so a second call is dropped, not queued.
     */

    public void removeNotification(List<Long> nidList) throws JSONException {
        if (1 == prepareApiCall() && inAjax != 1) {
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
            String url = String.format("%s/cloudils/api/notification/removeNotifications", siteurl);
            LogUtil.e("removeNotification", url);
            AjaxCallback<JSONObject> cb = new AjaxCallback<>();
            // AQuery finds the callback by this method name and holds the handler only weakly.
            // Renaming the callback method, or changing its (String, JSONObject, AjaxStatus)
            // signature, means the response is never delivered and inAjax stays 1.
            cb.url(url).type(JSONObject.class).weakHandler(this, "removeNotificationCallback");
            removeNotificationJson = new JSONObject();
            removeNotificationJson.put("notiIdList", nidList);
            LogUtil.e("removeNotification", removeNotificationJson.toString());
            StringEntity entity = null;
            try {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run.
                entity = new StringEntity(removeNotificationJson.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // METHOD_POST sends this as a POST, matching the "POST" label the callback passes to
            // handleNetWorkError. The "%entity" param makes AQuery send the JSON string as the raw
            // request body rather than as form fields.
            cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json")
                    .param("%entity", entity);
            // When a progress view is set, it is attached before sending.
            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            // Set only after the request is handed off. The matching callback resets it to 0.
            inAjax = 1;
        }
    }

    public void removeNotificationCallback(String url, JSONObject json, AjaxStatus status) {
        // This must run before the field is cleared; swapping the two lines would pass null as the
        // request body.
        handleNetWorkError(url, removeNotificationJson, status, "POST");
        removeNotificationJson = null;
        inAjax = 0;
        // The handle number tells the apiCallback listener which request finished. Each request
        // type uses its own number, except the two debt callbacks, which share 142.
        int handle = 145;
        int success = commonCallback(handle, url, json, status);
        if (success == 1) {
            apiCallback.onApiReturn(handle, success, "\u5220\u9664\u4fe1\u606f\u6210\u529f ");
        } else {
            apiCallback.onApiReturn(handle, success,
                    "\u5220\u9664\u4fe1\u606f\u5931\u8d25,\u9519\u8bef:" + status.getCode() + ", " + status.getMessage());
        }
    }

    public void obtainBookLibInfo(Long bookId, String libcode, String isbn, String classNo) throws JSONException {
        if (1 == prepareApiCall() && inAjax != 1) {
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
            String url = String.format("%s/cloudils/api/books/GlobalLibinfo", siteurl);
            LogUtil.e("obtainBookLibInfo", url);
            AjaxCallback<JSONObject> cb = new AjaxCallback<>();
            cb.url(url).type(JSONObject.class).weakHandler(this, "bookLibinfoCallback");
            bookLibInfoJson = new JSONObject();
            // putOpt leaves out a key whose value is null, so any of these four arguments may be
            // null and is then simply absent from the body.
            bookLibInfoJson.putOpt("bookID", bookId);
            bookLibInfoJson.putOpt("isbn", isbn);
            bookLibInfoJson.putOpt("classNo", classNo);
            bookLibInfoJson.putOpt("libcode", libcode);
            LogUtil.e("obtainBookLibInfo", bookLibInfoJson.toString());
            StringEntity entity = null;
            try {
                entity = new StringEntity(bookLibInfoJson.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt())
                    .param("%entity", entity);
            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }
    }

    public void bookLibinfoCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, bookLibInfoJson, status, "POST");
        bookLibInfoJson = null;
        inAjax = 0;
        int handle = 130;
        int success = commonCallback(handle, url, json, status);
        if (success == 1) {
            try {
                // commentsCount and canloanType are required; if either is missing, the listener
                // gets the error message instead. showHoldinfo and notForBorrowMsg are optional
                // and default to false and "".
                int count = json.getInt("commentsCount");
                String canloanType = json.getString("canloanType");
                Book bk = AppUtility.getCurrentBook();
                LogUtil.e("bookLibinfoCallback", "==============:" + (bk != null ? bk.getTitle() : null));
                boolean showHoldinfo = json.optBoolean("showHoldinfo");
                // With no current book the response is discarded, but the listener is still told
                // the call succeeded.
                if (bk != null) {
                    bk.saveDetailInfo(json);
                    bk.setCommentCount(count);
                    bk.setAllowBorrowReader(canloanType);
                    bk.saveOfflineHoldingInfo(json);
                    bk.setShowHoldinfo(showHoldinfo);
                    bk.setNotForBorrowMsg(json.optString("notForBorrowMsg"));
                }
                apiCallback.onApiReturn(handle, success, "");
            } catch (JSONException e) {
                apiCallback.onApiReturn(handle, success, "\u4e0d\u6b63\u786e\u7684\u8fd4\u56de");
                e.printStackTrace();
            }
        } else {
            LogUtil.e("bookLibinfoCallback", "==============:bookLibinfoCallback");
            apiCallback.onApiReturn(handle, success, "\u4e0d\u6b63\u786e\u7684\u8fd4\u56de");
        }
    }

    public void updateUserPickAddress(String dCode, String aCode) throws JSONException {
        if (1 == prepareApiCall() && inAjax != 1) {
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
            String url = String.format("%s/cloudils/api/users/pickaddress/update", siteurl);
            AjaxCallback<JSONObject> cb = new AjaxCallback<>();
            cb.url(url).type(JSONObject.class).weakHandler(this, "updateUserPickAddressCallback");
            updateUserPickAddressJson = new JSONObject();
            updateUserPickAddressJson.putOpt("userId", AppUtility.user.getUserId());
            updateUserPickAddressJson.putOpt("userDistrict", dCode);
            updateUserPickAddressJson.putOpt("userApartment", aCode);
            StringEntity entity = null;
            try {
                entity = new StringEntity(updateUserPickAddressJson.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt())
                    .param("%entity", entity);
            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }
    }

    public void updateUserPickAddressCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, updateUserPickAddressJson, status, "POST");
        updateUserPickAddressJson = null;
        inAjax = 0;
        int handle = 122;
        int success = commonCallback(handle, url, json, status);
        // This callback notifies the listener only on success; on failure it returns without
        // calling onApiReturn.
        if (success == 1) {
            updateToken(status);
            apiCallback.onApiReturn(handle, success, "");
        }
    }

    public void produceBatchOrders(String opId, String libName) throws JSONException {
        if (1 == prepareApiCall() && inAjax != 1) {
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
            String url = String.format("%s/cloudils/api/backend/producerealorders", siteurl);
            AjaxCallback<JSONObject> cb = new AjaxCallback<>();
            cb.url(url).type(JSONObject.class).weakHandler(this, "produceOrderCallback");
            produceBatchOrdersJson = new JSONObject();
            produceBatchOrdersJson.putOpt("opId", opId);
            produceBatchOrdersJson.putOpt("libName", libName);
            StringEntity entity = null;
            try {
                entity = new StringEntity(produceBatchOrdersJson.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Unlike the other requests, this one sends no jwt header.
            cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").param("%entity", entity);
            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }
    }

    public void produceOrderCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, produceBatchOrdersJson, status, "POST");
        produceBatchOrdersJson = null;
        inAjax = 0;
        int handle = 134;
        int success = commonCallback(handle, url, json, status);
        // As with the pick-address update, only success reaches the listener here.
        if (success == 1) {
            apiCallback.onApiReturn(handle, 1, "");
        }
    }

    public void obtainHotWords() throws JSONException {
        if (1 == prepareApiCall() && inAjax != 1) {
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
            String url = String.format("%s/cloudils/api/social/hotword", siteurl);
            AjaxCallback<JSONObject> cb = new AjaxCallback<>();
            cb.url(url).type(JSONObject.class).weakHandler(this, "obtainHotWordCallback");
            cb.method(AQuery.METHOD_GET).header("Content-Type", "application/json");
            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }
    }

    public void obtainHotWordCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, null, status, "GET");
        inAjax = 0;
        int handle = 135;
        int success = commonCallback(handle, url, json, status);
        if (success == 1) {
            try {
                List<String> ls = AppUtility.getHotwords();
                // The shared hotword list is emptied before parsing, so a malformed entry part way
                // through leaves only the words read before it.
                ls.clear();
                JSONArray ja = json.getJSONArray("hotwords");
                for (int i = 0; i < ja.length(); i++) {
                    String hotword = ((JSONObject) ja.get(i)).getString("hotword");
                    ls.add(hotword);
                }
            } catch (JSONException e) {
                apiCallback.onApiReturn(handle, 0, "");
                e.printStackTrace();
            }
            apiCallback.onApiReturn(handle, 1, "");
        }
    }

    public void obtainMyBorrow() throws JSONException {
        if (1 == prepareApiCall() && inAjax != 1) {
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
            // The card number is inserted into the path as-is, so it must not contain characters
            // that need URL encoding.
            String url = String.format("%s/cloudils/api/mmlib/myborrow/%s", siteurl, AppUtility.user.getCardNumber());
            AjaxCallback<JSONObject> cb = new AjaxCallback<>();
            cb.url(url).type(JSONObject.class).weakHandler(this, "obtainMyBorrowCallback");
            cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }
    }

    public void obtainMyBorrowGlobal() throws JSONException {
        if (1 == prepareApiCall() && inAjax != 1) {
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
            String url = String.format("%s/cloudils/api/mmlib/global/myborrow/%s", siteurl,
                    AppUtility.user.getCardNumber());
            Log.e("obtainMyBorrowGlobal", url);
            AjaxCallback<JSONObject> cb = new AjaxCallback<>();
            // Shares obtainMyBorrowCallback and handle 139 with obtainMyBorrow, so both fill the
            // same MyBorrow object and the listener cannot tell them apart.
            cb.url(url).type(JSONObject.class).weakHandler(this, "obtainMyBorrowCallback");
            cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }
    }

    public void obtainMyBorrowCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, null, status, "GET");
        inAjax = 0;
        int handle = 139;
        // This callback reads "success" itself instead of using commonCallback. A null body
        // notifies no one. The shared MyBorrow is cleared before parsing, so a parse failure
        // leaves it partly filled.
        if (json != null) {
            int success = json.optInt("success", 0);
            if (success == 1) {
                MyBorrow myborrow = AppUtility.getMyBorrow();
                myborrow.clear();
                updateToken(status);
                try {
                    myborrow.parse("data", json);
                } catch (JSONException e) {
                    apiCallback.onApiReturn(handle, 999, "\u8fd4\u56de\u683c\u5f0f\u5f02\u5e38\u3002");
                    e.printStackTrace();
                }
                apiCallback.onApiReturn(handle, success, "");
            } else {
                apiCallback.onApiReturn(handle, success, "\u4e0d\u6b63\u786e\u7684\u8fd4\u56de");
            }
        }
    }

    public void obtainMyBorrowHistory(String startDate, String endDate) throws JSONException {
        if (1 == prepareApiCall() && inAjax != 1) {
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
            // Both dates go straight into the path unencoded, in whatever format the server
            // expects; values containing '/' would shift the path segments.
            String url = String.format("%s/cloudils/api/mmlib/global/myborrowhistory/%s/%s/%s", siteurl,
                    AppUtility.user.getCardNumber(), startDate, endDate);
            AjaxCallback<JSONObject> cb = new AjaxCallback<>();
            cb.url(url).type(JSONObject.class).weakHandler(this, "obtainMyBorrowHistoryCallback");
            cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }
    }

    public void obtainMyBorrowHistoryCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, null, status, "GET");
        inAjax = 0;
        int handle = 140;
        if (json != null) {
            int success = json.optInt("success", 0);
            if (success == 1) {
                MyBorrowHistory borrowHistory = AppUtility.getMyBorrowHistory();
                borrowHistory.clear();
                updateToken(status);
                try {
                    borrowHistory.parse("data", json);
                } catch (JSONException e) {
                    apiCallback.onApiReturn(handle, 999, "\u8fd4\u56de\u683c\u5f0f\u5f02\u5e38\u3002");
                    e.printStackTrace();
                }
                apiCallback.onApiReturn(handle, success, "");
            } else {
                apiCallback.onApiReturn(handle, success, "\u4e0d\u6b63\u786e\u7684\u8fd4\u56de");
            }
        }
    }

    public void obtainReaderInfo() throws JSONException {
        if (1 == prepareApiCall() && inAjax != 1) {
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
            String url = String.format("%s/InterlibQuery/Query?Cmd=GetReaderBaseInfo&Card=%s", siteurl,
                    AppUtility.user.getCardNumber());
            AjaxCallback<JSONObject> cb = new AjaxCallback<>();
            cb.url(url).type(JSONObject.class).weakHandler(this, "ReaderInfoCallback");
            cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }
    }

    public void ReaderInfoCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, null, status, "GET");
        inAjax = 0;
        int handle = 141;
        if (json != null) {
            int success = 0;
            try {
                // This endpoint reports its result in "code", not "success". If "code" is missing,
                // the listener receives 0 with the format message, and parsing stops.
                success = json.getInt("code");
            } catch (JSONException e) {
                apiCallback.onApiReturn(handle, success, "\u4e0d\u6b63\u786e\u7684JSON\u683c\u5f0f");
                e.printStackTrace();
                return;
            }
            if (success == 1) {
                Reader reader = new Reader(json);
                AppUtility.setMyInfo(reader);
                apiCallback.onApiReturn(handle, success, "");
            } else {
                apiCallback.onApiReturn(handle, success, "\u4e0d\u6b63\u786e\u7684\u8fd4\u56de");
            }
        }
    }

    public void obtainMyDebtRecords() throws JSONException {
        if (1 == prepareApiCall() && inAjax != 1) {
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
            String url = String.format("%s/cloudils/api/mmlib/mydebt/info/%s", siteurl, AppUtility.user.getCardNumber());
            AjaxCallback<JSONObject> cb = new AjaxCallback<>();
            cb.url(url).type(JSONObject.class).weakHandler(this, "myDebtRecordsCallback");
            cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }
    }

    public void myDebtRecordsCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, null, status, "GET");
        inAjax = 0;
        int handle = 142;
        if (json != null) {
            Log.e("myDebtRecordsCallback", json.toString());
            int success = 0;
            try {
                success = json.getInt("success");
            } catch (JSONException e1) {
                apiCallback.onApiReturn(handle, success, "\u4e0d\u6b63\u786e\u7684JSON\u683c\u5f0f");
                e1.printStackTrace();
                return;
            }
            // -1: there are debt records, 1: no records, otherwise an error message
            if (success == -1) {
                MyDebtRecords debtRecords = AppUtility.getMyDebtRecords();
                debtRecords.clear();
                updateToken(status);
                try {
                    debtRecords.parse("data", json);
                    // money and debt are required in this branch; if either is missing, 999 is
                    // reported. User fields set before the failure keep their new values.
                    AppUtility.user.setMoney(json.getString("money"));
                    AppUtility.user.setDebt(json.getString("debt"));
                } catch (JSONException e1) {
                    apiCallback.onApiReturn(handle, 999, "\u8fd4\u56de\u683c\u5f0f\u5f02\u5e38\u3002");
                    e1.printStackTrace();
                }
                apiCallback.onApiReturn(handle, success, "");
            } else if (success == 1) {
                MyDebtRecords debtRecords = AppUtility.getMyDebtRecords();
                // No records: the old list is cleared and not refilled, so the screen shows an
                // empty list along with the balance.
                debtRecords.clear();
                updateToken(status);
                try {
                    AppUtility.user.setMoney(json.getString("money"));
                    AppUtility.user.setDebt(json.getString("debt"));
                } catch (JSONException e1) {
                    apiCallback.onApiReturn(handle, 999, "\u8fd4\u56de\u683c\u5f0f\u5f02\u5e38\u3002");
                    e1.printStackTrace();
                }
                apiCallback.onApiReturn(handle, success, "");
            } else {
                String message = "";
                try {
                    message = json.getString("message");
                } catch (JSONException e1) {
                    apiCallback.onApiReturn(handle, 999, "\u8fd4\u56de\u683c\u5f0f\u5f02\u5e38\u3002");
                    e1.printStackTrace();
                }
                apiCallback.onApiReturn(handle, success, message);
            }
        }
    }

    public void obtainMyDebtRecordsByLib() throws JSONException {
        if (1 == prepareApiCall() && inAjax != 1) {
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
            // Same URL as obtainMyDebtRecords. Only the callback differs: it reads the per-library
            // "libfins" array into the card debt records.
            String url = String.format("%s/cloudils/api/mmlib/mydebt/info/%s", siteurl, AppUtility.user.getCardNumber());
            AjaxCallback<JSONObject> cb = new AjaxCallback<>();
            cb.url(url).type(JSONObject.class).weakHandler(this, "myDebtRecordsByLibCallback");
            cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }
    }

    public void myDebtRecordsByLibCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, null, status, "GET");
        inAjax = 0;
        // Same handle as myDebtRecordsCallback, so the listener must know which of the two
        // requests it started.
        int handle = 142;
        if (json != null) {
            Log.e("myDebtByLibCallback", json.toString());
            int success = 0;
            try {
                success = json.getInt("success");
            } catch (JSONException e1) {
                apiCallback.onApiReturn(handle, success, "\u4e0d\u6b63\u786e\u7684JSON\u683c\u5f0f");
                e1.printStackTrace();
                return;
            }
            if (success == -1) {
                MyCardDebtRecords debtRecords = AppUtility.getMyCardDebtRecords();
                debtRecords.clear();
                updateToken(status);
                try {
                    AppUtility.user.setMoney(json.getString("money"));
                    AppUtility.user.setDebt(json.getString("debt"));
                    // Unlike myDebtRecordsCallback, both -1 and 1 parse "libfins" here. It is read
                    // after money and debt, so a missing money or debt value also skips the
                    // records.
                    debtRecords.parse("libfins", json);
                } catch (JSONException e1) {
                    apiCallback.onApiReturn(handle, 999, "\u8fd4\u56de\u683c\u5f0f\u5f02\u5e38\u3002");
                    e1.printStackTrace();
                }
                apiCallback.onApiReturn(handle, success, "");
            } else if (success == 1) {
                MyCardDebtRecords debtRecords = AppUtility.getMyCardDebtRecords();
                debtRecords.clear();
                updateToken(status);
                try {
                    AppUtility.user.setMoney(json.getString("money"));
                    AppUtility.user.setDebt(json.getString("debt"));
                    debtRecords.parse("libfins", json);
                } catch (JSONException e1) {
                    apiCallback.onApiReturn(handle, 999, "\u8fd4\u56de\u683c\u5f0f\u5f02\u5e38\u3002");
                    e1.printStackTrace();
                }
                apiCallback.onApiReturn(handle, success, "");
            } else {
                // optString gives "" when the server sends no message, so the listener may receive
                // an empty text with a failure code.
                String message = json.optString("message");
                apiCallback.onApiReturn(handle, success, message);
            }
        }
    }


	/**
	 * Each request body is kept here from send until its callback, so the callback can pass it to
	 * handleNetWorkError. The callback then sets it back to null. GET calls keep no body and pass
	 * null instead.
	 */
	/**
	 * This is a single busy flag shared by every call on this helper, so only one request runs at
	 * a time. While it is 1, any other call returns at once and nothing is sent or reported. Every
	 * callback resets it to 0 first, before any early return.
	 */
	
	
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
		cb.method(AQuery.METHOD_GET);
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
		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json")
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
		cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json")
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
		cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json")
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
		cb.method(AQuery.METHOD_POST)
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
		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json")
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
		cb.method(AQuery.METHOD_GET);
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
		cb.method(AQuery.METHOD_GET);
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
		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json")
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
		cb.method(AQuery.METHOD_POST)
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
		cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
		if (null != this.progress) {
			aq.progress(progress).ajax(cb);
		}else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}



	/**
	 * Request bodies are kept here until the matching callback logs them through
	 * handleNetWorkError.
	 */

	/**
	 * 当前实例绑定的view
	 */
	/**
	 * 在访问网络时等待的组件对象
	 */
	/**
	 * API回调对象
	 */
	/**
	 * 是否正在访问网络
	 */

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
		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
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
		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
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
		cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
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
		cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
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

		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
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

		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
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
		cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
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
		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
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
		cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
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
		String url = String.format("%s/cloudils/api/showbook/isbn/detailList", siteurl);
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
		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}



    /**
     * Single-request flag: 1 while a gated call is in flight, 0 otherwise. Methods that check it
     * drop a new call while it is 1, and callbacks reset it to 0 when the response arrives.
     */



    public void scanIsbnToMyStudyCallback(String url, JSONObject json,
                                          AjaxStatus status) {
        // The request body is kept in a field until here so the error handler can log what was
        // sent. It is dropped afterwards so a later failure is not reported with this body.
        handleNetWorkError(url, scanIsbnToMyStudyJson, status, "POST");
        scanIsbnToMyStudyJson = null;
        // The flag is cleared before the listener runs, so onApiReturn may start the next request
        // straight away.
        inAjax = 0;
        int what = 162;
        // When json is null, for example after a transport failure, no listener is notified from
        // this method. Only handleNetWorkError sees the failure.
        if (json != null) {
            LogUtil.e("scanIsbnToMyStudyCallback", "===" + json.toString());
            int success = 0;
            try {
                // getInt throws when "success" is missing or not numeric. The listener then gets
                // success 0 and the format message.
                success = json.getInt("success");
            } catch (JSONException e) {
                apiCallback.onApiReturn(what, success, "不正确的JSON格式");
                e.printStackTrace();
                return;
            }
            if (success == 1) {
                // The list is cleared before parsing so it holds only this response. If parse
                // throws, the exception is swallowed and the listener is still told success 1,
                // possibly with a partial or empty list.
                AppUtility.getMyStudyScanBookMos().getBooks().clear();
                try {
                    AppUtility.getMyStudyScanBookMos().parse("data", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                apiCallback.onApiReturn(what, success, null);
            } else {
                apiCallback.onApiReturn(what, success, "没有找到对应的图书信息");
            }
        }
    }

    /**
     * 智慧书店 扫一扫查询书籍信息
     *
     * @throws JSONException
     */
    public void scanIsbnDetail(String isbn) throws JSONException {
        // Nothing is sent unless prepareApiCall returns exactly 1.
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl",
                        "https://library.example");
                String url = String.format("%s/cloudils/api/showbook/isbn/scannDetail", siteurl);
                LogUtil.e("scanIsbnToMyStudy", "===" + url);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                // AQuery calls the named method on this object by reflection, with the arguments
                // (String, JSONObject, AjaxStatus), and holds it only through a weak reference.
                // Renaming a callback method or changing its parameters breaks delivery with no
                // compile error.
                cb.url(url).type(JSONObject.class)
                        .weakHandler(this, "scanIsbnDetailCallback");
                // putOpt leaves out a key whose value is null, so a null isbn or user id is simply
                // absent from the body.
                scanIsbnDetailJson = new JSONObject();
                scanIsbnDetailJson.putOpt("isbn", isbn);
                scanIsbnDetailJson.putOpt("userid", AppUtility.user.getUserId());
                LogUtil.e("scanIsbnToMyStudy", "===" + scanIsbnDetailJson.toString());
                StringEntity entity = null;
                try {
                    // UTF-8 is a charset every Java runtime must support, so this catch does not
                    // fire in practice.
                    entity = new StringEntity(scanIsbnDetailJson.toString(), "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The "%entity" parameter makes AQuery send the StringEntity as the raw POST body
                // instead of form fields, so the server receives the JSON text exactly as
                // serialized.
                cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json")
                        .param("%entity", entity);
                if (progress != null)
                    aq.progress(progress).ajax(cb);
                else
                    aq.ajax(cb);
                // The flag is raised only after ajax() has been handed the callback. Calls with
                // the same check that arrive before the response are ignored, not queued.
                inAjax = 1;
            }
        }
    }

    public void scanIsbnDetailCallback(String url, JSONObject json,
                                       AjaxStatus status) {
        handleNetWorkError(url, scanIsbnDetailJson, status, "POST");
        scanIsbnDetailJson = null;
        inAjax = 0;
        int what = 162;
        if (json != null) {
            LogUtil.e("scanIsbnToMyStudyCallback", "===" + json.toString());
            int success = 0;
            try {
                success = json.getInt("success");
            } catch (JSONException e) {
                apiCallback.onApiReturn(what, success, "不正确的JSON格式");
                e.printStackTrace();
                return;
            }
            if (success == 1) {
                AppUtility.getMyGoodsScanBookMos().getBooks().clear();
                try {
                    AppUtility.getMyGoodsScanBookMos().parse("data", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                apiCallback.onApiReturn(what, success, null);
            } else {
                apiCallback.onApiReturn(what, success, "没有找到对应的图书信息");
            }
        }
    }

    /**
     * 获取用户智阅空间
     */
    public void getMyStudy(String userId) throws JSONException {
        if (1 == prepareApiCall() && inAjax != 1) {
            String siteurl = PrefUtility.get("pref.siteurl",
                    "https://library.example");
            // The user id is placed in the path, not in a body, so this is a plain GET with no
            // entity.
            String url = String.format("%s/cloudils/api/showbook/%s/libInfo", siteurl, userId);
            LogUtil.e("getMyStudy", url);
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
            cb.url(url).type(JSONObject.class)
                    .weakHandler(this, "queryMyStudyCallback");
            cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
            if (progress != null)
                aq.progress(progress).ajax(cb);
            else
                aq.ajax(cb);
        }
    }

    public void queryMyStudyCallback(String url, JSONObject json,
                                     AjaxStatus status) {
        handleNetWorkError(url, null, status, "GET");
        inAjax = 0;
        int what = 163;
        if (json != null) {
            LogUtil.e("queryMyStudyCallback", json.toString());

            int success = 0;
            try {
                // A response with success other than 1 returns here without calling the listener,
                // so callers see nothing for it.
                success = json.getInt("success");
                if (success != 1) {
                    return;
                }
            } catch (JSONException e) {
                apiCallback.onApiReturn(what, success, "不正确的JSON格式");
                e.printStackTrace();
                return;
            }
            try {
                JSONObject data = json.getJSONObject("data");
                // The "data" object is stored before the listener is told. A missing or non-object
                // "data" reports the format message with success 1.
                AppUtility.getMyStudyMo().saveMyStudyMo(data);
                apiCallback.onApiReturn(what, success, null);
            } catch (JSONException e) {
                e.printStackTrace();
                apiCallback.onApiReturn(what, success, "不正确的JSON格式");
            }


        }
    }

    /**
     * 获取智阅空间的书单
     *
     * @throws JSONException
     */
    public void queryMyStudyBookList(String libId, int type, int pageNo, int pageNum) throws JSONException {
        if (1 == prepareApiCall() && inAjax != 1) {
            String siteurl = PrefUtility.get("pref.siteurl",
                    "https://library.example");
            String url = String.format("%s/cloudils/api/showbook/shelfList", siteurl);
            LogUtil.e("queryMyStudyBookList", url);
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
            cb.url(url).type(JSONObject.class)
                    .weakHandler(this, "queryMyStudyBookListCallback");
            queryMyStudyBookListJson = new JSONObject();
            // JSONObject.put with a null value removes the key, so a null libId is left out of the
            // body.
            queryMyStudyBookListJson.put("libid", libId);
            queryMyStudyBookListJson.put("type", type);
            queryMyStudyBookListJson.put("pageNo", pageNo);
            queryMyStudyBookListJson.put("pageNum", pageNum);
            LogUtil.e("queryMyStudyBookList", queryMyStudyBookListJson.toString());
            StringEntity entity = null;
            try {
                entity = new StringEntity(queryMyStudyBookListJson.toString(), "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json")
                    .param("%entity", entity);
            if (progress != null)
                aq.progress(progress).ajax(cb);
            else
                aq.ajax(cb);
        }
    }

    /**
     * 查询附近书架列表
     */
    public void queryOtherShelfList(String libId, int type, double latitude, double longtitude,
                                    int pageNo, int pageNum) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl",
                        "https://library.example");
                String url = String.format("%s/cloudils/api/showbook/otherShelfList", siteurl);
                LogUtil.e("queryMyStudyBookList", url);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                // This shares its callback and its body field with queryMyStudyBookList. Results
                // replace the same my-study book lists and reach the listener with code 165.
                cb.url(url).type(JSONObject.class)
                        .weakHandler(this, "queryMyStudyBookListCallback");
                queryMyStudyBookListJson = new JSONObject();
                queryMyStudyBookListJson.put("libid", libId);
                queryMyStudyBookListJson.put("type", type);
                queryMyStudyBookListJson.put("pageNo", pageNo);
                queryMyStudyBookListJson.put("pageNum", pageNum);
                queryMyStudyBookListJson.put("latitude", latitude);
                queryMyStudyBookListJson.put("longtitude", longtitude);
                LogUtil.e("queryMyStudyBookList", queryMyStudyBookListJson.toString());
                StringEntity entity = null;
                try {
                    entity = new StringEntity(queryMyStudyBookListJson.toString(), "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json")
                        .param("%entity", entity);
                if (progress != null)
                    aq.progress(progress).ajax(cb);
                else
                    aq.ajax(cb);
                inAjax = 1;
            }
        }
    }

    public void queryMyStudyBookListCallback(String url, JSONObject json,
                                             AjaxStatus status) {
        handleNetWorkError(url, queryMyStudyBookListJson, status, "POST");
        // The body is dropped after the error handler has had it, so the next request starts from
        // a fresh object.
        queryMyStudyBookListJson = null;
        inAjax = 0;
        int what = 165;
        if (json != null) {
            LogUtil.e("queryMyStudyBookListCallback", json.toString());
            int success = 0;
            try {
                success = json.getInt("success");
            } catch (JSONException e) {
                apiCallback.onApiReturn(what, success, "不正确的JSON格式");
                e.printStackTrace();
                return;
            }
            if (success == 1) {
                try {
                    AppUtility.getMyStudyBookLists().getBookLists().clear();
                    AppUtility.getMyStudyBookLists().parse("data", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                apiCallback.onApiReturn(what, success, null);
            } else {
                apiCallback.onApiReturn(what, success, "获取书单失败");
            }
        }

    }

    /**
     * 查询书单
     */
    public void queryBookList(String typeid, String libid, String bookname, String type, String shelfid, int pageNo, int pageNum) throws JSONException {
        if (1 == prepareApiCall()) {
                String siteurl = PrefUtility.get("pref.siteurl",
                        "https://library.example");
                String url = String.format("%s/cloudils/api/showbook/getBookList", siteurl);
                LogUtil.e("queryBookList", url);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class)
                        .weakHandler(this, "queryBookListCallback");
                queryBookListJson = new JSONObject();
                // Null arguments are omitted by putOpt. Empty strings are still sent.
                queryBookListJson.putOpt("typeid", typeid);
                queryBookListJson.putOpt("libid", libid);
                queryBookListJson.putOpt("bookname", bookname);
                queryBookListJson.putOpt("type", type);
                queryBookListJson.putOpt("shelfid", shelfid);
                queryBookListJson.putOpt("pageNo", pageNo);
                queryBookListJson.putOpt("pageNum", pageNum);
                LogUtil.e("queryBookList", queryBookListJson.toString());
                StringEntity entity = null;
                try {
                    entity = new StringEntity(queryBookListJson.toString(), "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json")
                        .param("%entity", entity);
                if (progress != null)
                    aq.progress(progress).ajax(cb);
                else
                    aq.ajax(cb);

        }
    }

    public void queryBookListCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, queryBookListJson, status, "POST");
        queryBookListJson = null;
        inAjax = 0;
        int what = 166;
        if (json != null) {
            LogUtil.e("queryBookListCallback", json.toString());
            int success = 0;
            try {
                success = json.getInt("success");
            } catch (JSONException e) {
                apiCallback.onApiReturn(what, success, "不正确的JSON格式");
                e.printStackTrace();
                return;
            }
            if (success == 1) {
                try {
                    // Where the response's own "type" field is 5, the data goes into the
                    // friend-books store; otherwise it goes into the general book list. The
                    // listener gets the same code 166 either way.
                    if(json.optInt("type")==5){
                        AppUtility.getFriendbooks().clear();
                        AppUtility.getFriendbooks().parse("data", json);
                    }else {
                        AppUtility.getBookLists().getBooks().clear();
                        AppUtility.getBookLists().parse("data", json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                apiCallback.onApiReturn(what, success, null);
            } else {
                apiCallback.onApiReturn(what, success, "您还没有添加书目到此书单");
            }
        }
    }


    /**
     * Sends an empty libid, which putOpt includes as "" rather than omitting.
     */
    public void requestFavPraise(String bookid, String userid, int optype, int opstatus, String shelfid) throws JSONException {
        requestFavPraise(bookid, userid, optype, opstatus, shelfid, "");
    }

    /**
     * 收藏资源
     */
    public void requestFavPraise(String bookid, String userid, int optype, int opstatus, String shelfid, String libid) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl",
                        "https://library.example");
                String url = String.format("%s/cloudils/api/showbook/praise", siteurl);
                LogUtil.e("requestFavRecommen", url);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class)
                        .weakHandler(this, "queryFavRecommenCallback");
                favPraiseJson = new JSONObject();
                favPraiseJson.putOpt("bookid", bookid);
                favPraiseJson.putOpt("optype", optype);
                favPraiseJson.putOpt("opstatus", opstatus);
                favPraiseJson.putOpt("shelfid", shelfid);
                favPraiseJson.putOpt("libid", libid);
                LogUtil.e("requestFavRecommen", favPraiseJson.toString());
                StringEntity entity = null;
                try {
                    entity = new StringEntity(favPraiseJson.toString(), "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json")
                        .param("%entity", entity);
                if (progress != null)
                    aq.progress(progress).ajax(cb);
                else
                    aq.ajax(cb);
                inAjax = 1;
            }
        }
    }

    public void queryFavRecommenCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, favPraiseJson, status, "POST");
        favPraiseJson = null;
        inAjax = 0;
        int what = 169;
        if (json != null) {
            LogUtil.e("requestFavRecommen", json.toString());
            int success = 0;
            try {
                success = json.getInt("success");
            } catch (JSONException e) {
                apiCallback.onApiReturn(what, success, "不正确的JSON格式");
                e.printStackTrace();
                return;
            }
            if (success == 1) {
                apiCallback.onApiReturn(what, success, null);
            } else {
                apiCallback.onApiReturn(what, success, null);
            }
        }
    }

    public void praiseBook(String bookid, int optype, String libid, int flag) throws JSONException {
        if (1 == prepareApiCall()) {
            String siteurl = PrefUtility.get("pref.siteurl",
                    "https://library.example");
            String url = String.format("%s/cloudils/api/praise/praiseBook", siteurl);
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
            cb.url(url).type(JSONObject.class)
                    .weakHandler(this, "praiseBookCallback");
            praiseBookJson = new JSONObject();
            praiseBookJson.putOpt("bookid", bookid);
            praiseBookJson.putOpt("optype", optype);
            praiseBookJson.putOpt("libid", libid);
            // This variant always sends a fixed libcode and no bookrecno or praiseid. Use the
            // overload below to pass them.
            praiseBookJson.putOpt("libcode", "SDLL");
            praiseBookJson.putOpt("flag", flag);
            StringEntity entity = null;
            try {
                entity = new StringEntity(praiseBookJson.toString(), "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json")
                    .param("%entity", entity);
            if (progress != null)
                aq.progress(progress).ajax(cb);
            else
                aq.ajax(cb);
            inAjax = 1;
        }
    }

    /**
     * Sends an empty praiseid.
     */
    public void praiseBook(String bookid, int optype, String libid, Long bookrecno, int flag, String libcode) throws JSONException {
        praiseBook(bookid, optype, libid, bookrecno, flag, libcode, "");
    }

    /**
     * 点赞图书
     */
    public void praiseBook(String bookid, int optype, String libid, Long bookrecno, int flag, String libcode, String praiseid) throws JSONException {
        if (1 == prepareApiCall()) {
            String siteurl = PrefUtility.get("pref.siteurl",
                    "https://library.example");
            String url = String.format("%s/cloudils/api/praise/praiseBook", siteurl);
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
            cb.url(url).type(JSONObject.class)
                    .weakHandler(this, "praiseBookCallback");
            praiseBookJson = new JSONObject();
            praiseBookJson.putOpt("bookid", bookid);
            praiseBookJson.putOpt("optype", optype);
            praiseBookJson.putOpt("libid", libid);
            praiseBookJson.putOpt("bookrecno", bookrecno);
            praiseBookJson.putOpt("libcode", libcode);
            praiseBookJson.putOpt("flag", flag);
            praiseBookJson.putOpt("praiseid", praiseid);
            StringEntity entity = null;
            try {
                entity = new StringEntity(praiseBookJson.toString(), "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json")
                    .param("%entity", entity);
            if (progress != null)
                aq.progress(progress).ajax(cb);
            else
                aq.ajax(cb);
            inAjax = 1;
        }
    }

    /**
     * The response is read from "result", not "success". The message comes from "message" on 1 and
     * from "error_msg" otherwise. optString yields "" when the key is absent.
     */
    public void praiseBookCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, praiseBookJson, status, "POST");
        praiseBookJson = null;
        inAjax = 0;
        int what = 169;
        if (json != null) {
            int success = 0;
            String msg = "";
            try {
                // If "result" cannot be read as an int, success stays 0 and the listener gets the
                // format message instead of a server message.
                success = json.getInt("result");
                msg = json.optString("message");
                if (success != 1) {
                    msg = json.optString("error_msg");
                }

            } catch (JSONException e) {
                apiCallback.onApiReturn(what, success, "不正确的JSON格式");
                e.printStackTrace();
                return;
            }
            apiCallback.onApiReturn(what, success, msg);
        }
    }


    /**
     * Sends an empty libid.
     */
    public void queryFavBookList(String bookid, String userid, String type, String shelfid) throws JSONException {
        queryFavBookList(bookid, userid, type, shelfid, "");
    }

    /**
     * 智慧书店 查询用户收藏图书
     */
    public void queryFavBookList(String bookid, String userid, String type, String shelfid, String libid) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl",
                        "https://library.example");
                String url = String.format("%s/cloudils/api/showbook/praiseInfo", siteurl);
                LogUtil.e("queryFavBookList", url);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class)
                        .weakHandler(this, "queryFavBookListCallback");
                queryFavBookListJson = new JSONObject();
                queryFavBookListJson.putOpt("bookid", bookid);
                queryFavBookListJson.putOpt("userid", userid);
                queryFavBookListJson.putOpt("type", type);
                queryFavBookListJson.putOpt("shelfid", shelfid);
                queryFavBookListJson.putOpt("libid", libid);
                LogUtil.e("queryFavBookList", queryFavBookListJson.toString());
                StringEntity entity = null;
                try {
                    entity = new StringEntity(queryFavBookListJson.toString(), "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json")
                        .param("%entity", entity);
                if (progress != null)
                    aq.progress(progress).ajax(cb);
                else
                    aq.ajax(cb);
                inAjax = 1;
            }
        }
    }

    public void queryFavBookListCallback(String url, JSONObject json,
                                         AjaxStatus status) {
        handleNetWorkError(url, queryFavBookListJson, status, "POST");
        queryFavBookListJson = null;
        inAjax = 0;
        int what = 175;
        if (json != null) {
            LogUtil.e("queryFavBookListCallback", json.toString());
            int success = 0;
            try {
                success = json.getInt("success");
            } catch (JSONException e) {
                apiCallback.onApiReturn(what, success, "不正确的JSON格式");
                e.printStackTrace();
                return;
            }
            if (success == 1) {
                // The whole response object, not just "data", is handed to the store.
                AppUtility.getQueryPraiseFavMo().saveQureyPraiseFavMo(json);
                apiCallback.onApiReturn(what, success, null);
            } else {
                apiCallback.onApiReturn(what, success, null);
            }
        }
    }


	/**
	 * Each of these fields keeps the body of the request in flight so its callback can pass it to
	 * handleNetWorkError. A second call of the same kind before the reply replaces it.
	 */
	/**
	 * This is 1 while a guarded request is pending. Guarded methods return silently while it is 1
	 * and set it after dispatch. Every callback clears it before notifying apiCallback, so the
	 * listener may start the next request from onApiReturn.
	 */
	/**
	 * Must be set before any reply arrives, because the callbacks call it without a null check.
	 */


	//查询图书赞的信息
	public void queryBookPraiseInfo(String bookid, String libid, int flag) throws JSONException {
		// This method neither checks nor sets inAjax, so it can run beside another request, yet
		// its callback still clears the flag.
		if (1 != prepareApiCall())
			return;
		//调用CloudILS服务
		String siteurl = PrefUtility.get("pref.siteurl", "https://cloud.example");
		String url = String.format("%s/cloudils/api/praise/bookPraiseInfo", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		// AQuery finds the handler by method name through reflection, so renaming
		// queryBookPraiseInfoCallback breaks delivery without a compile error. weakHandler holds
		// this ApiHelper weakly, so the reply is dropped if nothing else keeps it alive.
		cb.url(url).type(JSONObject.class).weakHandler(this, "queryBookPraiseInfoCallback");
		queryBookPraiseInfoJson = new JSONObject();
		// putOpt skips null values, so a null bookid or libid is left out of the body rather than
		// sent as JSON null.
		queryBookPraiseInfoJson.putOpt("bookid", bookid);
		queryBookPraiseInfoJson.putOpt("libid", libid);
		queryBookPraiseInfoJson.putOpt("libcode", "SDLL");
		queryBookPraiseInfoJson.putOpt("flag", flag);
		StringEntity entity = null;
		try {
			entity = new StringEntity(queryBookPraiseInfoJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this branch does not run in practice; if it did,
			// entity would stay null.
			e.printStackTrace();
		}
		// The "%entity" key tells AQuery to send the entity as the raw POST body instead of as
		// form fields.
		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}

	/**
	 * Unlike the overload above, libcode comes from the caller and bookrecno is sent. A null
	 * bookrecno is left out by putOpt.
	 */
	public void queryBookPraiseInfo(String bookid, String libid, Long bookrecno, int flag,String libcode) throws JSONException {
		if (1 != prepareApiCall())
			return;
		//调用CloudILS服务
		String siteurl = PrefUtility.get("pref.siteurl", "https://cloud.example");
		String url = String.format("%s/cloudils/api/praise/bookPraiseInfo", siteurl);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "queryBookPraiseInfoCallback");
		queryBookPraiseInfoJson = new JSONObject();
		queryBookPraiseInfoJson.putOpt("bookid", bookid);
		queryBookPraiseInfoJson.putOpt("libid", libid);
		queryBookPraiseInfoJson.putOpt("bookrecno", bookrecno);
		queryBookPraiseInfoJson.putOpt("libcode", libcode);
		queryBookPraiseInfoJson.putOpt("flag", flag);
		StringEntity entity = null;
		try {
			entity = new StringEntity(queryBookPraiseInfoJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}

	public void queryBookPraiseInfoCallback(String url, JSONObject json, AjaxStatus status) {
		// The request body must be handed over before the field is nulled on the next line.
		handleNetWorkError(url, queryBookPraiseInfoJson, status, "POST");
		queryBookPraiseInfoJson = null;
		inAjax = 0;
		int handle = 175;
		// A null json means no JSON reply came back. The listener is not called then, so only
		// handleNetWorkError reports it.
		if (json != null) {
			int result = 0;
			try {
				// getInt also accepts a numeric string, so {"result":"1"} gives 1. A missing or
				// non-numeric key lands in the catch and reports 0.
				result = json.getInt("result");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, result, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			if (result == 1) {
				JSONObject data = json.optJSONObject("data");
				if (data != null) {
					AppUtility.getBookPraiseInfo().saveBookPraiseInfo(data);
				}
				apiCallback.onApiReturn(handle, result, null);
			} else {
				apiCallback.onApiReturn(handle, result, null);
			}
		}
	}

	//添加或修改原有书单
	public void addEditBookList(String shelfid, String libid, String shelfname, String pic, String desc) throws JSONException {
		// Any answer other than 1 aborts before a body is built or inAjax changes.
		if (1 != prepareApiCall())
			return;

		if(inAjax==1)
			return;
		
		//调用CloudILS服务
		String siteurl = PrefUtility.get("pref.siteurl", "https://cloud.example");
		String url = String.format("%s/cloudils/api/showbook/addShelf", siteurl);
		LogUtil.e("addEditBookList", url);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "addEditBookListCallback");
		editBookListJson = new JSONObject();
		editBookListJson.putOpt("shelfid", shelfid);
		editBookListJson.putOpt("libid", libid);
		editBookListJson.putOpt("shelfname", shelfname);
		editBookListJson.putOpt("pic", pic);
		editBookListJson.putOpt("desc", desc);
		StringEntity entity = null;
		try {
			entity = new StringEntity(editBookListJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}

	public void addEditBookListCallback(String url, JSONObject json, AjaxStatus status) {

		handleNetWorkError(url, editBookListJson, status, "POST");
		editBookListJson = null;
		inAjax = 0;

		int handle = 173;
		if (json != null) {
			LogUtil.e("addEditBookListCallback", json.toString());
			int success = 0;
			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			if (success == 1) {
				apiCallback.onApiReturn(handle, success, "提交保存成功");
			} else {
				apiCallback.onApiReturn(handle, success, "提交没有成功，请重新提交");
			}
		}
	}

	//添加书房
	public void saveMyStudy(String libid, String libname, String nickname, String pic, String bgimg,
			String province, String city, String region, String dis, double latitude, double longtitude, String mapModeVisable) throws JSONException {
		if (1 != prepareApiCall())
			return;

		if(inAjax==1)
			return;

		//调用CloudILS服务
		String siteurl = PrefUtility.get("pref.siteurl", "https://cloud.example");
		String url = String.format("%s/cloudils/api/showbook/saveLib", siteurl);
		LogUtil.e("getMyStudy", url);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "saveMyStudyCallback");
		saveMyStudyJson = new JSONObject();
		saveMyStudyJson.putOpt("libid", libid);
		saveMyStudyJson.putOpt("libname", libname);
		saveMyStudyJson.putOpt("nickname", nickname);
		if (StringUtils.isEmpty(libid)) {//添加书房,修改书房不需要提交这个
			// putOpt throws JSONException for NaN or infinite doubles, so the coordinates must be
			// finite numbers even when unknown.
			saveMyStudyJson.putOpt("latitude", latitude);
			saveMyStudyJson.putOpt("longtitude", longtitude);
		}
		saveMyStudyJson.putOpt("userid", AppUtility.user.getUserId());
		saveMyStudyJson.putOpt("pic", pic);
		saveMyStudyJson.putOpt("bgimg", bgimg);
		saveMyStudyJson.putOpt("province", province);
		saveMyStudyJson.putOpt("city", city);
		saveMyStudyJson.putOpt("region", region);
		saveMyStudyJson.putOpt("description", dis);
		saveMyStudyJson.putOpt("mapModeVisable", mapModeVisable);
		LogUtil.e("latitude", "================" + latitude);
		LogUtil.e("longtitude", "================" + longtitude);
		LogUtil.e("getMyStudy", saveMyStudyJson.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(saveMyStudyJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}

	public void saveMyStudyCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, saveMyStudyJson, status, "POST");
		saveMyStudyJson = null;
		inAjax = 0;
		int handle = 164;
		if (json != null) {
			LogUtil.e("saveMyStudyCallback", json.toString());
			int success = 0;
			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			if (success == 1) {
				apiCallback.onApiReturn(handle, success, "提交保存成功");
			} else {
				apiCallback.onApiReturn(handle, success, "提交没有成功，请重新提交");
			}
		}
	}

	/**
	 * This posts to the same saveLib endpoint as saveMyStudy with only libid and coordinates,
	 * which is how an existing study's position is changed.
	 */
	public void saveMyStudyLocation(String libid, double latitude, double longtitude) throws JSONException {
		if (1 != prepareApiCall())
			return;

		if(inAjax==1)
			return;

		//调用CloudILS服务
		String siteurl = PrefUtility.get("pref.siteurl", "https://cloud.example");
		String url = String.format("%s/cloudils/api/showbook/saveLib", siteurl);
		LogUtil.e("getMyStudy", url);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "saveMyStudyLocationCallback");
		saveMyStudyLocationJson = new JSONObject();
		saveMyStudyLocationJson.putOpt("libid", libid);
		saveMyStudyLocationJson.putOpt("latitude", latitude);
		saveMyStudyLocationJson.putOpt("longtitude", longtitude);
		LogUtil.e("latitude", "================" + latitude);
		LogUtil.e("longtitude", "================" + longtitude);
		LogUtil.e("getMyStudy", saveMyStudyLocationJson.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(saveMyStudyLocationJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}

	public void saveMyStudyLocationCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, saveMyStudyLocationJson, status, "POST");
		saveMyStudyLocationJson = null;
		inAjax = 0;
		int handle = 174;
		if (json != null) {
			LogUtil.e("saveMyStudyLocationCallback", json.toString());
			int success = 0;
			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			if (success == 1) {
				// The result is shown as a toast on act instead of going to apiCallback, so act
				// must be a live Activity here. Only a parse failure reaches the listener.
				Toast.makeText(act, "更新书房位置成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(act, "更新书房位置失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/*****
	 * 根据ISBN获取豆瓣点评
	 */
	public void getDoubanComment(String isbn) throws JSONException {
		if (1 != prepareApiCall())
			return;

		if(inAjax==1)
			return;

		// This request is a GET with no jwt header, since it goes to the Douban service rather
		// than CloudILS. It asks for at most 100 reviews from index 1, ordered by time.
		String siteurl = "http://api.douban.com/book/subject/isbn/%s/reviews?start-index=1&max-results=100&alt=json&orderby=time&apikey=YOUR_DOUBAN_API_KEY";
		String url = String.format(siteurl, isbn);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "parseDoubanComment");
		cb.method(AQuery.METHOD_GET).header("Content-Type", "application/json");
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}

	public void parseDoubanComment(String url, JSONObject json, AjaxStatus status) {
		// Null is passed because a GET carries no body.
		handleNetWorkError(url, null, status, "GET");
		inAjax = 0;
		int handle = 167;
		if (json != null) {
			Log.e("parseDoubanComment", json.toString());
			AppUtility.getDouBanComments().setdoubanCommentJson(json);
			// Unlike most callbacks, this one also reports a missing reply to the listener, with
			// the status code and message.
			apiCallback.onApiReturn(handle, 1, status.getMessage());
		} else {
			apiCallback.onApiReturn(handle, 0, "错误:" + status.getCode() + ", " + status.getMessage());
		}
	}

	//一般检索
	public void requestNormalSearch(String keyword, int pageIndex, int pageCounts, String condition) throws JSONException {
		if (1 != prepareApiCall())
			return;

		if(inAjax==1)
			return;

		//调用CloudILS服务
		String siteurl = PrefUtility.get("pref.siteurl", "https://cloud.example");
		String url = String.format("%s/cloudils/api/search/GlobalByindex", siteurl);
		LogUtil.e("requestNormalSearch", url);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "requestNormalSearchCallback");
		requestNormalSearchJson = new JSONObject();
		requestNormalSearchJson.putOpt("keyword", keyword);
		requestNormalSearchJson.putOpt("pageIndex", pageIndex);
		requestNormalSearchJson.putOpt("pageCounts", pageCounts);
		requestNormalSearchJson.putOpt("condition", condition);
		StringEntity entity = null;
		try {
			entity = new StringEntity(requestNormalSearchJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}

	//全文检索
	public void requestFullNormalSearch(String keyword, int pageIndex, int pageCounts, String searchType) throws JSONException {
		if (1 != prepareApiCall())
			return;

		if(inAjax==1)
			return;

		//调用CloudILS服务
		String siteurl = PrefUtility.get("pref.siteurl", "https://cloud.example");
		String url = String.format("%s/cloudils/api/fullsearch/simple", siteurl);
		LogUtil.e("requestFullNormalSearch", url);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		// This shares requestNormalSearchJson and requestNormalSearchCallback with
		// requestNormalSearch, so full-text results replace the same book list under handle 168.
		cb.url(url).type(JSONObject.class).weakHandler(this, "requestNormalSearchCallback");
		requestNormalSearchJson = new JSONObject();
		requestNormalSearchJson.putOpt("keyword", keyword);
		requestNormalSearchJson.putOpt("pageIndex", pageIndex);
		requestNormalSearchJson.putOpt("pageCounts", pageCounts);
		requestNormalSearchJson.putOpt("searchType", searchType);
		StringEntity entity = null;
		try {
			entity = new StringEntity(requestNormalSearchJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}

	public void requestNormalSearchCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, requestNormalSearchJson, status, "POST");
		requestNormalSearchJson = null;
		inAjax = 0;
		int success = 0;
		int handle = 168;
		if (json != null) {
			try {
				success = json.getInt("success");
				// 1002 is treated the same as 1 and parsed as results. Any other code is reported
				// with the JSON-format message.
				if (success == 1 || success == 1002) {
					try {
						// The list is cleared before parsing, so a parse error leaves it empty or
						// partly filled.
						AppUtility.getQueryBook().clear();
						AppUtility.getQueryBook().parse1("books", json);
						apiCallback.onApiReturn(handle, success, null);
					} catch (JSONException e) {
						e.printStackTrace();
						apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
					}
				} else {
					apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				}

			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
			}

		} else {
			apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
		}
	}

	//高级检索
	public void requestAdvanceSearch(String title, String author, String publisher, String pubdate, String isbn, int pageIndex, int pageCounts) throws JSONException {
		if (1 != prepareApiCall())
			return;

		if(inAjax==1)
			return;

		//调用CloudILS服务
		String siteurl = PrefUtility.get("pref.siteurl", "https://cloud.example");
		String url = String.format("%s/cloudils/api/search/senior", siteurl);
		LogUtil.e("getMyStudy", url);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class).weakHandler(this, "searchCallback");

		advanceSearchJson = new JSONObject();
		advanceSearchJson.putOpt("title", title);
		advanceSearchJson.putOpt("author", author);
		advanceSearchJson.putOpt("publisher", publisher);
		advanceSearchJson.putOpt("pubdate", pubdate);
		advanceSearchJson.putOpt("isbn", isbn);
		advanceSearchJson.putOpt("pageIndex", pageIndex);
		advanceSearchJson.putOpt("pageCounts", pageCounts);

		StringEntity entity = null;
		try {
			entity = new StringEntity(advanceSearchJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}

		inAjax = 1;
	}

	public void searchCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, advanceSearchJson, status, "POST");
		advanceSearchJson = null;
		inAjax = 0;
		// This is the same handle as requestNormalSearchCallback, so the listener cannot tell the
		// two searches apart by handle.
		int handle = 168;
		if (json != null) {
			LogUtil.e("btnSearch", json.toString());
			int success = 0;
			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			if (success == 1) {
				try {
					AppUtility.getQueryBook().clear();
					// This uses parse, while the normal search callback uses parse1.
					AppUtility.getQueryBook().parse("books", json);
					apiCallback.onApiReturn(handle, success, null);
				} catch (JSONException e) {
					e.printStackTrace();
					apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				}
			} else {
				apiCallback.onApiReturn(handle, success, "未查询到该类图书");
			}
		}
	}

	public void requestNormalGlobalSearch(String keyword, int pageIndex, int pageCounts) throws JSONException {
		if (1 != prepareApiCall())
			return;

		if(inAjax==1)
			return;

		//调用CloudILS服务
		String siteurl = PrefUtility.get("pref.siteurl", "https://cloud.example");
		String url = String.format("%s/cloudils/api/search/normalGlobal", siteurl);
		LogUtil.e("requestNormalGlobalSearch", url);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		// searchGlobalCallback is resolved by name at reply time, so it must exist with the
		// (String, JSONObject, AjaxStatus) signature or the reply is lost.
		cb.url(url).type(JSONObject.class).weakHandler(this, "searchGlobalCallback");
		normalGlobalSearchJson = new JSONObject();
		normalGlobalSearchJson.putOpt("keyword", keyword);
		normalGlobalSearchJson.putOpt("pageIndex", pageIndex);
		normalGlobalSearchJson.putOpt("pageCounts", pageCounts);
		StringEntity entity = null;
		try {
			entity = new StringEntity(normalGlobalSearchJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
		if (progress != null) {
			aq.progress(progress).ajax(cb);
		} else {
			aq.ajax(cb);
		}
		inAjax = 1;
	}



	/**
	 * 高级全局搜索 uri: /cloudils/api/search/seniorGlobal 参数: title author publisher
	 * pubdate isbn pageIndex pageCounts
	 */

	/**
	 * 查询书籍信息 uri 资源路径: /cloudils/api/showbook/booksBorrowed 参数: libid pageNo pageNum
	 */


	/**
	 * 添加图书入库表 uri: /cloudils/api/showbook/addBook 参数: libid: bookid(list) isbnlist(list)
	 */

	/**
	 * 编辑图书列表 uri :/cloudils/api/showbook/showBook 参数: status money totalnum discount data
	 */



	/**
	 * Keyword search. Results replace AppUtility.getFindBookInfoList() and are reported under
	 * handle 168.
	 */
	public void requestSearchBooks(String keyword, int type, int pageIndex,
			int pageCounts) throws JSONException {
		// Nothing is sent unless prepareApiCall returns 1. A second call while inAjax is 1 is
		// silently dropped.
		if (1 == this.prepareApiCall()) {
			if (inAjax == 1)
				return;
			String siteurl = PrefUtility
					.get("pref.siteurl", "https://library.example");
			String url = String.format(
					"%s/cloudils/api/search/normalPersonal", siteurl);

			// putOpt skips null values, so a null keyword is left out of the body rather than sent
			// as null.
			searchBooksJson = new JSONObject();
			searchBooksJson.putOpt("keyword", keyword);
			searchBooksJson.putOpt("type", type);
			searchBooksJson.putOpt("pageIndex", pageIndex);
			searchBooksJson.putOpt("pageCounts", pageCounts);

			StringEntity entity = null;
			// UTF-8 is always supported, so this catch is not expected to run. If it did, entity
			// would stay null and the post would go out without a body.
			try {
				entity = new StringEntity(searchBooksJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// AQuery finds the callback by this method name through a weak reference, so renaming
			// the callback method must be matched here.
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "requestSearchBooksCallback");

			// This is the only request in the class sent without the jwt header.
			cb.method(AQuery.METHOD_POST)
					.header("Content-Type","application/json")
					.param(AQuery.POST_ENTITY, entity);

			// When a progress view is set, AQuery shows it for the length of the request.
			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			// Set only after the request is dispatched, so a request that fails before this point
			// leaves the guard at 0.
			inAjax = 1;
		}
	}

	public void requestSearchBooksCallback(String url, JSONObject json,
			AjaxStatus status) {

		// Runs before the request body is cleared, because handleNetWorkError receives the body
		// that was sent.
		handleNetWorkError(url, searchBooksJson, status, "POST");

		searchBooksJson = null;
		inAjax = 0;
		// Both search callbacks report under 168, so the listener cannot tell keyword search from
		// advanced search by handle.
		int handle = 168;
		// With a null json, onApiReturn is never called. The caller hears nothing beyond what
		// handleNetWorkError does.
		if (json != null) {
			int success = 0;
			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				// success is still 0 here, so the listener gets 0 with the format message.
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			// Cleared before success is checked, so a failed search leaves the list empty rather
			// than holding old results.
			AppUtility.getFindBookInfoList().clear();
			if (success == 1) {
				try {
					AppUtility.getFindBookInfoList().parse("books", json);
				} catch (JSONException e) {
					e.printStackTrace();
					apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
					return;
				}
				apiCallback.onApiReturn(handle, success, null);
			} else {
				apiCallback.onApiReturn(handle, success, "未查询到该类图书");
			}
		}
	}

	/**
	 * @param title
	 * @param author
	 * @param publisher
	 * @param pubdate
	 * @param isbn
	 * @param pageIndex
	 * @param pageCounts
	 * @throws JSONException
	 */
	public void requestAdvanceGlobalSearch(String title, String author,
			String publisher, String pubdate, String isbn, int pageIndex,
			int pageCounts) throws JSONException {
		if (1 == this.prepareApiCall()) {
			if (inAjax == 1)
				return;
			String siteurl = PrefUtility
					.get("pref.siteurl", "https://library.example");
			String url = String.format("%s/cloudils/api/search/seniorGlobal",
					siteurl);
			LogUtil.e("requestAdvanceGlobalSearch",url);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "searchGlobalCallback");
			normalGlobalSearchJson = new JSONObject();
			normalGlobalSearchJson.putOpt("title", title);
			normalGlobalSearchJson.putOpt("author", author);
			normalGlobalSearchJson.putOpt("publisher", publisher);
			normalGlobalSearchJson.putOpt("pubdate", pubdate);
			normalGlobalSearchJson.putOpt("isbn", isbn);
			normalGlobalSearchJson.putOpt("pageIndex", pageIndex);
			normalGlobalSearchJson.putOpt("pageCounts", pageCounts);

			StringEntity entity = null;
			try {
				entity = new StringEntity(normalGlobalSearchJson.toString(),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			cb.method(AQuery.METHOD_POST)
					.header("jwt", AppUtility.getJwt())
					.header("Content-Type", "application/json")
					.param(AQuery.POST_ENTITY, entity);

			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	public void searchGlobalCallback(String url, JSONObject json,
			AjaxStatus status) {
		handleNetWorkError(url, normalGlobalSearchJson, status, "POST");
		normalGlobalSearchJson = null;
		inAjax = 0;
		int handle = 168;
		if (json != null) {
			LogUtil.e("btnSearch", json.toString());
			int success = 0;
			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			if (success == 1) {
				try {
					// Cleared only on success, unlike the keyword search, so earlier results
					// survive a failed advanced search.
					AppUtility.getQueryGlobalBook().clear();
					AppUtility.getQueryGlobalBook().parse("books", json);
				} catch (JSONException e) {
					e.printStackTrace();
					apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
					return;
				}
				apiCallback.onApiReturn(handle, success, null);
			} else {
				apiCallback.onApiReturn(handle, success, "未查询到该类图书");
			}
		}
	}

	/**
	 * 云图查询未知的ISBN
	 */
	public void queryUnknowISBN() {
		if (1 == this.prepareApiCall()) {
			if (inAjax == 1)
				return;
			String siteurl = PrefUtility
					.get("pref.siteurl", "https://library.example");
			// The user id goes into the path, so AppUtility.user must be set before this call.
			String url = String.format("%s/cloudils/api/showbook/%s/usbookList",
					siteurl, AppUtility.user.getUserId());
			LogUtil.e("queryUnknowISBN",url);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "queryUnknowISBNCallback");
			cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt())
					.header("Content-Type", "application/json");

			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	public void queryUnknowISBNCallback(String url, JSONObject json,
			AjaxStatus status) {
		// A GET with no body, so null is passed as the request data.
		handleNetWorkError(url, null, status, "GET");
		inAjax = 0;
		int handle = 170;
		if (json != null) {
			LogUtil.e("btnSearch", json.toString());
			int success = 0;
			try {
				success = json.getInt("success");
				json.optString("data");
			} catch (JSONException e1) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e1.printStackTrace();
				return;
			}
			if (success == 1) {
				try {
					AppUtility.getUnKnownISBNs().getBooks().clear();
					AppUtility.getUnKnownISBNs().parse("data", json);
				} catch (JSONException e1) {
					apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
					e1.printStackTrace();
					return;
				}
				apiCallback.onApiReturn(handle, success, null);
			} else {
				apiCallback.onApiReturn(handle, success, "没有找到对应的图书信息");
			}
		}
	}

	/**
	 * 图书推送的请求参数
	 */

	/**
	 * 图书推送
	 * 
	 * @param shelfid
	 * @param bookidList
	 * @throws JSONException
	 */
	public void showBookAndAddToList(String shelfid, List<String> bookidList)
			throws JSONException {
		if (1 == this.prepareApiCall()) {
			if (inAjax == 1)
				return;
			String siteurl = PrefUtility
					.get("pref.siteurl", "https://library.example");
			String url = String.format(
					"%s/cloudils/api/showbook/addtoShelf", siteurl);
			LogUtil.e("showBookAndAddToList",url);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "showBookAndAddToListCallback");
			showBookAndAddToListJson = new JSONObject();
			// Unlike putOpt, put with a null value removes the key, so a null shelfid is left out
			// of the body.
			showBookAndAddToListJson.put("shelfid", shelfid);
			showBookAndAddToListJson.putOpt("data", bookidList);
			LogUtil.e("showBookAndAddToList",showBookAndAddToListJson.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(showBookAndAddToListJson.toString(),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			cb.method(AQuery.METHOD_POST)
					.header("jwt", AppUtility.getJwt())
					.header("Content-Type", "application/json")
					.param(AQuery.POST_ENTITY, entity);

			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}

			inAjax = 1;
		}
	}

	public void showBookAndAddToListCallback(String url, JSONObject json,
			AjaxStatus status) {
		handleNetWorkError(url, showBookAndAddToListJson, status, "POST");
		showBookAndAddToListJson = null;
		inAjax = 0;
		int handle = 171;
		if (json != null) {
			LogUtil.e("showBookAndAddToListCallback", json.toString());
			int success = 0;
			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			if (success == 1) {
				apiCallback.onApiReturn(handle, success, null);
			} else {
				apiCallback.onApiReturn(handle, success, "添加图书失败");
			}
		}
	}

	
	
	/**
	 * 获取用户的图书分类信息
	 * 
	 * @param libid
	 * @throws JSONException
	 */
	public void queryMyStudyBookType(String libid) throws JSONException {
		// Defaults isfind to 0.
		this.queryMyStudyBookType(libid,0);
	}
	
	public void queryMyStudyBookType(String libid,int isfind) throws JSONException {
		// This request neither checks nor sets inAjax, so it can be sent while a guarded request
		// is pending.
		if (1 == this.prepareApiCall()) {
			String siteurl = PrefUtility
					.get("pref.siteurl", "https://library.example");
			String url = String.format(
					"%s/cloudils/api/showbook/gbcategorysummary", siteurl);
			LogUtil.e("queryMyStudyBookType",url);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "queryMyStudyBookTypeCallback");
			queryMyStudyBookTypeJson = new JSONObject();
			queryMyStudyBookTypeJson.put("libid", libid);
			queryMyStudyBookTypeJson.put("isfind", isfind);

			LogUtil.e("queryMyStudyBookTypeCallback",
					queryMyStudyBookTypeJson.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(queryMyStudyBookTypeJson.toString(),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			cb.method(AQuery.METHOD_POST)
					.header("jwt", AppUtility.getJwt())
					.header("Content-Type", "application/json")
					.param(AQuery.POST_ENTITY, entity);

			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}

		}
	}

	public void queryMyStudyBookTypeCallback(String url, JSONObject json,
			AjaxStatus status) throws JSONException {
		// Declares JSONException, so a parse failure in the body propagates to the caller instead
		// of being reported.
		handleNetWorkError(url, queryMyStudyBookTypeJson, status, "POST");
		queryMyStudyBookTypeJson = null;
		inAjax = 0;
		int handle = 185;
		if (json != null) {
			LogUtil.e("queryMyStudyBookTypeCallback", json.toString());
			int success = 0;
			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}

			// Cleared before the success check. When success is not 1, no onApiReturn is made and
			// the list stays empty.
			AppUtility.getBookTypes().getBookLists().clear();
			if (success == 1) {
				AppUtility.getBookTypes().parse("data", json);
				apiCallback.onApiReturn(handle, success, null);
			}
		}
	}

	/**
	 * 获取可借阅图书的请求参数
	 */

	/**
	 * 获取可借阅的图书
	 * 
	 * @param libid
	 * @param pageNo
	 * @param pageNum
	 * @param userid
	 * @throws JSONException
	 */
	public void queryPrePareBorrowBook(String libid, int pageNo, int pageNum,
			String userid) throws JSONException {
		// Neither checks nor sets inAjax, like queryMyStudyBookType.
		if (1 == this.prepareApiCall()) {
			String siteurl = PrefUtility
					.get("pref.siteurl", "https://library.example");
			String url = String.format(
					"%s/cloudils/api/showbook/booksCanBorrowAndDrift", siteurl);
			LogUtil.e("queryPrePareBorrowBook",url);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "queryPrePareBorrowBookCallback");
			prePareBorrowBook = new JSONObject();
			prePareBorrowBook.put("libid", libid);
			prePareBorrowBook.putOpt("pageNo", pageNo);
			prePareBorrowBook.putOpt("pageNum", pageNum);
			prePareBorrowBook.putOpt("userid", userid);

			LogUtil.e("queryPrePareBorrowBook",prePareBorrowBook.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(prePareBorrowBook.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			cb.method(AQuery.METHOD_POST)
					.header("jwt", AppUtility.getJwt())
					.header("Content-Type", "application/json")
					.param(AQuery.POST_ENTITY, entity);

			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
		}

	}

	public void queryPrePareBorrowBookCallback(String url, JSONObject json,
			AjaxStatus status) throws JSONException {
		handleNetWorkError(url, prePareBorrowBook, status, "POST");
		prePareBorrowBook = null;
		inAjax = 0;
		int handle = 176;

		if (json != null) {
			LogUtil.e("queryPrePareBorrowBookCallback", json.toString());
			int success = 0;
			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}

			// Cleared before the success check. A failure leaves the list empty with no
			// onApiReturn, and parseData exceptions propagate.
			AppUtility.getPrepareBorrowBooks().getBookLists().clear();
			if (success == 1) {
				AppUtility.getPrepareBorrowBooks().parseData("data", json);
				apiCallback.onApiReturn(handle, success, null);
			}
		}
	}

	/**
	 * 查询已借阅的书籍
	 * 
	 * @param libid
	 * @param pageNo
	 * @param pageNum
	 * @throws JSONException
	 */
	public void queryBorrowBook(String libid, int pageNo, int pageNum)
			throws JSONException {
		// Checks inAjax but never sets it, so a second borrowed-books query is not blocked by this
		// one.
		if (1 == this.prepareApiCall()) {
			if (inAjax == 1)
				return;
			String siteurl = PrefUtility
					.get("pref.siteurl", "https://library.example");
			String url = String.format(
					"%s/cloudils/api/showbook/booksBorrowed", siteurl);

			LogUtil.e("queryBorrowBook",url);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "queryBorrowBookCallback");
			queryBorrowBookJson = new JSONObject();
			queryBorrowBookJson.put("libid", libid);
			queryBorrowBookJson.putOpt("pageNo", pageNo);
			queryBorrowBookJson.putOpt("pageNum", pageNum);

			LogUtil.e("queryBorrowBook",queryBorrowBookJson.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(queryBorrowBookJson.toString(),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			cb.method(AQuery.METHOD_POST)
					.header("jwt", AppUtility.getJwt())
					.header("Content-Type", "application/json")
					.param(AQuery.POST_ENTITY, entity);

			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
		}

	}

	public void queryBorrowBookCallback(String url, JSONObject json,
			AjaxStatus status) throws JSONException {
		handleNetWorkError(url, queryBorrowBookJson, status, "POST");
		queryBorrowBookJson = null;
		inAjax = 0;
		int handle = 177;
		if (json != null) {
			LogUtil.e("queryBorrowBookCallback", json.toString());
			int success = 0;
			try {
				// This endpoint reports its status under "result", not "success".
				success = json.getInt("result");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}

			// Cleared before the success check. When result is not 1, no onApiReturn is made.
			AppUtility.getBorrowBooks().getBookLists().clear();
			if (success == 1) {
				AppUtility.getBorrowBooks().parseData("data", json);
				apiCallback.onApiReturn(handle, success, null);
			}
		}
	}

	/**
	 * 云图中未知的ISBN新增入库列表
	 * 
	 * @param libid
	 * @param bookidList
	 * @param isbnList
	 * @throws JSONException
	 */
	public void recordToLibAddToList(String libid, List<String> bookidList,
			List<String> isbnList) throws JSONException {

		if (1 == this.prepareApiCall()) {
			if (inAjax == 1)
				return;
			String siteurl = PrefUtility
					.get("pref.siteurl", "https://library.example");
			String url = String.format("%s/cloudils/api/showbook/addBook",
					siteurl);
			LogUtil.e("recordToLibAddToList",url);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "recordToLibAddToListCallback");
			recordToLibAddToListJson = new JSONObject();
			recordToLibAddToListJson.put("libid", libid);
			recordToLibAddToListJson.putOpt("bookid", bookidList);
			recordToLibAddToListJson.putOpt("isbnlist", isbnList);
			LogUtil.e("recordToLibAddToList",recordToLibAddToListJson.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(recordToLibAddToListJson.toString(),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			cb.method(AQuery.METHOD_POST)
					.header("jwt", AppUtility.getJwt())
					.header("Content-Type", "application/json")
					.param(AQuery.POST_ENTITY, entity);

			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	public void recordToLibAddToListCallback(String url, JSONObject json,
			AjaxStatus status) throws JSONException {
		handleNetWorkError(url, recordToLibAddToListJson, status, "POST");
		recordToLibAddToListJson = null;
		inAjax = 0;
		int handle = 178;
		if (json != null) {
			LogUtil.e("recordToLibAddToListCallback", json.toString());
			int success = 0;
			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}

			// The server message is passed through on both success and failure. If "message" is
			// missing, the callback returns without notifying the listener.
			if (success == 1) {
				String message;
				try {
					message = json.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				apiCallback.onApiReturn(handle, success, message);
			} else {
				String message;
				try {
					message = json.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				apiCallback.onApiReturn(handle, success, message);
			}
		}
	}

	/**
	 * 编辑图书信息(上下架操作)
	 * 
	 * @param status
	 * @param money
	 * @param bookidList
	 * @param booknum
	 * @param discouont
	 * @throws JSONException
	 */
	public void editBookFromLib(String status, String money,
			List<String> bookidList, int booknum, int discouont)
			throws JSONException {
		if (1 == this.prepareApiCall()) {
			if (inAjax == 1)
				return;
			String siteurl = PrefUtility
					.get("pref.siteurl", "https://library.example");
			String url = String
					.format("%s/cloudils/api/showbook/showBook", siteurl);
			LogUtil.e("editBookFromLib",url);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "editBookFromLibCallback");

			// money is sent as a string, totalnum and discount as integers. The book ids go under
			// "data" and are left out when the list is null.
			editBookFromLibJson = new JSONObject();
			editBookFromLibJson.put("status", status);
			editBookFromLibJson.put("money", money);
			editBookFromLibJson.put("totalnum", booknum);
			editBookFromLibJson.put("discount", discouont);
			editBookFromLibJson.putOpt("data", bookidList);
			LogUtil.e("editBookFromLib", editBookFromLibJson.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(editBookFromLibJson.toString(),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			cb.method(AQuery.METHOD_POST)
					.header("jwt", AppUtility.getJwt())
					.header("Content-Type", "application/json")
					.param(AQuery.POST_ENTITY, entity);

			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	public void editBookFromLibCallback(String url, JSONObject json,
			AjaxStatus status) throws JSONException {
		handleNetWorkError(url, editBookFromLibJson, status, "POST");
		editBookFromLibJson = null;
		inAjax = 0;
		int handle = 179;
		if (json != null) {
			LogUtil.e("recordToLibAddToListCallback", json.toString());
			int success = 0;
			try {
				success = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}

			if (success == 1) {
				// The listener gets a fixed local message here, not text from the server.
				apiCallback.onApiReturn(handle, success, "编辑图书成功");
			} else {
				apiCallback.onApiReturn(handle, success, "编辑图书失败");
			}
		}
	}


    /**
     * Each request body is kept in a field from send until its callback, which hands it to
     * handleNetWorkError and then sets it to null.
     */
    /**
     * 从云书架移除图书
     */
    public void removeBookFromLib(String id, List<String> bookidList, int type) throws JSONException {
        // The request is built only when prepareApiCall returns 1; any other value returns without
        // a call.
        if (1 == prepareApiCall()) {
            // Only one request at a time: a call made while another is pending is dropped, not
            // queued.
            if (inAjax == 1) { //如果目前已经处于http访问状态
                return;
            }
            // The stored site URL prefixes every endpoint; the default applies only when the
            // preference is absent.
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");

            String url = String.format("%s/cloudils/api/showbook/deleteBook", siteurl);
            LogUtil.e("romoveBookFromLib", url);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
            // AQuery looks up the callback method by this name and holds the handler weakly, so
            // renaming removeBookFromLibCallback without changing this string leaves the response
            // undelivered.
            cb.url(url).type(JSONObject.class).weakHandler(this, "removeBookFromLibCallback");

            removeBookFromLibJson = new JSONObject();
            removeBookFromLibJson.put("id", id);
            removeBookFromLibJson.putOpt("bookid", bookidList);
            removeBookFromLibJson.put("type", 3);
            LogUtil.e("romoveBookFromLib", removeBookFromLibJson.toString());

            StringEntity entity = null;
            try {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run; if it did, entity would stay null.
                entity = new StringEntity(removeBookFromLibJson.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The "%entity" key makes AQuery send the StringEntity as the raw request body, so the
            // server gets the JSON text rather than form fields.
            cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt())
                    .header("Content-Type", "application/json").param("%entity", entity);
            // AQuery's progress(view) binds the view to this request only; without a view the
            // request runs with no indicator.
            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            // The flag is raised only after the request is handed to AQuery; if ajax throws first,
            // inAjax stays 0 and later calls are not blocked.
            inAjax = 1;
        }
    }

    /**
     * 网络访问返回后调用函数
     */
    public void removeBookFromLibCallback(String url, JSONObject json, AjaxStatus status) throws JSONException {
        // The request body is passed to handleNetWorkError before the field is cleared on the next
        // line; reversing the two lines would hand it null.
        handleNetWorkError(url, removeBookFromLibJson, status, "POST");
        removeBookFromLibJson = null;
        // The flag is cleared before the null check, so a failed request with no JSON still lets
        // the next call through.
        inAjax = 0;
        // Every onApiReturn from this callback carries this same handle value.
        int handle = 180;
        // When json is null, the listener gets no onApiReturn at all; only handleNetWorkError sees
        // the failure.
        if (json != null) {
            LogUtil.e("removeBookFromLibCallback", json.toString());
            int success = 0;
            try {
                success = json.getInt("success");
            } catch (JSONException e) {
                // success is still 0 here because getInt threw before assigning it.
                apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
                e.printStackTrace();
                return;
            }

            //服务器返回访问结果判断
            if (success == 1) {
                //服务器端访问成功,返回移除图书成功
                apiCallback.onApiReturn(handle, success, "移除图书成功");
            } else {
                //服务器端访问未成功
                apiCallback.onApiReturn(handle, success, "移除图书失败");
            }
        }
    }


    /**
     * 获取图书详细信息
     */
    public void queryShowBookDetails(String libid, String bookid) throws JSONException {
        // Same gate as removeBookFromLib: nothing is sent unless prepareApiCall returns 1.
        if (prepareApiCall() == 1) {
            if (inAjax == 1) { //如果目前已经处于http访问状态
                return;
            }
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
            String url = String.format("%s/cloudils/api/GlobalBookDetail/Get", siteurl);
            LogUtil.e("queryShowBookDetails", url);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
            cb.url(url).type(JSONObject.class).weakHandler(this, "queryShowBookDetailsCallback");

            queryShowBookDetailsJson = new JSONObject();
            queryShowBookDetailsJson.put("bookid", bookid);
            queryShowBookDetailsJson.put("libid", libid);
            LogUtil.e("romoveBookFromLib", queryShowBookDetailsJson.toString());

            StringEntity entity = null;
            try {
                entity = new StringEntity(queryShowBookDetailsJson.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt())
                    .header("Content-Type", "application/json").param("%entity", entity);

            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }
    }

    /**
     * 网络访问返回后调用函数
     */
    public void queryShowBookDetailsCallback(String url, JSONObject json, AjaxStatus status) throws JSONException {
        handleNetWorkError(url, queryShowBookDetailsJson, status, "POST");
        queryShowBookDetailsJson = null;

        inAjax = 0;
        int handle = 181;
        if (json != null) {
            LogUtil.e("queryShowBookDetailsCallback", json.toString());
            int success = 0;
            JSONObject data = null;
            String message = "";
            try {
                success = json.getInt("success");
                // optJSONObject returns null when "data" is an array or missing, which is what the
                // fallback further down handles.
                data = json.optJSONObject("data");
                message = json.optString("message");
            } catch (JSONException e) {
                // Only getInt can throw here; optJSONObject and optString return null or ""
                // instead.
                apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
                e.printStackTrace();
                return;
            }

            //服务器返回访问结果判断
            if (success == 1) {
                //服务器端访问成功,刷新图书信息数据
                if (data == null) {
                    JSONArray ary = json.optJSONArray("data");
                    if (ary != null && ary.length() > 0) {
                        // Only the first element of a "data" array is used; any further elements
                        // are ignored.
                        data = ary.optJSONObject(0);
                    }
                }
                // data can still be null here, when "data" is missing or is an empty array.
                AppUtility.getShowBookDetails().saveMyStudyBookList(data);
                apiCallback.onApiReturn(handle, success, null);
            } else {
                //服务器端访问未成功
                apiCallback.onApiReturn(handle, success, message);
            }
        }
    }


    /**
     * 查询轮播信息
     *
     * @param showspce 轮播展示位置
     * @throws JSONException
     */
    public void queryMainSlider(int showspce) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax == 1) { //如果目前已经处于http访问状态
                return;
            }
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");

            String url = String.format("%s/cloudils/api/showbook/getMainItem", siteurl);
            LogUtil.e("queryMainSlider", url);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
            cb.url(url).type(JSONObject.class).weakHandler(this, "queryMainSliderCallback");

            mainSliderJson = new JSONObject();
            mainSliderJson.put("showspce", showspce);
            LogUtil.e("queryMainSlider", mainSliderJson.toString());

            StringEntity entity = null;
            try {
                entity = new StringEntity(mainSliderJson.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json")
                    .param("%entity", entity);

            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
        }

    }

    /**
     * 轮播图访问返回函数
     */
    public void queryMainSliderCallback(String url, JSONObject json, AjaxStatus status) throws JSONException {
        handleNetWorkError(url, mainSliderJson, status, "POST");
        mainSliderJson = null;
        inAjax = 0;
        int handle = 182;
        // The slider list is emptied before json is checked, so a null or failed response leaves
        // it empty rather than holding the previous items.
        AppUtility.getSliderMos().getSliderMos().clear();
        if (json != null) {
            LogUtil.e("queryMainSliderCallback", json.toString());
            int success = 0;
            try {
                success = json.getInt("success");
            } catch (JSONException e) {
                apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
                e.printStackTrace();
                return;
            }

            //服务器返回访问结果判断
            if (success == 1) {
                //服务器端访问成功,刷新轮播数据
                AppUtility.getSliderMos().parse("data", json);
                apiCallback.onApiReturn(handle, success, null);
            } else {
                //服务器端访问未成功
                apiCallback.onApiReturn(handle, success, "不正确的JSON格式");

            }
        }
    }

    /**
     * 查询包裹状态记录
     */
    public void queryPackageStatusDetail(String packageid) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax == 1) { //如果目前已经处于http访问状态
                return;
            }
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");

            String url = String.format("%s/cloudils/api/booklog/packagelog", siteurl);
            LogUtil.e("queryPackageStatusDetail", url);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
            cb.url(url).type(JSONObject.class).weakHandler(this, "queryPackageStatusDetailCallback");

            packageStatusDetailJson = new JSONObject();
            packageStatusDetailJson.put("packageid", packageid);
            LogUtil.e("queryPackageStatusDetail", packageStatusDetailJson.toString());

            StringEntity entity = null;
            try {
                entity = new StringEntity(packageStatusDetailJson.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt())
                    .header("Content-Type", "application/json").param("%entity", entity);

            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }
    }

    /**
     * 网络访问返回后调用函数
     */
    public void queryPackageStatusDetailCallback(String url, JSONObject json, AjaxStatus status) throws JSONException {
        handleNetWorkError(url, packageStatusDetailJson, status, "POST");
        inAjax = 0;
        int handle = 183;
        if (json != null) {
            LogUtil.e("queryMainSliderCallback", json.toString());
            int success = 0;
            try {
                success = json.getInt("success");
            } catch (JSONException e) {
                apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
                e.printStackTrace();
                return;
            }

            //服务器返回访问结果判断
            if (success == 1) {
                //服务器端访问成功,刷新包裹记录数据
                MyPackageLog myPackageLog = AppUtility.getMyPackageLog();
                // The log is cleared before parsing, so it holds only this response's entries.
                myPackageLog.clear();

                //判断是否需要更新token
                updateToken(status);

                try {
                    myPackageLog.parse("booklog", json);
                } catch (JSONException e) {
                    apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
                    e.printStackTrace();
                }
                apiCallback.onApiReturn(handle, success, null);
            } else {
                //服务器端访问未成功
                apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
            }
        }
    }

    /**
     * 获取充值欠款订单
     */
    public void payDebtUseAlipay() throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax == 1) { //如果目前已经处于http访问状态
                return;
            }
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
            String registerID = AppUtility.user.getCardNumber();

            // The card number goes into the URL path, so this GET carries no body.
            String url = String.format("%s/cloudils/api/getpayinfo/%s", siteurl, registerID);
            LogUtil.e("payDebtUseAlipay", url);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
            cb.url(url).type(JSONObject.class).weakHandler(this, "alipayDebt");

            cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt())
                    .header("Content-Type", "application/json");

            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }

    }

    /**
     * 充值欠款订单访问返回函数
     */
    public void alipayDebt(String url, JSONObject json, AjaxStatus status) {
        // A GET has no request body, so null is passed in its place.
        handleNetWorkError(url, null, status, "GET");
        inAjax = 0;
        int handle = 164;
        if (json != null) {
            LogUtil.e("payDebtUseAlipay", json.toString());
            int success = 0;
            String message = "";
            try {
                // message falls back to "" when the server sends none, so the listener never
                // receives null from it.
                success = json.getInt("success");
                message = json.optString("message");
            } catch (JSONException e) {
                apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
                e.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }

            //服务器返回访问结果判断
            if (success == 1) {
                //服务器端访问成功,解密并保存订单数据
                try {
                    String data = json.getString("data");
                    AESUtil aes = AESUtil.getInstance("YOUR_AES_KEY");
                    // The Base64 text is plain ASCII, so the platform default charset of getBytes
                    // does not change the bytes.
                    ByteArrayInputStream in = new ByteArrayInputStream(data.getBytes());
                    // The decrypted text must itself be a JSON object; anything else raises
                    // JSONException below.
                    JSONObject jsonStr = new JSONObject(aes.decryptBase64(in));

                    LogUtil.e("alipayDebt", "========================: pay info received");
                    AppUtility.getAlipayDebt().saveAlipayDebt(jsonStr);
                    apiCallback.onApiReturn(handle, success, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
                }
            } else {
                //服务器端访问未成功
                apiCallback.onApiReturn(handle, success, message);
            }
        }
    }


    //提交反馈
    public void submitFeedback(String question, String phone, int VersionCode, String VersionName, String pic)
            throws JSONException {
        if (1 == prepareApiCall()) {

            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");

            String url = String.format("%s/cloudils/api/feedback/submit", siteurl);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
            cb.url(url).type(JSONObject.class).weakHandler(this, "feedbackCallback");
            submitFeedbackJson = new JSONObject();
            // putOpt skips a null value, so a null argument leaves that key out of the body
            // instead of sending null.
            submitFeedbackJson.putOpt("questiondesc", question);
            submitFeedbackJson.putOpt("pic", pic);
            submitFeedbackJson.putOpt("phone", phone);
            submitFeedbackJson.putOpt("platform", "android");
            submitFeedbackJson.putOpt("platformVersion", Build.VERSION.RELEASE);
            submitFeedbackJson.putOpt("phoneType", Build.MODEL);
            submitFeedbackJson.putOpt("clientSource", "SDLL");
            submitFeedbackJson.putOpt("clientVersionCode", VersionCode);
            submitFeedbackJson.putOpt("clientVersionName", VersionName);

            StringEntity entity = null;
            try {
                entity = new StringEntity(submitFeedbackJson.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json")
                    .header("jwt", AppUtility.getJwt())
                    .param("%entity", entity);


            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }

    }

    //返回问题反馈
    public void feedbackCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, submitFeedbackJson, status, "POST");
        submitFeedbackJson = null;
        inAjax = 0;
        int handle = 166;
        if (json != null) {
            int success = 0;
            try {
                success = json.getInt("success");
            } catch (JSONException e) {
                apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
                e.printStackTrace();
                return;
            }
            // Any success value other than 1 reports a failed submission.
            if (success == 1) {
                //成功提交意见
                apiCallback.onApiReturn(handle, success, "您的反馈已提交成功，我们会尽快给您回复");
            } else {
                //反馈失败
                apiCallback.onApiReturn(handle, success, "您的反馈没有提交成功，请重新提交");
            }
        }
    }

    //获得联系方式
    public void queryCotact() throws JSONException {
        if (1 == prepareApiCall()) {
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
            String url = String.format("%s/cloudils/api/feedback/getContactInfo", siteurl);
            LogUtil.e("queryCotact", url);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
            cb.url(url).type(JSONObject.class).weakHandler(this, "queryCotactCallback");

            cb.method(AQuery.METHOD_GET).header("Content-Type", "application/json")
                    .header("jwt", AppUtility.getJwt());

            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }

    }


    //获取联系方式
    public void queryCotactCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, null, status, "GET");
        inAjax = 0;
        int handle = 188;
        if (json != null) {
            LogUtil.e("feedbackCallback", json.toString());
            int success = 0;
            String contract;
            try {
                success = json.getInt("success");
                // "msg" is required: a response without it counts as malformed even when success
                // is 1.
                contract = json.getString("msg");
            } catch (JSONException e) {
                apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
                e.printStackTrace();
                return;
            }
            // On failure the listener gets an empty string instead of the contact text.
            if (success == 1) {
                //获得联系方式
                apiCallback.onApiReturn(handle, success, contract);
            } else {
                //获得联系方式失败
                apiCallback.onApiReturn(handle, success, "");
            }
        }
    }

    //获取历史反馈
    public void seeFeedback(int curPage, int pageColumns) throws JSONException {
        if (1 == prepareApiCall()) {
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");

            String url = String.format("%s/cloudils/api/feedback/replylist", siteurl);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
            cb.url(url).type(JSONObject.class).weakHandler(this, "seeFeedbackCallback");
            seeFeedbackJson = new JSONObject();
            seeFeedbackJson.putOpt("curPage", curPage);
            seeFeedbackJson.putOpt("pageColumns", pageColumns);
            String deviceId = PrefUtility.getDeviceId();
            seeFeedbackJson.putOpt("deviceId", deviceId);

            StringEntity entity = null;
            try {
                entity = new StringEntity(seeFeedbackJson.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json")
                    .header("jwt", AppUtility.getJwt())
                    .param("%entity", entity);


            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }
    }

    //返回历史反馈
    public void seeFeedbackCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, seeFeedbackJson, status, "POST");
        seeFeedbackJson = null;
        inAjax = 0;
        int handle = 167;
        if (json != null) {
            int success = 0;
            try {
                success = json.getInt("success");
            } catch (JSONException e) {
                apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
                e.printStackTrace();
                return;
            }
            if (success == 1) {
                //获得历史反馈数据
                try {
                    // The reply list is cleared before parsing, so it holds only the page from
                    // this response.
                    AppUtility.getFeedbackReplys().clear();
                    AppUtility.getFeedbackReplys().parse("data", json);
                    apiCallback.onApiReturn(handle, success, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                //获取失败
                apiCallback.onApiReturn(handle, success, "没有获取到反馈信息");
            }
        }
    }

    //提交未识别图书信息
    public void requestUnrecoginzedBook(String bookname, String authername, String publishername, String publishtime,
                                        String bookisbn, String bookpage, String bookprice, String booksize, String pic, String bookdis) throws JSONException {
        if (1 == prepareApiCall()) {
            String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");

            String url = String.format("%s/cloudils/api/nsbook/editNSBook", siteurl);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
            cb.url(url).type(JSONObject.class).weakHandler(this, "UnrecoginzedBookcallback");
            unrecoginzedBookJson = new JSONObject();
            // As with feedback, putOpt leaves out any field whose argument is null.
            unrecoginzedBookJson.putOpt("title", bookname);
            unrecoginzedBookJson.putOpt("author", authername);
            unrecoginzedBookJson.putOpt("publisher", publishername);
            unrecoginzedBookJson.putOpt("pubdate", publishtime);
            unrecoginzedBookJson.putOpt("isbn", bookisbn);
            unrecoginzedBookJson.putOpt("page", bookpage);
            unrecoginzedBookJson.putOpt("price", bookprice);
            unrecoginzedBookJson.putOpt("booksize", booksize);
            unrecoginzedBookJson.putOpt("bookjpgb", pic);
            unrecoginzedBookJson.putOpt("summary", bookdis);

            StringEntity entity = null;
            try {
                entity = new StringEntity(unrecoginzedBookJson.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json")
                    .header("jwt", AppUtility.getJwt())
                    .param("%entity", entity);


            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }
    }


    //未识别图书提交返回
    public void UnrecoginzedBookcallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, unrecoginzedBookJson, status, "POST");
        unrecoginzedBookJson = null;
        inAjax = 0;
        int handle = 170;
        if (json != null) {
            int success = 0;
            try {
                success = json.getInt("success");
            } catch (JSONException e) {
                apiCallback.onApiReturn(handle, success, "不正确的JSON格式");
                e.printStackTrace();
                return;
            }
            // Success carries a null message, so the listener has no text to show on this path.
            if (success == 1) {
                //提交成功
                apiCallback.onApiReturn(handle, success, null);
            } else {
                //提交失败
                apiCallback.onApiReturn(handle, success, "没有获取到反馈信息");
            }
        }
    }


	/**
	 * Shared busy flag for every request in this helper. It is 1 while a request is out, and
	 * callbacks reset it to 0. Methods that test it drop a new call while one is pending.
	 * requestSearchBookList neither tests nor sets it. requestPraiseList and queryEditIsbn set it
	 * without testing it.
	 */


	/**
	 * Holds the body of the latest search until its callback, so handleNetWorkError can see what
	 * was sent. A second search before the first returns replaces it.
	 */

	public void requestSearchBookList(String bookrecno, String type,String classno,String author,int pageNo,int pageNum) throws JSONException {
		if (1 == prepareApiCall()) {
			String siteurl = PrefUtility.get("pref.siteurl","https://api.library.example");
			String url = String.format("%s/cloudils/api/search/serachBookList",
					siteurl);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			// weakHandler finds the callback by method name through reflection. Renaming
			// SearchBookListCallback, or changing its (String, JSONObject, AjaxStatus) parameters,
			// stops the response from reaching it.
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "SearchBookListCallback");

			searchBookListJson = new JSONObject();
			// putOpt skips null values, so a null argument leaves its key out of the body instead
			// of sending JSON null.
			searchBookListJson.putOpt("bookrecno", bookrecno);
			searchBookListJson.putOpt("type", type);
			searchBookListJson.putOpt("author", author);
			searchBookListJson.putOpt("pageNo", pageNo);
			searchBookListJson.putOpt("pageNum", pageNum);
			searchBookListJson.putOpt("classno", classno);

			StringEntity entity = null;
			try {
				// The Java platform always supports UTF-8, so this catch does not run and entity
				// is not null.
				entity = new StringEntity(searchBookListJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// method 1 is POST
			cb.method(AQuery.METHOD_POST).header("Content-Type","application/json").header("jwt",AppUtility.getJwt()).param("%entity",entity);
			// When a progress view is set, AQuery shows it for the life of the request.
			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
		}
	}

	/**
	 * When json is null, only handleNetWorkError sees the failure and apiCallback is not told.
	 */
	public void SearchBookListCallback(String url, JSONObject json,
									   AjaxStatus status) {
		handleNetWorkError(url, searchBookListJson, status, "POST");
		searchBookListJson = null;
		// 171 is the code apiCallback receives so the listener can tell this response apart. Each
		// callback here passes its own code.
		int type = 171;
		if (json != null) {
			int result = 0;
			try {
				result = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(type, result, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			if (result == 1) {
				try {
					// Old results are cleared first, so results from two searches never mix. If
					// parse throws, the list may be left empty or partial.
					AppUtility.getSerachBook().getSearchBookLists().clear();
					AppUtility.getSerachBook().parse("data", json);
				}catch (JSONException e){
					apiCallback.onApiReturn(type, result, "不正确的JSON格式");
					e.printStackTrace();
				}
				apiCallback.onApiReturn(type, result, null);
			} else {
				apiCallback.onApiReturn(type, result, "没有获取到反馈信息");
			}
		}
	}

	//删除书单
	public void queryDeleteBookList(List<String> shelfidList) throws JSONException {
		// A delete is dropped while any request on this helper is pending.
		if (1 == prepareApiCall() && inAjax != 1) {
			String siteurl = PrefUtility.get("pref.siteurl", "https://api.library.example");
			String url = String.format("%s/cloudils/api/showbook/deleteShelf",
					siteurl);
			LogUtil.e("queryDeleteBookList", url);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "queryDeleteBookListCallback");
			deleteBookListJson = new JSONObject();
			deleteBookListJson.put("shelfid",shelfidList);
			LogUtil.e("queryMyStudyBookList", deleteBookListJson.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(deleteBookListJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	public void queryDeleteBookListCallback(String url, JSONObject json, AjaxStatus status) {
		// The body is dropped and the busy flag released before json is examined, so a failed or
		// unreadable response still frees the helper.
		handleNetWorkError(url, deleteBookListJson, status, "POST");
		deleteBookListJson = null;
		inAjax = 0;
		int type = 180;
		if (json != null) {
			LogUtil.e("queryMyStudyBookListCallback", json.toString());
			int result = 0;
			try {
				result = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(type, result, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			if (result == 1) {
				apiCallback.onApiReturn(type, result, "删除书单成功");
			} else {
				apiCallback.onApiReturn(type, result, "删除书单失败");
			}
		}
	}


	public void requestPraiseList(String keywords, String pageNo, String pageNum) throws JSONException {
		if (1 == prepareApiCall()) {
			String siteurl = PrefUtility.get("pref.siteurl", "https://api.library.example");
			String url = String.format("%s/cloudils/api/praise/praiseBookList", siteurl);

			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "praiseListCallback");

			praiseListJson = new JSONObject();
			praiseListJson.putOpt("title", keywords);
			praiseListJson.putOpt("pageNo", pageNo);
			praiseListJson.putOpt("pageNum", pageNum);
			StringEntity entity = null;
			try {
				entity = new StringEntity(praiseListJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			cb.method(AQuery.METHOD_POST).header("Content-Type","application/json").header("jwt", AppUtility.getJwt()).param("%entity",entity);
			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	public void praiseListCallback(String url, JSONObject json,
									   AjaxStatus status) {
		handleNetWorkError(url, praiseListJson, status, "POST");
		praiseListJson = null;
		inAjax = 0;
		int type = 172;
		if (json != null) {
			int result = 0;
			try {
				// This endpoint reports its status under "result", not "success". Any value other
				// than 1 returns without notifying apiCallback.
				result = json.getInt("result");
				if(result != 1){
					return;
				}
			} catch (JSONException e) {
				apiCallback.onApiReturn(type, result, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			String message = json.optString("message");

			try {
			    // Parse errors are only logged. apiCallback is still told the call succeeded, with
			    // whatever part of the list was parsed.
			    AppUtility.getBookCollection().getBookLists().clear();
				AppUtility.getBookCollection().parse("data",json);
			}catch (Exception e){
				e.printStackTrace();
			}
			apiCallback.onApiReturn(type, result, null);

		}
	}


	public void queryEditIsbn(String isbn) throws JSONException {
		if (1 == prepareApiCall()) {
			String siteurl = PrefUtility.get("pref.siteurl", "https://api.library.example");
			String url = String.format("%s/cloudils/api/nsbook/getEditDetail", siteurl);

			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "queryEditIsbnCallback");

			editIsbnJson = new JSONObject();
			editIsbnJson.putOpt("isbn", isbn);
			StringEntity entity = null;
			try {
				entity = new StringEntity(editIsbnJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt()).param("%entity", entity);
			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	public void queryEditIsbnCallback(String url, JSONObject json,
								 AjaxStatus status) {
		handleNetWorkError(url, editIsbnJson, status, "POST");
		editIsbnJson = null;
		inAjax = 0;
		int type = 174;
		if (json != null) {
			Log.e("queryEditIsbnCallback", "json" + json.toString());
			int result = 0;
			try {
				result = json.getInt("success");
				// A result other than 1 returns without notifying apiCallback. Only a readable
				// "book" object reaches saveEditIsbnInfo.
				if(result !=1)
					return;
			} catch (JSONException e) {
				apiCallback.onApiReturn(type, result, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			try {
				JSONObject book = json.getJSONObject("book");
				AppUtility.getEditIsbnInfo().saveEditIsbnInfo(book);
				apiCallback.onApiReturn(type, result, null);
			} catch (JSONException e) {
				apiCallback.onApiReturn(type, result, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}

		}

	}

	//删除无法有成功识别的图书
	public void removeUnrecoginzedIsbn(List<String> UnregIsbnList) throws JSONException {
		if (1 == prepareApiCall() && inAjax != 1) {
			String siteurl = PrefUtility.get("pref.siteurl", "https://api.library.example");
			String url = String.format("%s/cloudils/api/nsbook/deleteNSBook",
					siteurl);
			LogUtil.e("removeUnrecoginzedIsbn", url);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "removeUnrecoginzedIsbnCallback");
			unrecoginzedIsbnJson = new JSONObject();
			unrecoginzedIsbnJson.putOpt("isbns",UnregIsbnList);
			LogUtil.e("removeUnrecoginzedIsbn", unrecoginzedIsbnJson.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(unrecoginzedIsbnJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type","application/json").param("%entity",entity);
			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	public void removeUnrecoginzedIsbnCallback(String url, JSONObject json,
									AjaxStatus status) {
		handleNetWorkError(url, unrecoginzedIsbnJson, status, "POST");
		unrecoginzedIsbnJson = null;
		inAjax = 0;

		int type = 175;
		if (json != null) {
			int result = 0;
			try {
				result = json.getInt("success");
				if(result != 1){
					return;
				}
			} catch (JSONException e) {
				apiCallback.onApiReturn(type, result, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}

			// Success is reported with an empty message, while a failure returns without
			// notifying.
			apiCallback.onApiReturn(type, result, "");

		}
	}


	public void requestStudyInfo(double latitude,double longtitude,String pageNo,String pageNum,String province,String city,String region,String searchName,int orderType) throws JSONException {
		// Delegates with an empty libid. The empty libid is still sent, because putOpt only skips
		// null.
		requestStudyInfo("",latitude,longtitude,pageNo,pageNum,province,city,region,searchName,orderType);
	}
	/**
	 * This overload sends pageNo and pageNum as JSON strings, always with type 1 and source
	 * "SDLL". The overload below sends them as numbers, takes type from the caller, and adds the
	 * map bounds but no source.
	 */
	public void requestStudyInfo(String libid,double latitude,double longtitude,String pageNo,String pageNum,String province,String city,String region,String searchName,int orderType) throws JSONException {
		if (1 == prepareApiCall() && inAjax != 1) {
			String siteurl = PrefUtility.get("pref.siteurl", "https://api.library.example");
			String url = String.format("%s/cloudils/api/showbook/getLibListWithAuth",
					siteurl);
			LogUtil.e("removeUnrecoginzedIsbn", url);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "requestStudyInfocallback");
			studyInfoJson = new JSONObject();
			studyInfoJson.putOpt("libid",libid);
			studyInfoJson.putOpt("pageNo",pageNo);
			studyInfoJson.putOpt("pageNum", pageNum);
			// A NaN or infinite latitude or longitude makes putOpt throw JSONException here. That
			// happens before the request is sent and before inAjax is set.
			studyInfoJson.putOpt("latitude",latitude);
			studyInfoJson.putOpt("longtitude",longtitude);
			studyInfoJson.putOpt("province", province);
			studyInfoJson.putOpt("city", city);
			studyInfoJson.putOpt("region", region);
			studyInfoJson.putOpt("keyword", searchName);
			studyInfoJson.putOpt("orderType",orderType);
			studyInfoJson.putOpt("type", 1);
			studyInfoJson.putOpt("source","SDLL");

			LogUtil.e("requestStudyInfo", studyInfoJson.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(studyInfoJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type","application/json").param("%entity",entity);
			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	public void requestStudyInfo(String libid,double latitude,double longtitude,int pageNo,int pageNum,
								 String province,String city,String region,String keyword,
								 int orderType,int type,double topLat,double downLat,double leftLong,double rightLong) throws JSONException {
		if (1 == prepareApiCall() && inAjax != 1) {
			String siteurl = PrefUtility.get("pref.siteurl", "https://api.library.example");
			String url = String.format("%s/cloudils/api/showbook/getLibListWithAuth",
					siteurl);
			LogUtil.e("removeUnrecoginzedIsbn", url);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "requestStudyInfocallback");
			studyInfoJson = new JSONObject();
			studyInfoJson.putOpt("libid",libid);
			studyInfoJson.putOpt("pageNo",pageNo);
			studyInfoJson.putOpt("pageNum", pageNum);
			studyInfoJson.putOpt("latitude",latitude);
			studyInfoJson.putOpt("longtitude",longtitude);
			studyInfoJson.putOpt("province", province);
			studyInfoJson.putOpt("city", city);
			studyInfoJson.putOpt("region", region);
			studyInfoJson.putOpt("keyword", keyword);
			studyInfoJson.putOpt("orderType",orderType);
			studyInfoJson.putOpt("type", type);
			studyInfoJson.putOpt("topLat", topLat);
			studyInfoJson.putOpt("downLat", downLat);
			studyInfoJson.putOpt("leftLong", leftLong);
			studyInfoJson.putOpt("rightLong", rightLong);
			LogUtil.e("requestStudyInfo", studyInfoJson.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(studyInfoJson.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type","application/json").param("%entity",entity);
			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	public void requestStudyInfocallback(String url, JSONObject json,
									 AjaxStatus status) {
		handleNetWorkError(url, studyInfoJson, status, "POST");
		studyInfoJson = null;
		inAjax = 0;

		int type = 186;
		String message = "";

		if (json != null) {
			Log.e("requestStudyInfo", "json" + json.toString());
			int result = 0;
			try {
				result = json.getInt("success");
				json.optString("error_code");
				message = json.optString("message");
				if(result != 1){
					return;
				}
			} catch (JSONException e) {
				apiCallback.onApiReturn(type, result, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}

			// The list is cleared before parsing begins. A parse error is only logged, and the
			// listener still gets a success with the server message.
			AppUtility.getStudyInfoList().clear();
			try {
				AppUtility.getStudyInfoList().parse("data",json);
			}catch (JSONException e){
				e.printStackTrace();
			}
			apiCallback.onApiReturn(type, result, message);
		}
	}


	public void queryOtherStudyInfo(String libid) throws JSONException {
		if (1 == prepareApiCall() && inAjax != 1) {


			String siteurl = PrefUtility.get("pref.siteurl", "https://api.library.example");
			// libid goes into the path as given, with no URL encoding. This is a GET with no body,
			// so handleNetWorkError gets null for the request body.
			String url = String
					.format("%s/cloudils/api/showbook/getLibInfo/%s",
							siteurl,libid);

			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "queryOtherStudyInfoCallback");

			// method 0 is GET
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

	public void queryOtherStudyInfoCallback(String url, JSONObject json,
										AjaxStatus status) {
		handleNetWorkError(url, null, status, "GET");
		inAjax = 0;
		int type = 164;
		LogUtil.e("queryOtherStudyInfo",String.valueOf(status.getCode()));
		if (json != null) {
			LogUtil.e("queryOtherStudyInfo",  json.toString());
			int result = 0;
			int error_code = 0;
			String message = "";
			try {
				// optInt and optString return 0 and "" for missing keys, so a response without
				// "result" counts as a failure, not a parse error.
				result = json.optInt("result");
				error_code =json.optInt("error_code");
				message =json.optString("message");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// The previous selection is cleared before result is checked, so a failed lookup
			// leaves nothing selected.
			AppUtility.clearSelectStudyMo();
			if(result == 1 ){
				try {
					AppUtility.getSelectStudyMo().saveStudyMo(json.getJSONObject("data"));
				} catch (JSONException e) {
					e.printStackTrace();
					apiCallback.onApiReturn(type, result, "不正确的JSON格式");
				}
			}
			apiCallback.onApiReturn(type, result, message);
		}

	}


	//上传封面图片
	public void requestAddCoverImage(long bookid,String pic) throws JSONException {
		if (1 == prepareApiCall() && inAjax != 1) {

			String siteurl = PrefUtility.get("pref.siteurl","https://api.library.example");
			String url = String.format("%s/cloudils/api/bookcover/addcover",
					siteurl);

			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "requestAddCoverImageCallback");

			addCoverImageJson = new JSONObject();
			addCoverImageJson.putOpt("bookid",bookid);
			addCoverImageJson.putOpt("pic",pic);

			StringEntity entity = null;
			try {
				entity = new StringEntity(addCoverImageJson.toString(), "UTF-8");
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
	}
	public void requestAddCoverImageCallback(String url, JSONObject json,
							   AjaxStatus status) {
		handleNetWorkError(url, addCoverImageJson, status, "POST");
		addCoverImageJson = null;
		inAjax = 0;

		int type = 187;
		if (json != null) {
			int result = 0;
			try {
				result = json.getInt("success");
			} catch (JSONException e) {
				apiCallback.onApiReturn(type, result, "不正确的JSON格式");
				e.printStackTrace();
				return;
			}
			// Any status value is passed through with the server message, not only 1.
			apiCallback.onApiReturn(type, result,json.optString("message"));
		}

	}

	public void requestStudyCollect(String pageNo,String pageNum) throws JSONException{
		// Uses status "1" when the caller gives none.
		requestStudyCollect(pageNo, pageNum, "1");
	}

	public void requestStudyCollect(String pageNo,String pageNum,String status) throws JSONException{
		if (1 == prepareApiCall() && inAjax != 1) {
			String siteurl = PrefUtility.get("pref.siteurl", "https://api.library.example");
			String url = String
					.format("%s/cloudils/api/showbook/getColLibList",
							siteurl);

			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "requestStudyCollectCallback");
			studyCollectJson = new JSONObject();
			studyCollectJson.putOpt("pageNo", pageNo);
			studyCollectJson.putOpt("pageNum", pageNum);
			// The position is read from MainApplication.currentLocation when the request is built.
			studyCollectJson.putOpt("latitude", MainApplication.currentLocation.getLatitude());
			studyCollectJson.putOpt("longtitude", MainApplication.currentLocation.getLongitude());
			studyCollectJson.putOpt("status", status);
			LogUtil.e("requestStudyCollect", studyCollectJson.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(studyCollectJson.toString(), "UTF-8");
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
	}



	/**
	 * Each request body is kept in a field until its callback runs, so handleNetWorkError can be
	 * given the body that was sent. The callback then sets the field back to null.
	 */

	/**
	 * Set to 1 after a request is sent and back to 0 at the start of every callback. Methods that
	 * check it return without a callback while it is 1.
	 */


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
		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt())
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

		cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json")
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

		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt())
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

		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt())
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

		cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt())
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
		cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
				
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

		cb.method(AQuery.METHOD_POST).header("jwt",  AppUtility.getJwt())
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
		cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json")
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
		cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt())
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
		cb.method(AQuery.METHOD_POST).header("jwt",  AppUtility.getJwt())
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



    // 0->not call, 1->calling..

    /**
     * Each field holds a request body from the time it is sent until its callback, which hands it
     * to handleNetWorkError and then nulls it. A second call of the same kind before the reply
     * replaces the stored body.
     */



    //获取积分明细
    public void requestIntegralDetail(int pageNo, int pageNum) throws JSONException {
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/integral/detailList", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        // AQuery finds the callback by this method name through reflection and holds this object
        // only weakly. Renaming the callback breaks delivery with no compile error. It must stay
        // public and take (String, JSONObject, AjaxStatus).
        cb.url(url).type(JSONObject.class).weakHandler(this, "requestIntegralDetailCallback");
        integralDetailJson = new JSONObject();
        // putOpt leaves out null values, so only non-null arguments reach the body. The int fields
        // are always sent.
        integralDetailJson.putOpt("pageNo", pageNo);
        integralDetailJson.putOpt("pageNum", pageNum);
        integralDetailJson.putOpt("userid", AppUtility.user.getUserId());

        LogUtil.e("requestIntegralDetail", integralDetailJson.toString());
        StringEntity se = null;
        try {
            se = new StringEntity(integralDetailJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 1 = POST
        cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json")
                .header("jwt", AppUtility.getJwt()).param("%entity", se);

        // When a progress view is set, AQuery shows it while the request runs.
        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        // This method sends even while inAjax is already 1. Only queryPersonalSpecialCounts,
        // queryFindBooks and updateSysConfigInfo refuse to start while it is set.
        inAjax = 1;
    }

    public void requestIntegralDetailCallback(String url, JSONObject json, AjaxStatus status) {
        // Runs before the field is nulled because it is passed the body that was sent.
        handleNetWorkError(url, integralDetailJson, status, "POST");
        integralDetailJson = null;
        inAjax = 0;
        int apiType = 194;

        LogUtil.e("requestIntegralDetail", String.valueOf(status.getCode()));
        // A null json means no usable reply. apiCallback is then never called, so a listener gets
        // no failure notice from this path.
        if (json != null) {
            LogUtil.e("requestIntegralDetail", json.toString());
            int result;
            String message;
            try {
                // optInt gives 0 for a missing or non-numeric "result", so only an explicit 1
                // counts as success. optString gives "" for a missing message.
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // The list is replaced only on success, so a failed reply leaves the earlier data in
            // place. A parse error after clear() leaves the list empty or partly filled.
            if (result == 1) {
                AppUtility.getIntegralDetailList().clear();
                try {
                    AppUtility.getIntegralDetailList().parse("data", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Called for success and failure alike, so listeners must check result.
            apiCallback.onApiReturn(apiType, result, message);
        }
    }

    //获取资金明细
    public void requestMoneyDetail(String type, int pageNo, int pageNum) throws JSONException {
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/personal/moneyDetailList", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "requestMoneyDetailCallback");
        moneyDetailJson = new JSONObject();
        moneyDetailJson.putOpt("type", type);
        moneyDetailJson.putOpt("pageNo", pageNo);
        moneyDetailJson.putOpt("pageNum", pageNum);
        moneyDetailJson.putOpt("userid", AppUtility.user.getUserId());

        LogUtil.e("requestMoneyDetail", moneyDetailJson.toString());
        StringEntity se = null;
        try {
            se = new StringEntity(moneyDetailJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json")
                .header("jwt", AppUtility.getJwt()).param("%entity", se);

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        inAjax = 1;
    }

    public void requestMoneyDetailCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, moneyDetailJson, status, "POST");
        moneyDetailJson = null;
        inAjax = 0;
        int apiType = 195;

        LogUtil.e("requestMoneyDetail", String.valueOf(status.getCode()));
        if (json != null) {
            LogUtil.e("requestMoneyDetail", json.toString());
            int result;
            String message;
            try {
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (result == 1) {
                // This holder is cleared through getItems(), not through clear() on the holder.
                AppUtility.getMoneyDetailList().getItems().clear();
                try {
                    AppUtility.getMoneyDetailList().parse("data", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            apiCallback.onApiReturn(apiType, result, message);
        }
    }

    //钱包信息
    public void requestWalletInfo() throws JSONException {
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/personal/walletInfo", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "requestWalletInfoCallback");
        walletInfoJson = new JSONObject();
        walletInfoJson.putOpt("userid", AppUtility.user.getUserId());

        LogUtil.e("requestWalletInfo", walletInfoJson.toString());
        StringEntity se = null;
        try {
            se = new StringEntity(walletInfoJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json")
                .header("jwt", AppUtility.getJwt()).param("%entity", se);

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        inAjax = 1;
    }

    public void requestWalletInfoCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, walletInfoJson, status, "POST");
        walletInfoJson = null;
        inAjax = 0;
        int apiType = 196;

        LogUtil.e("requestWalletInfoCallback", String.valueOf(status.getCode()));
        if (json != null) {
            LogUtil.e("requestWalletInfoCallback", json.toString());
            int result;
            String message;
            try {
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (result == 1) {
                // The whole response object is passed, not its "data" member.
                AppUtility.getWalletInfo().saveWalletInfo(json);
            }

            apiCallback.onApiReturn(apiType, result, message);
        }
    }

    //获取区域列表
    public void requestAreaList(String province, String city) throws JSONException {
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/personal/areaList", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "requestAreaListCallback");
        areaListJson = new JSONObject();
        areaListJson.putOpt("province", province);
        areaListJson.putOpt("city", city);

        LogUtil.e("requestAreaList", areaListJson.toString());

        StringEntity se = null;
        try {
            se = new StringEntity(areaListJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // This request carries no jwt header.
        cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").param("%entity", se);

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        inAjax = 1;
    }

    public void requestAreaListCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, areaListJson, status, "POST");
        areaListJson = null;
        inAjax = 0;
        int apiType = 200;

        LogUtil.e("requestAreaListCallback", String.valueOf(status.getCode()));
        if (json != null) {
            LogUtil.e("requestAreaListCallback", json.toString());
            int result;
            String message;
            try {
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (result == 1) {
                AppUtility.getAreaList().clear();
                try {
                    AppUtility.getAreaList().parse("data", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            apiCallback.onApiReturn(apiType, result, message);
        }
    }

    //获取收藏、消息、粉丝和关注的数量
    public void queryPersonalSpecialCounts(final String userid) throws JSONException {
        // Sends only when prepareApiCall returns 1 and inAjax is 0. Otherwise it returns without a
        // request or a callback.
        if(1 != prepareApiCall() || 1 == inAjax)
            return;
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        // userid is placed in the path exactly as given.
        String url = String.format("%s/cloudils/api/personal/getSpecialCounts/%s", siteurl, userid);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "queryPersonalSpecialCountsCallback");
        // 0 = GET
        cb.method(AQuery.METHOD_GET).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt());

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        inAjax = 1;
    }

    public void queryPersonalSpecialCountsCallback(String url, JSONObject json, AjaxStatus status) {
        // A GET has no body, so null stands in for the request JSON.
        handleNetWorkError(url, null, status, "GET");
        inAjax = 0;
        // requestEnchashmentToBalanceCallback also uses 197, so a listener cannot tell the two
        // apart by apiType alone.
        int apiType = 197;

        LogUtil.e("queryPersonalSpecialCounts", String.valueOf(status.getCode()));
        if (json != null) {
            LogUtil.e("queryPersonalSpecialCounts", json.toString());
            int result;
            String message;
            try {
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (result == 1) {
                JSONObject data = json.optJSONObject("data");
                // Missing counts default to 0, and a missing "pic" gives "".
                AppUtility.user.setEnshrineCount(data.optInt("enshrineCount", 0));
                AppUtility.user.setNotiCount(data.optInt("NotificationCount", 0));
                AppUtility.user.setFansCount(data.optInt("fansCount", 0));
                AppUtility.user.setFocusCount(data.optInt("focusCount", 0));
                AppUtility.user.setUserSrc(data.optString("pic"));
            }

            apiCallback.onApiReturn(apiType, result, message);
        }
    }

    //获取标签book中的图书
    public void queryFindBooks(int type) throws JSONException {
        if(1 != prepareApiCall() || 1 == inAjax)
            return;
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        // %d puts type in the path as a decimal integer, e.g. 3 gives ".../find/books/3".
        String url = String.format("%s/cloudils/api/find/books/%d", siteurl, type);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "queryFindBooksCallback");
        // This GET sends no jwt header.
        cb.method(AQuery.METHOD_GET).header("Content-Type", "application/json");

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        inAjax = 1;
    }

    public void queryFindBooksCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, null, status, "GET");
        inAjax = 0;
        // requestBalancePayCallback also uses 198.
        int apiType = 198;

        LogUtil.e("queryFindBooks", String.valueOf(status.getCode()));
        if (json != null) {
            LogUtil.e("queryFindBooks", json.toString());
            int result;
            String message;
            try {
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // This list is cleared before result is checked, so a failed reply empties it. Other
            // callbacks keep the old data on failure.
            AppUtility.getFindBookInfoList().clear();
            if (result == 1) {
                try {
                    AppUtility.getFindBookInfoList().parse("data", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            apiCallback.onApiReturn(apiType, result, message);
        }
    }
    
    public void updateSysConfigInfo() throws JSONException {
    	// Gated by prepareApiCallWithoutAct rather than prepareApiCall, and by inAjax.
    	if(1 != prepareApiCallWithoutAct() || 1 == inAjax)
            return;
    	String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/systemConfig/getAllSystemConfigs", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        // updateMetaDataConfigInfo uses the same callback, so both replies feed the metadata
        // config parser.
        cb.url(url).type(JSONObject.class).weakHandler(this, "updateSysConfigInfoCallback");
        // POST with no body and no jwt header.
        cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json");

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        inAjax = 1;
    }
    
    /**
     * This method has no prepare or inAjax gate and sends on every call.
     */
    public void updateMetaDataConfigInfo() throws JSONException {
    	String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/systemConfig/getAllMetadataConfigs", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "updateSysConfigInfoCallback");
        // The sign is computed from the same time and clientid that go into the body, so all three
        // must come from these locals. time is in epoch milliseconds.
        long time = System.currentTimeMillis();
        String clientid = PrefUtility.getDeviceId();
        metaDataConfigInfoJson = new JSONObject();
        metaDataConfigInfoJson.putOpt("time", time);
        metaDataConfigInfoJson.putOpt("clientid", clientid);
        metaDataConfigInfoJson.putOpt("sign", CommonUtil.getSign(time, clientid));

        StringEntity se = null;
        try {
            se = new StringEntity(metaDataConfigInfoJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").param("%entity", se);

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        inAjax = 1;
    }

    public void updateSysConfigInfoCallback(String url, JSONObject json, AjaxStatus status) {
        // For an updateSysConfigInfo reply the field was not set by that request, so it is null or
        // still holds an earlier metadata request body.
        handleNetWorkError(url, metaDataConfigInfoJson, status, "POST");
        metaDataConfigInfoJson = null;
        inAjax = 0;

        LogUtil.e("updateSysConfigInfo", String.valueOf(status.getCode()));
        if (json != null) {
            LogUtil.e("updateSysConfigInfo", json.toString());
            try {
                int result = json.optInt("result"); // 错误码

                // A non-1 result ends here without a listener call. This callback never calls
                // onApiReturn.
                if (result != 1) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // The whole response is handed to the parser.
            AppUtility.getMetadataConfig().parse(json);
        }
    }
    
    //Ajax手机端资金互转
    public void requestEnchashmentToBalance(String money) throws JSONException {
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/enchashmentToBalance", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "requestEnchashmentToBalanceCallback");
        enchashmentToBalanceJson = new JSONObject();
        // money is sent as the given string, with no conversion.
        enchashmentToBalanceJson.putOpt("money", money);
        enchashmentToBalanceJson.putOpt("userid", AppUtility.user.getUserId());

        LogUtil.e("requestEnchashmentToBalance", enchashmentToBalanceJson.toString());
        StringEntity se = null;
        try {
            se = new StringEntity(enchashmentToBalanceJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json")
                .header("jwt", AppUtility.getJwt()).param("%entity", se);

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        inAjax = 1;
    }

    public void requestEnchashmentToBalanceCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, enchashmentToBalanceJson, status, "POST");
        enchashmentToBalanceJson = null;
        inAjax = 0;
        // queryPersonalSpecialCountsCallback also uses 197.
        int apiType = 197;

        LogUtil.e("requestEnchashmentToBalance", String.valueOf(status.getCode()));
        if (json != null) {
            LogUtil.e("requestEnchashmentToBalance", json.toString());
            int result;
            String message;
            try {
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // No local holder is updated here. A caller that needs fresh balances must request
            // them separately.
            apiCallback.onApiReturn(apiType, result, message);
        }
    }
    
    //钱包支付APi
    //@param money    金额
    //@param model    套餐价格模型
    //@param levelCode    套餐编码
    public void requestBalancePay(String money, String model, String levelCode) throws JSONException{
    	// Passes an empty order number. putOpt keeps non-null values, so the body still has an
    	// "orderno" key.
    	requestBalancePay(money, model, levelCode, "");
    }
    
    public void requestBalancePay(String money, String model, String levelCode, String orderno) throws JSONException {
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/payByAccount", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "requestBalancePayCallback");
        balancePayJson = new JSONObject();
        balancePayJson.putOpt("money", money);
        balancePayJson.putOpt("model", model);
        balancePayJson.putOpt("userid", AppUtility.user.getUserId());
        balancePayJson.putOpt("levelCode", levelCode);
        balancePayJson.putOpt("orderno", orderno);
        
        LogUtil.e("requestBalancePay", balancePayJson.toString());
        StringEntity se = null;
        try {
            se = new StringEntity(balancePayJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json")
                .header("jwt", AppUtility.getJwt()).param("%entity", se);

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        inAjax = 1;
    }

    public void requestBalancePayCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, balancePayJson, status, "POST");
        balancePayJson = null;
        inAjax = 0;
        // queryFindBooksCallback also uses 198.
        int apiType = 198;

        LogUtil.e("requestBalancePay", String.valueOf(status.getCode()));
        if (json != null) {
            LogUtil.e("requestBalancePay", json.toString());
            int result;
            String message;
            try {
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // No local state changes on success. Only the listener learns the result.
            apiCallback.onApiReturn(apiType, result, message);
        }
    }
    
    //查询上传批量处理图片
    public void getUnapproveImage() throws JSONException {
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/bookcover/getUnapproveImage", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "getUnapproveImageCallback");

        cb.method(AQuery.METHOD_GET).header("Content-Type", "application/json")
                .header("jwt", AppUtility.getJwt());

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            // This request never sets inAjax.
            aq.ajax(cb);
        }
    }

    public void getUnapproveImageCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, null, status, "GET");
        // Resets inAjax even though getUnapproveImage never set it, so it also clears the flag of
        // any other request still in flight.
        inAjax = 0;
        // requestAreaListCallback also uses 200.
        int apiType = 200;

        if (json != null) {
            LogUtil.e("getUnapproveImage", json.toString());
            int result;
            String message;
            try {
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (result == 1) {
                AppUtility.getUnapproveImageList().clear();
                try {
                    AppUtility.getUnapproveImageList().parse("data", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            apiCallback.onApiReturn(apiType, result, message);
        }
    }
    
    public void getAddressList() throws JSONException {
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        // The current user's id goes into the path as returned by getUserId.
        String url = String.format("%s/cloudils/api/bookToHome/addressLst/%s", siteurl, AppUtility.user.getUserId());
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "getAddressListCallback");

        cb.method(AQuery.METHOD_GET).header("Content-Type", "application/json")
                .header("jwt", AppUtility.getJwt());

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }
    }

    public void getAddressListCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, null, status, "GET");
        // Resets inAjax even though getAddressList never set it.
        inAjax = 0;
        int apiType = 201;

        if (json != null) {
            LogUtil.e("getAddressList", json.toString());
            int result;
            String message;
            try {
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (result == 1) {
                AppUtility.getAddressList().clear();
                try {
                    AppUtility.getAddressList().parse("data", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            apiCallback.onApiReturn(apiType, result, message);
        }
    }


	
	/**
	 * Every callback resets this to 0 when its response arrives, whether or not the request
	 * succeeded.
	 */

	/**
	 * aq must be assigned before any request method is called, because it is used without a null
	 * check.
	 */
	
	/**
	 * The request body is kept in a field so the callback can pass it to handleNetWorkError. A
	 * second addAddressList call before the first response overwrites it, and the first callback
	 * then reports and clears the second body.
	 */
	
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
			cb.method(AQuery.METHOD_POST)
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
			cb.method(AQuery.METHOD_GET)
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
			
			cb.method(AQuery.METHOD_POST)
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
			
			cb.method(AQuery.METHOD_PUT)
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
			
			cb.method(AQuery.METHOD_POST)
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
			cb.method(AQuery.METHOD_GET)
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
			
			cb.method(AQuery.METHOD_GET)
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
			
			cb.method(AQuery.METHOD_POST)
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
			
			cb.method(AQuery.METHOD_POST)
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
			
			cb.method(AQuery.METHOD_POST)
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
			
			cb.method(AQuery.METHOD_POST)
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
	 * Single-request guard shared by every endpoint. Request methods set it to 1 after
	 * dispatching, and each callback resets it to 0. While any call is pending, further requests
	 * are dropped silently rather than queued.
	 */

	/**
	 * Request bodies are kept until the matching callback, so a failure can be reported with the
	 * payload that was sent. One field per endpoint is enough because the guard allows only one
	 * request at a time.
	 */

	/**
	 * Every callback calls this without a null check, so it must be set before any response
	 * arrives.
	 */

	public void confirmBooksDeliverCallback(String url, JSONObject json, AjaxStatus status) {
		// Reports any network failure with the body that was posted, then drops the body.
		handleNetWorkError(url,confirmBooksDeliverJson,status,"POST");
		confirmBooksDeliverJson = null;
		inAjax = 0;
		int ajaxCode = 211;
		if(json != null){
			LogUtil.e("confirmBooksDeliverCallback", json.toString());
			int result = 0;
			int err_code = 0;
			String message = "";
			try{
				// optInt yields 0 for a missing or non-numeric field, so a response without
				// "result" counts as a failure.
				result = json.optInt("result");
				err_code = json.optInt("error_code");
				message = json.optString("message");
				if(result == 1){
					message = json.optString("message");
				}else {
					// Failures are not passed on: the listener hears from this endpoint only when
					// result is 1.
					return ;
				}
			}catch (Exception e){
				e.printStackTrace();
				return;
			}
			this.apiCallback.onApiReturn(ajaxCode, result, message);
		}
	}

	// 拒绝投递
	public void cancelDeliver(String itemId,String reasoncode) throws JSONException {
		// Returns without sending anything when prepareApiCall() does not give 1 or another call
		// is still pending. The caller gets no callback in either case.
		if(1 != prepareApiCall() || inAjax == 1){
			return;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://books.example");
		String url = String.format("%s/cloudils/api/showbook/booksDeliverRefused/%s", siteurl,itemId);

		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>();
		// AQuery finds the handler by this method name through reflection. Renaming
		// cancelDeliverCallback or changing its (String, JSONObject, AjaxStatus) signature stops
		// results arriving, with no compile error. The helper is referenced weakly, so something
		// else must keep it reachable for the callback to run.
		callback.url(url).type(JSONObject.class)
				.weakHandler(this, "cancelDeliverCallback");

		// The refusal is sent as a DELETE, with the reason code and book type 2 in headers rather
		// than in a body.
		callback.method(AQuery.METHOD_DELETE)
				.header("jwt", AppUtility.getJwt())
				.header("Content-Type", "application/json")
				.header("booktype","2")
				.header("reasoncode",reasoncode);

		// When a progress view is set, AQuery shows it for the duration of the request.
		if (null != progress) {
			aq.progress(progress).ajax(callback);
		} else{
			aq.ajax(callback);
		}
		inAjax = 1;
	}
	public void cancelDeliverCallback(String url, JSONObject json, AjaxStatus status){
		handleNetWorkError(url,null,status,"DELETE");
		// Reset before the null check, so a failed or empty response still releases the guard for
		// the next request.
		inAjax = 0;
		int ajaxCode =212;
		if(json == null){
			return;
		}
		String message = "";
		int result = json.optInt("result");
		if(result == 1){
			// Fixed texts ("refusal succeeded" / "refusal failed") replace any message from the
			// server.
			message = "拒绝投递成功";
		}else {
			message = "拒绝投递失败";
		}
		this.apiCallback.onApiReturn(ajaxCode, result, message);
	}

	//  送书上门list
	public void getSendHomeBookOrders(int pageNo,int pageNum,int status) throws JSONException{
		if(1 != prepareApiCall() || inAjax == 1){
			return;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://books.example");
		String url = String.format("%s/cloudils/api/bookToHome/toHomeBookOrders/%s", siteurl,AppUtility.user.getUserId());
		// The paging and status filter travel in a JSON POST body, while the user id goes in the
		// path.
		sendHomeBookOrdersJson = new JSONObject();
		sendHomeBookOrdersJson.putOpt("pageNo", pageNo);
		sendHomeBookOrdersJson.putOpt("pageNum", pageNum);
		sendHomeBookOrdersJson.putOpt("status", status);
		StringEntity entity = null;
		try {
			// UTF-8 is always supported, so this catch is not expected to run. If it did, the
			// entity would stay null.
			entity = new StringEntity(sendHomeBookOrdersJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>();
		callback.url(url).type(JSONObject.class)
				.weakHandler(this, "getSendHomeBookOrdersCallback");

		callback.method(AQuery.METHOD_POST)
				.header("jwt", AppUtility.getJwt())
				.header("Content-Type", "application/json")
				.param(AQuery.POST_ENTITY, entity);
		if (null != progress) {
			aq.progress(progress).ajax(callback);
		} else {
			aq.ajax(callback);
		}
		inAjax = 1;
	}
	public void getSendHomeBookOrdersCallback(String url, JSONObject json, AjaxStatus status){
		handleNetWorkError(url,sendHomeBookOrdersJson,status,"POST");
		sendHomeBookOrdersJson = null;
		inAjax = 0;
		int ajaxCode =213;
		if(json != null){
			int result = 0;
			try{
				result = json.optInt("result");
				int err_code = json.optInt("error_code");
				String message = json.optString("message");
			}catch (Exception e){
				e.printStackTrace();
				return;
			}
			if(result ==1){
				// The list is cleared before parsing, so a parse failure leaves it empty.
				AppUtility.getSendBookHomeOrders().clear();
				try {
					AppUtility.getSendBookHomeOrders().parse("data", json);
				} catch (JSONException e) {
					this.apiCallback.onApiReturn(ajaxCode, result, "不正确的JSON格式");
					e.printStackTrace();
				}
				this.apiCallback.onApiReturn(ajaxCode, result, "");
			}else {
				this.apiCallback.onApiReturn(ajaxCode, result, "不正确的返回");
			}
		}
	}
	//  取书上门list
	public void getReturnBookHomeOrders() throws JSONException{
		if(1 != prepareApiCall() || inAjax == 1){
			return;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://books.example");
		String url = String.format("%s/cloudils/api/bookGetFromHome/receiveBookOrders/%s", siteurl,AppUtility.user.getUserId());

		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>();
		callback.url(url).type(JSONObject.class)
				.weakHandler(this, "getReturnBookHomeOrdersCallBack");

		callback.method(AQuery.METHOD_GET)
				.header("jwt", AppUtility.getJwt())
				.header("Content-Type", "application/json");

		if (null != progress) {
			aq.progress(progress).ajax(callback);
		} else {
			aq.ajax(callback);
		}
		inAjax = 1;
	}
	public void getReturnBookHomeOrdersCallBack(String url, JSONObject json, AjaxStatus status){
		handleNetWorkError(url,null,status,"GET");
		inAjax = 0;
		int ajaxCode =213;
		if(json != null){
			int result = 0;
			try{
				result = json.optInt("result");
				int err_code = json.optInt("error_code");
				String message = json.optString("message");
			}catch (Exception e){
				e.printStackTrace();
				return;
			}
			if(result ==1){
				AppUtility.getReturnBookHomeOrders().clear();
				try {
					AppUtility.getReturnBookHomeOrders().parse("data", json);
				} catch (JSONException e) {
					this.apiCallback.onApiReturn(ajaxCode, result, "不正确的JSON格式");
					e.printStackTrace();
				}
				this.apiCallback.onApiReturn(ajaxCode, result, "");
			}else {
				this.apiCallback.onApiReturn(ajaxCode, result, "不正确的返回");
			}
		}
	}

	// 我的收购车详情
	public void requestMySaleBookCartInfo() throws JSONException {
		if( 1 != prepareApiCall() || inAjax == 1){
			return ;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://books.example");
		String url = String.format("%s/cloudils/api/salebook/cart/itemList", siteurl);
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>();
		callback.url(url).type(JSONObject.class)
				.weakHandler(this, "requestMySaleBookCartInfoCallback");

		callback.method(AQuery.METHOD_GET)
				.header("jwt", AppUtility.getJwt())
				.header("Content-Type", "application/json");


		if (null != progress){
			aq.progress(progress).ajax(callback);
		}else {
			aq.ajax(callback);
		}
		inAjax = 1;
	}
	public void requestMySaleBookCartInfoCallback(String url, JSONObject json, AjaxStatus status){
		handleNetWorkError(url,null,status,"GET");
		inAjax = 0;
		int ajaxCode =210;
		if(json != null){
			LogUtil.e("requestMySaleBookCartInfoCallback", json.toString());
			int result = 0;
			int err_code = 0;
			String message = "";
			try{
				result = json.optInt("result");
				 err_code = json.optInt("error_code", 0);
				 message = json.optString("message");
			}catch (Exception e){
				e.printStackTrace();
				return;
			}
			if (result == 1) {
				// The cart is cleared on any result of 1 but refilled only when error_code is 0,
				// so a nonzero code leaves it empty.
				AppUtility.getMySaleBookCart().clear();
				if(err_code == 0) {
					try {
						AppUtility.getMySaleBookCart().parse("data", json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Called for every non-null response, success or not, and passes the server's message
			// through.
			this.apiCallback.onApiReturn(ajaxCode, result, message);
		}
	}
	//删除收购车中的图书
	public void deleteSaleBookCartItem(long itemId) throws JSONException{
		if( 1 != prepareApiCall() || inAjax == 1){
			return ;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://books.example");
		// %d takes the long id. The id travels in the path of a GET, and no body is sent.
		String url = String.format("%s/cloudils/api/salebook/cart/itemDelete/%d", siteurl,itemId);
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>();
		callback.url(url).type(JSONObject.class)
				.weakHandler(this, "deleteSaleBookCartItemCallback");

		callback.method(AQuery.METHOD_GET)
				.header("jwt", AppUtility.getJwt())
				.header("Content-Type", "application/json");


		if (null != progress){
			aq.progress(progress).ajax(callback);
		}else {
			aq.ajax(callback);
		}
		inAjax = 1;
	}
	public void deleteSaleBookCartItemCallback(String url, JSONObject json, AjaxStatus status){
		handleNetWorkError(url,null,status,"GET");
		inAjax = 0;
		int ajaxCode =211;
		if(json != null){
			LogUtil.e("deleteSaleBookCartItemCallback", json.toString());
			int result = 0;
			int err_code = 0;
			String message = "";
			try{
				result = json.optInt("result");
				err_code = json.optInt("error_code", 0);
				message = json.optString("message");
				if(result == 1){
					message = json.optString("message");
				}
			}catch (Exception e){
				e.printStackTrace();
				return;
			}
			this.apiCallback.onApiReturn(ajaxCode, result, message);
		}
	}
	//更新收购车中的图书
	public void updateSaleBookCartItem(long itemId,int buyNumNew) throws JSONException{
		if( 1 != prepareApiCall() || inAjax == 1){
			return ;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://books.example");
		// The item id and the new quantity are the last two path segments, so the order of the
		// format arguments matters.
		String url = String.format("%s/cloudils/api/salebook/cart/itemUpdate/%d/%d", siteurl,itemId,buyNumNew);
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>();
		callback.url(url).type(JSONObject.class)
				.weakHandler(this, "updateSaleBookCartItemCallback");

		callback.method(AQuery.METHOD_GET)
				.header("jwt", AppUtility.getJwt())
				.header("Content-Type", "application/json");


		if (null != progress){
			aq.progress(progress).ajax(callback);
		}else {
			aq.ajax(callback);
		}
		inAjax = 1;
	}
	public void updateSaleBookCartItemCallback(String url, JSONObject json, AjaxStatus status){
		handleNetWorkError(url,null,status,"GET");
		inAjax = 0;
		int ajaxCode =212;
		if(json != null){
			LogUtil.e("updateSaleBookCartItemCallback", json.toString());
			int result = 0;
			int err_code = 0;
			String message = "";
			try{
				result = json.optInt("result");
				err_code = json.optInt("error_code", 0);
				message = json.optString("message");
				if(result == 1){
				    message = json.optString("message");
				}
			}catch (Exception e){
				e.printStackTrace();
				return;
			}
			this.apiCallback.onApiReturn(ajaxCode, result, message);
		}
	}

	/**
	 * Posts the chosen cart item ids. The callback rebuilds the balance info from the response.
	 */
	public void balanceMySaleBookCart(List<Long> cartItemIds) throws JSONException {
		if(1 != prepareApiCall() || inAjax == 1){
			return;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://books.example");
		String url = String.format("%s/cloudils/api/salebook/cart/balance", siteurl);
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>();
		callback.url(url).type(JSONObject.class)
				.weakHandler(this, "balanceMySaleBookCartCallback");
		balanceMySaleBookCartJson = new JSONObject();
		// putOpt leaves the key out when the list is null.
		balanceMySaleBookCartJson.putOpt("cartItemIds", cartItemIds);
		StringEntity entity = null;
		try {
			entity = new StringEntity(balanceMySaleBookCartJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		callback.method(AQuery.METHOD_POST)
				.header("jwt", AppUtility.getJwt())
				.header("Content-Type", "application/json")
				.param(AQuery.POST_ENTITY, entity);


		if (null != progress){
			aq.progress(progress).ajax(callback);
		}else {
			aq.ajax(callback);
		}
		inAjax = 1;
	}
	public void balanceMySaleBookCartCallback(String url, JSONObject json, AjaxStatus status){
		handleNetWorkError(url,balanceMySaleBookCartJson,status,"POST");
		balanceMySaleBookCartJson = null;
		inAjax = 0;
		int ajaxCode =213;
		if(json != null){
			LogUtil.e("balanceMySaleBookCartCallback", json.toString());
			int result = 0;
			int err_code = 0;
			String message = "";
			try{
				result = json.optInt("result");
				err_code = json.optInt("error_code", 0);
				message = json.optString("message");
			}catch (Exception e){
				e.printStackTrace();
				return;
			}
			if (result == 1) {
				AppUtility.getMySaleBookCartBalanceInfo().clear();
				try {
					AppUtility.getMySaleBookCartBalanceInfo().parse("data", json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(err_code == 3009){
				try {
					AppUtility.getMySaleBookCartBalanceInfo().clear();
					AppUtility.getMySaleBookCartBalanceInfo().parseError("data", json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			this.apiCallback.onApiReturn(ajaxCode, result, message);
		}

	}
	/**
	 * Every argument becomes a body field of the same name. Null objects are left out, because
	 * putOpt skips null values.
	 */
	public void addBookOnSaleInformation(Long id ,Long bookid , String title ,String author ,String booksize,
											String isbn,String page,String price ,String summary ,String catename ,String pubdate,String publisher,
											String pingXiang , String pingXiangDesc,String zhuangDing,BigDecimal salePrice ,BigDecimal pointPrice,
											int stockNum,String productNo ,String imageCover ,String image1 ,String image2 ,String image3,
											String image4 ,String image5 ,String image6 ,String image7 ,
											String image8 ,String image9 ,String image10 ) throws JSONException{
		if(1 != prepareApiCall() || inAjax == 1){
		return;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://books.example");
		String url = String.format("%s/cloudils/api/salebook/editBook", siteurl);
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>();
		callback.url(url).type(JSONObject.class)
				.weakHandler(this, "addBookOnSaleInformationCallBack");
        addBookOnSaleInforJson = new JSONObject();
        addBookOnSaleInforJson.putOpt("id", id);
        addBookOnSaleInforJson.putOpt("bookid", bookid);
		addBookOnSaleInforJson.putOpt("title", title);
		addBookOnSaleInforJson.putOpt("author", author);
		addBookOnSaleInforJson.putOpt("booksize", booksize);
		addBookOnSaleInforJson.putOpt("isbn", isbn);
		addBookOnSaleInforJson.putOpt("page", page);
		addBookOnSaleInforJson.putOpt("price", price);
		addBookOnSaleInforJson.putOpt("summary", summary);
		addBookOnSaleInforJson.putOpt("catename", catename);
		addBookOnSaleInforJson.putOpt("pubdate", pubdate);
		addBookOnSaleInforJson.putOpt("publisher", publisher);
		addBookOnSaleInforJson.putOpt("pingXiang", pingXiang);
		addBookOnSaleInforJson.putOpt("pingXiangDesc", pingXiangDesc);
		addBookOnSaleInforJson.putOpt("zhuangDing", zhuangDing);
		addBookOnSaleInforJson.putOpt("salePrice", salePrice);
		addBookOnSaleInforJson.putOpt("pointPrice", pointPrice);
		addBookOnSaleInforJson.putOpt("stockNum", stockNum);
		addBookOnSaleInforJson.putOpt("productNo", productNo);
		addBookOnSaleInforJson.putOpt("imageCover", imageCover);
		addBookOnSaleInforJson.putOpt("image1", image1);
		addBookOnSaleInforJson.putOpt("image2", image2);
		addBookOnSaleInforJson.putOpt("image3", image3);
		addBookOnSaleInforJson.putOpt("image4", image4);
		addBookOnSaleInforJson.putOpt("image5", image5);
		addBookOnSaleInforJson.putOpt("image6", image6);
		addBookOnSaleInforJson.putOpt("image7", image7);
		addBookOnSaleInforJson.putOpt("image8", image8);
		addBookOnSaleInforJson.putOpt("image9", image9);
		addBookOnSaleInforJson.putOpt("image10", image10);
		StringEntity entity = null;
		try {
			entity = new StringEntity(addBookOnSaleInforJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		callback.method(AQuery.METHOD_POST)
				.header("Content-Type", "application/json")
				.header("jwt", AppUtility.getJwt())
				.param(AQuery.POST_ENTITY, entity);

		if (null != progress) {
		aq.progress(progress).ajax(callback);
		} else {
		aq.ajax(callback);
		}

	}
	public void addBookOnSaleInformationCallBack(String url, JSONObject json, AjaxStatus status){
       handleNetWorkError(url,addBookOnSaleInforJson,status,"POST");
       addBookOnSaleInforJson = null;
	   inAjax = 0;
	   int ajaxCode = 215;
	   if (json != null){
		   int result =0 ;
		   String message = "";
		   try {
			   result = json.optInt("result");
			   int err_code = json.optInt("error_code");
			   message = json.optString("message");
			   // Only a result of 1 reaches the listener; any other response ends here silently.
			   if (result != 1) {
				   return;
			   }
		   } catch (Exception e){
			   e.printStackTrace();
			   return;
		   }
		   this.apiCallback.onApiReturn(ajaxCode, result, message);
	   }
	}
    public void getTypeList() throws JSONException{
		if(1 != prepareApiCall() || inAjax == 1){
			return;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://books.example");
		String url = String.format("%s/cloudils/api/salebook/typeList", siteurl);

		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>();
		callback.url(url).type(JSONObject.class)
				.weakHandler(this, "getTypeListCallback");

		callback.method(AQuery.METHOD_GET)
				.header("jwt", AppUtility.getJwt())
				.header("Content-Type", "application/json");

		if (null != progress) {
			aq.progress(progress).ajax(callback);
		} else {
			aq.ajax(callback);
		}
		inAjax = 1;
    }
	public void getTypeListCallback(String url, JSONObject json, AjaxStatus status){
		 handleNetWorkError(url,null,status,"GET");
		 inAjax = 0;
		 int ajaxCode = 216;
		 if(json != null){
			 int result = 0;
			 try {
				 result = json.optInt("result");
				 int error_code = json.optInt("error_code");
				 String message = json.optString("message");
				 if(result != 1){
				 	return;
				 }
			 } catch (Exception e){
				 e.printStackTrace();
				 return;
			 }
			 try {
				 // A parse failure is only logged, and the listener still receives result 1 with
				 // an empty message.
				 AppUtility.getSaleTypeList().parse("data",json);
			 } catch (JSONException e) {
				 e.printStackTrace();
			 }
			 this.apiCallback.onApiReturn(ajaxCode, result, "");
		 }
	}
	public void  getSaleOrderList(int pageNo, int pageNum, int type ,String libid, int status) throws JSONException{
		if (1 != prepareApiCall() || inAjax == 1){
			return;
		}
		String siteurl = PrefUtility.get("pref.siteurl", "https://books.example");
		String url = String.format("%s/cloudils/api/salebook/orderList", siteurl);
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>();
		callback.url(url).type(JSONObject.class)
				.weakHandler(this, "getSaleOrderListCallBack");
		callback.method(AQuery.METHOD_POST)
				.header("jwt", AppUtility.getJwt())
				.header("Content-Type", "application/json");
		// The body carries paging, type, library id and status. A null libid is omitted.
		saleOrderListJson = new JSONObject();
		saleOrderListJson.putOpt("pageNo", pageNo);
		saleOrderListJson.putOpt("pageNum", pageNum);
		saleOrderListJson.putOpt("type", type);
		saleOrderListJson.putOpt("libid", libid);
		saleOrderListJson.putOpt("status", status);
		 StringEntity entity = null;
		try {
			entity = new StringEntity(saleOrderListJson.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		callback.method(AQuery.METHOD_POST)
				.header("Content-Type", "application/json")
				.header("jwt", AppUtility.getJwt())
				.param(AQuery.POST_ENTITY, entity);
		if (null != progress){
			aq.progress(progress).ajax(callback);
		}else {
			aq.ajax(callback);
		}
		inAjax = 1;
	}
	public void getSaleOrderListCallBack(String url , JSONObject json , AjaxStatus status){
		handleNetWorkError(url,saleOrderListJson,status,"POST");
		saleOrderListJson = null;
		inAjax = 0;
		if(json != null){
			try{
				int result = json.optInt("result");
				int errorCode = json.optInt("error_code");
				String message = json.optString("message");
			}catch (Exception e){
                   e.printStackTrace();
			}
		}
	}


    // Request handles reported to OnApiCallback
    final int REQ_BOOK_ON_LIB = 218;
    final int REQ_FIND_SALE_BOOK_LIST = 219;
    final int REQ_SALE_BOOK_DETAIL = 220;

    /**
     * Request bodies are kept from send until callback so handleNetWorkError can see what was
     * posted. Each one is replaced on the next call of the same method and set to null in its
     * callback.
     */
    /**
     * Single-flight flag shared by every request in this class: 1 while a call is pending, 0
     * otherwise. A call made while it is 1 is dropped with no callback at all, so callers must
     * wait for onApiReturn before issuing the next request, whichever method it uses.
     */

    public void getSaleBookOnLib(int page, int size, int type) throws JSONException {
        // Nothing is sent unless prepareApiCall() returns 1, and even then only when no other
        // request is pending.
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                // Falls back to the default base URL when "pref.siteurl" is unset.
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                String url = String.format("%s/cloudils/api/salebook/list/lib/%s", siteurl, AppUtility.getMyStudyMo().getLibid());
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                // weakHandler finds the callback by this method name. Renaming
                // getSaleBookOnLibCallback without updating the string means the response is never
                // delivered and inAjax stays at 1. The same applies to every weakHandler call
                // below.
                cb.url(url).type(JSONObject.class).weakHandler(this, "getSaleBookOnLibCallback");
                cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
                saleBookOnLibJson = new JSONObject();
                saleBookOnLibJson.putOpt("pageNo", page);
                saleBookOnLibJson.putOpt("pageNum", size);
                saleBookOnLibJson.putOpt("type", type);
                StringEntity entity = null;
                try {
                    // The JVM is required to support UTF-8, so this catch does not run in
                    // practice. If it did, entity would stay null.
                    entity = new StringEntity(saleBookOnLibJson.toString(), "UTF-8");
                }catch(UnsupportedEncodingException ue){
                    ue.printStackTrace();
                }
                // "%entity" makes AQuery send the entity as the raw request body instead of form
                // fields. Each callback passes the matching verb to handleNetWorkError.
                cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt()).param("%entity", entity);
                if (progress != null) {
                    aq.progress(progress).ajax(cb);
                } else {
                    aq.ajax(cb);
                }
                // Set only after dispatch; only the matching callback clears it.
                inAjax = 1;
            }
        }

    }

    /**
     * Callback for getSaleBookOnLib. It always reports to apiCallback when a reply arrives,
     * whatever the result.
     */
    public void getSaleBookOnLibCallback(String url, JSONObject json, AjaxStatus status) {
        this.handleNetWorkError(url, saleBookOnLibJson, status, "POST");
        saleBookOnLibJson = null;
        // inAjax is cleared before json is checked, so a failed or empty response still frees the
        // class for the next request.
        inAjax = 0;
        // A null json reaches only handleNetWorkError. apiCallback gets no onApiReturn for that
        // request.
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "", error_msg = "";
            try {
                // optInt and optString return 0 and "" for missing keys, so a reply without
                // "result" counts as a failure.
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
                error_msg = json.optString("error_msg");
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            // On success the list is always emptied first. Error code 1002 leaves it empty instead
            // of parsing, so earlier items never survive a successful reply. A parse exception
            // keeps whatever was parsed so far, and the callback still fires.
            try {
                if(1 == result) {
                    AppUtility.getSaleBookHoldingList().getItems().clear();
                    if(1002 != code) {
                        AppUtility.getSaleBookHoldingList().parse("data", json);
                    }
                }
            }catch(Exception e){e.printStackTrace();}
            // apiCallback must be set before any request is made. It is dereferenced whenever a
            // non-null reply arrives, whatever the result.
            apiCallback.onApiReturn(REQ_BOOK_ON_LIB, result, message);
        }
    }

    public void findSaleBookList(int page, int size, int fFlag, int order) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                String url = String.format("%s/cloudils/api/salebook/list/find", siteurl);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "findSaleBookListCallback");
                cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
                findSaleBookListJson = new JSONObject();
                findSaleBookListJson.putOpt("pageNo", page);
                findSaleBookListJson.putOpt("pageNum", size);
                findSaleBookListJson.putOpt("flag", fFlag);
                findSaleBookListJson.putOpt("order", order);
                StringEntity entity = null;
                try {
                    entity = new StringEntity(findSaleBookListJson.toString(), "UTF-8");
                }catch(UnsupportedEncodingException ue){
                    ue.printStackTrace();
                }
                cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt()).param("%entity", entity);
                if (progress != null) {
                    aq.progress(progress).ajax(cb);
                } else {
                    aq.ajax(cb);
                }
                inAjax = 1;
            }
        }

    }

    /**
     * Callback for findSaleBookList. Unlike the others, it reports only successful replies.
     */
    public void findSaleBookListCallback(String url, JSONObject json, AjaxStatus status) {
        this.handleNetWorkError(url, findSaleBookListJson, status, "POST");
        findSaleBookListJson = null;
        inAjax = 0;
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "";
            try {
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
                // a failed lookup is not reported to the callback
                if(1!=result){
                    return;
                }
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            // The list is cleared before parsing. A JSONException therefore leaves it empty or
            // partly filled, while the callback still reports result 1.
            AppUtility.getBookSaleHoldingWithLibinfoList().getBookLists().clear();
            try{AppUtility.getBookSaleHoldingWithLibinfoList().parse("data", json);}catch(JSONException e){e.printStackTrace();}
            apiCallback.onApiReturn(REQ_FIND_SALE_BOOK_LIST, result, message);
        }
    }

    /**
     * holdingId is formatted with %s, so a null id becomes the path segment "null".
     */
    public void getSaleBookDetail(Long holdingId) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                String url = String.format("%s/cloudils/api/salebook/detail/%s", siteurl, holdingId);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "getSaleBookDetailCallback");
                cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
                if (progress != null) {
                    aq.progress(progress).ajax(cb);
                } else {
                    aq.ajax(cb);
                }
                inAjax = 1;
            }
        }

    }

    public void getSaleBookDetailCallback(String url, JSONObject json, AjaxStatus status) {
        // GET requests carry no body, so null is passed in its place and there is no request field
        // to clear.
        this.handleNetWorkError(url, null, status, "GET");
        inAjax = 0;
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "";
            try {
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            // Only a successful reply replaces the current holding; on failure the previous one
            // stays in AppUtility. The "data" object is read twice, once for the constructor and
            // once for saveDetailInfo.
            if(1==result){
                BookSaleHoldingWithLibinfo mo = new BookSaleHoldingWithLibinfo(json.optJSONObject("data"));
                mo.saveDetailInfo(json.optJSONObject("data"));
                AppUtility.setCurrentBookSaleHolding(mo);
            }
            apiCallback.onApiReturn(REQ_SALE_BOOK_DETAIL, result, message);
        }
    }

    public void generateSaleDirectly(JSONObject obj) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                String url = String.format("%s/cloudils/api/salebook/order/generate/directly", siteurl);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "generateSaleDirectlyCallback");
                generateSaleDirectlyJson = new JSONObject();
                generateSaleDirectlyJson.putOpt("orderInfo", obj);
                StringEntity entity = null;
                try {
                    entity = new StringEntity(generateSaleDirectlyJson.toString(), "UTF-8");
                }catch(UnsupportedEncodingException ue){
                    ue.printStackTrace();
                }
                cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
                if (progress != null) {
                    aq.progress(progress).ajax(cb);
                } else {
                    aq.ajax(cb);
                }
                inAjax = 1;
            }
        }

    }

    public void generateSaleDirectlyCallback(String url, JSONObject json, AjaxStatus status) {
        this.handleNetWorkError(url, generateSaleDirectlyJson, status, "POST");
        generateSaleDirectlyJson = null;
        inAjax = 0;
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "";
            try {
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            // Request handles 221 to 227 are written as literals after REQ_SALE_BOOK_DETAIL (220).
            // Keep them distinct from 218 to 220 and from each other, since the handle is the only
            // thing telling OnApiCallback which request returned.
            apiCallback.onApiReturn(221, result, message);
        }
    }

    public void generateSale(JSONObject obj) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                String url = String.format("%s/cloudils/api/salebook/order/generate", siteurl);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "generateSaleCallback");
                generateSaleJson = new JSONObject();
                generateSaleJson.putOpt("orderInfo", obj);
                StringEntity entity = null;
                try {
                    entity = new StringEntity(generateSaleJson.toString(), "UTF-8");
                }catch(UnsupportedEncodingException ue){
                    ue.printStackTrace();
                }
                cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
                if (progress != null) {
                    aq.progress(progress).ajax(cb);
                } else {
                    aq.ajax(cb);
                }
                inAjax = 1;
            }
        }

    }

    /**
     * Same handling as getSaleBookDetailCallback, except that it reports under handle 222.
     */
    public void generateSaleCallback(String url, JSONObject json, AjaxStatus status) {
        this.handleNetWorkError(url, generateSaleJson, status, "POST");
        generateSaleJson = null;
        inAjax = 0;
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "";
            try {
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            if(1==result){
                BookSaleHoldingWithLibinfo mo = new BookSaleHoldingWithLibinfo(json.optJSONObject("data"));
                mo.saveDetailInfo(json.optJSONObject("data"));
                AppUtility.setCurrentBookSaleHolding(mo);
            }
            apiCallback.onApiReturn(222, result, message);
        }
    }

    public void getSaleBookOrderList(int page, int size, int type, int status) throws JSONException {
        // Passes "" as libid, so the body always carries a "libid" key.
        getSaleBookOrderList(page, size, type, "", status);
    }

    public void getSaleBookOrderList(int page, int size, int type, String libid, int status) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                String url = String.format("%s/cloudils/api/salebook/orderList", siteurl);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "getSaleBookOrderListCallback");
                saleBookOrderListJson = new JSONObject();
                saleBookOrderListJson.putOpt("pageNo", page);
                saleBookOrderListJson.putOpt("pageNum", size);
                saleBookOrderListJson.putOpt("type", type);
                // A null libid drops the "libid" key entirely, because putOpt skips nulls. The
                // empty string from the short overload keeps the key.
                saleBookOrderListJson.putOpt("libid", libid);
                saleBookOrderListJson.putOpt("status", status);
                StringEntity entity = null;
                try {
                    entity = new StringEntity(saleBookOrderListJson.toString(), "UTF-8");
                }catch(UnsupportedEncodingException ue){
                    ue.printStackTrace();
                }
                cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
                if (progress != null) {
                    aq.progress(progress).ajax(cb);
                } else {
                    aq.ajax(cb);
                }
                inAjax = 1;
            }
        }

    }

    public void getSaleBookOrderListCallback(String url, JSONObject json, AjaxStatus status) {
        this.handleNetWorkError(url, saleBookOrderListJson, status, "POST");
        saleBookOrderListJson = null;
        inAjax = 0;
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "";
            try {
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            // Unlike getSaleBookOnLib and findSaleBookList, this list is not cleared here.
            // Whatever is already in it is left to parse().
            if(1==result){
                try {
                    AppUtility.getSaleBookOrderWithLibinfoList().parse("data", json);
                }catch(Exception e){e.printStackTrace();}
            }
            apiCallback.onApiReturn(223, result, message);
        }
    }

    public void requestSellerUpdate(BigDecimal pointPrice, BigDecimal discountPrice, BigDecimal totalprice, Long orderid) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                // %d formats the Long orderid. A null orderid yields the path segment "null"
                // rather than throwing.
                String url = String.format("%s/cloudils/api/salebook/order/sellerUpdate/%d", siteurl, orderid);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "requestSellerUpdateCallback");
                sellerUpdateJson = new JSONObject();
                // putOpt skips null values, so a null price is left out of the body rather than
                // sent as null. BigDecimal values are written as JSON numbers.
                sellerUpdateJson.putOpt("pointPrice", pointPrice);
                sellerUpdateJson.putOpt("discountPrice", discountPrice);
                sellerUpdateJson.putOpt("totalPrice", totalprice);
                StringEntity entity = null;
                try {
                    entity = new StringEntity(sellerUpdateJson.toString(), "UTF-8");
                }catch(UnsupportedEncodingException ue){
                    ue.printStackTrace();
                }
                cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
                if (progress != null) {
                    aq.progress(progress).ajax(cb);
                } else {
                    aq.ajax(cb);
                }
                inAjax = 1;
            }
        }

    }

    public void requestSellerUpdateCallback(String url, JSONObject json, AjaxStatus status) {
        this.handleNetWorkError(url, sellerUpdateJson, status, "POST");
        sellerUpdateJson = null;
        inAjax = 0;
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "";
            try {
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            apiCallback.onApiReturn(224, result, message);
        }
    }

    public void cancelSaleBookOrder(int type, String cancelReason, Long id) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                // The path takes type first, then id. For example, type 2 and id 15 give
                // .../order/cancel/2/15.
                String url = String.format("%s/cloudils/api/salebook/order/cancel/%d/%d", siteurl, type, id);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "cancelSaleBookOrderCallback");
                cancelSaleBookOrderJson = new JSONObject();
                cancelSaleBookOrderJson.putOpt("cancelReason", cancelReason);
                StringEntity entity = null;
                try {
                    entity = new StringEntity(cancelSaleBookOrderJson.toString(), "UTF-8");
                }catch(UnsupportedEncodingException ue){
                    ue.printStackTrace();
                }
                cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
                if (progress != null) {
                    aq.progress(progress).ajax(cb);
                } else {
                    aq.ajax(cb);
                }
                inAjax = 1;
            }
        }

    }

    public void cancelSaleBookOrderCallback(String url, JSONObject json, AjaxStatus status) {
        this.handleNetWorkError(url, cancelSaleBookOrderJson, status, "POST");
        cancelSaleBookOrderJson = null;
        inAjax = 0;
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "";
            try {
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            apiCallback.onApiReturn(225, result, message);
        }
    }

    public void updateItemCount(BigDecimal bookPrice, BigDecimal totalPrice, int buyNum, Long id) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                String url = String.format("%s/cloudils/api/salebook/order/sellerUpdateItemCount/%d", siteurl, id);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "updateItemCountCallback");
                updateItemCountJson = new JSONObject();
                updateItemCountJson.putOpt("bookPrice", bookPrice);
                updateItemCountJson.putOpt("totalPrice", totalPrice);
                updateItemCountJson.putOpt("buyNum", buyNum);
                StringEntity entity = null;
                try {
                    entity = new StringEntity(updateItemCountJson.toString(), "UTF-8");
                }catch(UnsupportedEncodingException ue){
                    ue.printStackTrace();
                }
                cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
                if (progress != null) {
                    aq.progress(progress).ajax(cb);
                } else {
                    aq.ajax(cb);
                }
                inAjax = 1;
            }
        }

    }

    public void updateItemCountCallback(String url, JSONObject json, AjaxStatus status) {
        this.handleNetWorkError(url, updateItemCountJson, status, "POST");
        updateItemCountJson = null;
        inAjax = 0;
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "";
            try {
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            apiCallback.onApiReturn(226, result, message);
        }
    }

    public void confirmSaleBookOrder(Long holdingId) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                // Sent as GET with no body; holdingId appears only in the path.
                String url = String.format("%s/cloudils/api/salebook/order/confirm/%d", siteurl, holdingId);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "confirmSaleBookOrderCallback");
                cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
                if (progress != null) {
                    aq.progress(progress).ajax(cb);
                } else {
                    aq.ajax(cb);
                }
                inAjax = 1;
            }
        }

    }

    public void confirmSaleBookOrderCallback(String url, JSONObject json, AjaxStatus status) {
        this.handleNetWorkError(url, null, status, "GET");
        inAjax = 0;
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "";
            try {
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            apiCallback.onApiReturn(227, result, message);
        }
    }
    public void requestWeixinPayInfo(String uuid, String rmb, String ext1, String ip, String ptToken) throws JSONException {

        // Defaults isAndroid to 1.
        requestWeixinPayInfo(uuid, rmb, ext1, ip, ptToken, 1);
    }

    public void requestWeixinPayInfo(String uuid, String rmb, String ext1, String ip, String ptToken, int isAndroid) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                String url = String.format("%s/cloudils/api/getPayWxInfo", siteurl);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "requestWeixinPayInfoCallback");
                weixinPayInfoJson = new JSONObject();
                // The parameter names do not match the body keys: uuid goes out as "model", rmb as
                // "money", ext1 as "levelcode" and ptToken as "orderno".
                weixinPayInfoJson.putOpt("model", uuid);
                weixinPayInfoJson.putOpt("money", rmb);
                weixinPayInfoJson.putOpt("levelcode", ext1);
                weixinPayInfoJson.putOpt("ip", ip);
                weixinPayInfoJson.putOpt("orderno", ptToken);
                // isAndroid is sent under the key "donotAuth".
                weixinPayInfoJson.putOpt("donotAuth", isAndroid);
                StringEntity entity = null;
                try {
                    entity = new StringEntity(weixinPayInfoJson.toString(), "UTF-8");
                }catch(UnsupportedEncodingException ue){
                    ue.printStackTrace();
                }
                cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
                if (progress != null) {
                    aq.progress(progress).ajax(cb);
                } else {
                    aq.ajax(cb);
                }
                inAjax = 1;
            }
        }

    }


    /**
     * Filled by sendSmsVerifyCodeCallback from the SMS reply and sent back by
     * verifyAndChangeMobile; null before the first such reply.
     */

	/**
	 * 1 while a guarded request is pending, 0 otherwise. Each callback resets it to 0 when its
	 * reply comes in.
	 */



    /**
     * apiCallback has to be set before any reply arrives, since every callback calls it without a
     * null check.
     */

    /**
     * Each request body lives in its own field from sending until its callback, so the callback
     * can pass it to handleNetWorkError.
     */
    /**
	 * 微信支付信息返回
	 * @param url
	 * @param json
	 * @param status
	 */
    public void requestWeixinPayInfoCallback(String url,JSONObject json,AjaxStatus status){
        // The body is reported before it is cleared; swapping these two lines would pass null.
        handleNetWorkError(url, weixinPayInfoJson, status, "POST");
        weixinPayInfoJson = null;
        inAjax = 0;

        int apiHandle = 228;

        if(json!=null){
            int result = 0;
            int errCode = 0;
            String message = "";

            try {

                // optInt and optString do not throw and return 0 or "" for a missing key. A reply
                // without result therefore counts as result 0.
                result = json.optInt("result");
                errCode = json.optInt("error_code");
                message = json.optString("message");


            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // On result 1 the data is decrypted and stored through saveWeixinDebt before
            // apiCallback hears of success. A missing data key, a failed decryption and malformed
            // plaintext all report the same message with result still 1, so callers tell failure
            // apart only by the message.
            if(result==1){
                try {

                    String data  = json.getString("data");

                    AESUtil aesUtil = AESUtil.getInstance("YOUR_AES_KEY");

                    // the payment data arrives AES encrypted and Base64 encoded
                    JSONObject jsonObject = new JSONObject(aesUtil.decryptBase64(new ByteArrayInputStream(data.getBytes())));

                    LogUtil.e("alipayDebt", "========================:");

                    AppUtility.getWeixinDebt().saveWeixinDebt(jsonObject);
                    apiCallback.onApiReturn(apiHandle, result, message);

                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallback.onApiReturn(apiHandle, result, "不正确的JSON格式");
                } catch (Exception e) {
                    e.printStackTrace();
                    apiCallback.onApiReturn(apiHandle, result, "不正确的JSON格式");
                }

                return;
            }


            // Any result other than 1 is passed on with the server's message.
            apiCallback.onApiReturn(apiHandle, result, message);
        }
    }
    /**
     * 卖家确认发货
     * @param deliveryName
     * @param deliveryOrderno
     * @param id
     */
    public void sendBook(String deliveryName,String deliveryOrderno,long id)throws JSONException{
        // Proceeds only when prepareApiCall returns 1. A call made while inAjax is 1 is dropped
        // without any callback.
        if(1==prepareApiCall()){

            if(inAjax==1){
                return;
            }

            String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
            String url = String.format("%s/cloudils/api/salebook/order/sendBook", siteurl);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

            // AQuery finds the callback method by this name through reflection and holds this
            // object only weakly. Renaming sendBookCallback means the reply never arrives, and an
            // ApiHelper with no other reference may be collected before it does.
            cb.url(url).type(JSONObject.class).weakHandler(this, "sendBookCallback");


            // A field rather than a local, so the callback can report the sent body. putOpt leaves
            // out a key whose value is null, so a null deliveryName or deliveryOrderno is simply
            // absent from the body.
            sendBookJson = new JSONObject();

            sendBookJson.putOpt("deliveryName",deliveryName);
            sendBookJson.putOpt("deliveryOrderno",deliveryOrderno);
            sendBookJson.putOpt("id",id);

            StringEntity entity = null;

            try {

                entity = new StringEntity(sendBookJson.toString(),HTTP.UTF_8);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The StringEntity built with a charset is typed text/plain by HttpClient, so the JSON
            // content type is set here as a header.
            cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param(
                    AQuery.POST_ENTITY, entity);

            // With a progress view set, AQuery shows it while the request runs.
            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            // Set only after the request has been handed to AQuery; sendBookCallback puts it back
            // to 0.
            inAjax = 1;
        }
    }
    public void sendBookCallback(String url,JSONObject json,AjaxStatus status){
        handleNetWorkError(url, sendBookJson, status, "POST");
        sendBookJson = null;
        inAjax = 0;

        // Handles 228 to 238 tell apiCallback which request returned. Each method has its own
        // number, so a new request needs an unused one.
        int apiHandle = 229;

        // A null json, meaning no usable reply, reaches only handleNetWorkError; apiCallback is
        // not called.
        if(json!=null){
            int result = 0;
            int errCode = 0;
            String message = "";

            try {
                result = json.optInt("result");
                errCode = json.optInt("error_code");
                message = json.optString("message");

                // only a successful result is reported
                if(result!=1){
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Reached only for result 1, so callers of handle 229 get no notice when the send
            // fails.
            apiCallback.onApiReturn(apiHandle, result, message);
        }
    }

    /**
     * 延迟收货
     * @param id
     * @param delayReceiving
     * @throws JSONException
     */
    public void requestTakeReceiveDelay(long id,int delayReceiving)throws JSONException{
        if(1==prepareApiCall()){

            if(inAjax==1){
                return;
            }

            String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
            String url = String.format("%s/cloudils/api/salebook/orderDelay", siteurl);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

            cb.url(url).type(JSONObject.class).weakHandler(this, "requestTakeReceiveDelayCallback");


            takeReceiveDelayJson = new JSONObject();

            takeReceiveDelayJson.putOpt("delayReceiving",delayReceiving);
            takeReceiveDelayJson.putOpt("id",id);

            StringEntity entity = null;

            try {

                entity = new StringEntity(takeReceiveDelayJson.toString(),HTTP.UTF_8);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param(
                    AQuery.POST_ENTITY, entity);

            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }
    }
    public void requestTakeReceiveDelayCallback(String url,JSONObject json,AjaxStatus status){
        handleNetWorkError(url, takeReceiveDelayJson, status, "POST");
        takeReceiveDelayJson = null;
        inAjax = 0;

        int apiHandle = 230;

        if(json!=null){
            int result = 0;
            String message = "";

            try {
                result = json.optInt("result");
                json.optInt("error_code");
                message = json.optString("message");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Every result, success or not, is passed on with the server's message.
            apiCallback.onApiReturn(apiHandle, result, message);
        }
    }

    /**
     * 确认收货
     * @param id
     * @throws JSONException
     */
    public void confirmReceiveBook(long id)throws JSONException{
        if(1==prepareApiCall()){

            if(inAjax==1){
                return;
            }

            String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
            String url = String.format("%s/cloudils/api/salebook/confirmReceiveBook", siteurl);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

            cb.url(url).type(JSONObject.class).weakHandler(this, "confirmReceiveBookCallback");


            confirmReceiveBookJson = new JSONObject();

            confirmReceiveBookJson.putOpt("id",id);

            StringEntity entity = null;

            try {

                entity = new StringEntity(confirmReceiveBookJson.toString(),HTTP.UTF_8);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param(
                    AQuery.POST_ENTITY, entity);

            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }
    }
    public void confirmReceiveBookCallback(String url,JSONObject json,AjaxStatus status){
        handleNetWorkError(url, confirmReceiveBookJson, status, "POST");
        confirmReceiveBookJson = null;
        inAjax = 0;

        int apiHandle = 231;

        if(json!=null){
            int result = 0;
            String message = "";

            try {
                result = json.optInt("result");
                json.optInt("error_code");
                message = json.optString("message");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            apiCallback.onApiReturn(apiHandle, result, message);
        }
    }

    /**
     * 提交订单评价
     * @throws JSONException
     */
    public void submitOrderComment(String libid,
                                   String orderno,
                                   int totalComment,
                                   int productQuality,
                                   int deliveryOnTime,
                                   int customerService,
                                   String commentContent,
                                   String nikcname,
                                   String holdingId,
                                   int type)throws JSONException{
        if(1==prepareApiCall()){

            if(inAjax==1){
                return;
            }

            String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
            String url = String.format("%s/cloudils/api/salebook/orderComment", siteurl);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

            cb.url(url).type(JSONObject.class).weakHandler(this, "submitOrderCommentCallback");


            orderCommentJson = new JSONObject();

            orderCommentJson.putOpt("libid",libid);
            orderCommentJson.putOpt("orderno",orderno);
            orderCommentJson.putOpt("totalComment",totalComment);
            orderCommentJson.putOpt("productQuality",productQuality);
            orderCommentJson.putOpt("deliveryOnTime",deliveryOnTime);
            orderCommentJson.putOpt("customerService",customerService);
            orderCommentJson.putOpt("commentContent",commentContent);
            orderCommentJson.putOpt("nikcname",nikcname);
            orderCommentJson.putOpt("holdingId",holdingId);
            orderCommentJson.putOpt("type",type);

            StringEntity entity = null;

            try {

                entity = new StringEntity(orderCommentJson.toString(),HTTP.UTF_8);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param(
                    AQuery.POST_ENTITY, entity);

            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
            inAjax = 1;
        }
    }
    public void submitOrderCommentCallback(String url,JSONObject json,AjaxStatus status){
        handleNetWorkError(url, orderCommentJson, status, "POST");
        orderCommentJson = null;
        inAjax = 0;

        int apiHandle = 232;

        if(json!=null){
            int result = 0;
            String message = "";

            try {
                result = json.optInt("result");
                json.optInt("error_code");
                message = json.optString("message");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            apiCallback.onApiReturn(apiHandle, result, message);
        }
    }

    /**
     * 下架售书
     * @param ids
     * @throws JSONException
     */
    public void saleBookWithDraw(List<Long> ids)throws JSONException{
        if(1==prepareApiCall()){

            if(inAjax==1){
                return;
            }

            String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
            String url = String.format("%s/cloudils/api/salebook/withdraw", siteurl);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

            cb.url(url).type(JSONObject.class).weakHandler(this, "saleBookWithDrawCallback");


            saleBookWithDrawJson = new JSONObject();

            JSONArray jsonArray = new JSONArray();
            // An empty list sends "ids":[]. A null list throws NullPointerException before
            // anything is sent.
            for (Long id : ids) {
                jsonArray.put(id);
            }
            saleBookWithDrawJson.putOpt("ids",jsonArray);

            StringEntity entity = null;

            try {

                entity = new StringEntity(saleBookWithDrawJson.toString(),HTTP.UTF_8);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param(
                    AQuery.POST_ENTITY, entity);

            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
        }
    }
    public void saleBookWithDrawCallback(String url,JSONObject json,AjaxStatus status){
        handleNetWorkError(url, saleBookWithDrawJson, status, "POST");
        saleBookWithDrawJson = null;
        inAjax = 0;

        int apiHandle = 233;

        if(json!=null){
            int result = 0;
            String message = "";

            try {
                result = json.optInt("result");
                json.optInt("error_code");
                message = json.optString("message");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            apiCallback.onApiReturn(apiHandle, result, message);
        }
    }

    /**
     * 上架售书
     * @param ids
     * @throws JSONException
     */
    public void saleBookSaling(List<Long> ids)throws JSONException{
        if(1==prepareApiCall()){

            if(inAjax==1){
                return;
            }

            String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
            String url = String.format("%s/cloudils/api/salebook/saling", siteurl);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

            cb.url(url).type(JSONObject.class).weakHandler(this, "saleBookSalingCallback");


            saleBookSalingJson = new JSONObject();

            JSONArray jsonArray = new JSONArray();
            // Same rule as the withdraw call: an empty list sends an empty array, and null throws.
            for (Long id : ids) {
                jsonArray.put(id);
            }
            saleBookSalingJson.putOpt("ids",jsonArray);

            StringEntity entity = null;

            try {

                entity = new StringEntity(saleBookSalingJson.toString(),HTTP.UTF_8);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param(
                    AQuery.POST_ENTITY, entity);

            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
        }
    }
    public void saleBookSalingCallback(String url,JSONObject json,AjaxStatus status){
        handleNetWorkError(url, saleBookSalingJson, status, "POST");
        saleBookSalingJson = null;
        inAjax = 0;

        int apiHandle = 234;

        if(json!=null){
            int result = 0;
            String message = "";

            try {
                result = json.optInt("result");
                json.optInt("error_code");
                message = json.optString("message");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            apiCallback.onApiReturn(apiHandle, result, message);
        }
    }

    /**
     * 删除售书
     * @param ids
     * @throws JSONException
     */
    public void saleBookDelete(List<Long> ids)throws JSONException{
        if(1==prepareApiCall()){

            if(inAjax==1){
                return;
            }

            String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
            String url = String.format("%s/cloudils/api/salebook/deleteBook", siteurl);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

            cb.url(url).type(JSONObject.class).weakHandler(this, "saleBookDeleteCallback");


            saleBookDeleteJson = new JSONObject();

            JSONArray jsonArray = new JSONArray();
            // Same rule for deletion: an empty list sends an empty array, and null throws.
            for (Long id : ids) {
                jsonArray.put(id);
            }
            saleBookDeleteJson.putOpt("ids",jsonArray);

            StringEntity entity = null;

            try {

                entity = new StringEntity(saleBookDeleteJson.toString(),HTTP.UTF_8);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param(
                    AQuery.POST_ENTITY, entity);

            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
        }
    }
    public void saleBookDeleteCallback(String url,JSONObject json,AjaxStatus status){
        handleNetWorkError(url, saleBookDeleteJson, status, "POST");
        saleBookDeleteJson = null;
        inAjax = 0;

        int apiHandle = 235;

        if(json!=null){
            int result = 0;
            String message = "";

            try {
                result = json.optInt("result");
                json.optInt("error_code");
                message = json.optString("message");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            apiCallback.onApiReturn(apiHandle, result, message);
        }
    }

    /**
     * 售书普通搜索
     * @param keyword
     * @param type
     * @param libid
     * @param pageIndex
     * @param pageCounts
     * @throws JSONException
     */
    public void saleBookNormalSearch(String keyword,
                                     short type,
                                     String libid,
                                     int pageIndex,
                                     int pageCounts)throws JSONException{
        if(1==prepareApiCall()){

            if(inAjax==1){
                return;
            }

            String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
            String url = String.format("%s/cloudils/api/search/normalBookSale", siteurl);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

            cb.url(url).type(JSONObject.class).weakHandler(this, "saleBookNormalSearchCallback");


            saleBookNormalSearchJson = new JSONObject();

            saleBookNormalSearchJson.putOpt("keyword",keyword);
            // The short is boxed and written as a plain JSON number.
            saleBookNormalSearchJson.putOpt("type",type);
            saleBookNormalSearchJson.putOpt("libid",libid);
            saleBookNormalSearchJson.putOpt("pageIndex",pageIndex);
            saleBookNormalSearchJson.putOpt("pageCounts",pageCounts);



            StringEntity entity = null;

            try {

                entity = new StringEntity(saleBookNormalSearchJson.toString(),HTTP.UTF_8);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param(
                    AQuery.POST_ENTITY, entity);

            if (progress != null) {
                aq.progress(progress).ajax(cb);
            } else {
                aq.ajax(cb);
            }
        }
    }

    public void saleBookNormalSearchCallback(String url,JSONObject json,AjaxStatus status){
        handleNetWorkError(url, saleBookNormalSearchJson, status, "POST");
        saleBookNormalSearchJson = null;
        inAjax = 0;

        int apiHandle = 236;

        if(json!=null){
            int result = 0;
            int errCode = 0;
            String message = "";

            try {
                result = json.optInt("result");
                errCode = json.optInt("error_code");
                message = json.optString("message");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if(result==1){
                try {
                    // The shared list is cleared before parsing so a new search never appends to
                    // the last one. With error code 1002 it stays empty.
                    AppUtility.getSaleBookHoldingList().getItems().clear();
                    // error code 1002 carries no result data
                    if(errCode!=1002){
                        AppUtility.getSaleBookHoldingList().parse("data", json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // apiCallback hears the server result even when parsing threw, and also for results
            // other than 1, which leave the list untouched.
            apiCallback.onApiReturn(apiHandle, result, message);
        }
    }

    /**
     * 获取订单日志
     * @param orderid
     * @throws JSONException
     */
    public void getBookOrderLog(String orderid)throws JSONException{
          //{ホスト名}/cloudils/api/order/{orderid}/bookOrderLog
        String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
        // String.format does no escaping, so orderid goes into the path as given and a null
        // orderid becomes the text "null".
        String url = String.format("%s/cloudils/api/order/%s/bookOrderLog", siteurl,orderid);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "getBookOrderLogCallback");

        // This POST sends no body. Unlike the salebook calls, it skips prepareApiCall and the
        // inAjax check.
        cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").header("jwt",AppUtility.getJwt());

        if (progress != null) {
            aq.progress(progress).ajax(cb);
        } else {
            aq.ajax(cb);
        }
    }

    public void getBookOrderLogCallback(String url,JSONObject json,AjaxStatus status){
        handleNetWorkError(url, sendSmsVerifyCodeJson, status, "POST");
        inAjax = 0;

        int apiHandle = 237;

        if(json!=null){
            int result = 0;
            int errCode = 0;
            String errMsg = "";
            try {
                result = json.optInt("result");
                errCode = json.optInt("error_code");
                // This reply's text is read from error_msg, not message, even on success.
                errMsg = json.optString("error_msg");

                if (result == 1) {
                    // The shared log list is emptied before parsing so entries from an earlier
                    // order do not remain.
                    AppUtility.getBookLogs().getItem().clear();
                    AppUtility.getBookLogs().parse("data", json);

                }

                // Called for every parseable reply. A result other than 1 leaves the earlier log
                // list as it was.
                apiCallback.onApiReturn(apiHandle, result, errMsg);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * 发送验证码到(新)手机
     * @param mobile
     * @throws JSONException
     */
    public void sendSmsVerifyCode(String mobile, long time, String clientid, String sign)throws JSONException{
          //{ホスト名}/cloudils/api/sendSmsVerifyCode
        String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
        String url = String.format("%s/cloudils/api/sendSmsVerifyCode", siteurl);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "sendSmsVerifyCodeCallback");

        // The body is kept so its callback can report it. time, clientid and sign are sent exactly
        // as passed.
        sendSmsVerifyCodeJson = new JSONObject();
        sendSmsVerifyCodeJson.putOpt("mobile", mobile);
        sendSmsVerifyCodeJson.putOpt("time",time);
        sendSmsVerifyCodeJson.putOpt("clientid",clientid);
        sendSmsVerifyCodeJson.putOpt("sign",sign);

        StringEntity entity = null;

        try {
            entity = new StringEntity(sendSmsVerifyCodeJson.toString(), HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Like getBookOrderLog, this call has no prepareApiCall or inAjax guard.
        cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").header("jwt",AppUtility.getJwt()).param(
                AQuery.POST_ENTITY, entity);

        if (progress != null) {
            aq.progress(progress).ajax(cb);
        } else {
            aq.ajax(cb);
        }
    }

    public void sendSmsVerifyCodeCallback(String url,JSONObject json,AjaxStatus status){
        handleNetWorkError(url, sendSmsVerifyCodeJson, status, "POST");
        // The response cookies are stored on every reply, even one that failed to parse, and
        // verifyAndChangeMobile replays them.
        sendSmsVerifyCodeJson = null;

        //保存cookies
        cookies = status.getCookies();

        inAjax = 0;

        try {

            int apiHandle = 238;

            if(json!=null){
                int result = 0;
                int errCode = 0;
                result = json.optInt("result");
                errCode = json.optInt("error_code");
                String message = "";
                // Success text comes from message and failure text from error_msg, so callers
                // always get a readable string in the third argument.
                if(result==1){
                    message = json.optString("message");
                }else{
                    message = json.optString("error_msg");
                }

                apiCallback.onApiReturn(apiHandle, result, message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交新的手机号码和验证码
     * @param mobile
     * @param vcode
     * @throws JSONException
     */
    public void verifyAndChangeMobile(String mobile,String vcode)throws JSONException{
          //{ホスト名}/cloudils/api/users/changeMobile
        String siteurl = PrefUtility.get("pref.siteurl", "https://site.example");
        // Call this only after sendSmsVerifyCodeCallback has stored cookies. Until then the field
        // is null, and the cookie loop below throws NullPointerException.
        String url = String.format("%s/cloudils/api/users/changeMobile", siteurl);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "verifyAndChangeMobileCallback");

        // Body for the change: the new mobile number and the code from the SMS.
        verifyAndChangeMobileJson = new JSONObject();
        verifyAndChangeMobileJson.putOpt("mobile", mobile);
        verifyAndChangeMobileJson.putOpt("vcode", vcode);

        StringEntity entity = null;

        try {
            entity = new StringEntity(verifyAndChangeMobileJson.toString(), HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Cookies are added after the entity and headers, just before the request is sent.
        cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").header("jwt",AppUtility.getJwt()).param(
                AQuery.POST_ENTITY, entity);

        // send back the session cookies received with the SMS verification code
        for (Cookie cookie : cookies) {
            cb.cookie(cookie.getName(), cookie.getValue());
        }

        if (progress != null) {
            aq.progress(progress).ajax(cb);
        } else {
            aq.ajax(cb);
        }
    }




	/**
	 * Simple busy flag. Methods guarded by inAjax != 1 do nothing while it is 1. Some request
	 * methods set it to 1 after sending, and every request callback except obtainConfig sets it
	 * back to 0, including callbacks whose request never set it.
	 */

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
		cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt())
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

		cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt())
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

		cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt())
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

			cb.method(AQuery.METHOD_POST).header("Content-Type", "application/json").param("%entity", entity);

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

			cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt())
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

			cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt())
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

			cb.method(AQuery.METHOD_POST).header("jwt", AppUtility.getJwt())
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
			cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");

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
			cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");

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
					PrefUtility.get("pref.ssourl", "https://sso.example") + "/cloudils/huihu/updateSessionIndex?huihuSsoId=%s&huihuSessionIndex=%s", huihuSsoId,
					huihuSessionIndex);

			final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class).weakHandler(this, "otherLoginCallback");
			cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");

			if (progress != null) {
				aq.progress(progress).ajax(cb);
			} else {
				aq.ajax(cb);
			}
			inAjax = 1;
		}
	}

	/**
	 * Handle 246. Only clears inAjax and passes the SSO server's success and message on; nothing
	 * is stored.
	 */
	public void otherLoginCallback(String url, JSONObject json, AjaxStatus status) {
		handleNetWorkError(url, null, status, "GET");
		inAjax = 0;
		int handle = 246;
		if (json != null) {
			apiCallback.onApiReturn(handle, json.optInt("success"), json.optString("message"));
		} else {
			apiCallback.onApiReturn(handle, 0, "错误:" + status.getCode() + ", " + status.getMessage());
		}
	}

	public void requestConfig() throws JSONException {
		// Neither inAjax nor the progress view is used here, so this config request can run
		// alongside any other call, and its callback leaves inAjax unchanged.
		if (1 == prepareApiCall()) {
			final String url = PrefUtility.get("pref.configurl", "https://config.example/notice/config.json");

			final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.url(url).type(JSONObject.class).weakHandler(this, "obtainConfig");
			cb.method(AQuery.METHOD_GET).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");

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
}
