/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.renlavan.sdll.mylib;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.renlavan.sdll.mylib.permission.JPUSH_MESSAGE";
    }
}
