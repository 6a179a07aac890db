/*
 * Drives the book-list screens of my study through the app's own activities and checks both what
 * they show and what LibraryServer's store holds afterwards. The first test goes from
 * MainActivity's study tab into MyListActivity, AddMyListActivity, MyListDetailActivity and
 * AddBooksToListActivity. Each child screen is built with startNext from the intent its parent
 * recorded, and its result is handed back with returnTo before the parent is checked. The second
 * test sends ApiHelper's other-shelf query directly and reads the lists it leaves in AppUtility.
 * The private helpers wait for dialogs, count data rows without header or footer views, and read
 * list names from adapters.
 */
package com.renlavan.sdll.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.sdll.mylib.activity.MainActivity;
import com.renlavan.sdll.mylib.activity.mystudy.AddBooksToListActivity;
import com.renlavan.sdll.mylib.activity.mystudy.AddMyListActivity;
import com.renlavan.sdll.mylib.activity.mystudy.MyListActivity;
import com.renlavan.sdll.mylib.activity.mystudy.MyListDetailActivity;
import com.renlavan.sdll.mylib.activity.mystudy.MyStudyFragment;
import com.renlavan.sdll.mylib.data.MyStudyBookList;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Book lists of my study: making one, adding books, editing and deleting it; other readers' lists. */
public class BookListTest extends AppTest {

	/**
	 * Waits, for at most idleUntil's ten seconds, for the latest alert dialog to be showing, then
	 * returns it whether or not the wait succeeded, so a caller fails on its first use of the
	 * dialog.
	 */
	private static AlertDialog shownDialog() {
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Pull-to-refresh lists count their header and footer views in the adapter, so these are
	 * subtracted to count only book lists; e.g. 4 adapter items with one header and one footer
	 * give 2 rows.
	 */
	private static int rows(ListView l) {
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Types name and description into the list's name dialog and confirms. */
	private static void nameList(AddMyListActivity add, String name, String desc) {
		// The name button opens an alert dialog whose custom view holds the name field as child 0
		// and the description field as child 1; the casts below rely on that order.
		add.findViewById(R.id.btn_add_my_book_list_name).performClick();
		AlertDialog d = shownDialog();
		ViewGroup form = (ViewGroup) shadowOf(d).getView();
		((EditText) form.getChildAt(0)).setText(name);
		((EditText) form.getChildAt(1)).setText(desc);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> !d.isShowing()));
		// Confirming only closes the dialog; the right menu button sends the list, and the wait
		// for the screen to finish comes before the caller reads the store.
		add.findViewById(R.id.btn_menu_right).performClick();
		assertTrue(idleUntil(add::isFinishing));
	}

	/** The names of the book lists a grid or list shows. */
	private static List<String> names(android.widget.AdapterView<?> g) {
		List<String> l = new ArrayList<>();
		// Items that are not MyStudyBookList are skipped, so the result holds only list names, in
		// adapter order.
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			if (g.getAdapter().getItem(i) instanceof MyStudyBookList)
				l.add(((MyStudyBookList) g.getAdapter().getItem(i)).getShelfname());
		return l;
	}

