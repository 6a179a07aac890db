/*
 * Exercises the discovery tab under Robolectric: the study list and its map, books placed in other
 * readers' studies, following a study, and favouring a study book, each checked on screen and,
 * where it writes, in the test server's store. Discovery content sits in child fragments of
 * FindFragment, so views are reached through the fragment in R.id.find_container and, for book
 * lists, one level deeper in R.id.child_container. Screens started by a tap are taken with
 * startNext from the activity that started them.
 */
package com.renlavan.sdll.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.activity.MainActivity;
import com.renlavan.sdll.mylib.activity.StudyInfoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.sdll.mylib.activity.mystudy.ShowBookDetailsActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.MyFanActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.MyFavActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.MyFocusActivity;
import com.renlavan.sdll.mylib.data.FindBook;
import com.renlavan.sdll.mylib.data.StudyInfo;
import com.renlavan.sdll.mylib.fragment.FindFragment;

import java.util.ArrayList;
import java.util.List;

import android.widget.GridView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Discovery: studies near the reader, books in others' studies, following, fans and favourites. */
public class DiscoveryTest extends AppTest {

	/** Opens the discovery tab and waits for its study list. */
	private FindFragment openDiscovery(MainActivity main) {
		main.findViewById(R.id.btn_menu_discovery).performClick();
		idleFor(200);
		// After the tab switch, the main container holds the discovery fragment.
		return (FindFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static Fragment child(FindFragment find) {
		// The child fragment is replaced when the view changes, e.g. from list to map or from
		// studies to books, so it is looked up again each time rather than kept.
		return find.getChildFragmentManager().findFragmentById(R.id.find_container);
	}

	@Test
	public void studiesAreListedByDistanceAndShownOnTheMap() {
		MainActivity main = startMain();
		FindFragment find = openDiscovery(main);
		ListView list = (ListView) child(find).getView().findViewById(android.R.id.list);
		// At least four entries, header included, must arrive before the first two studies are
		// read.
		assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4));
		ListAdapter a = list.getAdapter();
		// header row first, then the nearest study (Jinan) ahead of the far one
		assertEquals("赵六的书房", ((StudyInfo) a.getItem(1)).getLibname());
		assertEquals("李四的书房", ((StudyInfo) a.getItem(2)).getLibname());
		// the distance from the stand-in's location (Jinan)
		assertTrue(texts(list).contains("3.5km"));

		// the title bar's map button: one pin per study, a tap on a pin opens that study
		find.getView().findViewById(R.id.btn_menu_right).performClick();
		idleFor(100);
		MapView map = (MapView) child(find).getView().findViewById(R.id.map_my_book_location);
		// One overlay per study, in the same order as the list, so the nearest study is pin 0.
		List<Overlay> pins = map.getMap().getOverlays();
		assertEquals(2, pins.size());
		assertEquals("赵六的书房", ((Marker) pins.get(0)).getTitle());
		// performMarkerClick returns true when a listener handled the tap.
		assertTrue(map.getMap().performMarkerClick((Marker) pins.get(1)));
		// The study screen is started from the main activity hosting the fragment.
		StudyInfoActivity study = startNext(main);
		assertTrue(texts(study).contains("李四的书房"));
	}

