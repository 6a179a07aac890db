package com.renlavan.mylib.util;
import android.util.Log;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.renlavan.sdll.mylib.PQuery;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.Favorites;
import com.renlavan.sdll.mylib.data.MyFavorites;
import com.renlavan.sdll.mylib.data.MyNotifications;
import com.renlavan.sdll.mylib.data.MyOrderItems;
import com.renlavan.sdll.mylib.data.MyPackage;
import java.io.UnsupportedEncodingException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装API基本函数
 */
public class ApiHelper {
	/**
	 * One flag guards every request in this class, so while any call is pending, any other start
	 * method returns without sending and without notice. Each callback sets it back to 0 before
	 * its null check, so a failed request does not block later calls.
	 */
	public int inAjax = 0;
    PQuery aq = null;
    View progress = null;
    OnApiCallback apiCallback = null;
		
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
	
	private JSONObject obtainHistoryOrderJson;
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
	private JSONObject addFavoritesJson;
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
	private JSONObject readNotificationJson;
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
	
	
}
