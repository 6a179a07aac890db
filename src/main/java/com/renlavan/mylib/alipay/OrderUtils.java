/*
 * Builds the order string for a mobile Alipay payment and signs it. getOrderInfo joins key="value"
 * pairs with '&'. It takes the partner, order number, product name and description, amount, notify
 * URL and seller from the AlipayDebt, and fixes the service, charset, app_id and a 30-minute
 * timeout. getSignOrder then signs that exact string with the config's private key through
 * Rsa.sign and appends the sign and sign_type pairs, so the string must not change between the two
 * calls.
 */
package com.renlavan.mylib.alipay;

import com.renlavan.sdll.mylib.data.AlipayDebt;

import java.net.URLEncoder;

public class OrderUtils {
    
    public static String getOrderInfo(AlipayDebt payConfig) {
        
        StringBuilder sb = new StringBuilder();
        // 签约合作者身份ID
        sb.append("partner=" + "\"");
        sb.append(payConfig.getPartner());
        sb.append("\"");

        // 商户订单号
        sb.append("&out_trade_no=" + "\"");
        sb.append(payConfig.getOut_trade_no());
        sb.append("\"");

        // 商品名称
        sb.append("&subject=" + "\"");
        sb.append(payConfig.getProduct_name());
        sb.append("\"");

        // 商品详情
        sb.append("&body=" + "\"");
        sb.append(payConfig.getProduct_desc());
        sb.append("\"");

        // 商品金额
        sb.append("&total_fee=" + "\"" + payConfig.getMoney());
        sb.append("\"");

        // 服务器异步通知页面路径
        sb.append("&notify_url=" + "\"");
        // Only notify_url is URL-encoded; every other value goes in raw between the quotes.
        sb.append(URLEncoder.encode(payConfig.getNotify_url()));
        sb.append("\"");
        
     // 服务接口名称， 固定值
        sb.append("&service=" + "\"mobile.securitypay.pay");
        sb.append("\"");

        // 参数编码， 固定值
        sb.append("&_input_charset=" + "\"UTF-8");
        sb.append("\"");
        
        // 签约卖家支付宝账号
        sb.append("&seller_id=" + "\"" + payConfig.getSeller());
        sb.append("\"");
        
     // app_id， 固定值
        sb.append("&app_id=" + "\"external");
        sb.append("\"");
        
        // 设置未付款交易的超时时间
        // 默认30分钟，一旦超时，该笔交易就会自动被关闭。
        // 取值范围：1m～15d。
        // m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
        // 该参数数值不接受小数点，如1.5h，可转换为90m。
            sb.append("&it_b_pay=" + "\"30m");
            sb.append("\"");
        
        
        return new String(sb);
    }

    public static String getSignOrder(String orderInfo,AlipayDebt payConfig) {
        
        // 对订单做RSA 签名
        String sign = Rsa.sign(orderInfo, payConfig.getPrivate_key());
        // The signature is URL-encoded before it is quoted and appended after orderInfo.
        sign = URLEncoder.encode(sign);
        return orderInfo + "&sign=" + "\"" + sign + "\"" + "&" + getSignType();
    }
    
    
    public static String getSignType() {

        return "sign_type=\"" + "RSA" + "\"";
    }


}
