/*
 * Covers the personal centre's message, feedback, cache and help screens and the home tab's
 * banner, each starting from MainActivity after loginAs. Results are checked against the stub
 * server's store. Helpers count unread notifications in the store, find the banner page on screen,
 * answer the clear-cache dialog and turn its size text into bytes. Some tests change store records
 * directly, such as adding a reply to a feedback, to see the app show server-side changes when the
 * screen loads again.
 */
package com.renlavan.sdll.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.DataCleanManager;
import com.renlavan.sdll.mylib.activity.ExhibitionActivity;
import com.renlavan.sdll.mylib.activity.MainActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.CommonProblemActivity;
import com.renlavan.sdll.mylib.activity.SlideUriDetailsActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.FeedBackActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.FeedBackDetailActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.MyMessageActivity;
import com.renlavan.sdll.mylib.data.Notification;


import java.io.File;
import java.io.FileOutputStream;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages, feedback, common problems, the image cache, the home tab's sliders and periodicals. */
public class MessageTest extends AppTest {

	private int unread(String card) {
		// Counts the store's notifications for the card whose read field is 0. The message test
		// compares this with the app after each read action.
		int n = 0;
		for (JsonObject x : server.store().where("notifications", "card", card))
			if (x.get("read").getAsInt() == 0)
				n++;
		return n;
	}

