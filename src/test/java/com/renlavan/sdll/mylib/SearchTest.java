/*
 * Robolectric tests of the catalogue search screen reached from the home tab's grid. They cover
 * keyword search with paging and its no-match toast, the history and hot-word tabs, the book
 * detail opened from a result, advanced search, ISBN scanning and voice input. Each test starts
 * MainActivity with startMain, opens SearchActivity through openSearch, and drives it with search,
 * pullUp, clickWord or scanIsbn. Results are read back through titles and words and compared with
 * the shared server store, which some tests extend or inspect. The idleUntil and idleFor waits let
 * each asynchronous request finish before anything is asserted.
 */
package com.renlavan.sdll.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.SQLiteDBManager;
import com.renlavan.sdll.mylib.activity.MainActivity;
import com.renlavan.sdll.mylib.activity.AdvancSearchResultActivity;
import com.renlavan.sdll.mylib.activity.BookDetailActivity;
import com.renlavan.sdll.mylib.activity.SearchActivity;
import com.renlavan.sdll.mylib.activity.SearchScanIsbnActivity;
import com.renlavan.sdll.mylib.data.Book;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/** Searching the catalogue from the home tab's search item. */
public class SearchTest extends AppTest {

	/** Opens the search screen from the home tab's grid ("搜索" is its third item). */
	private SearchActivity openSearch(MainActivity main) {
		// Only positions backed by the adapter can be clicked, so it waits for at least three
		// items before clicking position 2.
		final GridView grid = (GridView) main.findViewById(R.id.grid_menu);
		assertTrue(idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2));
		// The listener receives a null view and 2 as both position and id, which is enough to
		// choose the search item.
		grid.performItemClick(null, 2, 2);
		// startNext turns the intent MainActivity has just started into a running SearchActivity;
		// the idle that follows lets its first loading settle before callers read it.
		SearchActivity s = startNext(main);
		idleFor(300);
		return s;
	}

	/** The titles in the result list of a screen (the list's own header rows left out). */
	private static List<String> titles(Activity a) {
		List<String> out = new ArrayList<String>();
		// Returns an empty list instead of failing when the screen has no such list, so idleUntil
		// conditions can keep polling a screen that is still being built.
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.list_search_book);
		if (p == null)
			return out;
		// The pull list wraps its ListView's adapter in a HeaderViewListAdapter; unwrapping it
		// keeps header and footer rows out, so two books give a size of 2 whatever extra rows the
		// list shows.
		ListAdapter ad = p.getRefreshableView().getAdapter();
		if (ad instanceof HeaderViewListAdapter)
			ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
		// The null check covers a list whose adapter is not set yet; every item is cast to Book,
		// so the list must hold books only.
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			out.add(((Book) ad.getItem(i)).getTitle());
		return out;
	}

	/**
	 * Sets the keyword and clicks the search button without waiting; callers poll titles
	 * afterwards for the response.
	 */
	private static void search(SearchActivity s, String keyword) {
		((EditText) s.findViewById(R.id.edit_search_key)).setText(keyword);
		s.findViewById(R.id.btn_search).performClick();
	}

	/** One finger stroke on v from y0 to y1, in steps. */
	private static void drag(View v, float y0, float y1, int steps) {
		// All events share the down time t; each MOVE is 10 ms after the one before it, and the UP
		// comes 10 ms after the last MOVE.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= steps; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / steps, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 10 + 10, MotionEvent.ACTION_UP, x, y1, 0));
	}

	/** Scrolls the list to its end, then pulls up past it, as a finger does. */
	private static void pullUp(PullToRefreshListView p) {
		ListView l = p.getRefreshableView();
		float h = p.getHeight();
		// Scrolls by half the view's height until the last item is visible; the cap of 100 rounds
		// ends the loop if the list never reaches its end.
		for (int i = 0; i < 100 && l.getLastVisiblePosition() < l.getCount() - 1; i++)
			l.scrollListBy((int) (h / 2));
		// An upward stroke from 90% to 30% of the height, made once the end is visible, is what
		// the pull list takes as a pull-up; a height of 1000 gives a stroke from 900 to 300.
		drag(p, h * 0.9f, h * 0.3f, 30);
	}

	/** The hot words or history keywords listed in the list view of this id. */
	private static List<String> words(Activity a, int listId) {
		List<String> out = new ArrayList<String>();
		ListView l = (ListView) a.findViewById(listId);
		// A hidden list counts as empty, so after a tab switch or a clear the result matches what
		// the screen shows.
		if (l == null || l.getVisibility() != View.VISIBLE || l.getAdapter() == null)
			return out;
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			out.add(String.valueOf(l.getAdapter().getItem(i)));
		return out;
	}

	private static void clickWord(Activity a, int listId, String word) {
		ListView l = (ListView) a.findViewById(listId);
		// The first row whose item equals word is clicked by position; a word not in the list
		// fails the test with an AssertionError that names it.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (word.equals(l.getAdapter().getItem(i))) {
				l.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError(word + " is not listed");
	}

	@Test
	public void keywordSearchPagesAndShowsNoMatch() {
		MainActivity main = startMain();
		SearchActivity s = openSearch(main);
		search(s, "鲁迅");
		// Waits for the first results, then checks both titles in the order the server's seed
		// returns them.
		assertTrue(idleUntil(() -> titles(s).size() > 0));
		assertEquals(Arrays.asList("呐喊", "朝花夕拾"), titles(s));

		// 25 more books of one series: a full first page of 20, the rest on the next
		JsonObject seed = server.store().book(1);
		for (int i = 1; i <= 25; i++) {
			JsonObject b = seed.deepCopy();
			b.addProperty("bookid", 900 + i);
			b.addProperty("bookrecno", 900900 + i);
			b.addProperty("title", "示例丛书 第" + i + "卷");
			b.addProperty("isbn", "97875009" + (10000 + i));
			server.store().list("books").add(b);
		}
		search(s, "丛书");
		// The first response holds one page of 20; the pull-up then fetches the other 5, and the
		// 25th volume comes last.
		assertTrue(idleUntil(() -> titles(s).size() == 20));
		pullUp((PullToRefreshListView) s.findViewById(R.id.list_search_book));
		assertTrue(idleUntil(() -> titles(s).size() == 25));
		assertEquals("示例丛书 第25卷", titles(s).get(24));

		search(s, "无此书");
		// A search with no match shows a toast; the list must also be empty, so the 25 earlier
		// results must have been dropped.
		assertTrue(idleUntil(() -> "未查询到该类图书".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(titles(s).isEmpty());
	}

	@Test
	public void historyListsPastKeywordsAndClears() {
		MainActivity main = startMain();
		SearchActivity s = openSearch(main);
		// the history store is one static database that outlives a test: start with none
		new SQLiteDBManager(s).clearQueryString();
		// Each wait is for that keyword's own result count, so both searches have finished before
		// the history is read.
		search(s, "鲁迅");
		assertTrue(idleUntil(() -> titles(s).size() == 2));
		search(s, "红楼");
		assertTrue(idleUntil(() -> titles(s).size() == 1));
		// emptying the box brings back the tabs
		((EditText) s.findViewById(R.id.edit_search_key)).setText("");
		idleFor(200);
		// Opening the history tab must list exactly the two keywords searched, in either order.
		s.findViewById(R.id.search_history).performClick();
		idleFor(200);
		List<String> past = words(s, R.id.search_history_list);
		assertEquals(2, past.size());
		assertTrue(past.containsAll(Arrays.asList("鲁迅", "红楼")));
		// Clearing empties the list at once, and reopening the tab after switching away shows that
		// nothing is left on disk.
		s.findViewById(R.id.btn_clear_history).performClick();
		idleFor(100);
		assertTrue(words(s, R.id.search_history_list).isEmpty());
		// gone for good: the history tab opened again lists nothing
		s.findViewById(R.id.search_hot).performClick();
		idleFor(100);
		s.findViewById(R.id.search_history).performClick();
		idleFor(100);
		assertTrue(words(s, R.id.search_history_list).isEmpty());
	}

	@Test
	public void tappingAHotWordSearchesItAndTheMostSearchedAreHot() {
		MainActivity main = startMain();
		SearchActivity s = openSearch(main);
		// the seed's counts, most searched first
		assertTrue(idleUntil(() -> words(s, R.id.search_word_list).contains("三国")));
		assertEquals(Arrays.asList("红楼梦", "鲁迅", "唐诗", "Java", "三国"), words(s, R.id.search_word_list));
		// One tap both fills the search box and runs the search, as the next three checks show.
		clickWord(s, R.id.search_word_list, "三国");
		assertTrue(idleUntil(() -> titles(s).size() > 0));
		assertEquals(Arrays.asList("三国演义"), titles(s));
		assertEquals("三国", ((EditText) s.findViewById(R.id.edit_search_key)).getText().toString());
		// 三国 searched once more passes Java; 西游记, searched once, comes in last
		search(s, "三国");
		// Waits on the count stored by the server, not on the screen, so the ranking is settled
		// before the next search.
		assertTrue(idleUntil(() -> server.store().one("hotwords", "hotword", "三国").get("count").getAsInt() == 4));
		search(s, "西游记");
		assertTrue(idleUntil(() -> titles(s).contains("西游记")));
		// A second SearchActivity is opened from main so the hot list is loaded afresh.
		SearchActivity again = openSearch(main);
		assertTrue(idleUntil(() -> words(again, R.id.search_word_list).contains("西游记")));
		// 三国 now ranks above Java, and the newly searched 西游记 comes in last.
		assertEquals(Arrays.asList("红楼梦", "鲁迅", "唐诗", "三国", "Java", "西游记"), words(again, R.id.search_word_list));
	}

	@Test
	public void aBooksDetailListsWhatItsReadersAlsoLiked() {
		MainActivity main = startMain();
		SearchActivity s = openSearch(main);
		search(s, "红楼梦");
		assertTrue(idleUntil(() -> titles(s).contains("红楼梦")));
		ListView l = ((PullToRefreshListView) s.findViewById(R.id.list_search_book)).getRefreshableView();
		// The +1 steps over the pull list's header row, which titles leaves out but
		// performItemClick counts.
		int pos = titles(s).indexOf("红楼梦") + 1;
		l.performItemClick(null, pos, pos);
		BookDetailActivity d = startNext(s);
		// the seed's 李四 liked 红楼梦 and 骆驼祥子; 西游记 is of the same class only
		View liked = d.findViewById(R.id.book_reader_grid);
		// Waits for the liked grid to load before checking that a book only of the same class is
		// not in it.
		assertTrue(idleUntil(() -> texts(liked).contains("骆驼祥子")));
		assertFalse(texts(liked).contains("西游记"));
		assertTrue(texts(d.findViewById(R.id.same_type_book_grid)).contains("西游记"));
	}

	@Test
	public void advancedSearchWithTwoFields() {
		MainActivity main = startMain();
		SearchActivity s = openSearch(main);
		s.findViewById(R.id.btn_advanced_search).performClick();
		idleFor(200);
		// nothing typed: no request, a prompt
		s.findViewById(R.id.btn_advance_search).performClick();
		// Checked without waiting, because the prompt appears before any request would be sent.
		assertEquals("请至少输入一个类型的关键字", ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.edit_search_publisher)).setText("人民");
		((EditText) s.findViewById(R.id.edit_search_auther)).setText("鲁迅");
		// With two fields filled, the results open in a separate AdvancSearchResultActivity, whose
		// list titles reads in the same way.
		s.findViewById(R.id.btn_advance_search).performClick();
		assertTrue(idleUntil(() -> shadowOf(s).peekNextStartedActivity() != null));
		AdvancSearchResultActivity r = startNext(s);
		assertEquals(Arrays.asList("呐喊", "朝花夕拾"), titles(r));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scannedIsbnShowsTheBook() throws Exception {
		MainActivity main = startMain();
		SearchActivity s = openSearch(main);
		s.findViewById(R.id.btn_advanced_search).performClick();
		idleFor(200);
		// The scan fills the ISBN field with the scanned number, and the search screen then lists
		// the matching book.
		scanIsbn(s, "9787500020035");
		assertEquals("9787500020035", ((EditText) s.findViewById(R.id.edit_search_isbn)).getText().toString());
		assertTrue(idleUntil(() -> titles(s).size() > 0));
		assertEquals(Arrays.asList("骆驼祥子"), titles(s));
	}

	/** Scans isbn from the advanced search page and hands the result back to the search screen. */
	private static void scanIsbn(SearchActivity s, String isbn) throws Exception {
		// cameraSees makes the scanner see this ISBN as an EAN-13 barcode.
		cameraSees(isbn, BarcodeFormat.EAN_13);
		try {
			s.findViewById(R.id.btn_scan_isbn).performClick();
			// The request intent is kept so that the scanner's result can be delivered back
			// against that same request.
			Intent request = shadowOf(s).peekNextStartedActivityForResult().intent;
			SearchScanIsbnActivity scan = startNext(s);
			// Waits for the scanner to finish on its own, then hands its result code and intent to
			// SearchActivity as onActivityResult would get them.
			assertTrue(idleUntil(scan::isFinishing));
			shadowOf(s).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		} finally {
			// Runs even when an assertion fails, so later tests do not start with this scan image
			// property still set.
			System.clearProperty("stub.scan.image");
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aSecondScanShowsOnlyTheNewBook() throws Exception {
		MainActivity main = startMain();
		SearchActivity s = openSearch(main);
		s.findViewById(R.id.btn_advanced_search).performClick();
		idleFor(200);
		scanIsbn(s, "9787500020035");
		assertTrue(idleUntil(() -> titles(s).size() > 0));
		// A second scan must replace the first result rather than add to it: the list ends with
		// the new book alone.
		scanIsbn(s, "9787500020042");
		assertTrue(idleUntil(() -> titles(s).contains("边城")));
		assertEquals(Arrays.asList("边城"), titles(s));
	}

	@Test
	public void voiceSearchSearchesTheRecognisedText() {
		MainActivity main = startMain();
		SearchActivity s = openSearch(main);
		// Opens the voice panel, then starts listening, which creates the recognizer the shadow
		// reaches below.
		s.findViewById(R.id.image_speak).performClick();
		idleFor(200);
		s.findViewById(R.id.layout_speak).performClick();
		idleFor(100);
		Bundle heard = new Bundle();
		// One recognised candidate under RESULTS_RECOGNITION, delivered as if speech had been
		// heard.
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("西游记")));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
		assertTrue(idleUntil(() -> titles(s).size() > 0));
		assertEquals(Arrays.asList("西游记"), titles(s));
		// The recognised text also ends up in the search box.
		assertEquals("西游记", ((EditText) s.findViewById(R.id.edit_search_key)).getText().toString());
	}
}
