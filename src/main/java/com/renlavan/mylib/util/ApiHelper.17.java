package com.renlavan.mylib.util;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.sdll.mylib.PQuery;
import com.renlavan.sdll.mylib.push.AESUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiHelper {
    /**
     * Filled by sendSmsVerifyCodeCallback from the SMS reply and sent back by
     * verifyAndChangeMobile; null before the first such reply.
     */
    public List<Cookie> cookies;

	/**
	 * 1 while a guarded request is pending, 0 otherwise. Each callback resets it to 0 when its
	 * reply comes in.
	 */
	public int inAjax = 0;

    PQuery aq = null;

    View progress = null;

    /**
     * apiCallback has to be set before any reply arrives, since every callback calls it without a
     * null check.
     */
    OnApiCallback apiCallback = null;

    /**
     * Each request body lives in its own field from sending until its callback, so the callback
     * can pass it to handleNetWorkError.
     */
    private JSONObject weixinPayInfoJson;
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
    private JSONObject sendBookJson;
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

    private JSONObject takeReceiveDelayJson;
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

    private JSONObject confirmReceiveBookJson;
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

    private JSONObject orderCommentJson;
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

    private JSONObject saleBookWithDrawJson;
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

    private JSONObject saleBookSalingJson;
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

    private JSONObject saleBookDeleteJson;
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

    private JSONObject saleBookNormalSearchJson;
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
    private JSONObject sendSmsVerifyCodeJson;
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

    private JSONObject verifyAndChangeMobileJson;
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

}
