/*
 * Walks the reader-purchase flows that start from home grid entry 3. A reader of a library without
 * the ST option gets a dialog and no new screen. Reader 1000002 reaches the purchase main screen,
 * selects a book online or by scanning in a store, and reserves it. The online reservation then
 * shows under current loans, where it can be cancelled. Private fields of the online activity are
 * read by reflection to reach its type popup and book adapter, and the store's pay4uReservations
 * records confirm each outcome.
 */
package com.renlavan.sdll.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.renlavan.sdll.mylib.activity.BorrowActivity;
import com.renlavan.sdll.mylib.activity.MainActivity;
import com.renlavan.sdll.mylib.data.BorrowInfo;
import com.renlavan.sdll.mylib.data.Pay4UBook;
import com.renlavan.sdll.mylib.activity.prepay.PrePayBookScanActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrePayBookScanDetailsActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrePayBookStoreScanResultActivity;
import com.google.zxing.BarcodeFormat;

import com.renlavan.mylib.view.PopType;
import com.renlavan.sdll.mylib.activity.prepay.PrePayBookMainActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrePayBookOnLineActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrePayBookOnLineDetailsActivity;
import com.renlavan.sdll.mylib.swipelistview.SwipeListView;

import com.umeng.socialize.ShareStandIn;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** "You pick, the library buys" from MainActivity: online, by scan in a store, and the "ST" check. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Pay4uTest extends AppTest {

	/** Clicks the home tab's grid entry at position. */
	private static void clickHomeEntry(MainActivity main, int position) {
		// Selecting the home tab first makes the container fragment the home one, whose grid holds
		// the entries used here: position 3 for purchase and 6 for current loans.
		main.findViewById(R.id.btn_menu_home).performClick();
		idleFor(200);
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container);
		AdapterView<?> grid = (AdapterView<?>) f.getView().findViewById(R.id.grid_menu);
		// The child at position is passed as the clicked view, so the entry must be among the
		// grid's laid-out children.
		grid.performItemClick(grid.getChildAt(position), position, position);
		idleFor(100);
	}

	@Test
	public void readerWithoutStGetsTheBeingCreatedMessage() {
		MainActivity main = startMain();
		loginAs(main, "1000001", "123456");
		clickHomeEntry(main, 3);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		assertEquals("正在创建中，敬请期待", shadowOf(d).getTitle().toString());
		// No activity is started, so the dialog is the only response.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	/** Logs in the reader of the ST library and opens online book selection from the home entry. */
	private static PrePayBookOnLineActivity openOnlineSelection(MainActivity main) {
		loginAs(main, "1000002", "654321");
		clickHomeEntry(main, 3);
		PrePayBookMainActivity pay = startNext(main);
		// Moving on only after the main screen shows this library's name ensures its data has
		// arrived.
		assertTrue(idleUntil(() -> texts(pay).toString().contains("书香园区")));
		pay.findViewById(R.id.btn_online_select_book).performClick();
		return startNext(pay);
	}

	@Test
	public void reserveOnlineShowsInCurrentLoansAndCancels() {
		MainActivity main = startMain();
		PrePayBookOnLineActivity online = openOnlineSelection(main);
		// The type list is the content view of the PopType popup held in popType. The test clicks
		// position 1, so more than one row is needed.
		PopType pop = field(online, "popType");
		ListView types = (ListView) pop.getContentView();
		assertTrue(idleUntil(() -> types.getAdapter().getCount() > 1));
		types.performItemClick(null, 1, 1);
		SwipeListView list = (SwipeListView) online.findViewById(R.id.list_online_book);
		// adapter holds the online book list, whose count rises once the chosen type's page
		// arrives.
		BaseAdapter books = field(online, "adapter");
		assertTrue(idleUntil(() -> books.getCount() > 0));
		list.performItemClick(null, 0, 0);
		PrePayBookOnLineDetailsActivity details = startNext(online);
		assertTrue(texts(details).contains("人间词话"));
		// Resetting makes lastUrl reflect only the share from the title bar's right button.
		ShareStandIn.reset();
		details.findViewById(R.id.btn_right).performClick();
		assertTrue(ShareStandIn.lastUrl, ShareStandIn.lastUrl.endsWith("&libcode=&bookid="));
		details.findViewById(R.id.btn_select_book).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm dialog uses a custom layout, so its button is found by id. On success a new
		// dialog replaces it, which is detected by identity.
		confirm.findViewById(R.id.btn_dialog_confirmed).performClick();
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm));
		assertEquals("申请成功，图书到馆后将通知您", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// it shows under current loans (home tab, 当前借阅), and is cancelled there
		clickHomeEntry(main, 6);
		BorrowActivity borrow = startNext(main);
		ListView loans = (ListView) borrow.findViewById(R.id.current_borrow_list);
		assertTrue(idleUntil(() -> row(loans, "人间词话") >= 0));
		int at = row(loans, "人间词话");
		// getView builds the row straight from the adapter, so its button can be clicked without
		// the list laying it out.
		View v = loans.getAdapter().getView(at, null, loans);
		Button cancel = (Button) v.findViewById(R.id.btn_opereate_book);
		assertEquals("取消代购", cancel.getText().toString());
		cancel.performClick();
		assertTrue(idleUntil(() -> row(loans, "人间词话") < 0));
		// After the cancel, no reservation in state 1 may remain in the store.
		assertEquals(0, server.store().find("pay4uReservations", p -> p.get("state").getAsInt() == 1).size());
	}

	@Test
	public void anotherTypeAfterAShortPageStillLoads() {
		MainActivity main = startMain();
		PrePayBookOnLineActivity online = openOnlineSelection(main);
		PopType pop = field(online, "popType");
		ListView types = (ListView) pop.getContentView();
		// More than two types are needed, since positions 1 and 2 are both clicked.
		assertTrue(idleUntil(() -> types.getAdapter().getCount() > 2));
		BaseAdapter books = field(online, "adapter");
		// one book in the first type: a short page, the last one
		types.performItemClick(null, 1, 1);
		assertTrue(idleUntil(() -> books.getCount() > 0));
		// the other type still loads its book
		types.performItemClick(null, 2, 2);
		assertTrue(idleUntil(() -> books.getCount() > 0));
		// The second type's book must be on screen, not just some rows.
		assertTrue(texts(online).toString().contains("数据结构"));
	}

	@Test
	public void scanInAStoreAndReserve() throws Exception {
		// The barcode is set before any activity starts, so the scan screen reads it when it
		// opens.
		cameraSees("9787500050025", BarcodeFormat.EAN_13);
		MainActivity main = startMain();
		loginAs(main, "1000002", "654321");
		clickHomeEntry(main, 3);
		PrePayBookMainActivity pay = startNext(main);
		pay.findViewById(R.id.btn_at_book_store).performClick();
		PrePayBookScanActivity scan = startNext(pay);
		// the scanner reads the still image, looks the ISBN up and opens the result
		assertTrue(idleUntil(() -> shadowOf(scan).peekNextStartedActivity() != null));
		PrePayBookStoreScanResultActivity result = startNext(scan);
		ListView found = (ListView) result.findViewById(R.id.list_scan_result);
		// The scanned ISBN must match exactly one store book.
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("数据结构", ((Pay4UBook) found.getAdapter().getItem(0)).getTitle());
		found.performItemClick(null, 0, 0);
		PrePayBookScanDetailsActivity details = startNext(result);
		assertTrue(texts(details).contains("数据结构"));
		details.findViewById(R.id.btn_borrow).performClick();
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("申请成功，图书到馆后将通知您", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The reservation must be stored under the scanned book's bookid, 2.
		assertEquals(1, server.store().find("pay4uReservations", p -> p.get("bookid").getAsInt() == 2).size());
	}

	/** Index of the current loans row whose title is title, or -1. */
	private static int row(ListView list, String title) {
		// A linear scan over adapter items cast to BorrowInfo, where the first matching title
		// wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (title.equals(((BorrowInfo) list.getAdapter().getItem(i)).getTitle()))
				return i;
		return -1;
	}

	/**
	 * Reads a field declared on the object's own class only, not on a superclass. If the field's
	 * type differs from T, the unchecked cast fails with ClassCastException at the caller's
	 * assignment.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
