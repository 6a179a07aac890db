package com.renlavan.mylib.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.sdll.mylib.PQuery;
import com.renlavan.sdll.mylib.push.StringUtils;
import java.io.UnsupportedEncodingException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求网络并使用json包裹参数
 *
 */
public class ApiHelper {
	/**
	 * Each of these fields keeps the body of the request in flight so its callback can pass it to
	 * handleNetWorkError. A second call of the same kind before the reply replaces it.
	 */
	private JSONObject editBookListJson;
	private JSONObject saveMyStudyJson;
	private JSONObject saveMyStudyLocationJson;
	private JSONObject normalGlobalSearchJson;
	private JSONObject advanceSearchJson;
	private JSONObject requestNormalSearchJson;
	private JSONObject queryBookPraiseInfoJson;
	/**
	 * This is 1 while a guarded request is pending. Guarded methods return silently while it is 1
	 * and set it after dispatch. Every callback clears it before notifying apiCallback, so the
	 * listener may start the next request from onApiReturn.
	 */
	public int inAjax = 0;
	PQuery aq = null;
	View progress = null;
	Activity act = null;
	/**
	 * Must be set before any reply arrives, because the callbacks call it without a null check.
	 */
	OnApiCallback apiCallback = null;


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

}
