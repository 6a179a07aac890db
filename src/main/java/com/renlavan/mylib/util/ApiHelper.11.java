package com.renlavan.mylib.util;
import android.util.Log;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.sdll.mylib.MainApplication;
import com.renlavan.sdll.mylib.PQuery;
import java.io.UnsupportedEncodingException;
import java.util.List;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the library API requests through AQuery and hands each outcome to apiCallback as (type
 * code, result, message). Every request reads the site URL from preferences. All requests except
 * queryOtherStudyInfo send a jwt header.
 */
public class ApiHelper {
	/**
	 * Shared busy flag for every request in this helper. It is 1 while a request is out, and
	 * callbacks reset it to 0. Methods that test it drop a new call while one is pending.
	 * requestSearchBookList neither tests nor sets it. requestPraiseList and queryEditIsbn set it
	 * without testing it.
	 */
	public int inAjax = 0;
	PQuery aq = null;
	View progress = null;

	OnApiCallback apiCallback = null;

	/**
	 * Holds the body of the latest search until its callback, so handleNetWorkError can see what
	 * was sent. A second search before the first returns replaces it.
	 */
	private JSONObject searchBookListJson;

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
			cb.method(1).header("Content-Type","application/json").header("jwt",AppUtility.getJwt()).param("%entity",entity);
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

	private JSONObject deleteBookListJson;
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
			cb.method(1).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json").param("%entity", entity);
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


	private JSONObject praiseListJson;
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

			cb.method(1).header("Content-Type","application/json").header("jwt", AppUtility.getJwt()).param("%entity",entity);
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


	private JSONObject editIsbnJson;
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

			cb.method(1).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt()).param("%entity", entity);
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

	private JSONObject unrecoginzedIsbnJson;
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
			cb.method(1).header("jwt", AppUtility.getJwt()).header("Content-Type","application/json").param("%entity",entity);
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


	private JSONObject studyInfoJson;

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
			cb.method(1).header("jwt", AppUtility.getJwt()).header("Content-Type","application/json").param("%entity",entity);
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
			cb.method(1).header("jwt", AppUtility.getJwt()).header("Content-Type","application/json").param("%entity",entity);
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
			cb.method(0).header("Content-Type",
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


	private JSONObject addCoverImageJson;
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
			cb.method(1).header("jwt", AppUtility.getJwt())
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

	private JSONObject studyCollectJson;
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
			cb.method(1).header("jwt", AppUtility.getJwt())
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

}
