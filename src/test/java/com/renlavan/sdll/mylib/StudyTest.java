/*
 * Robolectric tests of the my-study tab and a study's books: naming and placing a study, scanning
 * ISBNs onto its shelf, making a book lendable or removing it, and what another reader may see.
 * They also cover borrowing from card 1000002's study and how its owner confirms or refuses the
 * delivery. Tests log a card in and open the tab with openStudy. Screens are walked by clicks and
 * startNext, and each outcome is checked both on screen and in the server store, reached through
 * studyOf, reader and the store's queries. borrowFromLisi sets up the loan that the last two tests
 * start from.
 */
package com.renlavan.sdll.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.activity.MainActivity;
import com.renlavan.sdll.mylib.activity.StudyInfoActivity;
import com.renlavan.sdll.mylib.activity.mystudy.MyStudyFragment;
import com.renlavan.sdll.mylib.activity.mystudy.MyStudySettingActivity;
import com.renlavan.sdll.mylib.wheel.WheelView;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renlavan.sdll.mylib.activity.mystudy.CollectBooksActivity;
import com.renlavan.sdll.mylib.activity.mystudy.MyStudyScanActivity;
import com.renlavan.sdll.mylib.activity.mystudy.ShowBookDetailsActivity;
import com.renlavan.sdll.mylib.activity.mystudy.DeliverBookActivity;
import com.renlavan.sdll.mylib.activity.mystudy.MyStudyBorrowBookListActivity;
import android.support.v4.app.Fragment;
import com.renlavan.sdll.mylib.data.FindBook;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import android.widget.PopupWindow;
import org.robolectric.RuntimeEnvironment;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.activity.mystudy.UnrecoginzedIsbnActivity;
import com.renlavan.sdll.mylib.data.BookType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My study: its settings, scanning ISBNs onto its shelf, editing its books, lending and delivering. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudyTest extends AppTest {

	private static AlertDialog shownDialog() {
		// Waits for the latest dialog to show but does not assert it, so a caller may get a dialog
		// that is not showing or null.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The category names the tab's grid shows. */
	private static List<String> categories(MyStudyFragment study) {
		// Every item of the category grid is cast to BookType, and its category name is taken.
		GridView g = (GridView) study.getView().findViewById(R.id.grid_collection_book_list);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			l.add(((BookType) g.getAdapter().getItem(i)).getCatename());
		return l;
	}

	private MyStudyFragment openStudy(MainActivity main) {
		// The my-study tab button, then 300 ms so its fragment is in the container.
		main.findViewById(R.id.btn_menu_my_study).performClick();
		idleFor(300);
		return (MyStudyFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private JsonObject studyOf(String card) {
		// The store links a card to its study through the reader's userId.
		String userId = server.store().reader(card).get("userId").getAsString();
		return server.store().one("studies", "userId", userId);
	}

	@Test
	public void settingsNameAndLocateTheStudy() {
		MainActivity main = startMain();
		loginAs(main, "1000001", "123456");
		MyStudyFragment study = openStudy(main);
		// Waits for the study's seeded name before opening the settings.
		assertTrue(idleUntil(() -> texts(study.getView()).contains("张三的书房")));
		main.findViewById(R.id.btn_menu_right).performClick();
		MyStudySettingActivity set = startNext(main);
		// the name through its dialog
		set.findViewById(R.id.btn_edit_name).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view is the EditText holding the name.
		EditText name = (EditText) shadowOf(d).getView();
		name.setText("三味书屋");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> !d.isShowing()));
		((EditText) set.findViewById(R.id.edit_my_study_dis)).setText("童书和历史");
		// the region from the wheels
		set.findViewById(R.id.text_my_study_location).performClick();
		((WheelView) set.findViewById(R.id.id_province)).setCurrentItem(1);
		set.findViewById(R.id.btn_select_area).performClick();
		String where = ((TextView) set.findViewById(R.id.text_my_study_location)).getText().toString();
		// The right menu button saves and closes the settings.
		set.findViewById(R.id.btn_menu_right).performClick();
		assertTrue(idleUntil(set::isFinishing));
		JsonObject s = studyOf("1000001");
		assertEquals("三味书屋", s.get("libname").getAsString());
		assertEquals("童书和历史", s.get("description").getAsString());
		// The label must equal province, city and region as stored, joined by single spaces.
		assertEquals(where, s.get("province").getAsString() + " " + s.get("city").getAsString() + " " + s.get("region").getAsString());
		// A non-empty province shows that the wheel choice was stored.
		assertTrue(s.get("province").getAsString().length() > 0);
		// back on the tab, which reloads the study
		returnTo(main, set);
		assertTrue(idleUntil(() -> texts(study.getView()).contains("三味书屋")));
		assertTrue(texts(study.getView()).contains(where));
		// the position: the study moves to where the reader is
		main.findViewById(R.id.btn_menu_right).performClick();
		MyStudySettingActivity set2 = startNext(main);
		idleFor(300);
		// The location button sends the app's current position; the stored latitude must match
		// MainApplication.getLatitude() within 1e-6.
		set2.findViewById(R.id.btn_location).performClick();
		assertTrue(idleUntil(() -> "更新书房位置成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(MainApplication.getLatitude(), studyOf("1000001").get("latitude").getAsDouble(), 1e-6);
	}

	@Test
	public void scanningAddsAKnownBookAndKeepsAnUnknownIsbn() throws Exception {
		MainActivity main = startMain();
		loginAs(main, "1000001", "123456");
		MyStudyFragment study = openStudy(main);
		assertTrue(idleUntil(() -> texts(study.getView()).contains("张三的书房")));
		cameraSees("9787500010012", BarcodeFormat.EAN_13); // 红楼梦, 文学
		main.findViewById(R.id.btn_menu_left).performClick();
		MyStudyScanActivity scan = startNext(main);
		// The first frame's book is offered in a pick dialog that shows its title.
		AlertDialog pick = shownDialog();
		assertTrue(texts(pick.getWindow().getDecorView()).contains("红楼梦"));
		cameraSees("9780000000002", BarcodeFormat.EAN_13); // the next frame: an ISBN the catalogue does not know
		// Confirming adds the known book; the scanner then meets the unknown ISBN of the next
		// frame and shows another dialog.
		pick.findViewById(R.id.btn_confirm).performClick();
		// Waits for a showing dialog other than the pick dialog.
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != pick && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		AlertDialog unknown = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button keeps the unknown ISBN on the server.
		unknown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> server.store().where("unknownIsbns", "isbn", "9780000000002").size() == 1));
		// Cleared before leaving the scanner, so no later scan sees this image.
		System.clearProperty("stub.scan.image");
		scan.findViewById(R.id.btn_menu_left).performClick();
		returnTo(main, scan);
		// on the shelf (latest books) and under its category, and the unknown one among the unrecognised
		assertTrue(idleUntil(() -> categories(study).contains("文学") && categories(study).contains("待识别图书")));
		GridView latest = (GridView) study.getView().findViewById(R.id.grid_lastest_books);
		assertTrue(idleUntil(() -> latest.getAdapter().getCount() == 1));
		GridView types = (GridView) study.getView().findViewById(R.id.grid_collection_book_list);
		// The category's position is looked up by name; the id argument is not used.
		types.performItemClick(null, categories(study).indexOf("文学"), 0);
		CollectBooksActivity books = startNext(main);
		GridView grid = ((PullToRefreshGridView) books.findViewById(R.id.grid_collect_books)).getRefreshableView();
		assertTrue(idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
		assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains("红楼梦"));
		types.performItemClick(null, categories(study).indexOf("待识别图书"), 0);
		// The unrecognised-ISBN screen is started from the fragment's activity.
		UnrecoginzedIsbnActivity un = startNext(study.getActivity());
		ListView isbns = (ListView) un.findViewById(R.id.list);
		assertTrue(idleUntil(() -> isbns.getAdapter().getCount() == 1));
		// Tapping the ISBN row opens its form for a title and an author.
		isbns.performItemClick(null, 0, 0);
		idleFor(300);
		((EditText) un.findViewById(R.id.edit_book_name)).setText("无名之书");
		((EditText) un.findViewById(R.id.edit_book_auther)).setText("佚名");
		un.findViewById(R.id.btn_save).performClick();
		assertTrue(idleUntil(() -> "已提交，等待识别".equals(ShadowToast.getTextOfLatestToast())));
		// The entry is stored as a new record with the ISBN, the title and the author typed in.
		JsonObject entered = server.store().first("nsbooks", o -> "9780000000002".equals(o.get("isbn").getAsString()));
		assertEquals("无名之书", entered.get("title").getAsString());
		assertEquals("佚名", entered.get("author").getAsString());
	}

	/** Opens the book with catalogue id bookid from the tab's latest-books grid. */
	private ShowBookDetailsActivity openLatest(MainActivity main, MyStudyFragment study, long bookid) {
		GridView latest = (GridView) study.getView().findViewById(R.id.grid_lastest_books);
		assertTrue(idleUntil(() -> latest.getAdapter().getCount() > 0));
		int at = -1;
		for (int i = 0; i < latest.getAdapter().getCount(); i++)
			if (String.valueOf(bookid).equals(String.valueOf(((BookList) latest.getAdapter().getItem(i)).getBookid())))
				at = i;
		latest.performItemClick(null, at, 0);
		ShowBookDetailsActivity book = startNext(main);
		TextView name = (TextView) book.findViewById(R.id.text_book_name);
		// Waits until the book's name is filled in, so the details have loaded.
		assertTrue(idleUntil(() -> name.getText().length() > 0));
		return book;
	}

	@Test
	public void ownerMakesABookLendableWithAFeeAndRemovesAnother() {
		MainActivity main = startMain();
		loginAs(main, "1000002", "654321");
		MyStudyFragment study = openStudy(main);
		// copy 3 (book 11) is for sale, so it is in: make it lendable for a fee of 5, in two copies
		ShowBookDetailsActivity book = openLatest(main, study, 11);
		View editor = book.findViewById(R.id.layout_edit_coolect_books);
		// The editor stays hidden until the owner taps the right menu button.
		assertFalse(editor.isShown());
		book.findViewById(R.id.btn_menu_right).performClick();
		assertTrue(editor.isShown());
		book.findViewById(R.id.radio_borrow).performClick();
		book.findViewById(R.id.btn_collect_borrow_fee).performClick();
		((ListView) book.findViewById(R.id.list_select_money)).performItemClick(null, 1, 0);
		book.findViewById(R.id.radio_borrow_number).performClick();
		EditText number = (EditText) book.findViewById(R.id.edit_book_number);
		assertTrue(number.isShown());
		number.setText("2");
		// In edit mode, the same right button saves.
		book.findViewById(R.id.btn_menu_right).performClick();
		// Two copies of book 11 with status 1 and money 5.0 must exist afterwards.
		assertTrue(idleUntil(() -> server.store().find("studyBooks", c -> c.get("bookid").getAsLong() == 11
				&& "1".equals(c.get("status").getAsString()) && c.get("money").getAsDouble() == 5.0).size() == 2));
		TextView status = (TextView) book.findViewById(R.id.text_book_status);
		// The screen shows the lendable status and the total of two copies.
		assertTrue(idleUntil(() -> "待出借".equals(status.getText().toString()) && texts(book).contains("总计本数:2")));
		book.findViewById(R.id.btn_menu_left).performClick();
		returnTo(main, book);
		// copy 2 (book 10) is removed from the study
		idleFor(500);
		ShowBookDetailsActivity other = openLatest(main, study, 10);
		other.findViewById(R.id.btn_menu_right).performClick();
		View delete = other.findViewById(R.id.btn_coolect_book_delete);
		assertTrue(delete.isShown());
		// The delete asks for confirmation in a dialog.
		delete.performClick();
		AlertDialog ask = shownDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(other::isFinishing));
		// The study book with id 2 is gone from the store.
		assertEquals(null, server.store().one("studyBooks", "id", 2));
		returnTo(main, other);
		GridView latest = (GridView) study.getView().findViewById(R.id.grid_lastest_books);
		// The tab's latest grid is down to three books.
		assertTrue(idleUntil(() -> latest.getAdapter().getCount() == 3));
	}

	@Test
	public void anotherReaderSeesNoOwnerControlsOnAStudyBook() {
		MainActivity main = startMain();
		loginAs(main, "1000001", "123456");
		// The book-meet list of the discovery tab lists the studies.
		ListView studies = (ListView) discovery(main, R.id.btn_book_meet).getView().findViewById(android.R.id.list);
		assertTrue(idleUntil(() -> studies.getAdapter() != null && studies.getAdapter().getCount() >= 4));
		studies.performItemClick(null, 2, 2); // 李四的书房
		StudyInfoActivity info = startNext(main);
		GridView books = ((PullToRefreshGridView) info.findViewById(R.id.grid_show_book)).getRefreshableView();
		assertTrue(idleUntil(() -> books.getAdapter() != null && books.getAdapter().getCount() > 0));
		books.performItemClick(null, 0, 0);
		ShowBookDetailsActivity book = startNext(info);
		assertTrue(idleUntil(() -> ((TextView) book.findViewById(R.id.text_book_name)).length() > 0));
		// Each of these owner controls must be hidden for a reader who does not own the study.
		for (int id : new int[] { R.id.btn_menu_right, R.id.layout_edit_coolect_books, R.id.radio_group, R.id.btn_coolect_book_delete, R.id.list_select_money })
			assertFalse(book.findViewById(id).isShown());
	}

	/**
	 * 张三 borrows 西游记 (book 2) of 李四's study 5001 from discovery's books, told and charged the
	 * loan price (1) and the config's logistics fee (20); then 李四 logs in.
	 */
	private void borrowFromLisi(MainActivity main) {
		loginAs(main, "1000001", "123456");
		// The points are read first so that the charge can be checked afterwards.
		int points = server.store().reader("1000001").get("points").getAsInt();
		Fragment books = discovery(main, R.id.btn_books);
		// The list belongs to the child fragment inside the books fragment.
		ListView newest = (ListView) books.getChildFragmentManager().findFragmentById(R.id.child_container).getView()
				.findViewById(android.R.id.list);
		assertTrue(idleUntil(() -> newest.getAdapter() != null && newest.getAdapter().getCount() > 5));
		int at = -1;
		// The type check skips rows that are not books; the last 西游记 row is taken.
		for (int i = 0; i < newest.getAdapter().getCount(); i++)
			if (newest.getAdapter().getItem(i) instanceof FindBook && "西游记".equals(((FindBook) newest.getAdapter().getItem(i)).getTitle()))
				at = i;
		newest.performItemClick(null, at, at);
		ShowBookDetailsActivity book = startNext(main);
		View borrow = book.findViewById(R.id.btn_book_borrow);
		assertTrue(idleUntil(() -> texts(book).contains("西游记") && borrow.isShown()));
		borrow.performClick();
		AlertDialog ask = shownDialog();
		// The prompt states the total: the loan price 1 plus the fee of 20 gives 21.
		assertEquals("借阅该书需要21积分？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> server.store().where("studyLoans", "bookid", 2).size() == 1));
		// Exactly those 21 points leave card 1000001.
		assertEquals(points - 21, server.store().reader("1000001").get("points").getAsInt());
		// Logs out, then logs in card 1000002, the study's owner, for the caller.
		AppUtility.logout(RuntimeEnvironment.getApplication());
		loginAs(main, "1000002", "654321");
	}

	private static ListView listOf(Activity a, int id) {
		// The pull list's inner ListView, whose count includes its header and footer rows.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	@Test
	public void ownerSeesLendableAndLentBooksAndConfirmsADelivery() {
		MainActivity main = startMain();
		borrowFromLisi(main); // 西游记, copy 1
		// The owner's points before the delivery, to show they rise.
		int points = server.store().reader("1000002").get("points").getAsInt();
		MyStudyFragment study = openStudy(main);
		assertTrue(idleUntil(() -> texts(study.getView()).contains("已出借图书 （共1本）")));
		assertTrue(texts(study.getView()).contains("待出借图书 （共1本）"));
		// the lendable books: 论语译注 (drifting) is left
		study.getView().findViewById(R.id.btn_can_borrow_books).performClick();
		MyStudyBorrowBookListActivity lendable = startNext(main);
		ListView l = listOf(lendable, R.id.list);
		// The header and footer rows are subtracted, leaving exactly one book.
		assertTrue(idleUntil(() -> l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == 1));
		assertTrue(texts(l.getAdapter().getView(l.getHeaderViewsCount(), null, l)).contains("论语译注"));
		// the lent books: 西游记
		study.getView().findViewById(R.id.btn_borrowed_books).performClick();
		MyStudyBorrowBookListActivity lent = startNext(main);
		ListView b = listOf(lent, R.id.list);
		assertTrue(idleUntil(() -> b.getAdapter().getCount() - b.getHeaderViewsCount() - b.getFooterViewsCount() == 1));
		assertTrue(texts(b.getAdapter().getView(b.getHeaderViewsCount(), null, b)).contains("西游记"));
		// the delivery: confirmed on the books-to-deliver screen
		study.getView().findViewById(R.id.btn_deliver_books).performClick();
		DeliverBookActivity deliver = startNext(main);
		ListView d = listOf(deliver, R.id.list_deliver);
		assertTrue(idleUntil(() -> d.getAdapter().getCount() - d.getHeaderViewsCount() - d.getFooterViewsCount() == 1));
		// The row view is built from the adapter at the first data position, after the headers.
		View row = d.getAdapter().getView(d.getHeaderViewsCount(), null, d);
		assertTrue(texts(row).contains("西游记"));
		row.findViewById(R.id.item_button_confirm_deliver).performClick();
		// Confirming marks the loan delivered on the server, and the row leaves the list.
		assertTrue(idleUntil(() -> "delivered".equals(server.store().list("studyLoans").get(0).get("state").getAsString())));
		assertTrue(idleUntil(() -> d.getAdapter().getCount() - d.getHeaderViewsCount() - d.getFooterViewsCount() == 0));
		// The owner's points rise once the delivery is confirmed.
		assertTrue(server.store().reader("1000002").get("points").getAsInt() > points);
	}

	@Test
	public void refusingADeliveryWithAReasonPutsTheBookBack() {
		MainActivity main = startMain();
		borrowFromLisi(main);
		// The borrower's points after the charge, to show some come back.
		int points = server.store().reader("1000001").get("points").getAsInt();
		MyStudyFragment study = openStudy(main);
		// The tab's own delivery list is a plain ListView without header rows, so row 0 is the
		// loan.
		ListView d = (ListView) study.getView().findViewById(R.id.list_deliver_books);
		assertTrue(idleUntil(() -> d.getAdapter().getCount() == 1));
		d.getAdapter().getView(0, null, d).findViewById(R.id.item_button_refuse_deliver).performClick();
		// The refuse button opens a popup listing the reasons.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView reasons = (ListView) pop.getContentView().findViewById(R.id.list);
		assertTrue(reasons.getAdapter().getCount() > 0);
		// Choosing the first reason refuses the loan with that reason code.
		reasons.performItemClick(null, 0, 0);
		JsonObject loan = server.store().list("studyLoans").get(0);
		assertTrue(idleUntil(() -> "refused".equals(loan.get("state").getAsString())));
		assertTrue(loan.get("reasoncode").getAsString().length() > 0);
		// The refusal puts study book 1 back to status 1.
		assertEquals("1", server.store().one("studyBooks", "id", 1).get("status").getAsString());
		// The borrower gets points back.
		assertTrue(server.store().reader("1000001").get("points").getAsInt() > points);
	}
}
