/*
 * Writes log messages at error, info and warning level, but only while isDebug is true. Each
 * method encrypts the message to Base64 through AESUtil, sends the ciphertext to logcat, then
 * appends the user id and writes the result to a file through FileUtils. Any exception is printed
 * and swallowed, so logging never propagates a failure to the caller.
 */
package com.renlavan.mylib.util;

import android.util.Log;

import com.renlavan.sdll.mylib.push.AESUtil;

public class LogUtil {
	public static boolean isDebug = true;

	public static void e(String type, String msg) {
		if (LogUtil.isDebug) {

			try {
				AESUtil util = AESUtil
						.getInstance("YOUR_AES_KEY");
				msg = util.encryptBase64(msg);
				Log.e(type, msg);

				// The user id is appended after the logcat call, so only the file copy carries it,
				// placed unencrypted after the ciphertext.
				if (AppUtility.user != null) {
					msg = msg + AppUtility.user.getUserId();
				}
				FileUtils.writeFile(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public static void i(String type, String msg) {
		if (LogUtil.isDebug) {
			try {
				AESUtil util = AESUtil
						.getInstance("YOUR_AES_KEY");
				msg = util.encryptBase64(msg);
				Log.i(type, msg);
				if (AppUtility.user != null) {
					msg = msg + AppUtility.user.getUserId();
				}
				FileUtils.writeFile(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public static void w(String type, String msg) {
		if (LogUtil.isDebug) {

			try {
				AESUtil util = AESUtil
						.getInstance("YOUR_AES_KEY");
				msg = util.encryptBase64(msg);
				Log.w(type, msg);
				if (AppUtility.user != null) {
					msg = msg + AppUtility.user.getUserId();
				}
				FileUtils.writeFile(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
