package com.renlavan.mylib.util;
import android.os.Build;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.sdll.mylib.PQuery;
import com.renlavan.sdll.mylib.data.MyPackageLog;
import com.renlavan.sdll.mylib.push.AESUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求辅助类：构造请求并处理服务器返回结果
 */
public class ApiHelper {
    /**
     * Each request body is kept in a field from send until its callback, which hands it to
     * handleNetWorkError and then sets it to null.
     */
    private JSONObject queryShowBookDetailsJson, removeBookFromLibJson, mainSliderJson, packageStatusDetailJson,
            submitFeedbackJson, seeFeedbackJson, unrecoginzedBookJson;
    /**
     * 0 means idle and 1 means a request is in flight; it is shared by all endpoints, so one
     * pending request blocks every method that tests it.
     */
    public int inAjax = 0;//标志变量,标示是否处于http访问交互中

    PQuery aq = null;
    /**
     * When set, AQuery shows this view for the duration of the request.
     */
    View progress = null;// for android-query callback progress bar
    /**
     * Must be non-null whenever a callback receives a non-null json, since every such path calls
     * onApiReturn.
     */
    OnApiCallback apiCallback = null;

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
}
