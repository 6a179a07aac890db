package com.renlavan.mylib.util;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.sdll.mylib.PQuery;
import java.io.UnsupportedEncodingException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the library's JSON endpoints. Each request method builds a body, posts it with the jwt
 * header through AQuery, and hands the parsed reply to apiCallback with a fixed code, a success
 * value and an optional message. apiCallback must be set before any response arrives, because
 * callbacks call it without a null check.
 */
public class ApiHelper {
    private JSONObject queryMyStudyBookListJson;

    private JSONObject queryBookListJson;

    private JSONObject favPraiseJson;

    private JSONObject scanIsbnDetailJson;
    private JSONObject scanIsbnToMyStudyJson;


    private JSONObject praiseBookJson;

    private JSONObject queryFavBookListJson;

    /**
     * Single-request flag: 1 while a gated call is in flight, 0 otherwise. Methods that check it
     * drop a new call while it is 1, and callbacks reset it to 0 when the response arrives.
     */
    public int inAjax = 0;


    PQuery aq = null;
    View progress = null;
    OnApiCallback apiCallback = null;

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
                String url = String.format("%s//cloudils/api/showbook/isbn/scannDetail", siteurl);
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
                    ((PQuery) aq.progress(progress)).ajax(cb);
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
                ((PQuery) aq.progress(progress)).ajax(cb);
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
                ((PQuery) aq.progress(progress)).ajax(cb);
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
                    ((PQuery) aq.progress(progress)).ajax(cb);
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
                    ((PQuery) aq.progress(progress)).ajax(cb);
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
                    ((PQuery) aq.progress(progress)).ajax(cb);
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
                ((PQuery) aq.progress(progress)).ajax(cb);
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
                ((PQuery) aq.progress(progress)).ajax(cb);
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
                    ((PQuery) aq.progress(progress)).ajax(cb);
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

}
