/*
 * Runs the app's borrowing flows from MainActivity against LibraryServer: borrowing for delivery,
 * refusals for short deposit or points, reserving and cancelling, renewing, the loan history,
 * parcels and their locker password, taking books from the locker, returns by scanned codes, and
 * changing the pick-up point. Each test seeds or edits records in server.store(), reaches its
 * screens through the borrow tab, the home tab's tiles or the personal tab, and checks both the
 * texts the adapters draw and the store's records. Scans are fed by cameraSees, which draws a code
 * image and names it in a system property that AppTest clears after each test. mainController
 * keeps the main screen so it can be paused once the test ends.
 */
package com.renlavan.sdll.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.renlavan.sdll.mylib.activity.BookDetailActivity;
import com.renlavan.sdll.mylib.activity.BorrowActivity;
import com.renlavan.sdll.mylib.activity.MainActivity;
import com.renlavan.sdll.mylib.activity.PackageActivity;
import com.renlavan.sdll.mylib.activity.prepay.DepositInActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrepayDepositActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrepayDespoitAndCreditActivity;
import com.renlavan.sdll.mylib.data.BookOrder;
import com.renlavan.sdll.mylib.data.Book;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Borrowing, reserving, loans, parcels, the locker, the pick-up point and returns,
 * driven from MainActivity against the stub server.
 */
public class BorrowTest extends AppTest {

	/**
	 * Set by startAs so that pauseMain stops the same instance; it stays null if startAs was not
	 * called, which pauseMain checks.
	 */
	private ActivityController<MainActivity> mainController;

	/**
	 * The home tab's banner timer outlives a test and posts to its still-resumed fragment, whose
	 * pager shares AppUtility's slider list with the next test's screens: pause the main screen.
	 */
	@After
	public void pauseMain() {
		if (mainController != null)
			mainController.pause().stop();
	}

	/** Starts the app, lets the home screen settle, and logs the reader in. */
	MainActivity startAs(String card, String password) {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() creates, starts and resumes the activity; the idle after it lets the home
		// screen's first requests come in before the login starts its own.
		mainController = Robolectric.buildActivity(MainActivity.class, launch).setup();
		MainActivity main = mainController.get();
		idleFor(500);
		loginAs(main, card, password);
		return main;
	}

