package com.renlavan.mylib.util;

import java.text.DecimalFormat;

/**
 * Text of a distance in metres, as shown beside a pick-up point: "850m", "1.2km".
 */
public class DistanceUtil {

	public static String getDistance(double meters) {
		if (meters <= 0) {
			return "";
		}
		if (meters < 1000) {
			return Math.round(meters) + "m";
		}
		return new DecimalFormat("0.0").format(meters / 1000) + "km";
	}
}
