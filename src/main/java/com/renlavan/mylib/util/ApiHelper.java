package com.renlavan.mylib.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.renlavan.sdll.mylib.PQuery;
import com.renlavan.sdll.mylib.data.OSInfo;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.common.codec.digest.DigestUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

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


	/**
	 * 1 while a request is in flight; cleared by commonCallback and when the network check fails.
	 */
	public int inAjax=0;
	PQuery aq = null;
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
		aq=new PQuery(ctx);
		context = ctx;
	}

	/**
	 * Sets act, progress and apiCallback but not context, so these objects use prepareApiCall.
	 */
	public ApiHelper(OnApiCallback cb, Activity ctx, View progress) {
		aq=new PQuery(ctx);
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
		// progress() returns an AQuery, so the result is cast back to PQuery. The view is shown
		// while the request runs.
		if (progress!=null) ((PQuery)aq.progress(progress)).ajax(cb);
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


}
