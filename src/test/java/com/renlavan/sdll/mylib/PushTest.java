/*
 * Checks how the app reacts to system and SDK broadcasts and to the version check made at start.
 * Connectivity changes show toasts, and a WeChat refresh registers the app ID. A newer version in
 * the stub store opens an update dialog that is either dismissable or forced, and the forced path
 * must end in an install intent whose content Uri is readable. Static flags on WXAPIFactory and
 * JPushInterface are cleared before starting, so each assertion sees only this run's effect.
 */
package com.renlavan.sdll.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renlavan.sdll.mylib.activity.MainActivity;
import com.renlavan.sdll.mylib.receiver.NetworkChangeReceiver;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.jpush.android.api.JPushInterface;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Broadcast receivers, JPush, the WeChat registration and the version check at start. */
public class PushTest extends AppTest {

	@Test
	public void connectivityChangeShowsTheNetworkStatus() {
		MainActivity main = startMain();
		idleFor(300);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's ConnectivityManager shadow supplies the active network: a connected Wi-Fi
		// info first, then null. Each is followed by the broadcast.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(100);
		assertEquals("已连接WIFI网络", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(100);
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))
				.stream().anyMatch(r -> r instanceof NetworkChangeReceiver));
	}

	@Test
	public void weChatRefreshRegistersTheApp() {
		MainActivity main = startMain();
		// Clearing it first means the assertion sees only the ID registered in response to this
		// broadcast.
		WXAPIFactory.registeredAppId = null;
		main.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		idleFor(100);
		assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.registeredAppId);
	}

	private AlertDialog updateDialog() {
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerServerVersionOffersTheUpdate() {
		// Version 2 without force. Its message text is what the dialog must show.
		server.store().setAppVersion(2, false, "新版本2.0：图书借阅更方便");
		MainActivity main = startMain();
		AlertDialog dialog = updateDialog();
		assertEquals("新版本2.0：图书借阅更方便", shadowOf(dialog).getMessage().toString());
		assertTrue(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleFor(100);
		assertFalse(dialog.isShowing());
		// Declining the update must start nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void forcedUpdateDownloadsAndStartsTheInstaller() throws Exception {
		server.store().setAppVersion(3, true, "必须更新到3.0");
		MainActivity main = startMain();
		AlertDialog dialog = updateDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		// A forced update hides the decline button and ignores back, so the dialog stays open.
		assertEquals(android.view.View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.onBackPressed();
		idleFor(100);
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download runs after the click, so the test waits for the install intent to be
		// started.
		assertTrue(idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the APK stays in the app's own folder, and the installer reads it through the app's provider
		assertEquals(ContentResolver.SCHEME_CONTENT, install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Reading through the app's own ContentResolver shows that the provider serves the
		// downloaded file with the stub server's content.
		try (InputStream in = main.getContentResolver().openInputStream(install.getData())) {
			assertEquals("mylib update", new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void jPushStartsAndItsMessageReachesTheReceiver() {
		// Clearing this first means the next assertion shows that starting MainActivity
		// initialises JPush.
		JPushInterface.initialised = false;
		MainActivity main = startMain();
		assertTrue(JPushInterface.initialised);
		assertTrue(main.getJPushRegistrationId().length() > 0);
		Intent msg = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION").putExtra("message", "新书到馆");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(msg).stream()
				.anyMatch(r -> r instanceof MainActivity.MessageReceiver));
		// turning the device starts the screen again: the old one's receiver goes with it
		main.recreate();
		assertTrue(idleUntil(main::isDestroyed));
		// Exactly one MessageReceiver must match once the old instance is destroyed, so receivers
		// do not pile up across recreations.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(msg).stream()
				.filter(r -> r instanceof MainActivity.MessageReceiver).count());
	}
}
