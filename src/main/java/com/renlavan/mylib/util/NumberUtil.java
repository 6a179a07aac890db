package com.renlavan.mylib.util;

/**
 * Turns the stars of a rating bar (0 to 5, in half stars) into the 10-point grade a comment is
 * sent with, and into its text.
 */
public class NumberUtil {

	/** Grade out of 10: two points a star. */
	public static int getRateInt(float rating) {
		return Math.round(rating * 2);
	}

	/** The grade as shown beside the stars, e.g. "9分". */
	public static String getRate(float rating) {
		return getRateInt(rating) + "分";
	}
}
