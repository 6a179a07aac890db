/*
 * Robolectric tests that drive the account flows from MainActivity against the stub library server
 * held in the inherited server field. Each test starts MainActivity, taps real buttons, types into
 * EditTexts and uses idleUntil to wait for replies that arrive asynchronously. It then checks
 * toasts, dialogs, the texts on screen, AppUtility's user and token, and the reader records in
 * server.store(). A screen opened for a result is reached by first keeping its intent with
 * forResult and then opening it with startNext. When it finishes, returnResult hands the result
 * back to the screen that opened it, innermost screen first.
 */
package com.renlavan.sdll.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.activity.MainActivity;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.activity.login.RegisterVerificationActivity;
import com.renlavan.sdll.mylib.activity.login.ThirdLoginActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.ChangePasswrodActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.ChangePhoneActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.ChooseAndChangeCardActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.ConfirmIdNumberActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.ConfirmMobileNumberActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.MyInfoActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.PersonalCenterFragment;
import com.renlavan.sdll.mylib.data.District;

import com.renlavan.stub.LibraryServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account's jobs from MainActivity: log in, activation, passwords, mobile, profile, log out. */
public class AccountTest extends AppTest {

	/** The intent from last started for a result (taken off the list of started ones). */
	private static Intent forResult(Activity from) {
		// Each call consumes one entry for activities started for a result, so calling it a second
		// time for the same start reads a later start instead.
		return shadowOf(from).getNextStartedActivityForResult().intent;
	}

	/**
	 * The cast assumes the id names an EditText; setText replaces whatever text the field held
	 * before.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for a dialog with message, clicks its OK button and idles until act finishes. */
	private static void confirmDialog(Activity act, String message) {
		// The dialog appears only after a server reply, so the test polls for it; requiring
		// isShowing keeps an earlier, dismissed dialog from satisfying the wait.
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message must match exactly, so any change in the screen's wording fails here.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		// Clicking the positive button is expected to close the screen, which the next line waits
		// for.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(act::isFinishing));
	}

	/** The intent MainActivity started LoginActivity with, for handing its result back. */
	private Intent loginIntent;

	/** Taps the personal centre's login button and opens the LoginActivity it starts. */
	private LoginActivity openLogin(MainActivity main, PersonalCenterFragment pc) {
		// The button starts LoginActivity for a result from MainActivity, not from the fragment,
		// so the intent is read from main.
		pc.getView().findViewById(R.id.btn_login).performClick();
		// Kept in a field so logIn and the later returnResult calls can hand the login result back
		// to main.
		loginIntent = forResult(main);
		return startNext(main);
	}

	/** Logs in on the login screen and goes back to main with its result. */
	private void logIn(LoginActivity login, MainActivity main, String card, String password) {
		type(login, R.id.edit_user_name, card);
		type(login, R.id.edit_password, password);
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishes only after the server accepts the card and password; a refusal
		// would leave it open and fail this wait.
		assertTrue(idleUntil(login::isFinishing));
		// Handing the result back is what lets MainActivity refresh the personal centre with the
		// logged-in reader.
		returnResult(login, main, loginIntent);
	}

	@Test
	public void loginFromThePersonalCentreShowsNameAndCard() {
		MainActivity main = startMain();
		PersonalCenterFragment pc = personal(main);
		LoginActivity login = openLogin(main, pc);
		// the screen's own check refuses an empty password before anything is sent
		type(login, R.id.edit_user_name, "1000001");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// No token was stored, which shows that the empty password never reached the server.
		assertNull(AppUtility.getJwt());
		logIn(login, main, "1000001", "123456");
		assertTrue(texts(pc.getView()).contains("张三"));
		assertTrue(texts(pc.getView()).contains("1000001"));
	}

