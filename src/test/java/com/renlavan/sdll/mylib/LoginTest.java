/*
 * Drives LoginActivity under Robolectric. A helper fills in the card number and password and
 * clicks the login button. The tests then check the shared AppUtility state, the stub store's
 * token record or the latest toast. The last test calls ApiHelper directly with a bad JWT and
 * captures its callback's handle, result and message.
 */
package com.renlavan.sdll.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Logging in through ApiHelper against the stub server, and the shared failure path. */
public class LoginTest extends AppTest {

	private LoginActivity typeAndLogin(String card, String password) {
		// Each call builds a fresh activity, so the form starts empty. Results are checked through
		// idleUntil rather than right after the click.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_user_name)).setText(card);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void rightPasswordKeepsTheUserAndToken() {
		// the server accepts only the SHA-256 of the password in upper-case hex
		typeAndLogin("1000001", "123456");
		assertTrue(idleUntil(() -> AppUtility.user != null));
		assertEquals("1000001", AppUtility.user.getCardNumber());
		// The JWT kept in AppUtility must map in the stub store to the same card, which ties the
		// token to this reader.
		assertEquals("1000001", server.store().readerByToken(AppUtility.getJwt()).get("cardNumber").getAsString());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		typeAndLogin("1000001", "999999");
		assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(AppUtility.user);
	}

	@Test
	public void commonCallbackPassesARefusalOn() {
		LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AppUtility.setJwt("not-a-token");
		// One-element arrays let the callback lambda store values the test reads later, because
		// captured locals must be effectively final.
		final int[] got = new int[2];
		final String[] msg = new String[1];
		ApiHelper api = new ApiHelper((handle, result, message) -> {
			got[0] = handle;
			got[1] = result;
			msg[0] = message;
		}, act, null);
		try {
			api.readAllNotification();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// A handle of 0 means the callback has not run yet. Result 100 is what the refusal is
		// expected to report.
		assertTrue(idleUntil(() -> got[0] != 0));
		assertEquals(100, got[1]);
		assertTrue(msg[0].length() > 0);
	}
}
