/*
 * Pairs each holding-status code, "1" through "7", with its Chinese display label. getDisplayText
 * turns a raw code into that label and falls back to NONE's label. toString joins code and label,
 * so BORROWED prints as 6:已出借.
 */
package com.renlavan.sdll.mylib.enums;

import com.renlavan.sdll.mylib.push.StringUtils;

/**
 * 
 *
 * 图书的状态
 */
public enum HoldingStatus{
	CANBORROW("1", "待出借"),
	BESPEAK("2", "可预约"),
	CANSALE("3", "待出售"),
	NONE("4", "不可出借"),
	RAFTING("5", "漂流"),
	BORROWED("6", "已出借"),
	SALED("7", "已出售");
	
	private final String value;
    private final String display;
    
	HoldingStatus(String value, String display) {
        this.value = value;
        this.display = display;
    }
    
    /**
     * Compares the code with each constant in declaration order. For example "6" gives BORROWED's
     * label, while null, empty or an unmatched code such as "9" gives NONE's label, so the result
     * is never null.
     */
    public static String getDisplayText(String value)
    {
    	if (StringUtils.isEmpty(value))
    		 return NONE.getDisplay();
    	
    	HoldingStatus[] allStatus = 	HoldingStatus.values();
    	for (HoldingStatus status : allStatus)
    	{
    		if (value.equals(status.getValue()))
    			return status.getDisplay();
    	}
    	
    	 return NONE.getDisplay();
    }

    public String getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }

    @Override
    public String toString() {
        return value + ":" + display;
    }
   
}
