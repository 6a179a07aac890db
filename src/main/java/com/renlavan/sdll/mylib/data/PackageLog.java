/*
 * Carries an operation time and a status string for a package, filled by key from a JSON object.
 */
package com.renlavan.sdll.mylib.data;

import org.json.JSONObject;

/**
 * 包裹处理信息
 */
public class PackageLog extends Data {
	/**
	 * 操作时间
	 */
    private String optime;
	/**
	 * 包裹状态
	 */
    private String logtype;
    
    
    public PackageLog()
    {
    	
    }
    
    public PackageLog(JSONObject json)
    {
    	savePackageLog(json);
    }
    
    
    /**
     * Absent keys become empty strings rather than null, so callers can read both getters without
     * null checks.
     */
    public void savePackageLog(JSONObject json) {
		try {
			setOptime(json.optString("optime", ""));
			setLogtype(json.optString("logtype", ""));
		} catch (Exception e) {
			
		}
	}

	public String getOptime() {
		return optime;
	}
	public void setOptime(String optime) {
		this.optime = optime;
	}
	public String getLogtype() {
		return logtype;
	}
	public void setLogtype(String logtype) {
		this.logtype = logtype;
	}
    
}
