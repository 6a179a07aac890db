/*
 * Static checks and conversions: emptiness tests for strings and collections, a two-round MD5
 * request sign, and mapping of discount labels, numeric strings and book price/status pairs to
 * display values.
 */
package com.renlavan.mylib.util;

import com.renlavan.mylib.alipay.Rsa;
import com.renlavan.sdll.mylib.data.BookList;

import java.util.Collection;

public class CommonUtil {

    /**
     * String 的判断
     * 
     */
    public static boolean isNotEmpty(String str) {

        // Trimming makes a whitespace-only string count as empty, here and in isEmpty.
        if (str != null && str.trim().length() > 0) {
            return true;
        }

        return false;
    }

    public static boolean isNotEmpty(Collection<?> list) {

        if (list != null && list.size() > 0) {

            return true;
        }
        return false;
    }

    public static boolean isEmpty(String str) {
        if (str == null || str.trim().length() == 0) {
            return true;
        }

        return false;
    }

    public static boolean isEmpty(Collection<?> list) {
        if (list == null || list.size() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isNotZero(int ret) {

        // True only for positive values; negatives return false.
        return ret != 0 && ret > 0;
    }
    
    
    
    
    

	
  
	
	/**
	 * 根据时间戳、设备ID,加密成sign（_j_t_key_sz:时间摘要(时间戳和这个字符串拼接后md5加密32位)
	 * @param timestamp
	 * @param deviceId
	 * @return
	 */
	public static String getSign(long timestamp,String deviceId){
	    	String _j_t_key_sz="_j_t_key_sz";
	    	// The timestamp's decimal text gets a fixed suffix and is hashed with Rsa.getMD5, then
	    	// that result plus deviceId is hashed again; e.g. timestamp 123 hashes the text 123
	    	// followed by the suffix. A null deviceId is appended as "null".
	    	String tempe=timestamp + _j_t_key_sz;
	    	tempe = Rsa.getMD5(tempe);
	    	tempe=tempe+deviceId;
	    	tempe = Rsa.getMD5(tempe);
	    	return tempe;
	}
    
	
	
	 public static int getDisCount(String discount) {
	        // Each check is independent but the labels differ, so at most one matches. "7折" gives
	        // 7, while null, "", "原价" or any other label such as "7.5折" keeps 10.
	        int count = 10;
	        if (discount == null || "".equals(discount)) {
	            count = 10;
	        }
	        if ("原价".equals(discount)) {
	            count = 10;
	        }
	        if ("1折".equals(discount)) {
	            count = 1;
	        }
	        if ("2折".equals(discount)) {
	            count = 2;
	        }
	        if ("3折".equals(discount)) {
	            count = 3;
	        }
	        if ("4折".equals(discount)) {
	            count = 4;
	        }
	        if ("5折".equals(discount)) {
	            count = 5;
	        }
	        if ("6折".equals(discount)) {
	            count = 6;
	        }
	        if ("7折".equals(discount)) {
	            count = 7;
	        }
	        if ("8折".equals(discount)) {
	            count = 8;
	        }
	        if ("9折".equals(discount)) {
	            count = 9;
	        }

	        return count;
	    }

	 
	  /**
     * 判断字符串是否是数字
     * 
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.equals("")) {
            return false;
        }
        int sz = str.length();
        for (int i = 0; i < sz; i++) {
            // Only digit characters pass, so "-1" and "1.5" are rejected.
            if (Character.isDigit(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    public static String getBookPrice(BookList bean) {
        double price = bean.getMoney();
        String status = bean.getStatus();
        return getBookPrice(price, status);
    }

    public static String getBookPrice(double price, String status) {

        String priceStr = "";

        // A zero price shows as free; any other price shows as "￥ " plus the double's text, e.g.
        // "￥ 12.0".
        if (price == 0) {
            priceStr = "免费";
        } else {
            priceStr = "￥ " + price;
        }

        // Status then overrides the price: a missing or empty status, or "4", "5" or "6", shows
        // "---"; any other status keeps the price text.
        if (status != null && !"".equals(status)) {
            if ("4".equals(status)) {// 预购
                priceStr = "---";
            } else if ("5".equals(status)) {// 连载
                priceStr = "---";
            } else if ("6".equals(status)) {// 打包
                priceStr = "---";
            }
        } else {
            priceStr = "---";
        }
        return priceStr;

    }
	
    
    
}
