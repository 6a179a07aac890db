package com.renlavan.mylib.util;

import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.sdll.mylib.PQuery;
import com.renlavan.sdll.mylib.data.BookSaleHoldingWithLibinfo;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sale-book and WeChat-pay API calls built on AQuery. Each method sends a JSON POST (or a bodiless
 * GET) to the configured site URL. The matching callback stores any result in AppUtility and
 * reports back through apiCallback with a request handle.
 */
public class ApiHelper {
    // Request handles reported to OnApiCallback
    final int REQ_BOOK_ON_LIB = 218;
    final int REQ_FIND_SALE_BOOK_LIST = 219;
    final int REQ_SALE_BOOK_DETAIL = 220;

    /**
     * Request bodies are kept from send until callback so handleNetWorkError can see what was
     * posted. Each one is replaced on the next call of the same method and set to null in its
     * callback.
     */
    private JSONObject saleBookOnLibJson, findSaleBookListJson, generateSaleDirectlyJson, generateSaleJson, saleBookOrderListJson
            , sellerUpdateJson, cancelSaleBookOrderJson, updateItemCountJson, weixinPayInfoJson;
    /**
     * Single-flight flag shared by every request in this class: 1 while a call is pending, 0
     * otherwise. A call made while it is 1 is dropped with no callback at all, so callers must
     * wait for onApiReturn before issuing the next request, whichever method it uses.
     */
    public int inAjax = 0;
    PQuery aq = null;
    View progress = null;
    OnApiCallback apiCallback = null;

