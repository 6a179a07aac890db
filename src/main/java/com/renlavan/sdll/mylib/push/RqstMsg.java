package com.renlavan.sdll.mylib.push;

import java.util.ArrayList;
import java.util.List;

/**
 * Request to the push server: the method called ("serMethod"), the platform ("pf") and its
 * parameters.
 */
public class RqstMsg {

	private String serMethod;
	private String pf;
	private List<Object> parameters = new ArrayList<Object>();

	public void setSerMethod(String serMethod) {
		this.serMethod = serMethod;
	}

	public void setPf(String pf) {
		this.pf = pf;
	}

	public List<Object> getParameters() {
		return parameters;
	}
}
