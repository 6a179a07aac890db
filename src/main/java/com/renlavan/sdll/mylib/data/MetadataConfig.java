/*
 * Reads the server's metadata configuration and answers feature switches, fees, date ranges,
 * hints, regex rules and URL prefixes from it. parse takes the data node of a response, stores it
 * in preferences and caches it in memory. Every getter reads through getMetadataConfigJSON, which
 * falls back to the stored copy and then to an empty object. Each getter has its own built-in
 * default for absent keys. The order status list is cached separately, and it is reloaded from the
 * current configuration whenever it is empty.
 */
package com.renlavan.sdll.mylib.data;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.CommonUtil;
import com.renlavan.mylib.util.LogUtil;
import com.renlavan.mylib.util.PrefUtility;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetadataConfig extends Data implements Serializable, Cloneable {
    /**
     * Key read inside each menu_config entry by isMenuOpen; the MENU_ names below are menu
     * identifiers that can be passed to it.
     */
    public static final String MENU_CUS_FLAG = "android_sdll";
    public static final String MENU_FAVORITES = "favorites";
    public static final String MENU_CHANGEMOBILE = "changemobile";
    public static final String MENU_ARREARAGE = "arrearage";
    public static final String MENU_EWALLET = "eWallet";
    public static final String MENU_CURRENTPACKAGE = "currentPackage";
    public static final String MENU_COMMONPROBLEM = "commonProblem";
    public static final String MENU_CLEARCACHE = "clearCache";
    public static final String MENU_CHANGEPWD = "changePwd";
    public static final String MENU_FEEDBACK = "feedback";
    public static final String MENU_CURRENTBORROW = "currentborrow";
    public static final String MENU_SCORE = "score";
    public static final String MENU_PICKADDRESS = "pickAddress";
    public static final String MENU_PAY4U = "pay4u";
    public static final String MENU_MESSAGES = "messages";
    public static final String MENU_SELFRETURN = "selfreturn";
    public static final String MENU_SELFTAKE = "selftake";
    public static final String MENU_SEATRESERVATION = "seatReservation";
    public static final String MENU_SHOWBOOK = "showbook";
    public static final String MENU_MYINFO = "myinfo";
    public static final String MENU_ENABLEPERSONALBORROW = "enablePersonalBorrow";
    public static final String MENU_SENDBOOKTOHOMEORDER = "sendBookToHomeOrder";


    private static final long serialVersionUID = 5562084855168990686L;

    /**
     * In-memory copy of the configuration's data node; it stays null until parse or the first
     * getMetadataConfigJSON call.
     */
    private JSONObject dataJson = null;
    private OrderStatusList orderStatusList = null;
    /**
     * Cached value that getIntegralPerUnti overwrites only when the configuration has the key.
     */
    private int integralPerUnti = 20;//每借阅N册积分，默认20册积一分

    /**
     * @param json 含有 data 节点的配置
     */
    public void parse(JSONObject json) {

        // A response without a data node leaves the cache null, so the next read falls back to the
        // copy stored in preferences.
        dataJson = json.optJSONObject("data");
        if (dataJson != null) {
            // 将信息保存PrefUtility
            PrefUtility.put("metadataConfig", dataJson.toString());
            PrefUtility.put("update_metadataConfig", "1");

            // getOrderStatusList() first reloads the list from the new configuration when it is
            // empty, and then the returned list is cleared. The list is therefore empty
            // afterwards, and the next call parses it again from the new data.
            getOrderStatusList().getOrderStatusList().clear();
        }

        // Runs even when there was no data node, using whatever configuration is then available.
        putBaseUrl();
    }

    /**
     * @return 获取 JSONObject
     */
    public JSONObject getMetadataConfigJSON() {
        // Once any object is cached, preferences are not read again until parse replaces the
        // cache.
        if (dataJson != null) {
            return dataJson;
        }

        try {
            // If the stored text cannot be parsed, the exception is swallowed and the step below
            // caches an empty object, so getters then return their defaults.
            dataJson = new JSONObject(PrefUtility.get("metadataConfig", ""));
        } catch (JSONException e) {
        }

        if (dataJson == null) {
            dataJson = new JSONObject();
        }

        return dataJson;
    }

    /**
     * @return 图书馆流转订单配置全部项
     */
    public OrderStatusList getOrderStatusList() {
        if (orderStatusList == null) {
            orderStatusList = new OrderStatusList();
        }

        // The list is reloaded each time it is found empty; a JSONException while parsing is
        // swallowed, so an absent orderStatusList key leaves it empty and later calls try again.
        if (CommonUtil.isEmpty(orderStatusList.getOrderStatusList())) {
            try {
                orderStatusList.parse("orderStatusList", getMetadataConfigJSON());
            } catch (JSONException e) {
            }
        }

        return orderStatusList;
    }

    /**
     * @return 每借阅N册积分，默认20册积一分
     */
    public int getIntegralPerUnti() {

        // For example, {"integralperunit":10} makes this return 10; without the key, the last
        // cached value is kept, which starts at 20.
        if (getMetadataConfigJSON().has("integralperunit")) {
            integralPerUnti = getMetadataConfigJSON().optInt("integralperunit", 20);
        }
        return integralPerUnti;
    }

    /**
     * @return 取书上门邮递费用，默认0元
     */
    public int getPostageBookFromHome() {
        int postage = 0;
        JSONObject jsonObject = getMetadataConfigJSON().optJSONObject("postage");
        if (jsonObject != null) {
            postage = jsonObject.optInt("getbookfromhome", 0);
        }

        return postage;
    }

    /**
     * @return 送书上门邮递费用，默认5元
     */
    public int getPostageSendbooktohome() {
        // Reads postage.postage.sendbooktohome. The result is 0 when either object is absent, and
        // 5 when the inner object exists but lacks the key.
        int postage = 0;
        JSONObject jsonObject = getMetadataConfigJSON().optJSONObject("postage");
        if (jsonObject != null) {
            JSONObject subjsonObject = jsonObject.optJSONObject("postage");
            if (subjsonObject != null) {
                postage = subjsonObject.optInt("sendbooktohome", 5);
            }
        }

        return postage;
    }

    /**
     * @return 送书上门邮递数量，默认1本
     */
    public int getPostageNumSendbooktohome() {
        // Three cases: no postage object gives 1, a postage object without an inner postage object
        // gives 0, and otherwise the inner sendbooktohomeNum is used, defaulting to 1.
        int postagenum = 1;// 默认1
        JSONObject jsonObject = getMetadataConfigJSON().optJSONObject("postage");
        if (jsonObject != null) {
            JSONObject subjsonObject = jsonObject.optJSONObject("postage");
            if (subjsonObject != null) {
                postagenum = subjsonObject.optInt("sendbooktohomeNum", 1);
            } else {
                postagenum = 0;
            }
        }

        return postagenum;
    }

    /**
     * 将拒绝配送原因载入全局列表
     */
    public void parseRefuseDeliverReason() {
        // Each value of the refuseDeliverReason object becomes an array element, taken in the
        // object's key iteration order; the keys themselves are dropped.
        JSONObject refuseDeliverReason = getMetadataConfigJSON().optJSONObject("refuseDeliverReason");
        if (refuseDeliverReason == null) {
            refuseDeliverReason = new JSONObject();
        }
        Iterator itKey = refuseDeliverReason.keys();
        JSONArray jsonArray = new JSONArray();
        while (itKey.hasNext()) {
            jsonArray.put(refuseDeliverReason.optJSONObject(itKey.next().toString()));
        }
        // Empties the shared list held by AppUtility before refilling it, so repeated calls do not
        // pile up entries.
        AppUtility.getRefuseDeliverReasonList().getItem().clear();
        AppUtility.getRefuseDeliverReasonList().toList(jsonArray);
    }

    /**
     * @return 送书注意事项
     */
    public String getSendBookHelp() {

        String sendBookHelp = "";
        JSONObject jsonObj = getMetadataConfigJSON().optJSONObject("sendBookHelp");
        if (jsonObj != null) {
            sendBookHelp = jsonObj.optString("sendBookHelp");
        }

        return sendBookHelp;
    }

    /**
     * @return 默认最大已购日期
     */
    public int getDateRangeHistoryPackageMax() {
        // Defaults of 12 (max) and 3 (default) apply when dateRange or its historyPackage entry is
        // absent; the historyBorrow getters below use the same pattern.
        int max = 12;
        JSONObject jsonObject = getMetadataConfigJSON().optJSONObject("dateRange");
        if (jsonObject != null) {
            JSONObject subjsonObject = jsonObject.optJSONObject("historyPackage");
            if (subjsonObject != null) {
                max = subjsonObject.optInt("max", 12);
            }
        }

        return max;
    }

    /**
     * @return 已购默认取值
     */
    public int getDateRangeHistoryPackageDefault() {
        int i = 3;
        JSONObject jsonObject = getMetadataConfigJSON().optJSONObject("dateRange");
        if (jsonObject != null) {
            JSONObject subjsonObject = jsonObject.optJSONObject("historyPackage");
            if (subjsonObject != null) {
                i = subjsonObject.optInt("default", 3);
            }
        }

        return i;
    }

    /**
     * @return 默认最大已借日期
     */
    public int getDateRangeHistoryBorrowMax() {
        int max = 12;
        JSONObject jsonObject = getMetadataConfigJSON().optJSONObject("dateRange");
        if (jsonObject != null) {
            JSONObject subjsonObject = jsonObject.optJSONObject("historyBorrow");
            if (subjsonObject != null) {
                max = subjsonObject.optInt("max", 12);
            }
        }

        return max;
    }

    /**
     * @return 已借默认取值
     */
    public int getDateRangeHistoryBorrowDefault() {
        int i = 3;
        JSONObject jsonObject = getMetadataConfigJSON().optJSONObject("dateRange");
        if (jsonObject != null) {
            JSONObject subjsonObject = jsonObject.optJSONObject("historyBorrow");
            if (subjsonObject != null) {
                i = subjsonObject.optInt("default", 3);
            }
        }

        return i;
    }

    /**
     * @return 0:电子钱包未开通
     */
    public int getEwalletEnable() {
        // The menuVisable flags here and below read with optInt, so an absent key or object gives
        // 0.
        int enable = 0;
        JSONObject jsonObject = getMetadataConfigJSON().optJSONObject("menuVisable");
        if (jsonObject != null) {
            enable = jsonObject.optInt("eWallet");
        }

        return enable;
    }

    /**
     * @return 欠款金额隐藏值
     */
    public int getArrearage() {
        int enable = 0;
        JSONObject jsonObject = getMetadataConfigJSON().optJSONObject("menuVisable");
        if (jsonObject != null) {
            enable = jsonObject.optInt("arrearage");
        }

        return enable;
    }

    /**
     * @return 0:不开通个人选购
     */
    public int enablePersonalBorrow() {
        int enablePersonalBorrow = 0;
        JSONObject jsonObject = getMetadataConfigJSON().optJSONObject("menuVisable");
        if (jsonObject != null) {
            enablePersonalBorrow = jsonObject.optInt("enablePersonalBorrow");
        }

        return enablePersonalBorrow;
    }

    /**
     * @return 获取联系方式
     */
    public String getContactQQ() {

        String content = "服务QQ:123456789";
        JSONObject jsonObj = getMetadataConfigJSON().optJSONObject("contactInfo");
        if (jsonObj != null) {
            content = jsonObj.optString("contactInfo", "服务QQ:123456789");
        }
        return content;
    }

    /**
     * @return 送书上门提示
     */
    public String getSendBookToHomeHint() {

        String sendBookToHomeHint = "";
        JSONObject jsonObj = getMetadataConfigJSON().optJSONObject("sendBookToHomeHint");
        if (jsonObj != null) {
            sendBookToHomeHint = jsonObj.optString("hint");
        }

        return sendBookToHomeHint;
    }

    /**
     * @return webview过滤开关, 0为关闭, 1为开启，默认为1
     */
    public int getWebviewFilter() {

        // The default of 1 applies only when the webview_filter_prefix object is absent; if the
        // object is present without isOpen, optInt returns 0.
        int webviewFilter = 1;
        JSONObject jsonObj = getMetadataConfigJSON().optJSONObject("webview_filter_prefix");
        if (jsonObj != null) {
            webviewFilter = jsonObj.optInt("isOpen");
        }
        return webviewFilter;
    }

    /**
     * @return 是否可用的链接前缀
     */
    public List<String> getUrlPrefixs() {

        JSONObject jsonObj = getMetadataConfigJSON().optJSONObject("webview_filter_prefix");
        List<String> prefixs = new ArrayList<String>();
        if (jsonObj != null) {
            JSONArray jsonArray = jsonObj.optJSONArray("urlPrefixs");
            // Non-object entries in urlPrefixs are skipped, but an object without urlPrefix still
            // adds optString's default.
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String url = item.optString("urlPrefix");
                prefixs.add(url);
            }
        }
        return prefixs;
    }

    /**
     * @return 送书上门是否开启
     */
    public Map<String, Object> getSendBookOpen() {

        // Returns null when feature_open is absent, so callers must check. When feature_open
        // exists but sendBookToHome does not, the map still holds isOpen 0 and the default tips.
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject jsonObj = getMetadataConfigJSON().optJSONObject("feature_open");
        if (jsonObj != null) {
            JSONObject obj = jsonObj.optJSONObject("sendBookToHome");
            if (obj == null) {
                obj = new JSONObject();
            }
            map.put("isOpen", obj.optInt("isOpen"));
            map.put("tips", obj.optString("tips"));
        } else {
            map = null;
        }
        return map;
    }

    /**
     * @return huihu登录是否开启
     */
    public Map<String, Object> getHuihuOpen() {

        // Same contract as getSendBookOpen, read from the huihuLogin entry.
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject jsonObj = getMetadataConfigJSON().optJSONObject("feature_open");
        if (jsonObj != null) {
            JSONObject obj = jsonObj.optJSONObject("huihuLogin");
            if (obj == null) {
                obj = new JSONObject();
            }
            map.put("isOpen", obj.optInt("isOpen"));
            map.put("tips", obj.optString("tips"));
        } else {
            map = null;
        }
        return map;
    }

    /**
     * @return 自助还书提示
     */
    public Map<String, String> getSelfReturnHint() {

        // Built-in hints are put first. Each key is then replaced only if selfReturnHint exists,
        // and a key missing from it keeps the same built-in text through the optString fallback.
        Map<String, String> map = new HashMap<String, String>();
        map.put("hint1", "1.请扫描终端机上的二维码");
        map.put("hint2", "2.请扫描图书上的条码码");
        map.put("helpUrl", "http://faq.example/resources/FAQ.html");
        JSONObject jsonObj = getMetadataConfigJSON().optJSONObject("selfReturnHint");
        if (jsonObj != null) {
            map.put("hint1", jsonObj.optString("hint1", "1.请扫描终端机上的二维码"));
            map.put("hint2", jsonObj.optString("hint2", "2.请扫描图书上的条码码"));
            map.put("helpUrl", jsonObj.optString("helpUrl", "http://faq.example/resources/FAQ.html"));
        }
        return map;
    }

    /**
     * @return 密码修改提醒
     */
    public Map<String, String> getPwdChangeRemind() {

        Map<String, String> map = new HashMap<String, String>();
        map.put("remindFlag", "1");
        map.put("remindDesc", "注册成功，为防止被盗用，请去个人中心修改密码");
        JSONObject jsonObj = getMetadataConfigJSON().optJSONObject("pwdChangeRemind");
        // Unlike getSelfReturnHint, keys missing from a present pwdChangeRemind object fall back
        // to optString's default instead of the built-in texts.
        if (jsonObj != null) {
            map.put("remindFlag", jsonObj.optString("remindFlag"));
            map.put("remindDesc", jsonObj.optString("remindDesc"));
        }
        return map;
    }

    /**
     * @return 豆瓣书评正则匹配
     */
    public String getDoubanReviewContent() {
        String doubanreviewcontent = "<span property=\\\"v:description\\\" class=\\\".*?\\\">(.*?)<div class=\\\"clear\\\"><\\/div><\\/span>";
        JSONObject jsonObj = getMetadataConfigJSON().optJSONObject("regEx");
        if (jsonObj != null) {
            // Only the ANDROID entry under regEx is read; a configured pattern replaces the
            // built-in one and is logged.
            JSONObject androidjsonObject = jsonObj.optJSONObject("ANDROID");
            if (androidjsonObject != null) {
                doubanreviewcontent = androidjsonObject.optString("doubanReviewContent", doubanreviewcontent);
                LogUtil.e("getDoubanReviewContent", doubanreviewcontent);
            }
        }
        return doubanreviewcontent;
    }

    /**
     * @return 豆瓣网页解析规则，按 id 索引
     */
    public Map<String, JSONObject> getRegEx() {

        Map<String, JSONObject> map = new HashMap<String, JSONObject>();
        JSONObject jsonObj = getMetadataConfigJSON().optJSONObject("regex_content");
        if (jsonObj != null) {

            // Rules come from the douban array under regex_content and are keyed by their id.
            // Non-object entries and blank ids are skipped, and a later rule with a repeated id
            // overwrites the earlier one.
            JSONArray ja = jsonObj.optJSONArray("douban");
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    String id = jo != null ? jo.optString("id") : null;
                    if (jo != null && !StringUtils.isBlank(id)) {
                        map.put(id, jo);
                    }
                }
            }
        }

        // When no rule was found, the map holds a single built-in rule under "ex1".
        if (map.size() == 0) {
            try {
                JSONObject jo = new JSONObject(
                        "{\"id\":\"ex1\",\"exp\":\"<div class=\\\"full\\\">\\n(.*?)\\n            </div>\\n    </section>\\n\",\"action\":\"match\",\"flow\":{\"success\":\"\",\"failed\":\"ex2\",\"content\":0}}");
                map.put("ex1", jo);
            } catch (Exception e) {
            }
        }
        return map;
    }

    /**
     * @return 获取到登录的说明内容
     */
    public String getLoginDesc() {
        String loginDesc = "1、书香园区是读者进行图书网上借阅的平台，注册登录需要示例图书馆发行的借阅证或苏州市民A卡。\\r\\n"
                + "2、市民卡A卡读者可以使用身份证号或者社保卡号进行登录。\\r\\n"
                + "3、市民卡B卡读者需要到图书馆交押金后，使用卡面215开头的卡号进行登录。\\r\\n"
                + "4、读者登录或注册时密码为读者证号密码，默认为读者的出生年月日（8位）或8个8。\\r\\n";

        JSONObject jsonObj = getMetadataConfigJSON().optJSONObject("loginDesc");
        if (jsonObj != null) {
            // The description is read from the SDLL key of loginDesc, and the built-in text is
            // kept if that key is absent.
            loginDesc = jsonObj.optString("SDLL", loginDesc);
        }
        return loginDesc;
    }

    /**
     * @return 荐购 0: 非公众荐购 1: 公众荐购
     */
    public int getRecByReader() {
        // Returns 1 only when feature_open.recByReader.isOpen says so; anything absent gives 0.
        int recByReader = 0;
        JSONObject jsonObj = getMetadataConfigJSON().optJSONObject("feature_open");
        if (jsonObj != null) {
            JSONObject obj = jsonObj.optJSONObject("recByReader");
            if (obj != null) {
                recByReader = obj.optInt("isOpen", 0);
            }
        }
        return recByReader;
    }

    /**
     * @return 获取此menu是否开启
     */
    public boolean isMenuOpen(String menuName) {
        boolean isOpen = true;
        // Blank names are reported closed; any other name is open unless its menu_config entry
        // sets the flag to exactly 0.
        if (StringUtils.isBlank(menuName)) {
            return false;
        }

        JSONObject jsonObj = getMetadataConfigJSON().optJSONObject("menu_config");
        if (jsonObj != null) {
            JSONObject jsonsubObj = jsonObj.optJSONObject(menuName);
            if (jsonsubObj != null) {
                // For example, {"menu_config":{"score":{"android_sdll":0}}} closes "score", while
                // a value of 2 or a missing flag keeps it open.
                int setting = jsonsubObj.optInt(MENU_CUS_FLAG, 1);
                if (setting == 0)
                    return false;
            }
        }
        return isOpen;
    }

    /**
     * 将配置中的站点前缀保存到 PrefUtility
     */
    public void putBaseUrl() {
        String baseURL;
        try {
            // If base_url_prefix is absent, optJSONObject gives null and the call on it throws.
            // The catch then skips the preference write, so the stored site URL keeps its previous
            // value.
            baseURL = getMetadataConfigJSON().optJSONObject("base_url_prefix").optString("SDLLCloudilsPrefix");
            PrefUtility.put("pref.siteurl", baseURL);
            LogUtil.e("BaseUrl", baseURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 获取书封面前缀
     */
    public String getBaseImageUrl() {
        String imageUrl = "http://img.example/htdocs";
        JSONObject jsonObj = getMetadataConfigJSON().optJSONObject("base_url_prefix");
        if (jsonObj != null) {
            try {
                // The built-in image prefix is used when base_url_prefix or its coverImgPrefix key
                // is absent.
                imageUrl = jsonObj.optString("coverImgPrefix", imageUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageUrl;
    }

    /**
     * @return 物流花费
     */
    public int getLogistics() {
        // Read from the top level of the configuration rather than from a nested object, with a
        // default of 20.
        int logistics = getMetadataConfigJSON().optInt("logistics", 20);

        return logistics;
    }
}
