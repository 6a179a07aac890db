package com.renlavan.mylib.alipay;

/**
 * Answer of Alipay's PayTask.pay, a text such as
 * resultStatus={9000};memo={...};result={...}. getResult gives the status code: "9000" paid,
 * "8000" being confirmed, anything else (e.g. "6001" cancelled, "4000" failed) not paid.
 */
public class Result {

	private String resultStatus;
	private String memo;
	private String result;

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			part = part.trim();
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("memo")) {
				memo = getValue(part, "memo");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			}
		}
	}

	/**
	 * The status code (resultStatus), null when the answer had none.
	 */
	public String getResult() {
		return resultStatus;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	private static String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		int end = content.lastIndexOf("}");
		if (start < 0 || end < start + prefix.length()) {
			return null;
		}
		return content.substring(start + prefix.length(), end);
	}
}