    public void getSaleBookOnLib(int page, int size, int type) throws JSONException {
        // Nothing is sent unless prepareApiCall() returns 1, and even then only when no other
        // request is pending.
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                // Falls back to the default base URL when "pref.siteurl" is unset.
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                String url = String.format("%s/cloudils/api/salebook/list/lib/%s", siteurl, AppUtility.getMyStudyMo().getLibid());
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                // weakHandler finds the callback by this method name. Renaming
                // getSaleBookOnLibCallback without updating the string means the response is never
                // delivered and inAjax stays at 1. The same applies to every weakHandler call
                // below.
                cb.url(url).type(JSONObject.class).weakHandler(this, "getSaleBookOnLibCallback");
                cb.method(1).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
                saleBookOnLibJson = new JSONObject();
                saleBookOnLibJson.putOpt("pageNo", page);
                saleBookOnLibJson.putOpt("pageNum", size);
                saleBookOnLibJson.putOpt("type", type);
                StringEntity entity = null;
                try {
                    // The JVM is required to support UTF-8, so this catch does not run in
                    // practice. If it did, entity would stay null.
                    entity = new StringEntity(saleBookOnLibJson.toString(), "UTF-8");
                }catch(UnsupportedEncodingException ue){
                    ue.printStackTrace();
                }
                // "%entity" makes AQuery send the entity as the raw request body instead of form
                // fields. method(1) is POST and method(0) is GET, and each callback passes the
                // matching verb to handleNetWorkError.
                cb.method(1).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt()).param("%entity", entity);
                if (progress != null) {
                    aq.progress(progress).ajax(cb);
                } else {
                    aq.ajax(cb);
                }
                // Set only after dispatch; only the matching callback clears it.
                inAjax = 1;
            }
        }

    }

    /**
     * Callback for getSaleBookOnLib. It always reports to apiCallback when a reply arrives,
     * whatever the result.
     */
    public void getSaleBookOnLibCallback(String url, JSONObject json, AjaxStatus status) {
        this.handleNetWorkError(url, saleBookOnLibJson, status, "POST");
        saleBookOnLibJson = null;
        // inAjax is cleared before json is checked, so a failed or empty response still frees the
        // class for the next request.
        inAjax = 0;
        // A null json reaches only handleNetWorkError. apiCallback gets no onApiReturn for that
        // request.
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "", error_msg = "";
            try {
                // optInt and optString return 0 and "" for missing keys, so a reply without
                // "result" counts as a failure.
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
                error_msg = json.optString("error_msg");
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            // On success the list is always emptied first. Error code 1002 leaves it empty instead
            // of parsing, so earlier items never survive a successful reply. A parse exception
            // keeps whatever was parsed so far, and the callback still fires.
            try {
                if(1 == result) {
                    AppUtility.getSaleBookHoldingList().getItems().clear();
                    if(1002 != code) {
                        AppUtility.getSaleBookHoldingList().parse("data", json);
                    }
                }
            }catch(Exception e){e.printStackTrace();}
            // apiCallback must be set before any request is made. It is dereferenced whenever a
            // non-null reply arrives, whatever the result.
            apiCallback.onApiReturn(REQ_BOOK_ON_LIB, result, message);
        }
    }

    public void findSaleBookList(int page, int size, int fFlag, int order) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                String url = String.format("%s/cloudils/api/salebook/list/find", siteurl);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "findSaleBookListCallback");
                cb.method(1).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
                findSaleBookListJson = new JSONObject();
                findSaleBookListJson.putOpt("pageNo", page);
                findSaleBookListJson.putOpt("pageNum", size);
                findSaleBookListJson.putOpt("flag", fFlag);
                findSaleBookListJson.putOpt("order", order);
                StringEntity entity = null;
                try {
                    entity = new StringEntity(findSaleBookListJson.toString(), "UTF-8");
                }catch(UnsupportedEncodingException ue){
                    ue.printStackTrace();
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

    }

    /**
     * Callback for findSaleBookList. Unlike the others, it reports only successful replies.
     */
    public void findSaleBookListCallback(String url, JSONObject json, AjaxStatus status) {
        this.handleNetWorkError(url, findSaleBookListJson, status, "POST");
        findSaleBookListJson = null;
        inAjax = 0;
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "";
            try {
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
                // a failed lookup is not reported to the callback
                if(1!=result){
                    return;
                }
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            // The list is cleared before parsing. A JSONException therefore leaves it empty or
            // partly filled, while the callback still reports result 1.
            AppUtility.getBookSaleHoldingWithLibinfoList().getBookLists().clear();
            try{AppUtility.getBookSaleHoldingWithLibinfoList().parse("data", json);}catch(JSONException e){e.printStackTrace();}
            apiCallback.onApiReturn(REQ_FIND_SALE_BOOK_LIST, result, message);
        }
    }

    /**
     * holdingId is formatted with %s, so a null id becomes the path segment "null".
     */
    public void getSaleBookDetail(Long holdingId) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                String url = String.format("%s/cloudils/api/salebook/detail/%s", siteurl, holdingId);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "getSaleBookDetailCallback");
                cb.method(0).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
                if (progress != null) {
                    aq.progress(progress).ajax(cb);
                } else {
                    aq.ajax(cb);
                }
                inAjax = 1;
            }
        }

    }

    public void getSaleBookDetailCallback(String url, JSONObject json, AjaxStatus status) {
        // GET requests carry no body, so null is passed in its place and there is no request field
        // to clear.
        this.handleNetWorkError(url, null, status, "GET");
        inAjax = 0;
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "";
            try {
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            // Only a successful reply replaces the current holding; on failure the previous one
            // stays in AppUtility. The "data" object is read twice, once for the constructor and
            // once for saveDetailInfo.
            if(1==result){
                BookSaleHoldingWithLibinfo mo = new BookSaleHoldingWithLibinfo(json.optJSONObject("data"));
                mo.saveDetailInfo(json.optJSONObject("data"));
                AppUtility.setCurrentBookSaleHolding(mo);
            }
            apiCallback.onApiReturn(REQ_SALE_BOOK_DETAIL, result, message);
        }
    }

    public void generateSaleDirectly(JSONObject obj) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                String url = String.format("%s/cloudils/api/salebook/order/generate/directly", siteurl);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "generateSaleDirectlyCallback");
                generateSaleDirectlyJson = new JSONObject();
                generateSaleDirectlyJson.putOpt("orderInfo", obj);
                StringEntity entity = null;
                try {
                    entity = new StringEntity(generateSaleDirectlyJson.toString(), "UTF-8");
                }catch(UnsupportedEncodingException ue){
                    ue.printStackTrace();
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

    }

    public void generateSaleDirectlyCallback(String url, JSONObject json, AjaxStatus status) {
        this.handleNetWorkError(url, generateSaleDirectlyJson, status, "POST");
        generateSaleDirectlyJson = null;
        inAjax = 0;
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "";
            try {
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            // Request handles 221 to 227 are written as literals after REQ_SALE_BOOK_DETAIL (220).
            // Keep them distinct from 218 to 220 and from each other, since the handle is the only
            // thing telling OnApiCallback which request returned.
            apiCallback.onApiReturn(221, result, message);
        }
    }

    public void generateSale(JSONObject obj) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                String url = String.format("%s/cloudils/api/salebook/order/generate", siteurl);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "generateSaleCallback");
                generateSaleJson = new JSONObject();
                generateSaleJson.putOpt("orderInfo", obj);
                StringEntity entity = null;
                try {
                    entity = new StringEntity(generateSaleJson.toString(), "UTF-8");
                }catch(UnsupportedEncodingException ue){
                    ue.printStackTrace();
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

    }

    /**
     * Same handling as getSaleBookDetailCallback, except that it reports under handle 222.
     */
    public void generateSaleCallback(String url, JSONObject json, AjaxStatus status) {
        this.handleNetWorkError(url, generateSaleJson, status, "POST");
        generateSaleJson = null;
        inAjax = 0;
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "";
            try {
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            if(1==result){
                BookSaleHoldingWithLibinfo mo = new BookSaleHoldingWithLibinfo(json.optJSONObject("data"));
                mo.saveDetailInfo(json.optJSONObject("data"));
                AppUtility.setCurrentBookSaleHolding(mo);
            }
            apiCallback.onApiReturn(222, result, message);
        }
    }

    public void getSaleBookOrderList(int page, int size, int type, int status) throws JSONException {
        // Passes "" as libid, so the body always carries a "libid" key.
        getSaleBookOrderList(page, size, type, "", status);
    }

    public void getSaleBookOrderList(int page, int size, int type, String libid, int status) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                String url = String.format("%s/cloudils/api/salebook/orderList", siteurl);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "getSaleBookOrderListCallback");
                saleBookOrderListJson = new JSONObject();
                saleBookOrderListJson.putOpt("pageNo", page);
                saleBookOrderListJson.putOpt("pageNum", size);
                saleBookOrderListJson.putOpt("type", type);
                // A null libid drops the "libid" key entirely, because putOpt skips nulls. The
                // empty string from the short overload keeps the key.
                saleBookOrderListJson.putOpt("libid", libid);
                saleBookOrderListJson.putOpt("status", status);
                StringEntity entity = null;
                try {
                    entity = new StringEntity(saleBookOrderListJson.toString(), "UTF-8");
                }catch(UnsupportedEncodingException ue){
                    ue.printStackTrace();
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

    }

    public void getSaleBookOrderListCallback(String url, JSONObject json, AjaxStatus status) {
        this.handleNetWorkError(url, saleBookOrderListJson, status, "POST");
        saleBookOrderListJson = null;
        inAjax = 0;
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "";
            try {
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            // Unlike getSaleBookOnLib and findSaleBookList, this list is not cleared here.
            // Whatever is already in it is left to parse().
            if(1==result){
                try {
                    AppUtility.getSaleBookOrderWithLibinfoList().parse("data", json);
                }catch(Exception e){e.printStackTrace();}
            }
            apiCallback.onApiReturn(223, result, message);
        }
    }

    public void requestSellerUpdate(BigDecimal pointPrice, BigDecimal discountPrice, BigDecimal totalprice, Long orderid) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                // %d formats the Long orderid. A null orderid yields the path segment "null"
                // rather than throwing.
                String url = String.format("%s/cloudils/api/salebook/order/sellerUpdate/%d", siteurl, orderid);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "requestSellerUpdateCallback");
                sellerUpdateJson = new JSONObject();
                // putOpt skips null values, so a null price is left out of the body rather than
                // sent as null. BigDecimal values are written as JSON numbers.
                sellerUpdateJson.putOpt("pointPrice", pointPrice);
                sellerUpdateJson.putOpt("discountPrice", discountPrice);
                sellerUpdateJson.putOpt("totalPrice", totalprice);
                StringEntity entity = null;
                try {
                    entity = new StringEntity(sellerUpdateJson.toString(), "UTF-8");
                }catch(UnsupportedEncodingException ue){
                    ue.printStackTrace();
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

    }

    public void requestSellerUpdateCallback(String url, JSONObject json, AjaxStatus status) {
        this.handleNetWorkError(url, sellerUpdateJson, status, "POST");
        sellerUpdateJson = null;
        inAjax = 0;
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "";
            try {
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            apiCallback.onApiReturn(224, result, message);
        }
    }

    public void cancelSaleBookOrder(int type, String cancelReason, Long id) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                // The path takes type first, then id. For example, type 2 and id 15 give
                // .../order/cancel/2/15.
                String url = String.format("%s/cloudils/api/salebook/order/cancel/%d/%d", siteurl, type, id);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "cancelSaleBookOrderCallback");
                cancelSaleBookOrderJson = new JSONObject();
                cancelSaleBookOrderJson.putOpt("cancelReason", cancelReason);
                StringEntity entity = null;
                try {
                    entity = new StringEntity(cancelSaleBookOrderJson.toString(), "UTF-8");
                }catch(UnsupportedEncodingException ue){
                    ue.printStackTrace();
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

    }

    public void cancelSaleBookOrderCallback(String url, JSONObject json, AjaxStatus status) {
        this.handleNetWorkError(url, cancelSaleBookOrderJson, status, "POST");
        cancelSaleBookOrderJson = null;
        inAjax = 0;
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "";
            try {
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            apiCallback.onApiReturn(225, result, message);
        }
    }

    public void updateItemCount(BigDecimal bookPrice, BigDecimal totalPrice, int buyNum, Long id) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                String url = String.format("%s/cloudils/api/salebook/order/sellerUpdateItemCount/%d", siteurl, id);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "updateItemCountCallback");
                updateItemCountJson = new JSONObject();
                updateItemCountJson.putOpt("bookPrice", bookPrice);
                updateItemCountJson.putOpt("totalPrice", totalPrice);
                updateItemCountJson.putOpt("buyNum", buyNum);
                StringEntity entity = null;
                try {
                    entity = new StringEntity(updateItemCountJson.toString(), "UTF-8");
                }catch(UnsupportedEncodingException ue){
                    ue.printStackTrace();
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

    }

    public void updateItemCountCallback(String url, JSONObject json, AjaxStatus status) {
        this.handleNetWorkError(url, updateItemCountJson, status, "POST");
        updateItemCountJson = null;
        inAjax = 0;
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "";
            try {
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            apiCallback.onApiReturn(226, result, message);
        }
    }

    public void confirmSaleBookOrder(Long holdingId) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                // Sent as GET with no body; holdingId appears only in the path.
                String url = String.format("%s/cloudils/api/salebook/order/confirm/%d", siteurl, holdingId);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "confirmSaleBookOrderCallback");
                cb.method(0).header("jwt", AppUtility.getJwt()).header("Content-Type", "application/json");
                if (progress != null) {
                    aq.progress(progress).ajax(cb);
                } else {
                    aq.ajax(cb);
                }
                inAjax = 1;
            }
        }

    }

    public void confirmSaleBookOrderCallback(String url, JSONObject json, AjaxStatus status) {
        this.handleNetWorkError(url, null, status, "GET");
        inAjax = 0;
        if (json != null) {
            int result = 0;
            int code = 0;
            String message = "";
            try {
                result = json.optInt("result");
                code = json.optInt("error_code");
                message = json.optString("message");
            }catch(Exception e){
                e.printStackTrace();return ;
            }

            apiCallback.onApiReturn(227, result, message);
        }
    }
    public void requestWeixinPayInfo(String uuid, String rmb, String ext1, String ip, String ptToken) throws JSONException {

        // Defaults isAndroid to 1.
        requestWeixinPayInfo(uuid, rmb, ext1, ip, ptToken, 1);
    }

    public void requestWeixinPayInfo(String uuid, String rmb, String ext1, String ip, String ptToken, int isAndroid) throws JSONException {
        if (1 == prepareApiCall()) {
            if (inAjax != 1) {
                String siteurl = PrefUtility.get("pref.siteurl", "https://api.example");
                String url = String.format("%s/cloudils/api/getPayWxInfo", siteurl);
                AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
                cb.url(url).type(JSONObject.class).weakHandler(this, "requestWeixinPayInfoCallback");
                weixinPayInfoJson = new JSONObject();
                // The parameter names do not match the body keys: uuid goes out as "model", rmb as
                // "money", ext1 as "levelcode" and ptToken as "orderno".
                weixinPayInfoJson.putOpt("model", uuid);
                weixinPayInfoJson.putOpt("money", rmb);
                weixinPayInfoJson.putOpt("levelcode", ext1);
                weixinPayInfoJson.putOpt("ip", ip);
                weixinPayInfoJson.putOpt("orderno", ptToken);
                // isAndroid is sent under the key "donotAuth".
                weixinPayInfoJson.putOpt("donotAuth", isAndroid);
                StringEntity entity = null;
                try {
                    entity = new StringEntity(weixinPayInfoJson.toString(), "UTF-8");
                }catch(UnsupportedEncodingException ue){
                    ue.printStackTrace();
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

    }
}