	/** From the borrow tab's new and most-borrowed lists, opens the detail of the book with this title. */
	static BookDetailActivity openBook(MainActivity main, String title) {
		main.findViewById(R.id.btn_menu_borrow).performClick();
		assertTrue(idleUntil(() -> main.findViewById(R.id.list_book_shelves) != null));
		StringBuilder seen = new StringBuilder();
		// The new-books list is searched before the most-borrowed list, and the first row whose
		// title matches is clicked; each list searched has to fill within idleUntil's time-out or
		// the test fails, and seen collects every title for the failure message.
		for (int id : new int[] { R.id.list_new_book_shelves, R.id.list_book_shelves }) {
			ListView list = (ListView) main.findViewById(id);
			assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
			ListAdapter a = list.getAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				seen.append(((Book) a.getItem(i)).getTitle()).append(' ');
				if (title.equals(((Book) a.getItem(i)).getTitle())) {
					list.performItemClick(null, i, i);
					// startNext builds the detail screen from the intent the item click recorded.
					return startNext(main);
				}
			}
		}
		throw new AssertionError(title + " is not on the borrow tab: " + seen);
	}

	/** The texts of each row of a list, as its adapter draws them. */
	static List<List<String>> rows(ListView list) {
		List<List<String>> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// A null adapter gives an empty result instead of an exception; getView with a null
		// convertView draws every row afresh, including rows that would be off screen.
		for (int i = 0; a != null && i < a.getCount(); i++)
			out.add(texts(a.getView(i, null, list)));
		return out;
	}

	static boolean anyRow(ListView list, String text) {
		for (List<String> r : rows(list))
			if (r.contains(text))
				return true;
		return false;
	}

	/** Opens one of the home tab's menu tiles (positions as HomeFragment fills them). */
	static <T extends Activity> T homeTile(MainActivity main, int position) {
		main.findViewById(R.id.btn_menu_home).performClick();
		assertTrue(idleUntil(() -> main.findViewById(R.id.grid_menu) != null));
		GridView grid = (GridView) main.findViewById(R.id.grid_menu);
		// startNext's cast is unchecked, so a tile that opens another screen than the caller
		// expects fails with a ClassCastException where the result is assigned.
		grid.performItemClick(null, position, position);
		return startNext(main);
	}

	/** Opens the book, confirms the borrow dialog (it borrows or reserves, as the screen decides). */
	private BookDetailActivity borrow(MainActivity main, String title) {
		BookDetailActivity d = openBook(main, title);
		// The text starting with 总计数 shows the copies have loaded; the extra idle lets replies
		// that change nothing visible arrive before the borrow button is pressed.
		assertTrue(idleUntil(() -> texts(d).stream().anyMatch(t -> t.startsWith("总计数"))));
		idleFor(300);
		// The borrow button opens an information dialog, and confirming it sends the request; this
		// returns without waiting, so callers wait on a toast, dialog, screen or store record.
		d.findViewById(R.id.btn_book_borrow).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		info.findViewById(R.id.btn_confirm).performClick();
		return d;
	}

	private static ListView currentLoans(BorrowActivity loans, int count) {
		assertTrue(idleUntil(() -> loans.findViewById(R.id.current_borrow_list) != null));
		ListView list = (ListView) loans.findViewById(R.id.current_borrow_list);
		// count covers seeded loans plus orders made in the test; for reader 1000001, two seeded
		// loans plus one new borrow give 3.
		assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
		return list;
	}

	/** The row of a list whose texts contain text. */
	static View row(ListView list, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			// List.contains matches whole texts, not parts of them, and the first matching row is
			// returned.
			if (texts(v).contains(text))
				return v;
		}
		throw new AssertionError(text + " not in " + rows(list));
	}

	@Test
	public void borrowForDelivery() {
		MainActivity main = startAs("1000001", "123456");
		BookDetailActivity d = openBook(main, "骆驼祥子");
		// The borrowable count appearing shows the detail has finished loading.
		assertTrue(idleUntil(() -> texts(d).contains("可借阅本数：2")));
		d.findViewById(R.id.btn_book_borrow).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		// The dialog names the reader's pick-up point before the borrow is confirmed.
		assertTrue(texts(info.getWindow().getDecorView()).contains("文化路社区服务点"));
		info.findViewById(R.id.btn_confirm).performClick();
		// A second, different dialog showing is the borrow's success dialog.
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != info && ShadowDialog.getLatestDialog().isShowing()));
		Dialog ok = ShadowDialog.getLatestDialog();
		assertTrue(texts(ok.getWindow().getDecorView()).contains("借阅成功"));
		// The copy the order took is marked 预借 in the store.
		assertEquals("预借", server.store().holding("T0300019").get("status").getAsString());

		// the success dialog leads to the current loans: the order is listed, on its way
		ok.findViewById(R.id.text_current_borrow).performClick();
		// The success dialog's link starts the loans screen from the detail screen; the borrowed
		// order is listed alongside the two seeded loans.
		ListView list = currentLoans(startNext(d), 3);
		assertTrue(texts(row(list, "骆驼祥子")).contains("配送中"));

		// and as a parcel bound for the reader's pick-up point
		PackageActivity parcels = homeTile(main, 7);
		assertTrue(idleUntil(() -> parcels.findViewById(R.id.list_package) != null));
		ListView plist = (ListView) parcels.findViewById(R.id.list_package);
		assertTrue(idleUntil(() -> plist.getAdapter() != null && plist.getAdapter().getCount() == 1));
		List<String> parcel = rows(plist).get(0);
		assertTrue(parcel.contains("文化路社区服务点"));
		assertTrue(parcel.contains("包裹配送中"));
	}

	/** Waits for the screen that from starts, and shows it. */
	private static Activity nextScreen(Activity from) {
		// The refusal screens are started only once the server has answered, so this waits for the
		// intent before building the screen, unlike startNext alone.
		assertTrue(idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
		return startNext(from);
	}

	@Test
	public void shortDepositIsRefused() {
		// The reader's record is edited before login, and the server answers later requests from
		// the changed value.
		server.store().reader("1000001").addProperty("deposit", 0.0);
		MainActivity main = startAs("1000001", "123456");
		BookDetailActivity d = borrow(main, "骆驼祥子");
		assertTrue(idleUntil(() -> "押金不足，请转入押金".equals(ShadowToast.getTextOfLatestToast())));
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(DepositInActivity.class.getName(), next.getComponent().getClassName());
		// The deposit screen is started with the amount still needed, formatted with two decimals.
		assertEquals("100.00", next.getStringExtra("deposit_need"));

		// short of both deposit and points (-8): each amount in its place
		server.store().reader("1000001").addProperty("points", 0);
		// With points also at 0, the second attempt leads to the combined screen, which shows each
		// amount.
		Activity both = nextScreen(borrow(main, "骆驼祥子"));
		assertTrue(both instanceof PrepayDespoitAndCreditActivity);
		assertTrue(texts(both).containsAll(Arrays.asList("还需押金：100.00 元", "还需积分：1")));

		// a book dearer than the deposit asks a deposit of its price (-2)
		server.store().reader("1000001").addProperty("deposit", 100.0);
		// With the deposit restored to 100.00, book 7 priced at 125.00 asks for a deposit by
		// price, and none of the three refused attempts created an order.
		server.store().book(7).addProperty("price", "CNY 125.00");
		Activity byPrice = nextScreen(borrow(main, "骆驼祥子"));
		assertTrue(byPrice instanceof PrepayDepositActivity);
		assertTrue(texts(byPrice).contains("按书价缴纳押金 125.00 元"));
		assertTrue(server.store().list("orders").isEmpty());
	}

	@Test
	public void overdueLoanShowsItsDueDate() {
		MainActivity main = startAs("1000002", "654321");
		ListView list = currentLoans(homeTile(main, 6), 1);
		// The row shows only the date of the due time: substring(0, 10) keeps the yyyy-MM-dd part
		// of daysAgo's text.
		assertEquals("到期时间:" + daysAgo(10).substring(0, 10), dueOf(row(list, "史记选")));
		assertTrue(texts(row(list, "史记选")).contains("已超期"));
	}

	@Test
	public void reserveABookThatIsOutAndCancel() {
		// every copy of 三国演义 is out
		for (String bc : new String[] { "T0300007", "T0300008", "T0300009" })
			server.store().holding(bc).addProperty("status", "借出");
		MainActivity main = startAs("1000001", "123456");
		BookDetailActivity d = borrow(main, "三国演义");
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		String said = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// said is passed as the assertion message, so a failure shows the text the server sent.
		assertTrue(said, said.startsWith("预约书成功。"));

		BorrowActivity loans = homeTile(main, 6);
		ListView list = currentLoans(loans, 3);
		View reserved = row(list, "三国演义");
		assertTrue(texts(reserved).contains("预约排队中"));
		// On a reserved row the operate button cancels the reservation, and the list drops from 3
		// rows to 2.
		reserved.findViewById(R.id.btn_opereate_book).performClick();
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));
		assertEquals("取消预约成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** The dialog message once a new alert dialog shows. */
	static String nextAlert(AlertDialog before) {
		// Dialogs are compared by identity with the one showing before the action, so only a newly
		// shown dialog counts; null accepts any showing dialog.
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String dueOf(View row) {
		for (String t : texts(row))
			if (t.startsWith("到期时间:"))
				return t;
		throw new AssertionError("no due date in " + texts(row));
	}

	@Test
	public void renewALoanAndCancelAPendingBorrow() {
		MainActivity main = startAs("1000001", "123456");
		borrow(main, "骆驼祥子");
		// The order has to exist before the loans screen opens, or the screen would list only the
		// two seeded loans.
		assertTrue(idleUntil(() -> server.store().list("orders").size() == 1));
		BorrowActivity loans = homeTile(main, 6);
		ListView list = currentLoans(loans, 3);

		String due = dueOf(row(list, "呐喊"));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		row(list, "呐喊").findViewById(R.id.btn_opereate_book).performClick();
		assertEquals("续借成功。", nextAlert(before));
		assertTrue(idleUntil(() -> !dueOf(row(list, "呐喊")).equals(due)));
		// Comparing the texts as strings orders them by time, since both share the 到期时间: prefix
		// and a fixed-width yyyy-MM-dd date.
		assertTrue(dueOf(row(list, "呐喊")).compareTo(due) > 0);
		// The store counts the renewal on copy T0300013.
		assertEquals(1, server.store().first("loans", l -> "T0300013".equals(l.get("barcode").getAsString())).get("loancount").getAsInt());

		AlertDialog renewed = ShadowAlertDialog.getLatestAlertDialog();
		// On the pending borrow's row the operate button cancels the borrow, and the copy goes
		// back to 在架.
		row(list, "骆驼祥子").findViewById(R.id.btn_opereate_book).performClick();
		assertEquals("取消借阅成功", nextAlert(renewed));
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));
		assertEquals("在架", server.store().holding("T0300019").get("status").getAsString());
	}

	/** Switches the loans screen to its history and gives the texts of its grid, the day headers after the books. */
	private static List<String> history(BorrowActivity loans) {
		loans.findViewById(R.id.btn_history_borrow).performClick();
		assertTrue(idleUntil(() -> loans.findViewById(R.id.history_borrow_grid) != null));
		AbsListView grid = (AbsListView) loans.findViewById(R.id.history_borrow_grid);
		assertTrue(idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		List<String> seen = new ArrayList<>();
		// Cell views are read first, then each day header from the wrapped sticky-header adapter;
		// the texts are flattened into one list, so callers only check membership.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			seen.addAll(texts(grid.getAdapter().getView(i, null, grid)));
		StickyGridHeadersBaseAdapter days = ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < days.getNumHeaders(); i++)
			seen.addAll(texts(days.getHeaderView(i, null, grid)));
		return seen;
	}

	/** The time n days ago, as the store writes it. */
	static String daysAgo(int n) {
		// The long literal keeps the product from overflowing int; e.g. 120 days is 10,368,000,000
		// ms, beyond int's range. The time is formatted in the JVM's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - n * 86400000L));
	}

	@Test
	public void loanHistoryListsReturnedBooks() {
		// borrowed before the screen's three months, returned within them
		server.store().list("history").add(JsonParser.parseString("{card:'1000001',bookid:8,barcode:'T0300022',libcode:'SDLL',"
				+ "loandate:'" + daysAgo(120) + "',returndate:'" + daysAgo(60) + "'}").getAsJsonObject());
		MainActivity main = startAs("1000001", "123456");
		// The home tile at position 6 opens the loans screen, whose history the helper reads.
		List<String> seen = history(homeTile(main, 6));
		assertTrue(seen.toString(), seen.contains("骆驼祥子") && seen.contains("三国演义"));
		assertTrue(!seen.contains("红楼梦") && !seen.contains("边城"));
		// grouped under the borrowing day, not the return day
		assertTrue(seen.toString(), seen.contains(daysAgo(40).substring(0, 10)) && !seen.contains(daysAgo(21).substring(0, 10)));
	}

	private static ListView packages(Activity parcels, int count) {
		// The whole lookup runs in one condition, so each poll finds the list and adapter again if
		// they appear or change later.
		assertTrue(idleUntil(() -> parcels.findViewById(R.id.list_package) != null
				&& ((ListView) parcels.findViewById(R.id.list_package)).getAdapter() != null
				&& ((ListView) parcels.findViewById(R.id.list_package)).getAdapter().getCount() == count));
		return (ListView) parcels.findViewById(R.id.list_package);
	}

	@Test
	public void parcelsTheirLogAndLockerPassword() {
		// a parcel picked up ten days ago, and one from the east branch at the point, by its courier
		server.store().list("orders").add(JsonParser.parseString("{orderid:'800001',card:'1000001',kind:'borrow',bookid:3,"
				+ "barcode:'T0300007',libcode:'SDLL',appartmentcode:'A0101',ostatus:9,boxpwd:'',created:'" + daysAgo(10) + "'}").getAsJsonObject());
		server.store().list("orders").add(JsonParser.parseString("{orderid:'800002',card:'1000001',kind:'borrow',bookid:3,barcode:'T0300009',"
				+ "libcode:'SDLLDC',appartmentcode:'A0101',ostatus:4,boxpwd:'',created:'" + daysAgo(1) + "',deliveryName:'顺丰速运',"
				+ "deliveryOrderno:'SF1001'}").getAsJsonObject());
		MainActivity main = startAs("1000001", "123456");
		borrow(main, "骆驼祥子");
		// Three orders: the two seeded ones and the new borrow; deliverOrders is then called on
		// the server before the parcels screen loads.
		assertTrue(idleUntil(() -> server.store().list("orders").size() == 3));
		server.deliverOrders();

		PackageActivity parcels = homeTile(main, 7);
		ListView current = packages(parcels, 2);
		// Row 0 is order 800002, the only one carrying courier fields, so only it shows the
		// courier's name and number.
		assertTrue(rows(current).get(0).containsAll(Arrays.asList("顺丰速运", "SF1001")) && !rows(current).get(1).contains("SF1001"));
		assertEquals("SDLLDC", ((BookOrder) current.getAdapter().getItem(0)).getItemList().get(0).getLibCode());
		View parcel = current.getAdapter().getView(1, null, current);
		assertTrue(texts(parcel).contains("包裹已到达，请尽快取书"));
		parcel.findViewById(R.id.text_package_pwd).performClick();
		assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		// The expected password is read from the store's order for book 7, the one just borrowed.
		String pwd = server.store().first("orders", o -> "7".equals(o.get("bookid").getAsString())).get("boxpwd").getAsString();
		assertEquals("取书密码：" + pwd, ShadowToast.getTextOfLatestToast());
		// one password for both parcels at the point, issued for each
		assertTrue(rows(current).get(0).contains("取书密码：" + pwd) && rows(current).get(1).contains("取书密码：" + pwd));
		// Order 800002, at the same point, has been given the same password in the store.
		assertEquals(pwd, server.store().one("orders", "orderid", "800002").get("boxpwd").getAsString());

		// the parcel's log
		parcel.findViewById(R.id.btn_check_package_detail).performClick();
		Activity detail = startNext(parcels);
		ListView log = (ListView) detail.findViewById(R.id.list_package_status);
		assertTrue(idleUntil(() -> log.getAdapter().getCount() == 2));
		// The log shows one line per step, and each row's first text is the step.
		assertEquals("读者在网上预借", rows(log).get(0).get(0));
		assertEquals("图书已到达", rows(log).get(1).get(0));

		// past parcels
		parcels.findViewById(R.id.btn_history_borrow).performClick();
		idleFor(300);
		List<String> past = rows(packages(parcels, 1)).get(0);
		// The past tab shows the picked-up order 800001, with its id after PK.
		assertTrue(past.toString(), past.contains("已取书") && past.contains("PK800001"));
	}

	/** Opens a row of the personal tab. */
	static <T extends Activity> T personalRow(MainActivity main, int id) {
		main.findViewById(R.id.btn_menu_personal).performClick();
		// isShown also checks the parents' visibility, so the click waits until the row is really
		// on screen.
		assertTrue(idleUntil(() -> main.findViewById(id) != null && main.findViewById(id).isShown()));
		main.findViewById(id).performClick();
		return startNext(main);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void takeBooksFromTheLockerByScanningIt() throws Exception {
		MainActivity main = startAs("1000001", "123456");
		borrow(main, "骆驼祥子");
		assertTrue(idleUntil(() -> server.store().list("orders").size() == 1));
		server.deliverOrders();

		// The QR code holds the reader's pick-up point code, the appartmentcode the seeded orders
		// use; the personal tab's row opens the scanner, which reads the image.
		cameraSees("A0101", BarcodeFormat.QR_CODE);
		personalRow(main, R.id.btn_borrow_book);
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		assertEquals("取书成功，共1册，请在30天内归还", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("借出", server.store().holding("T0300019").get("status").getAsString());
		// Taking the book turns the order into a loan, giving the reader three loans.
		assertEquals(3, server.store().where("loans", "card", "1000001").size());
	}

	@Test
	public void chooseAnotherPickUpPoint() {
		MainActivity main = startAs("1000001", "123456");
		Activity mine = personalRow(main, R.id.btn_fetch_book_location);
		assertTrue(idleUntil(() -> texts(mine).contains("文化路社区服务点")));
		mine.findViewById(R.id.btn_change_find_book_location).performClick();
		Activity change = startNext(mine);
		ListView points = (ListView) change.findViewById(R.id.list_find_book_location);
		// Four pick-up points are offered; the chosen row's button asks for confirmation before
		// the change is sent.
		assertTrue(idleUntil(() -> points.getAdapter().getCount() == 4));
		row(points, "平江书屋").findViewById(R.id.btn_set_default_location_item).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> change.isFinishing()));
		assertEquals("取书点已更换", ShadowToast.getTextOfLatestToast());
		assertEquals("A0102", server.store().reader("1000001").get("appartmentcode").getAsString());

		// the pick-up point screen shows the new point, and so does the personal centre
		shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(idleUntil(() -> texts(mine).contains("平江书屋")));
		// Leaving the personal tab and opening it again shows it afresh with the changed point.
		main.findViewById(R.id.btn_menu_home).performClick();
		idleFor(200);
		main.findViewById(R.id.btn_menu_personal).performClick();
		assertTrue(idleUntil(() -> main.findViewById(R.id.text_personal_pick_number) != null));
		assertEquals("A0102", ((TextView) main.findViewById(R.id.text_personal_pick_number)).getText().toString());

		// the next borrow goes there
		BookDetailActivity d = openBook(main, "骆驼祥子");
		assertTrue(idleUntil(() -> texts(d).contains("可借阅本数：2")));
		d.findViewById(R.id.btn_book_borrow).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(texts(info.getWindow().getDecorView()).contains("平江书屋"));
		info.findViewById(R.id.btn_confirm).performClick();
		assertTrue(idleUntil(() -> server.store().list("orders").size() == 1));
		// The new order carries the new point's code.
		assertEquals("A0102", server.store().list("orders").get(0).get("appartmentcode").getAsString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void selfServiceReturn() throws Exception {
		MainActivity main = startAs("1000001", "123456");
		cameraSees("P001", BarcodeFormat.QR_CODE);
		// The QR code P001 picks the return machine, and tile 4 opens the scanner, which reads it
		// and names the machine.
		Activity scanner = homeTile(main, 4);
		assertEquals("扫描成功,请扫描图书上的条码号", nextAlert(null));
		assertTrue(texts(scanner).contains("总馆自助还书机"));

		// a barcode that is not on loan is refused with the server's message
		cameraSees("T0300014", BarcodeFormat.CODE_128);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("自助还书失败，条码T0300014不是您的在借图书", nextAlert(ask));

		// a loaned book is returned
		cameraSees("T0300013", BarcodeFormat.CODE_128);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An accepted return shows a custom dialog with the return button instead of an alert, and
		// the copy goes back to 在架.
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != refused && ShadowDialog.getLatestDialog().isShowing()));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_return_book) != null);
		assertEquals("在架", server.store().holding("T0300013").get("status").getAsString());

		// it left the current loans and shows in the history
		BorrowActivity loans = homeTile(main, 6);
		// Only one current loan is left, and the returned book appears in the history.
		ListView list = currentLoans(loans, 1);
		assertTrue(!anyRow(list, "呐喊"));
		assertTrue(history(loans).contains("呐喊"));
	}

	@Test
	public void preReturnQueryListsBooksAndWhereTheyWent() {
		// 呐喊 was returned at the main library's machine
		server.store().list("prereturns").add(JsonParser.parseString("{card:'1000001',barcode:'T0300013',title:'呐喊',author:'鲁迅',"
				+ "libcode:'SDLL',localcode:'SDLL',precode:'P001',prename:'总馆自助还书机',prereturntime:'2026-01-05 10:00:00',"
				+ "state:'1',statename:'已还书'}").getAsJsonObject());
		MainActivity main = startAs("1000001", "123456");
		Activity scanner = homeTile(main, 4);
		// The scanner's text_select_image link opens the pre-return query screen.
		scanner.findViewById(R.id.text_select_image).performClick();
		Activity query = startNext(scanner);
		ListView list = (ListView) query.findViewById(R.id.returnbook_list);
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1));
		List<String> book = rows(list).get(0);
		assertTrue(book.toString(), book.containsAll(Arrays.asList("呐喊", "T0300013", "已还书", "总馆自助还书机")));
	}
}
