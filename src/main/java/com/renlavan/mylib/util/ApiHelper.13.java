package com.renlavan.mylib.util;

import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renlavan.sdll.mylib.PQuery;
import java.io.UnsupportedEncodingException;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the cloudils endpoints under the "pref.siteurl" base. Each request names its callback
 * method. On result 1 the callback stores the reply in an AppUtility holder, then reports it
 * through apiCallback.onApiReturn. inAjax marks a request in flight, but only three query/update
 * methods check it before sending.
 */
public class ApiHelper {

    // 0->not call, 1->calling..
    public int inAjax = 0;

    /**
     * Each field holds a request body from the time it is sent until its callback, which hands it
     * to handleNetWorkError and then nulls it. A second call of the same kind before the reply
     * replaces the stored body.
     */
    private JSONObject integralDetailJson;
    private JSONObject moneyDetailJson;
    private JSONObject walletInfoJson;
    private JSONObject areaListJson;
    private JSONObject metaDataConfigInfoJson;
    private JSONObject enchashmentToBalanceJson;
    private JSONObject balancePayJson;

    PQuery aq = null;
    View progress = null;

    OnApiCallback apiCallback = null;

    //获取积分明细
    public void requestIntegralDetail(int pageNo, int pageNum) throws JSONException {
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/integral/detailList", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        // AQuery finds the callback by this method name through reflection and holds this object
        // only weakly. Renaming the callback breaks delivery with no compile error. It must stay
        // public and take (String, JSONObject, AjaxStatus).
        cb.url(url).type(JSONObject.class).weakHandler(this, "requestIntegralDetailCallback");
        integralDetailJson = new JSONObject();
        // putOpt leaves out null values, so only non-null arguments reach the body. The int fields
        // are always sent.
        integralDetailJson.putOpt("pageNo", pageNo);
        integralDetailJson.putOpt("pageNum", pageNum);
        integralDetailJson.putOpt("userid", AppUtility.user.getUserId());

        LogUtil.e("requestIntegralDetail", integralDetailJson.toString());
        StringEntity se = null;
        try {
            se = new StringEntity(integralDetailJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 1 = POST
        cb.method(1).header("Content-Type", "application/json")
                .header("jwt", AppUtility.getJwt()).param("%entity", se);

        // When a progress view is set, AQuery shows it while the request runs.
        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        // This method sends even while inAjax is already 1. Only queryPersonalSpecialCounts,
        // queryFindBooks and updateSysConfigInfo refuse to start while it is set.
        inAjax = 1;
    }

    public void requestIntegralDetailCallback(String url, JSONObject json, AjaxStatus status) {
        // Runs before the field is nulled because it is passed the body that was sent.
        handleNetWorkError(url, integralDetailJson, status, "POST");
        integralDetailJson = null;
        inAjax = 0;
        int apiType = 194;

        LogUtil.e("requestIntegralDetail", String.valueOf(status.getCode()));
        // A null json means no usable reply. apiCallback is then never called, so a listener gets
        // no failure notice from this path.
        if (json != null) {
            LogUtil.e("requestIntegralDetail", json.toString());
            int result;
            String message;
            try {
                // optInt gives 0 for a missing or non-numeric "result", so only an explicit 1
                // counts as success. optString gives "" for a missing message.
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // The list is replaced only on success, so a failed reply leaves the earlier data in
            // place. A parse error after clear() leaves the list empty or partly filled.
            if (result == 1) {
                AppUtility.getIntegralDetailList().clear();
                try {
                    AppUtility.getIntegralDetailList().parse("data", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Called for success and failure alike, so listeners must check result.
            apiCallback.onApiReturn(apiType, result, message);
        }
    }

    //获取资金明细
    public void requestMoneyDetail(String type, int pageNo, int pageNum) throws JSONException {
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/personal/moneyDetailList", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "requestMoneyDetailCallback");
        moneyDetailJson = new JSONObject();
        moneyDetailJson.putOpt("type", type);
        moneyDetailJson.putOpt("pageNo", pageNo);
        moneyDetailJson.putOpt("pageNum", pageNum);
        moneyDetailJson.putOpt("userid", AppUtility.user.getUserId());

        LogUtil.e("requestMoneyDetail", moneyDetailJson.toString());
        StringEntity se = null;
        try {
            se = new StringEntity(moneyDetailJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        cb.method(1).header("Content-Type", "application/json")
                .header("jwt", AppUtility.getJwt()).param("%entity", se);

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        inAjax = 1;
    }

    public void requestMoneyDetailCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, moneyDetailJson, status, "POST");
        moneyDetailJson = null;
        inAjax = 0;
        int apiType = 195;

        LogUtil.e("requestMoneyDetail", String.valueOf(status.getCode()));
        if (json != null) {
            LogUtil.e("requestMoneyDetail", json.toString());
            int result;
            String message;
            try {
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (result == 1) {
                // This holder is cleared through getItems(), not through clear() on the holder.
                AppUtility.getMoneyDetailList().getItems().clear();
                try {
                    AppUtility.getMoneyDetailList().parse("data", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            apiCallback.onApiReturn(apiType, result, message);
        }
    }

    //钱包信息
    public void requestWalletInfo() throws JSONException {
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/personal/walletInfo", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "requestWalletInfoCallback");
        walletInfoJson = new JSONObject();
        walletInfoJson.putOpt("userid", AppUtility.user.getUserId());

        LogUtil.e("requestWalletInfo", walletInfoJson.toString());
        StringEntity se = null;
        try {
            se = new StringEntity(walletInfoJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        cb.method(1).header("Content-Type", "application/json")
                .header("jwt", AppUtility.getJwt()).param("%entity", se);

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        inAjax = 1;
    }

    public void requestWalletInfoCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, walletInfoJson, status, "POST");
        walletInfoJson = null;
        inAjax = 0;
        int apiType = 196;

        LogUtil.e("requestWalletInfoCallback", String.valueOf(status.getCode()));
        if (json != null) {
            LogUtil.e("requestWalletInfoCallback", json.toString());
            int result;
            String message;
            try {
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (result == 1) {
                // The whole response object is passed, not its "data" member.
                AppUtility.getWalletInfo().saveWalletInfo(json);
            }

            apiCallback.onApiReturn(apiType, result, message);
        }
    }

    //获取区域列表
    public void requestAreaList(String province, String city) throws JSONException {
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/personal/areaList", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "requestAreaListCallback");
        areaListJson = new JSONObject();
        areaListJson.putOpt("province", province);
        areaListJson.putOpt("city", city);

        LogUtil.e("requestAreaList", areaListJson.toString());

        StringEntity se = null;
        try {
            se = new StringEntity(areaListJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // This request carries no jwt header.
        cb.method(1).header("Content-Type", "application/json").param("%entity", se);

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        inAjax = 1;
    }

    public void requestAreaListCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, areaListJson, status, "POST");
        areaListJson = null;
        inAjax = 0;
        int apiType = 200;

        LogUtil.e("requestAreaListCallback", String.valueOf(status.getCode()));
        if (json != null) {
            LogUtil.e("requestAreaListCallback", json.toString());
            int result;
            String message;
            try {
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (result == 1) {
                AppUtility.getAreaList().clear();
                try {
                    AppUtility.getAreaList().parse("data", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            apiCallback.onApiReturn(apiType, result, message);
        }
    }

    //获取收藏、消息、粉丝和关注的数量
    public void queryPersonalSpecialCounts(final String userid) throws JSONException {
        // Sends only when prepareApiCall returns 1 and inAjax is 0. Otherwise it returns without a
        // request or a callback.
        if(1 != prepareApiCall() || 1 == inAjax)
            return;
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        // userid is placed in the path exactly as given.
        String url = String.format("%s/cloudils/api/personal/getSpecialCounts/%s", siteurl, userid);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "queryPersonalSpecialCountsCallback");
        // 0 = GET
        cb.method(0).header("Content-Type", "application/json").header("jwt", AppUtility.getJwt());

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        inAjax = 1;
    }

    public void queryPersonalSpecialCountsCallback(String url, JSONObject json, AjaxStatus status) {
        // A GET has no body, so null stands in for the request JSON.
        handleNetWorkError(url, null, status, "GET");
        inAjax = 0;
        // requestEnchashmentToBalanceCallback also uses 197, so a listener cannot tell the two
        // apart by apiType alone.
        int apiType = 197;

        LogUtil.e("queryPersonalSpecialCounts", String.valueOf(status.getCode()));
        if (json != null) {
            LogUtil.e("queryPersonalSpecialCounts", json.toString());
            int result;
            String message;
            try {
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (result == 1) {
                JSONObject data = json.optJSONObject("data");
                // Missing counts default to 0, and a missing "pic" gives "".
                AppUtility.user.setEnshrineCount(data.optInt("enshrineCount", 0));
                AppUtility.user.setNotiCount(data.optInt("NotificationCount", 0));
                AppUtility.user.setFansCount(data.optInt("fansCount", 0));
                AppUtility.user.setFocusCount(data.optInt("focusCount", 0));
                AppUtility.user.setUserSrc(data.optString("pic"));
            }

            apiCallback.onApiReturn(apiType, result, message);
        }
    }

    //获取标签book中的图书
    public void queryFindBooks(int type) throws JSONException {
        if(1 != prepareApiCall() || 1 == inAjax)
            return;
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        // %d puts type in the path as a decimal integer, e.g. 3 gives ".../find/books/3".
        String url = String.format("%s/cloudils/api/find/books/%d", siteurl, type);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "queryFindBooksCallback");
        // This GET sends no jwt header.
        cb.method(0).header("Content-Type", "application/json");

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        inAjax = 1;
    }

    public void queryFindBooksCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, null, status, "GET");
        inAjax = 0;
        // requestBalancePayCallback also uses 198.
        int apiType = 198;

        LogUtil.e("queryFindBooks", String.valueOf(status.getCode()));
        if (json != null) {
            LogUtil.e("queryFindBooks", json.toString());
            int result;
            String message;
            try {
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // This list is cleared before result is checked, so a failed reply empties it. Other
            // callbacks keep the old data on failure.
            AppUtility.getFindBookInfoList().clear();
            if (result == 1) {
                try {
                    AppUtility.getFindBookInfoList().parse("data", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            apiCallback.onApiReturn(apiType, result, message);
        }
    }
    
    public void updateSysConfigInfo() throws JSONException {
    	// Gated by prepareApiCallWithoutAct rather than prepareApiCall, and by inAjax.
    	if(1 != prepareApiCallWithoutAct() || 1 == inAjax)
            return;
    	String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/systemConfig/getAllSystemConfigs", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        // updateMetaDataConfigInfo uses the same callback, so both replies feed the metadata
        // config parser.
        cb.url(url).type(JSONObject.class).weakHandler(this, "updateSysConfigInfoCallback");
        // POST with no body and no jwt header.
        cb.method(1).header("Content-Type", "application/json");

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        inAjax = 1;
    }
    
    /**
     * This method has no prepare or inAjax gate and sends on every call.
     */
    public void updateMetaDataConfigInfo() throws JSONException {
    	String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/systemConfig/getAllMetadataConfigs", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "updateSysConfigInfoCallback");
        // The sign is computed from the same time and clientid that go into the body, so all three
        // must come from these locals. time is in epoch milliseconds.
        long time = System.currentTimeMillis();
        String clientid = PrefUtility.getDeviceId();
        metaDataConfigInfoJson = new JSONObject();
        metaDataConfigInfoJson.putOpt("time", time);
        metaDataConfigInfoJson.putOpt("clientid", clientid);
        metaDataConfigInfoJson.putOpt("sign", CommonUtil.getSign(time, clientid));

        StringEntity se = null;
        try {
            se = new StringEntity(metaDataConfigInfoJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        cb.method(1).header("Content-Type", "application/json").param("%entity", se);

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        inAjax = 1;
    }

    public void updateSysConfigInfoCallback(String url, JSONObject json, AjaxStatus status) {
        // For an updateSysConfigInfo reply the field was not set by that request, so it is null or
        // still holds an earlier metadata request body.
        handleNetWorkError(url, metaDataConfigInfoJson, status, "POST");
        metaDataConfigInfoJson = null;
        inAjax = 0;

        LogUtil.e("updateSysConfigInfo", String.valueOf(status.getCode()));
        if (json != null) {
            LogUtil.e("updateSysConfigInfo", json.toString());
            try {
                int result = json.optInt("result"); // 错误码

                // A non-1 result ends here without a listener call. This callback never calls
                // onApiReturn.
                if (result != 1) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // The whole response is handed to the parser.
            AppUtility.getMetadataConfig().parse(json);
        }
    }
    
    //Ajax手机端资金互转
    public void requestEnchashmentToBalance(String money) throws JSONException {
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/enchashmentToBalance", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "requestEnchashmentToBalanceCallback");
        enchashmentToBalanceJson = new JSONObject();
        // money is sent as the given string, with no conversion.
        enchashmentToBalanceJson.putOpt("money", money);
        enchashmentToBalanceJson.putOpt("userid", AppUtility.user.getUserId());

        LogUtil.e("requestEnchashmentToBalance", enchashmentToBalanceJson.toString());
        StringEntity se = null;
        try {
            se = new StringEntity(enchashmentToBalanceJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        cb.method(1).header("Content-Type", "application/json")
                .header("jwt", AppUtility.getJwt()).param("%entity", se);

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        inAjax = 1;
    }

    public void requestEnchashmentToBalanceCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, enchashmentToBalanceJson, status, "POST");
        enchashmentToBalanceJson = null;
        inAjax = 0;
        // queryPersonalSpecialCountsCallback also uses 197.
        int apiType = 197;

        LogUtil.e("requestEnchashmentToBalance", String.valueOf(status.getCode()));
        if (json != null) {
            LogUtil.e("requestEnchashmentToBalance", json.toString());
            int result;
            String message;
            try {
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // No local holder is updated here. A caller that needs fresh balances must request
            // them separately.
            apiCallback.onApiReturn(apiType, result, message);
        }
    }
    
    //钱包支付APi
    //@param money    金额
    //@param model    套餐价格模型
    //@param levelCode    套餐编码
    public void requestBalancePay(String money, String model, String levelCode) throws JSONException{
    	// Passes an empty order number. putOpt keeps non-null values, so the body still has an
    	// "orderno" key.
    	requestBalancePay(money, model, levelCode, "");
    }
    
    public void requestBalancePay(String money, String model, String levelCode, String orderno) throws JSONException {
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/payByAccount", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "requestBalancePayCallback");
        balancePayJson = new JSONObject();
        balancePayJson.putOpt("money", money);
        balancePayJson.putOpt("model", model);
        balancePayJson.putOpt("userid", AppUtility.user.getUserId());
        balancePayJson.putOpt("levelCode", levelCode);
        balancePayJson.putOpt("orderno", orderno);
        
        LogUtil.e("requestBalancePay", balancePayJson.toString());
        StringEntity se = null;
        try {
            se = new StringEntity(balancePayJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        cb.method(1).header("Content-Type", "application/json")
                .header("jwt", AppUtility.getJwt()).param("%entity", se);

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }

        inAjax = 1;
    }

    public void requestBalancePayCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, balancePayJson, status, "POST");
        balancePayJson = null;
        inAjax = 0;
        // queryFindBooksCallback also uses 198.
        int apiType = 198;

        LogUtil.e("requestBalancePay", String.valueOf(status.getCode()));
        if (json != null) {
            LogUtil.e("requestBalancePay", json.toString());
            int result;
            String message;
            try {
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // No local state changes on success. Only the listener learns the result.
            apiCallback.onApiReturn(apiType, result, message);
        }
    }
    
    //查询上传批量处理图片
    public void getUnapproveImage() throws JSONException {
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        String url = String.format("%s/cloudils/api/bookcover/getUnapproveImage", siteurl);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "getUnapproveImageCallback");

        cb.method(0).header("Content-Type", "application/json")
                .header("jwt", AppUtility.getJwt());

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            // This request never sets inAjax.
            aq.ajax(cb);
        }
    }

    public void getUnapproveImageCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, null, status, "GET");
        // Resets inAjax even though getUnapproveImage never set it, so it also clears the flag of
        // any other request still in flight.
        inAjax = 0;
        // requestAreaListCallback also uses 200.
        int apiType = 200;

        if (json != null) {
            LogUtil.e("getUnapproveImage", json.toString());
            int result;
            String message;
            try {
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (result == 1) {
                AppUtility.getUnapproveImageList().clear();
                try {
                    AppUtility.getUnapproveImageList().parse("data", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            apiCallback.onApiReturn(apiType, result, message);
        }
    }
    
    public void getAddressList() throws JSONException {
        String siteurl = PrefUtility.get("pref.siteurl", "https://library.example");
        // The current user's id goes into the path as returned by getUserId.
        String url = String.format("%s/cloudils/api/bookToHome/addressLst/%s", siteurl, AppUtility.user.getUserId());
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

        cb.url(url).type(JSONObject.class).weakHandler(this, "getAddressListCallback");

        cb.method(0).header("Content-Type", "application/json")
                .header("jwt", AppUtility.getJwt());

        if(progress != null){
            aq.progress(progress).ajax(cb);
        }
        else{
            aq.ajax(cb);
        }
    }

    public void getAddressListCallback(String url, JSONObject json, AjaxStatus status) {
        handleNetWorkError(url, null, status, "GET");
        // Resets inAjax even though getAddressList never set it.
        inAjax = 0;
        int apiType = 201;

        if (json != null) {
            LogUtil.e("getAddressList", json.toString());
            int result;
            String message;
            try {
                result = json.optInt("result"); // 错误码
                json.optInt("error_code");
                message = json.optString("message"); // 错误信息
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (result == 1) {
                AppUtility.getAddressList().clear();
                try {
                    AppUtility.getAddressList().parse("data", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            apiCallback.onApiReturn(apiType, result, message);
        }
    }
    
}
