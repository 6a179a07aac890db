/*
 * Drives the app's browsing screens end to end under Robolectric and checks each screen against
 * the test server's in-memory store. Every test starts the main activity and clicks its way
 * through the home tab, a list or a book's detail, handing each newly started screen to startNext
 * before reading it. Expected values are computed from server.store(), so they follow the seed
 * data, apart from a few fixed counts and labels asserted directly. Screens that fill
 * asynchronously are waited for with idleUntil on a condition, and fixed idleFor delays are used
 * only where no condition marks readiness.
 */
package com.renlavan.sdll.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.sdll.mylib.activity.BookDetailActivity;
import com.renlavan.sdll.mylib.activity.MainActivity;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.PersonalCenterFragment;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.OfflineHoldingInfo;
import com.umeng.socialize.ShareStandIn;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Browsing from the home tab and a book's detail: recommended, new, categories, holdings, likes, comments, share. */
public class BrowseTest extends AppTest {

	/** Clicks the home tab's menu item at pos (0 recommended, 1 new books, 5 categories) and opens its screen. */
	private static <T extends Activity> T menu(MainActivity main, int pos) {
		// Lets the home tab settle before its menu grid and adapter are read.
		idleFor(300);
		GridView grid = (GridView) main.findViewById(R.id.grid_menu);
		// The cell view is built from the adapter with no recycled view, and pos is passed as both
		// position and id, as a real tap on that cell would do.
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		// T is inferred from the caller's assignment, e.g. BookDetailActivity in
		// openFirstRecommended.
		return startNext(main);
	}

	/** Clicks a list row and opens the screen it starts. */
	private static <T extends Activity> T click(Activity a, ListView l, int pos) {
		// In a pull-to-refresh list, position 0 is the pull header, so the first book row is
		// position 1.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		return startNext(a);
	}

