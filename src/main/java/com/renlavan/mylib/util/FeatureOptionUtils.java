/*
 * Holds one mutable static feature switch, SALE_BOOK, false by default.
 */
package com.renlavan.mylib.util;

public class FeatureOptionUtils {
	
	/**
	 * 售书 
	 */
	public static boolean SALE_BOOK = false;
  
}
