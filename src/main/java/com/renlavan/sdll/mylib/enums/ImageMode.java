/*
 * Enumerates three image modes, NEVER, WIFI and ALWAYS, carrying no data.
 */
package com.renlavan.sdll.mylib.enums;

public enum ImageMode {
	NEVER,
	WIFI,
	ALWAYS
}
