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

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Book lists of my study: making one, adding books, editing and deleting it; collecting another's. */
public class BookListTest extends AppTest {

	private static AlertDialog shownDialog() {
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static int rows(ListView l) {
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Types name and description into the list's name dialog and confirms. */
	private static void nameList(AddMyListActivity add, String name, String desc) {
		add.findViewById(R.id.btn_add_my_book_list_name).performClick();
		AlertDialog d = shownDialog();
		ViewGroup form = (ViewGroup) shadowOf(d).getView();
		((EditText) form.getChildAt(0)).setText(name);
		((EditText) form.getChildAt(1)).setText(desc);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> !d.isShowing()));
		add.findViewById(R.id.btn_menu_right).performClick();
		assertTrue(idleUntil(add::isFinishing));
	}

	@Test
	public void makeFillRenameAndDeleteAList() {
		MainActivity main = startMain();
		loginAs(main, "1000002", "654321");
		main.findViewById(R.id.btn_menu_my_study).performClick();
		idleFor(300);
		MyStudyFragment study = (MyStudyFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		assertTrue(idleUntil(() -> texts(study.getView()).contains("李四的书房")));
		study.getView().findViewById(R.id.btn_booklist).performClick();
		MyListActivity lists = startNext(main);
		ListView l = ((PullToRefreshListView) lists.findViewById(R.id.list)).getRefreshableView();
		idleFor(500);
		int before = rows(l);
		// make it
		lists.findViewById(R.id.btn_menu_right).performClick();
		AddMyListActivity add = startNext(lists);
		nameList(add, "枕边书", "睡前读的书");
		JsonObject shelf = server.store().one("shelves", "shelfname", "枕边书");
		assertEquals("睡前读的书", shelf.get("description").getAsString());
		returnTo(lists, add);
		assertTrue(idleUntil(() -> rows(l) == before + 1));
		int at = -1;
		for (int i = 0; i < rows(l); i++)
			if ("枕边书".equals(((MyStudyBookList) l.getAdapter().getItem(i + l.getHeaderViewsCount())).getShelfname()))
				at = i;
		l.performItemClick(null, at + l.getHeaderViewsCount(), 0);
		MyListDetailActivity detail = startNext(lists);
		GridView books = ((PullToRefreshGridView) detail.findViewById(R.id.grid_my_book_list)).getRefreshableView();
		assertTrue(idleUntil(() -> books.getAdapter().getCount() == 1)); // only the add cell
		// add two books of the study
		books.getAdapter().getView(0, null, books).findViewById(R.id.item_add_image_book).performClick();
		AddBooksToListActivity pick = startNext(detail);
		GridView all = ((PullToRefreshGridView) pick.findViewById(R.id.grid_collect_books)).getRefreshableView();
		assertTrue(idleUntil(() -> all.getAdapter() != null && all.getAdapter().getCount() == 3));
		all.getAdapter().getView(0, null, all).findViewById(R.id.item_image_book).performClick();
		all.getAdapter().getView(1, null, all).findViewById(R.id.item_image_book).performClick();
		pick.findViewById(R.id.btn_menu_right).performClick();
		String shelfid = shelf.get("shelfid").getAsString();
		assertTrue(idleUntil(() -> server.store().where("shelfBooks", "shelfid", shelfid).size() == 2));
		assertTrue(idleUntil(pick::isFinishing));
		returnTo(detail, pick);
		assertTrue(idleUntil(() -> books.getAdapter().getCount() == 3)); // two books and the add cell
		// rename it
		detail.findViewById(R.id.text_my_book_list_name).performClick();
		AddMyListActivity edit = startNext(detail);
		nameList(edit, "床头书", "睡前读的书");
		assertEquals("床头书", shelf.get("shelfname").getAsString());
		assertEquals(1, server.store().where("shelves", "libid", "5001").stream().filter(s -> s.get("shelfid").getAsString().equals(shelfid)).count());
		returnTo(detail, edit);
		assertEquals("床头书", ((TextView) detail.findViewById(R.id.text_my_book_list_name)).getText().toString());
		detail.findViewById(R.id.btn_menu_left).performClick();
		returnTo(lists, detail);
		assertTrue(idleUntil(() -> texts(l).contains("床头书")));
		// delete it from its row
		int row = texts(l).contains("古典文学书单") ? 1 : 0;
		l.getAdapter().getView(row + l.getHeaderViewsCount(), null, l).findViewById(R.id.btn_fav_booklist_item).performClick();
		shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> server.store().one("shelves", "shelfid", shelfid) == null
				&& server.store().where("shelfBooks", "shelfid", shelfid).isEmpty()));
		assertTrue(idleUntil(() -> rows(l) == before && !texts(l).contains("床头书")));
	}

	@Test
	public void collectAnotherReadersListFromDiscovery() {
		MainActivity main = startMain();
		loginAs(main, "1000001", "123456");
		main.findViewById(R.id.btn_menu_discovery).performClick();
		idleFor(300);
		main.findViewById(R.id.btn_book_list).performClick();
		idleFor(300);
		ListView l = ((PullToRefreshListView) main.findViewById(R.id.list_book_friends)).getRefreshableView();
		assertTrue(idleUntil(() -> rows(l) > 0));
		int at = -1;
		for (int i = 0; i < rows(l); i++)
			if ("古典文学书单".equals(((MyStudyBookList) l.getAdapter().getItem(i + l.getHeaderViewsCount())).getShelfname()))
				at = i;
		l.performItemClick(null, at + l.getHeaderViewsCount(), 0);
		MyListDetailActivity other = startNext(main);
		GridView books = ((PullToRefreshGridView) other.findViewById(R.id.grid_my_book_list)).getRefreshableView();
		assertTrue(idleUntil(() -> books.getAdapter().getCount() > 0));
		other.findViewById(R.id.btn_menu_right).performClick();
		assertTrue(idleUntil(() -> "收藏书单成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
		String shelfid = server.store().one("shelves", "shelfname", "古典文学书单").get("shelfid").getAsString();
		assertEquals(1, server.store().find("praises", p -> "1000001".equals(p.get("card").getAsString())
				&& ("shelf:" + shelfid).equals(p.get("target").getAsString()) && p.get("optype").getAsInt() == 3).size());
	}
}