	@Test
	public void theStoredAccountLogsInAtStart() {
		MainActivity first = startMain();
		logIn(openLogin(first, personal(first)), first, "1000001", "123456");
		// the app starts again: its memory is gone, the preferences stay
		AppUtility.user = null;
		AppUtility.setJwt(null);
		MainActivity main = startMain();
		// The new MainActivity logs in by itself from the stored account; the wait ends once a
		// user has been loaded.
		assertTrue(idleUntil(() -> AppUtility.user != null));
		// The token the app now holds is one the server issued for this card.
		assertEquals("1000001", server.store().readerByToken(AppUtility.getJwt()).get("cardNumber").getAsString());
		assertTrue(texts(personal(main).getView()).contains("张三"));

		// the password is changed elsewhere: at the next start the stored login is refused, the login screen opens
		server.store().reader("1000001").addProperty("passwordHash", DigestUtils.sha256Hex("abcd1234").toUpperCase());
		AppUtility.user = null;
		AppUtility.setJwt(null);
		MainActivity again = startMain();
		assertTrue(idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(LoginActivity.class.getName(), forResult(again).getComponent().getClassName());
		// and so does the personal centre's 登录 button, which logs in with the still stored account
		View pc = personal(again).getView();
		// Idling lets all pending starts happen; the loop then drains them, so the next check sees
		// only the start caused by the button.
		idleFor(300);
		while (shadowOf(again).getNextStartedActivity() != null)
			;
		// The account is still stored after the refusal, so the button below logs in with it
		// rather than asking for input.
		assertTrue(AppUtility.checkMyAccount());
		pc.findViewById(R.id.btn_login).performClick();
		// peek does not consume the entry, so forResult can still read it on the next line.
		assertTrue(idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null));
		assertEquals(LoginActivity.class.getName(), forResult(again).getComponent().getClassName());
	}

