// Stand-in for JPush (JiGuang push SDK) cn.jpush.android.api.JPushInterface (own code, not the vendor's).
package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's JPushInterface (JiGuang push SDK, not served by any registry). There is no
 * push service here: the calls only record what the app asked for, so that tests can see that
 * push was initialised at start, stopped, resumed, and which screen reported last.
 */
public class JPushInterface {

	/** Set by init(Context). */
	public static volatile boolean initialised = false;
	/** Set by stopPush(Context), cleared by resumePush(Context) and init(Context). */
	public static volatile boolean stopped = false;
	/** The registration id handed out by init, "" before init. */
	public static volatile String registrationId = "";
	/** Class name of the last context passed to onResume, null after its onPause. */
	public static volatile String resumedContext = null;

	public static void init(Context context) {
		initialised = true;
		stopped = false;
		// One id per app, as the service gives one id per installation.
		registrationId = "stub" + Integer.toHexString(context.getPackageName().hashCode());
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static String getRegistrationID(Context context) {
		return registrationId;
	}

	public static void onResume(Context context) {
		resumedContext = context.getClass().getName();
	}

	public static void onPause(Context context) {
		if (context.getClass().getName().equals(resumedContext)) {
			resumedContext = null;
		}
	}
}
