package com.renlavan.mylib.util;
import android.util.Log;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.sdll.mylib.PQuery;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.MyBorrow;
import com.renlavan.sdll.mylib.data.MyBorrowHistory;
import com.renlavan.sdll.mylib.data.MyCardDebtRecords;
import com.renlavan.sdll.mylib.data.MyDebtRecords;
import com.renlavan.sdll.mylib.data.Reader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the library API calls. Only one request is in flight at a time, guarded by inAjax. Each
 * POST body is kept in a field until its callback has passed it to handleNetWorkError.
 */
public class ApiHelper {
    // request bodies, kept until the matching callback reports them
    private JSONObject bookLibInfoJson;

    private JSONObject produceBatchOrdersJson;

    private JSONObject removeNotificationJson;

    private JSONObject updateUserPickAddressJson;

    /**
     * 1 while a request is in flight, 0 otherwise. Public calls made while it is 1 return at once
     * without sending anything or notifying apiCallback, so a second call is dropped, not queued.
     */
    public int inAjax = 0;
    PQuery aq = null;
    View progress = null;
    OnApiCallback apiCallback = null;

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
            // method(1) sends this as a POST, matching the "POST" label the callback passes to
            // handleNetWorkError. The "%entity" param makes AQuery send the JSON string as the raw
            // request body rather than as form fields.
            cb.method(1).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json")
                    .param("%entity", entity);
            // When a progress view is set, it is attached before sending. The cast keeps the
            // chained call on PQuery.
            if (progress != null) {
                ((PQuery) aq.progress(progress)).ajax(cb);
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
            cb.method(1).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt())
                    .param("%entity", entity);
            if (progress != null) {
                ((PQuery) aq.progress(progress)).ajax(cb);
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
            cb.method(1).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt())
                    .param("%entity", entity);
            if (progress != null) {
                ((PQuery) aq.progress(progress)).ajax(cb);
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
            cb.method(1).header("Content-Type", "application/json").param("%entity", entity);
            if (progress != null) {
                ((PQuery) aq.progress(progress)).ajax(cb);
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
            cb.method(0).header("Content-Type", "application/json");
            if (progress != null) {
                ((PQuery) aq.progress(progress)).ajax(cb);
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
            cb.method(0).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
            if (progress != null) {
                ((PQuery) aq.progress(progress)).ajax(cb);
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
            cb.method(0).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
            if (progress != null) {
                ((PQuery) aq.progress(progress)).ajax(cb);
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
            cb.method(0).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
            if (progress != null) {
                ((PQuery) aq.progress(progress)).ajax(cb);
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
            cb.method(0).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
            if (progress != null) {
                ((PQuery) aq.progress(progress)).ajax(cb);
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
            cb.method(0).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
            if (progress != null) {
                ((PQuery) aq.progress(progress)).ajax(cb);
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
            cb.method(0).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
            if (progress != null) {
                ((PQuery) aq.progress(progress)).ajax(cb);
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
}
