/*
 * Holds a static test flag, false by default, which getTestMoney returns.
 */
package com.renlavan.mylib.util;

public class TestUtils {
	public static boolean test = false;

	public static boolean getTestMoney() {
		return test;
	}

}