	@Test
	public void messagesAreListedReadOneByOneAndAllAtOnce() {
		MainActivity main = startMain();
		loginAs(main, "1000001", "123456");
		personal(main);
		TextView count = (TextView) main.findViewById(R.id.text_personal_message_number);
		// Card 1000001 starts with two unread notifications in the store, so the badge must read
		// 2.
		assertTrue(idleUntil(() -> "2".contentEquals(count.getText())));

		main.findViewById(R.id.btn_msg).performClick();
		MyMessageActivity msg = startNext(main);
		ListView list = ((PullToRefreshListView) msg.findViewById(R.id.list_msg)).getRefreshableView();
		// Five rows: three notifications at positions 1 to 3 plus two rows that are not
		// notifications. That is why the first notification is item 1.
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 3 + 2));
		// newest first; the unread one is opened and read
		Notification first = (Notification) list.getAdapter().getItem(1);
		assertEquals("借阅到期提醒", first.getNotiTitle());
		// The click must open a dialog with the message and mark the notification read in the
		// store, in the cached user's count and on the row itself.
		list.performItemClick(null, 1, 1);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(first.getNotiMsg(), shadowOf(shown).getMessage().toString());
		assertTrue(idleUntil(() -> unread("1000001") == 1));
		assertTrue(idleUntil(() -> AppUtility.user.getNotiCount() == 1));
		assertEquals(1, first.getRead());
		// After a short idle the list must still hold the same five rows, so reading one neither
		// duplicates nor drops entries.
		idleFor(200);
		assertEquals(3 + 2, list.getAdapter().getCount());

		// "全部已读"
		msg.findViewById(R.id.btn_comment_submit).performClick();
		// Marking all as read must clear every unread record in the store and set read on all
		// three rows in place, with the row count unchanged.
		assertTrue(idleUntil(() -> unread("1000001") == 0 && list.getAdapter().getCount() == 3 + 2
				&& IntStream.rangeClosed(1, 3).allMatch(i -> ((Notification) list.getAdapter().getItem(i)).getRead() == 1)));

		// the personal tab, built again, shows the server's count
		main.findViewById(R.id.btn_menu_home).performClick();
		personal(main);
		TextView again = (TextView) main.findViewById(R.id.text_personal_message_number);
		assertTrue(idleUntil(() -> "0".contentEquals(again.getText())));
	}

	/** The past feedback list of the feedback screen, once it lists text. */
	private static ListView pastFeedback(FeedBackActivity fb, String text) {
		idleFor(200);
		// The list sits inside a pull-to-refresh wrapper, so its inner ListView is the one whose
		// text is searched.
		ListView list = ((PullToRefreshListView) fb.findViewById(R.id.list_feedback)).getRefreshableView();
		assertTrue(idleUntil(() -> texts(list).contains(text)));
		return list;
	}

	/**
	 * NATIVE graphics mode gives real JPEG encoding and pixel reads, which the picture round trip
	 * and the colour check at the end rely on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void writtenFeedbackWithAPictureShowsTheLibrarysReplyOnceGiven() throws Exception {
		MainActivity main = startMain();
		loginAs(main, "1000001", "123456");
		personal(main);
		main.findViewById(R.id.btn_feedback).performClick();
		FeedBackActivity fb = startNext(main);
		idleFor(200);
		// a red picture picked from the gallery
		fb.findViewById(R.id.text_binding_msg).performClick();
		fb.findViewById(R.id.btn_gallery).performClick();
		// The activity started for result by the gallery button is captured so that its request
		// can be answered with the temp file's Uri, as if the user had picked it.
		Intent pick = shadowOf(fb).getNextStartedActivityForResult().intent;
		// A solid red 40 by 30 bitmap is saved as JPEG at quality 90. The final check allows for
		// JPEG error: red above 200 and green below 60.
		Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		File jpg = File.createTempFile("shot", ".jpg");
		jpg.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			red.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(fb).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		((EditText) fb.findViewById(R.id.edit_feedback)).setText("希望延长周末开馆时间");
		fb.findViewById(R.id.btn_feedback_submit).performClick();
		assertTrue(idleUntil(() -> "您的反馈已提交成功，我们会尽快给您回复".equals(ShadowToast.getTextOfLatestToast())));
		// The submitted store record is kept so the test can later add a reply to that same
		// object.
		JsonObject sent = server.store().where("feedback", "card", "1000001").get(0);
		assertEquals("希望延长周末开馆时间", sent.get("questiondesc").getAsString());

		// the page switches to past feedback: no reply yet
		assertTrue(texts(pastFeedback(fb, "希望延长周末开馆时间")).contains("暂无回复"));
		// the library replies; past feedback opened again shows it, and the detail the picture
		sent.addProperty("reply", "周末开馆时间已延长至晚八点");
		// Opening past feedback again must pick up the reply added to sent, shown with its prefix.
		fb.findViewById(R.id.btn_see).performClick();
		ListView list = pastFeedback(fb, "回复：周末开馆时间已延长至晚八点");
		list.performItemClick(null, 1, 1);
		FeedBackDetailActivity detail = startNext(fb);
		assertTrue(texts(detail).contains("周末开馆时间已延长至晚八点"));
		ImageView shot = (ImageView) detail.findViewById(R.id.image_jietu);
		// The detail image arrives after the activity starts, so the check repeats until the
		// drawable is a bitmap whose pixel at (5, 5) is still mostly red.
		assertTrue(idleUntil(() -> shot.getDrawable() instanceof BitmapDrawable
				&& Color.red(((BitmapDrawable) shot.getDrawable()).getBitmap().getPixel(5, 5)) > 200
				&& Color.green(((BitmapDrawable) shot.getDrawable()).getBitmap().getPixel(5, 5)) < 60));
	}

	/** The home tab's banner page that shows slider pos (the pager adds pages as it builds them). */
	private static View slide(MainActivity main, int pos) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.home_banner_viewpager);
		// At least two sliders are needed, since positions 0 and 1 are both opened.
		assertTrue(idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 2));
		pager.setCurrentItem(pos, false);
		idleFor(100);
		// ViewPager keeps several pages as children. The one shown after an unanimated
		// setCurrentItem is the non-decor child whose left edge equals the pager's scroll offset.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			ViewPager.LayoutParams lp = (ViewPager.LayoutParams) page.getLayoutParams();
			if (!lp.isDecor && page.getLeft() == pager.getScrollX())
				return page;
		}
		throw new AssertionError("slide " + pos + " not shown");
	}

	@Test
	public void homeSlidersOpenTheExhibitionOrTheWebPageTheirTypeNames() {
		MainActivity main = startMain();
		loginAs(main, "1000001", "123456");
		// DETAIL: the exhibition page with the slider's own text
		slide(main, 0).performClick();
		ExhibitionActivity ex = startNext(main);
		assertTrue(texts(ex).contains("世界读书日 好书推荐"));
		WebView content = (WebView) ex.findViewById(R.id.text_content);
		// The exhibition body is loaded as HTML data, so the check reads the last
		// loadDataWithBaseURL call rather than a URL.
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("世界读书日，示例市图书馆为您精选好书。"));

		// URL: the web page, with the app's bridge for the page to call
		slide(main, 1).performClick();
		SlideUriDetailsActivity web = startNext(main);
		assertTrue(texts(web).contains("新书上架"));
		WebView page = (WebView) web.findViewById(R.id.url_webview);
		// The slider's page is resolved against the stub server and gets a query string, so only
		// the prefix is compared.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.baseUrl() + "/notice/newbooks.html?"));
		Object bridge = shadowOf(page).getJavascriptInterface("JIATUBridge");
		try {
			// the page's call: JIATUBridge.openChooseFile() (the bridge class is package-private)
			java.lang.reflect.Method call = bridge.getClass().getMethod("openChooseFile");
			call.setAccessible(true);
			call.invoke(bridge);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		idleFor(50);
		assertEquals(View.VISIBLE, web.findViewById(R.id.layout_get_photo).getVisibility());
	}

	/** Taps "clear cache" and answers the message of the dialog it shows. */
	private static String cacheDialog(MainActivity main, boolean clear) {
		main.findViewById(R.id.btn_swipe_cache).performClick();
		// The latest dialog is the one this click opened, so its message is read before a button
		// closes it.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(d).getMessage().toString();
		// Positive clears the cache. Negative only dismisses, which lets the second call read the
		// size left without clearing again.
		d.getButton(clear ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		idleFor(50);
		return message;
	}

	/** The size a cache dialog shows, in bytes. */
	private static double bytes(String message) {
		// The pattern takes the number and unit between 为 and the full-width comma. For example,
		// 为1.5KB， gives 1.5 × 1024 = 1536 bytes.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("为([0-9.]+)(B|KB|MB)，").matcher(message);
		assertTrue(message, m.find());
		// Any unit other than B or KB counts as MB, the only other unit the pattern accepts.
		return Double.parseDouble(m.group(1)) * ("B".equals(m.group(2)) ? 1 : "KB".equals(m.group(2)) ? 1024 : 1024 * 1024);
	}

	@Test
	public void clearingTheImageCacheDropsTheSizeShown() {
		MainActivity main = startMain();
		loginAs(main, "1000001", "123456");
		personal(main);
		// the reader's picture in the header goes to the disk cache
		assertTrue(idleUntil(() -> {
			try {
				// Any exception while sizing counts as the cache not yet being filled.
				return !"0B".equals(DataCleanManager.getImageCacheSize());
			} catch (Exception e) {
				return false;
			}
		}));
		// The first dialog reports the size before clearing and clears it. The second only reads
		// what remains.
		String before = cacheDialog(main, true);
		String after = cacheDialog(main, false);
		// what is left is the disk cache's own journal
		assertTrue(before + " " + after, bytes(after) < bytes(before));
	}

	@Test
	public void commonProblemsOpenTheHelpPageTheServerNames() {
		MainActivity main = startMain();
		loginAs(main, "1000002", "654321");
		personal(main);
		main.findViewById(R.id.btn_common_problem).performClick();
		CommonProblemActivity faq = startNext(main);
		assertTrue(texts(faq).contains("常见问题"));
		WebView help = (WebView) faq.findViewById(R.id.webview);
		// The expected help page URL is built from the stub server's base URL.
		assertEquals(server.baseUrl() + "/cloudils/resources/FAQ.html", shadowOf(help).getLastLoadedUrl());
	}
}