	@Test
	public void makeFillRenameAndDeleteAList() {
		MainActivity main = startMain();
		loginAs(main, "1000002", "654321");
		main.findViewById(R.id.btn_menu_my_study).performClick();
		idleFor(300);
		MyStudyFragment study = (MyStudyFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		// The study tab loads asynchronously; its name appearing shows the data has arrived before
		// the grid is read.
		assertTrue(idleUntil(() -> texts(study.getView()).contains("李四的书房")));
		// the tab shows the study's lists
		GridView tabLists = (GridView) study.getView().findViewById(R.id.grid_booklist);
		assertTrue(idleUntil(() -> names(tabLists).equals(Arrays.asList("古典文学书单"))));
		study.getView().findViewById(R.id.btn_booklist).performClick();
		MyListActivity lists = startNext(main);
		ListView l = ((PullToRefreshListView) lists.findViewById(R.id.list)).getRefreshableView();
		idleFor(500);
		// The starting row count is taken after the list has loaded, and later checks compare
		// against before and before + 1, so the test does not depend on how many lists exist.
		int before = rows(l);
		// make it
		lists.findViewById(R.id.btn_menu_right).performClick();
		AddMyListActivity add = startNext(lists);
		nameList(add, "枕边书", "睡前读的书");
		// The rename check further down reads this same object again, so the test expects the
		// store to update the record in place.
		JsonObject shelf = server.store().one("shelves", "shelfname", "枕边书");
		assertEquals("睡前读的书", shelf.get("description").getAsString());
		returnTo(lists, add);
		assertTrue(idleUntil(() -> rows(l) == before + 1));
		// Finds the new list among the data rows; adapter positions are offset by the header count
		// both when reading an item and when clicking it.
		int at = -1;
		for (int i = 0; i < rows(l); i++)
			if ("枕边书".equals(((MyStudyBookList) l.getAdapter().getItem(i + l.getHeaderViewsCount())).getShelfname()))
				at = i;
		l.performItemClick(null, at + l.getHeaderViewsCount(), 0);
		MyListDetailActivity detail = startNext(lists);
		GridView books = ((PullToRefreshGridView) detail.findViewById(R.id.grid_my_book_list)).getRefreshableView();
		// A new list shows a single cell, the add cell at position 0.
		assertTrue(idleUntil(() -> books.getAdapter().getCount() == 1)); // only the add cell
		TextView count = (TextView) detail.findViewById(R.id.text_my_book_list_number);
		assertTrue(idleUntil(() -> "共0本".contentEquals(count.getText())));
		// add two books of the study
		books.getAdapter().getView(0, null, books).findViewById(R.id.item_add_image_book).performClick();
		AddBooksToListActivity pick = startNext(detail);
		GridView all = ((PullToRefreshGridView) pick.findViewById(R.id.grid_collect_books)).getRefreshableView();
		assertTrue(idleUntil(() -> all.getAdapter() != null && all.getAdapter().getCount() == 3));
		// Positions 0 and 1 of the three books offered are selected, and the right menu button
		// sends the selection.
		all.getAdapter().getView(0, null, all).findViewById(R.id.item_image_book).performClick();
		all.getAdapter().getView(1, null, all).findViewById(R.id.item_image_book).performClick();
		pick.findViewById(R.id.btn_menu_right).performClick();
		String shelfid = shelf.get("shelfid").getAsString();
		assertTrue(idleUntil(() -> server.store().where("shelfBooks", "shelfid", shelfid).size() == 2));
		assertTrue(idleUntil(pick::isFinishing));
		returnTo(detail, pick);
		// Once the result is back, the detail reloads: two books plus the add cell make 3 adapter
		// items.
		assertTrue(idleUntil(() -> books.getAdapter().getCount() == 3)); // two books and the add cell
		assertEquals("共2本", count.getText().toString());
		// rename it
		detail.findViewById(R.id.text_my_book_list_name).performClick();
		// The same AddMyListActivity edits the list when started from the detail's name; the
		// description is entered unchanged.
		AddMyListActivity edit = startNext(detail);
		nameList(edit, "床头书", "睡前读的书");
		assertEquals("床头书", shelf.get("shelfname").getAsString());
		// The rename has to change the existing shelf rather than add one: exactly one shelf of
		// study 5001 carries this shelf id.
		assertEquals(1, server.store().where("shelves", "libid", "5001").stream().filter(s -> s.get("shelfid").getAsString().equals(shelfid)).count());
		returnTo(detail, edit);
		assertEquals("床头书", ((TextView) detail.findViewById(R.id.text_my_book_list_name)).getText().toString());
		detail.findViewById(R.id.btn_menu_left).performClick();
		// The back button finishes the detail, and its result makes MyListActivity reload and show
		// the new name.
		returnTo(lists, detail);
		assertTrue(idleUntil(() -> texts(l).contains("床头书")));
		// back on the tab, which shows it too
		lists.findViewById(R.id.btn_menu_left).performClick();
		returnTo(main, lists);
		// The study tab's grid now shows two lists, the seeded one and the renamed one.
		assertTrue(idleUntil(() -> names(tabLists).contains("床头书") && names(tabLists).size() == 2));
		// delete it from its row
		study.getView().findViewById(R.id.btn_booklist).performClick();
		MyListActivity again = startNext(main);
		ListView l2 = ((PullToRefreshListView) again.findViewById(R.id.list)).getRefreshableView();
		assertTrue(idleUntil(() -> rows(l2) == before + 1));
		// Picks the row to delete. If 古典文学书单 is shown, the new list is taken to be row 1,
		// otherwise row 0; e.g. rows 古典文学书单, 床头书 give row 1.
		int row = texts(l2).contains("古典文学书单") ? 1 : 0;
		l2.getAdapter().getView(row + l2.getHeaderViewsCount(), null, l2).findViewById(R.id.btn_fav_booklist_item).performClick();
		shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting has to remove both the shelf and every shelfBooks entry with its id.
		assertTrue(idleUntil(() -> server.store().one("shelves", "shelfid", shelfid) == null
				&& server.store().where("shelfBooks", "shelfid", shelfid).isEmpty()));
		assertTrue(idleUntil(() -> rows(l2) == before && !texts(l2).contains("床头书")));
	}

	/**
	 * The list names otherShelfList answers, asked as FindFriendsBookListFragment asks (the reader's
	 * own libid, type, location); that screen has no way in, so its request is sent here.
	 */
	private static List<String> otherLists(MainActivity main, String ownLibid, int type, double lat, double lng) throws Exception {
		// A one-element array lets the callback lambda, which can capture only effectively final
		// locals, report the reply; the or-assignment keeps it true once the awaited handle and
		// result have come.
		boolean[] in = { false };
		new ApiHelper((handle, result, msg) -> in[0] |= handle == 165 && result == 1, main, null)
				.queryOtherShelfList(ownLibid, type, lat, lng, 1, 10);
		assertTrue(idleUntil(() -> in[0]));
		List<String> l = new ArrayList<>();
		// The answer is read from AppUtility's static book-list store, which the reply fills,
		// right after this call's own reply has come in.
		for (MyStudyBookList b : AppUtility.getMyStudyBookLists().getBookLists())
			l.add(b.getShelfname());
		return l;
	}

	@Test
	public void otherReadersListsComeInTheOrderAsked() throws Exception {
		MainActivity main = startMain();
		// 李四 (study 5001) is not answered his own list
		assertEquals(Arrays.asList("科普入门书单"), otherLists(main, "5001", 3, 36.68, 117.05));
		// nearest first: 科普入门书单 is in Jinan (study 5002), 古典文学书单 in 李四's city
		assertEquals(Arrays.asList("科普入门书单", "古典文学书单"), otherLists(main, "", 3, 36.68, 117.05));
		// From these coordinates the order of the nearest-first query flips, so its order follows
		// the point asked.
		assertEquals(Arrays.asList("古典文学书单", "科普入门书单"), otherLists(main, "", 3, 31.32, 120.68));
		// newest first, and most collected first (张三 collected 古典文学书单)
		assertEquals(Arrays.asList("古典文学书单", "科普入门书单"), otherLists(main, "", 1, 36.68, 117.05));
		assertEquals(Arrays.asList("古典文学书单", "科普入门书单"), otherLists(main, "", 2, 36.68, 117.05));
	}
}
