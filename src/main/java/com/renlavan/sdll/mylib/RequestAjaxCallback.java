/*
 * Extends the androidquery AjaxCallback so callers can read its request params, its AjaxStatus and
 * the library's static last status code.
 */
package com.renlavan.sdll.mylib;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.Map;

public class RequestAjaxCallback<T> extends AjaxCallback<T>{
	
	public Map<String, Object> getParams() {  
		return params;

	}
	public AjaxStatus getAjaxStatus() {
		return status;
	}
	public int getLastCode(){
		return AjaxCallback.getLastStatus();
	}
}