	/** The titles of a pull-to-refresh list's rows (the header row left out). */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// Rows that are not FindBook, such as the header, are skipped.
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof FindBook)
				out.add(((FindBook) a.getItem(i)).getTitle());
		return out;
	}

	@Test
	public void booksOfOthersStudiesNewestHotAndSearched() {
		MainActivity main = startMain();
		FindFragment find = openDiscovery(main);
		find.getView().findViewById(R.id.btn_books).performClick();
		idleFor(100);
		Fragment books = child(find);
		// The book list lives in a grandchild fragment inside R.id.child_container.
		ListView newest = (ListView) books.getChildFragmentManager().findFragmentById(R.id.child_container).getView()
				.findViewById(android.R.id.list);
		// Waits for the first page of five books.
		assertTrue(idleUntil(() -> titles(newest).size() == 5));
		// newest first: 史记选 went into 赵六's study three days ago
		assertEquals("史记选", titles(newest).get(0));

		books.getView().findViewById(R.id.btn_book_hot).performClick();
		// The hot ordering reloads the same list view, so newest is reused, and the wait holds
		// until the first row changes to 西游记.
		assertTrue(idleUntil(() -> titles(newest).size() == 5 && "西游记".equals(titles(newest).get(0))));

		((EditText) books.getView().findViewById(R.id.edit_search_key)).setText("Java");
		books.getView().findViewById(R.id.btn_search).performClick();
		idleFor(100);
		// A search swaps in a new child fragment, so its list is looked up again.
		ListView found = (ListView) books.getChildFragmentManager().findFragmentById(R.id.child_container).getView()
				.findViewById(android.R.id.list);
		assertTrue(idleUntil(() -> titles(found).size() == 1));
		assertEquals("Java 编程入门", titles(found).get(0));
		// Each result row names the study the book comes from.
		assertTrue(texts(found).contains("来自：赵六的书房"));
	}

	@Test
	public void followingAStudyMakesMeItsOwnersFan() {
		MainActivity main = startMain();
		loginAs(main, "1000001", "123456");
		FindFragment find = openDiscovery(main);
		ListView list = (ListView) child(find).getView().findViewById(android.R.id.list);
		assertTrue(idleUntil(() -> list.getAdapter().getCount() >= 4));
		// Position 1 is the first study after the header; no row view is passed.
		list.performItemClick(null, 1, 1);
		StudyInfoActivity study = startNext(main);
		Button follow = (Button) study.findViewById(R.id.btn_collect_study_item);
		GridView books = ((PullToRefreshGridView) study.findViewById(R.id.grid_show_book)).getRefreshableView();
		// the study's books, then whether I follow it, come in before the tap
		assertTrue(idleUntil(() -> books.getAdapter() != null && books.getAdapter().getCount() > 0));
		// Nothing on screen marks that the follow state has arrived, so a fixed wait precedes the
		// check.
		idleFor(500);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		// The button turns to 取消关注 once the follow has been stored.
		assertTrue(idleUntil(() -> "取消关注".contentEquals(follow.getText())));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

		// under "following" in the personal centre
		main.findViewById(R.id.btn_menu_personal).performClick();
		idleFor(200);
		main.findViewById(R.id.btn_my_focus).performClick();
		MyFocusActivity focus = startNext(main);
		assertTrue(idleUntil(() -> texts(focus).contains("赵六的书房")));

		// the owner sees me among the fans
		AppUtility.logout(main);
		// Logs in as the followed study's owner, whose fans list must show the follower's study.
		loginAs(main, "1000004", "111111");
		main.findViewById(R.id.btn_my_fan).performClick();
		MyFanActivity fans = startNext(main);
		assertTrue(idleUntil(() -> texts(fans).contains("张三的书房")));
	}

	@Test
	public void aStudyBookFavouredFromItsDetailIsListedUnderMyFavourites() {
		MainActivity main = startMain();
		loginAs(main, "1000001", "123456");
		FindFragment find = openDiscovery(main);
		find.getView().findViewById(R.id.btn_books).performClick();
		idleFor(100);
		Fragment books = child(find);
		ListView newest = (ListView) books.getChildFragmentManager().findFragmentById(R.id.child_container).getView()
				.findViewById(android.R.id.list);
		assertTrue(idleUntil(() -> titles(newest).size() == 5));
		// Row 1 is the newest book, the one in first place in
		// booksOfOthersStudiesNewestHotAndSearched.
		newest.performItemClick(null, 1, 1);
		ShowBookDetailsActivity detail = startNext(main);
		idleFor(300);
		detail.findViewById(R.id.btn_store).performClick();
		// A favourite is stored as a praise with optype 4 for the user's card.
		assertTrue(idleUntil(() -> !server.store().find("praises", p -> "1000001".equals(p.get("card").getAsString())
				&& p.get("optype").getAsInt() == 4).isEmpty()));

		main.findViewById(R.id.btn_menu_personal).performClick();
		idleFor(200);
		main.findViewById(R.id.btn_my_fav).performClick();
		MyFavActivity fav = startNext(main);
		ListView favs = ((PullToRefreshListView) fav.findViewById(R.id.list_book_collection)).getRefreshableView();
		assertTrue(idleUntil(() -> texts(fav).contains("史记选")));
		// the row opens the study book's detail again
		favs.performItemClick(null, 1, 1);
		ShowBookDetailsActivity again = startNext(fav);
		assertTrue(idleUntil(() -> texts(again).contains("史记选") && texts(again).contains("已收藏")));
	}
}
