/*
 * Holds mutable static upgrade state shared across the app: local and server version numbers,
 * download address, a force flag kept as a string, and the update log.
 */
package com.renlavan.sdll.mylib.upgrade;

public class UpdateApplication {
    public static int localVersion = 0;
    public static int serverVersion = 0;
    //apk升级的地址
    public static String dwonloadUrl = "http://apk.r1.market.hiapk.com/data/upload/2014/12_01/15/com.renlavan.mylib_154850.apk";
    public static String updateForce = "0";
    public static String updateLog = "";
}
