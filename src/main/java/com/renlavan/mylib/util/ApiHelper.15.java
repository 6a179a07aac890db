package com.renlavan.mylib.util;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.sdll.mylib.PQuery;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.List;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Request methods and their callbacks for the sale-book cart, sale orders,
 * home-delivery orders and book listing.
 */
public class ApiHelper {

	/**
	 * Single-request guard shared by every endpoint. Request methods set it to 1 after
	 * dispatching, and each callback resets it to 0. While any call is pending, further requests
	 * are dropped silently rather than queued.
	 */
	public int inAjax = 0;

	/**
	 * Request bodies are kept until the matching callback, so a failure can be reported with the
	 * payload that was sent. One field per endpoint is enough because the guard allows only one
	 * request at a time.
	 */
	private JSONObject confirmBooksDeliverJson;
	private JSONObject sendHomeBookOrdersJson;
	private JSONObject balanceMySaleBookCartJson;

	PQuery aq = null;
	View progress = null;
	/**
	 * Every callback calls this without a null check, so it must be set before any response
	 * arrives.
	 */
	OnApiCallback apiCallback = null;

	private JSONObject addBookOnSaleInforJson;
	private JSONObject saleOrderListJson;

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
				AppUtility.getSendBookHomeOrders().clear();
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
		String url = String.format("%s/cloudils/api/salebook/typeList", siteurl);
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
}