	@Test
	public void firstLoginActivatesTheCard() {
		MainActivity main = startMain();
		PersonalCenterFragment pc = personal(main);
		LoginActivity login = openLogin(main, pc);
		type(login, R.id.edit_user_name, "1000003");
		type(login, R.id.edit_password, "888888");
		login.findViewById(R.id.btn_login).performClick();
		// This card is not activated yet, so instead of finishing, the login screen starts the
		// registration screen for a result.
		assertTrue(idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
		Intent regIntent = forResult(login);
		RegisterVerificationActivity reg = startNext(login);
		// a name that is not the card's is refused by the server
		type(reg, R.id.edit_realname, "李四");
		reg.findViewById(R.id.btn_next).performClick();
		// The server checks the name against the card's record and the screen shows its refusal as
		// a toast.
		assertTrue(idleUntil(() -> "实名验证没有通过：姓名与读者证登记不符".equals(ShadowToast.getTextOfLatestToast())));
		type(reg, R.id.edit_realname, "王五");
		reg.findViewById(R.id.btn_next).performClick();
		ListView list = (ListView) reg.findViewById(R.id.list_find_book_location);
		// The district list fills only after the accepted name's reply, so the test waits for at
		// least one row.
		assertTrue(idleUntil(() -> list.getAdapter().getCount() > 0));
		District first = (District) list.getAdapter().getItem(0);
		// The row is built through the adapter so that its set-default button can be clicked
		// directly.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.btn_set_default_location_item).performClick();
		assertTrue(idleUntil(reg::isFinishing));
		JsonObject reader = server.store().reader("1000003");
		// After activation the card's status is "0" and its department code is the chosen
		// district's.
		assertEquals("0", reader.get("status").getAsString());
		assertEquals(first.getAppartmentCode(), reader.get("appartmentcode").getAsString());
		// Results go back innermost first: registration to login, then login to main.
		returnResult(reg, login, regIntent);
		assertTrue(idleUntil(login::isFinishing));
		returnResult(login, main, loginIntent);
		assertTrue(texts(pc.getView()).contains("王五"));
	}

	@Test
	public void forgotPasswordResetsItAfterTheSmsCode() {
		MainActivity main = startMain();
		LoginActivity login = openLogin(main, personal(main));
		login.findViewById(R.id.btn_forgot_password).performClick();
		ConfirmIdNumberActivity confirmId = startNext(login);
		type(confirmId, R.id.edit_id_number, "320502199001011234");
		type(confirmId, R.id.edit_user_name, "张三");
		confirmId.findViewById(R.id.button_next).performClick();
		assertTrue(idleUntil(() -> shadowOf(confirmId).peekNextStartedActivity() != null));
		Intent chooseIntent = forResult(confirmId);
		// The ID and name lead to a card-choice screen, then to mobile confirmation; each screen
		// is started for a result by the one before.
		ChooseAndChangeCardActivity choose = startNext(confirmId);
		ListView cards = (ListView) choose.findViewById(R.id.listView);
		assertEquals(1, cards.getAdapter().getCount());
		// The only card is selected before "next", so the mobile screen opens for that card.
		cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
		choose.findViewById(R.id.btn_next).performClick();
		Intent mobileIntent = forResult(choose);
		ConfirmMobileNumberActivity mobile = startNext(choose);
		// The screen shows the card's mobile number partly masked, before the user types it in
		// full.
		assertTrue(texts(mobile).contains("1380000xxx1"));
		type(mobile, R.id.edit_phone_number, "13800000001");
		mobile.findViewById(R.id.btn_get_verify_code).performClick();
		View confirm = mobile.findViewById(R.id.btn_confirm);
		// The confirm button becomes enabled only after the code request succeeds.
		assertTrue(idleUntil(confirm::isEnabled));
		// The stub server records each SMS code it sends, so the test reads the code from it
		// instead of a phone.
		type(mobile, R.id.edit_verify_code, LibraryServer.lastSmsCode("13800000001"));
		confirm.performClick();
		confirmDialog(mobile, "密码已重置为身份证号后6位，请登录后及时修改");
		// Unwinding runs mobile to choose to confirmId, and each screen finishes on receiving the
		// result.
		returnResult(mobile, choose, mobileIntent);
		assertTrue(choose.isFinishing());
		returnResult(choose, confirmId, chooseIntent);
		assertTrue(confirmId.isFinishing());
		// back on the login screen: the old password fails, the new one (the ID's last six) logs in
		type(login, R.id.edit_user_name, "1000001");
		type(login, R.id.edit_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		// The new password is the last six digits of the ID typed earlier: 320502199001011234 ends
		// in 011234.
		type(login, R.id.edit_password, "011234");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(idleUntil(login::isFinishing));
		assertEquals("1000001", AppUtility.user.getCardNumber());
	}

	@Test
	public void changePasswordAndMobileAndSeeTheProfile() {
		MainActivity main = startMain();
		// Logs in through the inherited helper, not through the login screen.
		loginAs(main, "1000002", "654321");
		PersonalCenterFragment pc = personal(main);
		pc.getView().findViewById(R.id.btn_change_password).performClick();
		ChangePasswrodActivity pwd = startNext(main);
		type(pwd, R.id.edit_current_passwrod, "654321");
		type(pwd, R.id.edit_new_passwrod, "abcd1234");
		type(pwd, R.id.edit_confirmed_new_passwrod, "abcd1234");
		pwd.findViewById(R.id.btn_change_passwrod).performClick();
		confirmDialog(pwd, "密码修改成功");
		JsonObject reader = server.store().reader("1000002");
		// The stored hash is compared with the upper-case SHA-256 hex of the new password.
		assertEquals(DigestUtils.sha256Hex("abcd1234").toUpperCase(), reader.get("passwordHash").getAsString());
		// my profile shows the reader's data; its mobile row changes the mobile with an SMS code
		pc.getView().findViewById(R.id.btn_my_personal_info).performClick();
		MyInfoActivity info = startNext(main);
		List<String> shown = texts(info);
		// The profile must show the reader's name, card number and current mobile number.
		assertTrue(shown.contains("李四") && shown.contains("1000002") && shown.contains("13800000002"));
		info.findViewById(R.id.layout_change_mobile).performClick();
		Intent phoneIntent = forResult(info);
		ChangePhoneActivity phone = startNext(info);
		type(phone, R.id.edit_phone_no, "13900000002");
		phone.findViewById(R.id.btn_get_code).performClick();
		assertTrue(idleUntil(() -> LibraryServer.lastSmsCode("13900000002") != null));
		idleFor(500); // the reply with the SMS session cookie comes in, as the SMS does
		type(phone, R.id.edit_phone_code, LibraryServer.lastSmsCode("13900000002"));
		phone.findViewById(R.id.btn_change_phone).performClick();
		confirmDialog(phone, "手机号码修改成功");
		// Reads the JsonObject fetched before the change, so this passes only if the store updates
		// that same object.
		assertEquals("13900000002", reader.get("mobile").getAsString());
		returnResult(phone, info, phoneIntent);
		assertTrue(texts(info).contains("13900000002"));
	}

	@Test
	public void logOutShowsTheLoggedOutState() {
		MainActivity main = startMain();
		loginAs(main, "1000001", "123456");
		// Kept so the test can check that the server dropped this token on logout.
		String token = AppUtility.getJwt();
		View pc = personal(main).getView();
		assertTrue(texts(pc).contains("张三"));
		pc.findViewById(R.id.btn_logout).performClick();
		assertTrue(idleUntil(() -> "登出成功".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(AppUtility.user);
		// After logout the token no longer resolves to a reader on the server.
		assertNull(server.store().readerByToken(token));
		// The personal centre switches back to its logged-out buttons: login shown, logout gone.
		assertEquals(View.VISIBLE, pc.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.GONE, pc.findViewById(R.id.btn_logout).getVisibility());
		assertTrue(!texts(pc).contains("张三") && !texts(pc).contains("1000001"));
	}

	/** The URL the SSO service redirects to after a sign-in: under the served webview_filter_prefix, upwd its one-time token. */
	private String ssoRedirect(String card, String token) throws Exception {
		// Builds the payload that the sign-in page puts in its redirect; upwd carries the token
		// and the other fields describe the SSO session.
		JSONObject params = new JSONObject().put("success", "1").put("ucardno", card).put("upwd", token)
				.put("huihuSsoId", "hh" + card).put("huihuSessionIndex", "s1").put("errmsg", "");
		JSONObject jo = new JSONObject().put("action", "huihulogin").put("params", params);
		// Uri.encode keeps the JSON intact as a single query parameter.
		return server.baseUrl() + "/huihu/redirect?data=" + Uri.encode(jo.toString());
	}

	/** Signs in on the SSO page as its form posts; the address the page redirects to. */
	private String signIn(String card, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/cloudils/huihu/login").openConnection();
		// The redirect is not followed, so that its Location header can be returned for the
		// WebViewClient to handle.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(("username=" + card + "&password=" + password).getBytes(StandardCharsets.UTF_8));
		// A successful form post answers with a 302 to the redirect address.
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	@Test
	public void ssoLoginThroughTheSignInPage() throws Exception {
		MainActivity main = startMain();
		PersonalCenterFragment pc = personal(main);
		LoginActivity login = openLogin(main, pc);
		// The SSO entry is shown on the login screen, and tapping its image opens the web sign-in.
		assertEquals(View.VISIBLE, login.findViewById(R.id.layout_huihu).getVisibility());
		login.findViewById(R.id.image_huihu).performClick();
		Intent ssoIntent = forResult(login);
		ThirdLoginActivity sso = startNext(login);
		WebView web = (WebView) sso.findViewById(R.id.url_webview);
		assertEquals(server.baseUrl() + "/cloudils/huihu/login", shadowOf(web).getLastLoadedUrl());
		// the page's redirect is followed through the code; a token issued for another card is refused
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning true means the app handles the redirect itself. The token was issued for
		// 1000002 but is sent for 1000001, so the login is refused.
		assertTrue(client.shouldOverrideUrlLoading(web, ssoRedirect("1000001", server.store().issueSsoToken("1000002"))));
		// The mismatch is reported with the same wrong-password toast, and no user is set.
		assertTrue(idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(AppUtility.user);
		// A real sign-in returns a redirect whose token matches the card.
		client.shouldOverrideUrlLoading(web, signIn("1000001", "123456"));
		assertTrue(idleUntil(sso::isFinishing));
		assertEquals("1000001", AppUtility.user.getCardNumber());
		returnResult(sso, login, ssoIntent);
		assertTrue(login.isFinishing());
		returnResult(login, main, loginIntent);
		assertTrue(texts(pc.getView()).contains("张三"));
	}

	@Test
	public void ssoLoginOfACardNotActivatedGoesOnToRegistration() throws Exception {
		MainActivity main = startMain();
		LoginActivity login = openLogin(main, personal(main));
		login.findViewById(R.id.image_huihu).performClick();
		ThirdLoginActivity wrong = startNext(login);
		// a wrong password on the page: the screen says so and closes
		WebView page = (WebView) wrong.findViewById(R.id.url_webview);
		// A wrong password makes the sign-in page's redirect carry an error; the screen shows it
		// and closes at once.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, signIn("1000003", "000000"));
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(wrong.isFinishing());
		// A second SSO screen is opened for the retry with the right password.
		login.findViewById(R.id.image_huihu).performClick();
		ThirdLoginActivity sso = startNext(login);
		WebView web = (WebView) sso.findViewById(R.id.url_webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signIn("1000003", "888888"));
		// otherLogin hands the SSO session to the server, and the registration screen opens
		JsonObject reader = server.store().reader("1000003");
		// The server's record gets the session index only once the app has passed the SSO session
		// on, so the test waits for it.
		assertTrue(idleUntil(() -> reader.has("huihuSessionIndex")));
		assertEquals("hh1000003", reader.get("huihuSsoId").getAsString());
		// An unactivated card continues to registration, started for a result from the SSO screen.
		assertEquals(RegisterVerificationActivity.class.getName(), forResult(sso).getComponent().getClassName());
	}
}