	/** The books a pull-to-refresh list shows (its adapter also counts the pull header and footer). */
	private static List<String> titles(ListAdapter ad) {
		List<String> out = new ArrayList<>();
		// Entries that are not Book, such as the header and footer, are skipped, so an empty
		// result means no books have loaded yet.
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) instanceof Book)
				out.add(((Book) ad.getItem(i)).getTitle());
		return out;
	}

	private static ListView list(Activity a, int id) {
		// Unwraps the pull-to-refresh wrapper to the inner ListView, whose adapter and clicks the
		// helpers work on.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/**
	 * Keeps the store's order, so the result can be compared with a list's titles using equals.
	 */
	private List<String> storeTitles(List<JsonObject> books) {
		List<String> out = new ArrayList<>();
		for (JsonObject b : books)
			out.add(b.get("title").getAsString());
		return out;
	}

	/** Opens the first recommended book's detail from the home tab. */
	private BookDetailActivity openFirstRecommended(MainActivity main) {
		Activity rec = menu(main, 0);
		ListView l = list(rec, R.id.list_recommed);
		// The list fills asynchronously, so clicking row 1 before a book has arrived would hit the
		// header or nothing.
		assertTrue(idleUntil(() -> !titles(l.getAdapter()).isEmpty()));
		BookDetailActivity d = click(rec, l, 1);
		// The detail counts as loaded once the library total is filled in, and the callers'
		// holdings and likes checks rely on this.
		assertTrue(idleUntil(() -> ((TextView) d.findViewById(R.id.text_library_total_num)).getText().length() > 0));
		return d;
	}

	@Test
	public void recommendedNewAndCategoryBooksFromTheHomeTab() {
		// Copied so that sorting leaves the store's own list untouched.
		List<JsonObject> books = new ArrayList<>(server.store().list("books"));
		// Most loans first; List.sort is stable, so books with equal loancount keep their store
		// order, and the screen must show them in that same order for the equality check below to
		// pass.
		books.sort(Comparator.comparingInt((JsonObject b) -> b.get("loancount").getAsInt()).reversed());
		// The top ten; subList throws if the seed holds fewer than ten books.
		List<String> mostBorrowed = storeTitles(books.subList(0, 10));
		// A book with no recommend field counts as not recommended.
		List<String> recommended = storeTitles(server.store().find("books", b -> b.has("recommend") && b.get("recommend").getAsBoolean()));
		MainActivity main = startMain();

		// "推荐": the most borrowed books, most loans first
		Activity rec = menu(main, 0);
		ListView l = list(rec, R.id.list_recommed);
		// Waits for exactly ten book rows, the length the expected list was cut to.
		assertTrue(idleUntil(() -> titles(l.getAdapter()).size() == 10));
		assertEquals("推荐", ((TextView) rec.findViewById(R.id.text_title)).getText().toString());
		// Compares order as well as content.
		assertEquals(mostBorrowed, titles(l.getAdapter()));

		// "新书": the library's recommended new books
		Activity nb = menu(main, 1);
		ListView l2 = list(nb, R.id.list_recommed);
		assertTrue(idleUntil(() -> !titles(l2.getAdapter()).isEmpty()));
		assertEquals(recommended, titles(l2.getAdapter()));

		// categories, then the books of 文学 (class numbers starting with I)
		Activity types = menu(main, 5);
		ListView lt = (ListView) types.findViewById(R.id.list_book_type);
		// This category list is a plain ListView with no pull header, so its count is compared
		// directly with the number of category records.
		int cats = server.store().list("categories").size();
		assertTrue(idleUntil(() -> lt.getAdapter().getCount() == cats));
		assertTrue(texts(types).contains("文学"));
		// Row 0 is expected to be 文学, and the title check below confirms it.
		Activity lit = click(types, lt, 0);
		ListView l3 = list(lit, R.id.list_recommed);
		List<String> literature = storeTitles(server.store().find("books", b -> b.get("classno").getAsString().startsWith("I")));
		// A category page shows at most ten books, e.g. a store with four I-class books expects
		// four rows, and one with fifteen expects ten.
		assertTrue(idleUntil(() -> titles(l3.getAdapter()).size() == Math.min(10, literature.size())));
		assertEquals("文学", ((TextView) lit.findViewById(R.id.text_title)).getText().toString());
		// Only membership is checked here, not order.
		assertTrue(literature.containsAll(titles(l3.getAdapter())));

		// the borrow tab's rows: the first three new and most borrowed books
		main.findViewById(R.id.btn_menu_borrow).performClick();
		idleFor(200);
		ListView newRow = (ListView) main.findViewById(R.id.list_new_book_shelves);
		ListView mostRow = (ListView) main.findViewById(R.id.list_book_shelves);
		// Both shelves fill independently, so the wait lasts until each one shows three books.
		assertTrue(idleUntil(() -> titles(newRow.getAdapter()).size() == 3 && titles(mostRow.getAdapter()).size() == 3));
		assertEquals(recommended.subList(0, 3), titles(newRow.getAdapter()));
		assertEquals(mostBorrowed.subList(0, 3), titles(mostRow.getAdapter()));
	}

	@Test
	public void openingABookShowsItsDataCoverAndHoldingsPerLibrary() {
		MainActivity main = startMain();
		BookDetailActivity d = openFirstRecommended(main);
		// The clicked book is read back from the intent extra "book", which ties the store lookups
		// below to the row that was opened.
		Book shown = (Book) d.getIntent().getSerializableExtra("book");
		JsonObject b = server.store().book(shown.getBookId());
		List<String> t = texts(d);
		assertTrue(t.contains(b.get("title").getAsString()));
		assertTrue(t.contains(b.get("author").getAsString()));
		assertTrue(t.contains(b.get("isbn").getAsString()));
		// a guest gets the book's likes (the seed's one), and no "connection expired"
		TextView likes = (TextView) d.findViewById(R.id.text_recommend_number);
		// contentEquals compares the CharSequence from getText without converting it to a String
		// first.
		assertTrue(idleUntil(() -> "1".contentEquals(likes.getText())));
		// An expired-session prompt would appear as a dialog, so no dialog may have been shown at
		// all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// the cover is loaded from the server's cover address
		ImageView cover = (ImageView) d.findViewById(R.id.image_book);
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertTrue(idleUntil(() -> cover.getDrawable() != null));
		// copies on shelf and in all in the book's library, then one row per copy of every library
		List<JsonObject> copies = server.store().holdings(shown.getBookId());
		// Copies of this book held by the book's own library only.
		List<JsonObject> here = server.store().find("holdings", h -> h.get("bookid").getAsLong() == shown.getBookId()
				&& shown.getLibcode().equals(h.get("libcode").getAsString()));
		long onShelf = here.stream().filter(h -> "在架".equals(h.get("status").getAsString())).count();
		// e.g. two of three local copies with status 在架 give 可借阅本数：2 and 总计数：3.
		assertTrue(t.contains("可借阅本数：" + onShelf));
		assertTrue(t.contains("总计数：" + here.size()));
		d.findViewById(R.id.btn_book_offline).performClick();
		// The holdings button shows its rows in an AlertDialog, which is fetched as the latest one
		// shown.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = (ListView) dlg.findViewById(R.id.list);
		// One row per copy across all libraries, in the order store.holdings returns them.
		assertEquals(copies.size(), rows.getAdapter().getCount());
		for (int i = 0; i < copies.size(); i++) {
			OfflineHoldingInfo row = (OfflineHoldingInfo) rows.getAdapter().getItem(i);
			// Rows show the library's name, looked up from its libcode, rather than the code
			// itself.
			assertEquals(server.store().libname(copies.get(i).get("libcode").getAsString()), row.getLibname());
			assertEquals(copies.get(i).get("barcode").getAsString(), row.getBarcode());
		}
		// Shows that the dialog also lists copies from other libraries, not just the book's own.
		assertTrue(copies.size() > here.size());
	}

	@Test
	public void likeAndStoreABookChangeTheCountsAndItShowsUnderMyFavourites() {
		MainActivity main = startMain();
		loginAs(main, "1000001", "123456");
		BookDetailActivity d = openFirstRecommended(main);
		TextView likes = (TextView) d.findViewById(R.id.text_recommend_number);
		TextView stored = (TextView) d.findViewById(R.id.text_store_msg);
		assertTrue(idleUntil(() -> likes.getText().length() > 0));
		// The count is captured after login, so the new like is measured against the count this
		// user sees.
		int before = Integer.parseInt(likes.getText().toString());
		assertEquals("收藏", stored.getText().toString());
		d.findViewById(R.id.btn_recommend).performClick();
		assertTrue(idleUntil(() -> likes.getText().toString().equals(String.valueOf(before + 1))));
		d.findViewById(R.id.btn_store).performClick();
		// The label changes from 收藏 to 已收藏 once the store request succeeds.
		assertTrue(idleUntil(() -> "已收藏".equals(stored.getText().toString())));
		String title = ((TextView) d.findViewById(R.id.text_book_name)).getText().toString();

		// "my favourites" of the personal centre lists the stored book
		main.findViewById(R.id.btn_menu_personal).performClick();
		idleFor(300);
		// The personal centre is the fragment now held in R.id.container.
		PersonalCenterFragment pc = (PersonalCenterFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		pc.getView().findViewById(R.id.btn_my_fav).performClick();
		// The favourites screen is started from the main activity, so it is taken from main rather
		// than from the detail.
		Activity fav = startNext(main);
		assertTrue(idleUntil(() -> texts(fav).contains(title)));
	}

	@Test
	public void aWrittenCommentAppearsInTheBooksComments() {
		MainActivity main = startMain();
		loginAs(main, "1000001", "123456");
		BookDetailActivity d = openFirstRecommended(main);
		d.findViewById(R.id.btn_book_comments).performClick();
		idleFor(300);
		ListView comments = (ListView) d.findViewById(R.id.list_book_common);
		assertTrue(idleUntil(() -> comments.getAdapter() != null));
		// The seed holds no comments for this book, so the list starts empty.
		assertEquals(0, comments.getAdapter().getCount());

		d.findViewById(R.id.btn_comment).performClick();
		// The request intent is peeked before startNext takes the started activity, because
		// receiveResult below has to be given this same intent.
		Intent started = shadowOf(d).peekNextStartedActivityForResult().intent;
		Activity ed = startNext(d);
		((EditText) ed.findViewById(R.id.edit_book_comment)).setText("值得一读的好书");
		ed.findViewById(R.id.btn_comment_submit).performClick();
		assertTrue(idleUntil(ed::isFinishing));
		assertEquals("发表评论成功", ShadowToast.getTextOfLatestToast());
		// Robolectric does not pass results between activities by itself, so the editor's result
		// code and intent are handed to the detail by hand.
		shadowOf(d).receiveResult(started, shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
		assertTrue(idleUntil(() -> comments.getAdapter().getCount() == 1));
		assertTrue(texts(d).contains("值得一读的好书"));
		// The stored comment carries the display name of the logged-in card, not the card number.
		assertEquals("张三", server.store().list("comments").get(0).get("userDisplayName").getAsString());
	}

	@Test
	public void aCommentSubmittedTwiceIsPostedOnce() {
		MainActivity main = startMain();
		loginAs(main, "1000001", "123456");
		BookDetailActivity d = openFirstRecommended(main);
		d.findViewById(R.id.btn_book_comments).performClick();
		idleFor(300);
		d.findViewById(R.id.btn_comment).performClick();
		Activity ed = startNext(d);
		((EditText) ed.findViewById(R.id.edit_book_comment)).setText("值得一读的好书");
		ed.findViewById(R.id.btn_comment_submit).performClick();
		// A second tap before the first request finishes must not post again.
		ed.findViewById(R.id.btn_comment_submit).performClick();
		assertTrue(idleUntil(ed::isFinishing));
		// Gives a second request time to reach the server before the store is counted.
		idleFor(300);
		assertEquals(1, server.store().list("comments").size());
	}

	@Test
	public void sharingABookHandsItsTitleAndLinkToTheShareBoard() {
		// Clears ShareStandIn's recorded state so that shareCount counts only this test's click.
		ShareStandIn.reset();
		MainActivity main = startMain();
		BookDetailActivity d = openFirstRecommended(main);
		Book shown = (Book) d.getIntent().getSerializableExtra("book");
		d.findViewById(R.id.linearlayout_share).performClick();
		assertEquals(1, ShareStandIn.shareCount);
		assertTrue(ShareStandIn.lastText.contains(shown.getTitle()));
		assertNotNull(ShareStandIn.lastUrl);
		// The link identifies the book by its bookid query parameter.
		assertTrue(ShareStandIn.lastUrl.contains("bookid=" + shown.getBookId()));
		// The shared text embeds the link itself as well as the title.
		assertTrue(ShareStandIn.lastText.contains(ShareStandIn.lastUrl));
	}

	@Test
	public void aGuestsLikeAsksForALoginAndIsMadeAfterIt() {
		MainActivity main = startMain();
		BookDetailActivity d = openFirstRecommended(main);
		TextView likes = (TextView) d.findViewById(R.id.text_recommend_number);
		d.findViewById(R.id.btn_recommend).performClick();
		// A guest's like starts the login screen for a result, and its intent is kept so the
		// result can be routed back.
		Intent started = shadowOf(d).peekNextStartedActivityForResult().intent;
		LoginActivity login = startNext(d);
		((EditText) login.findViewById(R.id.edit_user_name)).setText("1000001");
		((EditText) login.findViewById(R.id.edit_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(idleUntil(login::isFinishing));
		// Book likes are stored as praises whose target is "book:" followed by the book id and
		// whose optype is 2.
		String target = "book:" + ((Book) d.getIntent().getSerializableExtra("book")).getBookId();
		// Counted after login but before the result is delivered, when the deferred like has not
		// been sent yet.
		int before = server.store().find("praises", p -> target.equals(p.get("target").getAsString())
				&& p.get("optype").getAsInt() == 2).size();
		// Delivering the login result is what makes the detail send the like.
		shadowOf(d).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(idleUntil(() -> likes.getText().toString().equals(String.valueOf(before + 1))));
		// The newest praise must belong to the card that just logged in.
		assertEquals("1000001", server.store().list("praises").get(server.store().list("praises").size() - 1).get("card").getAsString());
	}
}
