package com.renlavan.mylib.util;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.sdll.mylib.PQuery;
import java.io.UnsupportedEncodingException;
import java.util.List;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the library's HTTP API: each request method posts JSON built here and names a callback by
 * method name, and each callback reports to apiCallback under a fixed handle number.
 */
public class ApiHelper {

	/**
	 * 高级全局搜索 uri: /cloudils/api/search/seniorGlobal 参数: title author publisher
	 * pubdate isbn pageIndex pageCounts
	 */
	private JSONObject normalGlobalSearchJson;

	/**
	 * 查询书籍信息 uri 资源路径: /cloudils/api/showbook/booksBorrowed 参数: libid pageNo pageNum
	 */
	private JSONObject queryBorrowBookJson;


	/**
	 * 添加图书入库表 uri: /cloudils/api/showbook/addBook 参数: libid: bookid(list) isbnlist(list)
	 */
	private JSONObject recordToLibAddToListJson;

	/**
	 * 编辑图书列表 uri :/cloudils/api/showbook/showBook 参数: status money totalnum discount data
	 */
	private JSONObject editBookFromLibJson;

	private JSONObject queryMyStudyBookTypeJson;

	private JSONObject searchBooksJson;



	/**
	 * 1 while a guarded request is pending. Every callback resets it to 0, including callbacks of
	 * requests that never set it.
	 */
	public int inAjax = 0;// 请求进行中的标记

	PQuery aq = null;// 辅助工具类

	View progress = null;// 加载状态视图

	/**
	 * Must be set before any response with a body arrives, since callbacks call it without a null
	 * check.
	 */
	OnApiCallback apiCallback = null;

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
	private JSONObject showBookAndAddToListJson;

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
	private JSONObject prePareBorrowBook;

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

}
