/*
 * Two static helpers for UI code: a foreground check over the running processes, and a click
 * debouncer that keeps its last accepted click time in shared static state.
 */
package com.renlavan.mylib.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * APP工具类
 */
public class AppUtil {

	
	
	/**
     * 
     * 判断某个程序是否在前台运行
     * 
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getApplicationContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        // Matches only a process named exactly as the package and marked foreground, so a
        // separately named process of the app is not counted.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
    
	
	public static boolean isClickBook=false;
    
    
    private static long lastClickTime;  
    
    private static final int MIN_CLICK_DELAY_TIME = 800;  
    
    /**
     * Returns false and records the time when the gap is at least 800 ms or not positive. Clicks
     * at 1000, 1500 and 1900 ms give false, true, false, since the rejected 1500 is not recorded.
     */
    public static boolean isFastDoubleClick() {  
      boolean flag = true;  
      long currentTime = System.currentTimeMillis();  
      long temp = currentTime - lastClickTime;
      if (MIN_CLICK_DELAY_TIME <= temp || temp <= 0L) {
          lastClickTime = currentTime;  
        flag = false;  
      }  
      return flag;  
    }  
  
    
    
}
