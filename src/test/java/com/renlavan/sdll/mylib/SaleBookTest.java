package com.renlavan.sdll.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renlavan.mylib.util.FeatureOptionUtils;
import com.renlavan.sdll.mylib.activity.MainActivity;
import com.renlavan.sdll.mylib.activity.salebook.AddGoodsActivity;
import com.renlavan.sdll.mylib.activity.salebook.MySaleBookListActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Second-hand books (FeatureOptionUtils.SALE_BOOK set here only): a sale from shelf to comment. */
public class SaleBookTest extends AppTest {

	private static final String TITLE = "旧书示例";

	@After
	public void flagOff() {
		FeatureOptionUtils.SALE_BOOK = false;
	}

	/** Shows the personal centre tab, clicks the row with id and opens the activity it started. */
	private static <T extends Activity> T fromPersonalCentre(MainActivity main, int id) {
		main.findViewById(R.id.btn_menu_personal).performClick();
		idleFor(200);
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container);
		View row = f.getView().findViewById(id);
		assertEquals(View.VISIBLE, row.getVisibility());
		row.performClick();
		return startNext(main);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The store's order of the test's book. */
	private JsonObject order() {
		List<JsonObject> l = server.store().find("saleOrders", o -> o.toString().contains(TITLE));
		assertEquals(1, l.size());
		return l.get(0);
	}

	private int orderStatus() {
		return order().get("status").getAsInt();
	}

	/** Number of order groups the list screen shows once its reply is in. */
	private static int groups(Activity list) {
		// the reply may take a while; an empty list is only known once the wait ends
		idleUntil(() -> shownGroups(list) > 0);
		return shownGroups(list);
	}

	/** Number of order groups the list screen shows now. */
	private static int shownGroups(Activity list) {
		ExpandableListView v = ((com.handmark.pulltorefresh.library.PullToRefreshExpandableListView) list
				.findViewById(R.id.list_sale_book_order)).getRefreshableView();
		return v.getExpandableListAdapter() == null ? 0 : v.getExpandableListAdapter().getGroupCount();
	}

	/** Clicks the first order group of the list screen and opens the detail it started. */
	private static <T extends Activity> T openFirst(Activity list) {
		ExpandableListView v = ((com.handmark.pulltorefresh.library.PullToRefreshExpandableListView) list
				.findViewById(R.id.list_sale_book_order)).getRefreshableView();
		v.performItemClick(null, v.getHeaderViewsCount(), 0);
		return startNext(list);
	}

	/**
	 * From an order manager, opens the one order to comment on and submits text as its comment; back
	 * in the list of orders to comment on, that order has left it.
	 */
	private static void comment(Activity manager, String text) {
		manager.findViewById(R.id.layout_sale_book_order_comment).performClick();
		Activity toComment = startNext(manager);
		assertEquals(1, groups(toComment));
		Activity precomment = openFirst(toComment);
		precomment.findViewById(R.id.btn_comment).performClick();
		Activity comment = startNext(precomment);
		type(comment, R.id.edit_sale_book_comment, text);
		comment.findViewById(R.id.btn_submit_comment).performClick();
		assertTrue(idleUntil(comment::isFinishing));
		returnResult(comment, precomment, comment.getIntent());
		assertTrue(precomment.isFinishing());
		returnResult(precomment, toComment, precomment.getIntent());
		assertTrue(idleUntil(() -> shownGroups(toComment) == 0));
	}

	@Test
	public void sellerPutsOnSaleBuyerOrdersSellerSendsBuyerReceivesAndComments() {
		FeatureOptionUtils.SALE_BOOK = true;
		MainActivity main = startMain();
		// the seller adds a book, then puts it on sale
		loginAs(main, "1000002", "654321");
		AddGoodsActivity add = fromPersonalCentre(main, R.id.btn_add_good_manage);
		type(add, R.id.edit_book_name, TITLE);
		type(add, R.id.edit_book_sale_price, "12.50");
		add.findViewById(R.id.layout_pingxiang).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		add.findViewById(R.id.btn_submit).performClick();
		assertTrue(idleUntil(add::isFinishing));
		MySaleBookListActivity goods = fromPersonalCentre(main, R.id.btn_good_manage);
		goods.findViewById(R.id.btn_sale_book_on_or_off_shelf).performClick();
		ListView shelf = ((com.handmark.pulltorefresh.library.PullToRefreshListView) goods.findViewById(R.id.list_goods_manange))
				.getRefreshableView();
		assertTrue(idleUntil(() -> texts(shelf).contains(TITLE)));
		shelf.performItemClick(null, shelf.getHeaderViewsCount(), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(idleUntil(() -> "已上架".equals(ShadowToast.getTextOfLatestToast())));

		// a buyer finds it in the discovery tab and orders it
		loginAs(main, "1000001", "123456");
		Fragment sale = discovery(main, R.id.btn_sale_book);
		ListView onSale = ((com.handmark.pulltorefresh.library.PullToRefreshListView) sale.getView()
				.findViewById(R.id.list_find_sale_book)).getRefreshableView();
		assertTrue(idleUntil(() -> texts(onSale).contains(TITLE)));
		onSale.performItemClick(null, onSale.getHeaderViewsCount(), 0);
		AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
		buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> "下单成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(5, orderStatus());
		Activity buyerManager = fromPersonalCentre(main, R.id.btn_sale_book_order_manage_buyer);
		buyerManager.findViewById(R.id.layout_sale_book_order_delivery).performClick();
		assertEquals(1, groups(startNext(buyerManager)));

		// the seller sends it
		loginAs(main, "1000002", "654321");
		Activity manager = fromPersonalCentre(main, R.id.btn_sale_book_order_manage);
		manager.findViewById(R.id.layout_sale_book_order_delivery).performClick();
		Activity toSend = startNext(manager);
		assertEquals(1, groups(toSend));
		Activity detail = openFirst(toSend);
		detail.findViewById(R.id.btn_delivery).performClick();
		AlertDialog send = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) send.findViewById(R.id.edit_delivery_company)).setText("顺丰速运");
		((EditText) send.findViewById(R.id.edit_delivery_no)).setText("SF1000");
		send.findViewById(R.id.btn_delivery_order_confirm).performClick();
		assertTrue(idleUntil(detail::isFinishing));
		assertEquals(6, orderStatus());
		manager.findViewById(R.id.layout_sale_book_order_take_receive).performClick();
		assertEquals(1, groups(startNext(manager)));

		// the buyer confirms receipt and comments
		loginAs(main, "1000001", "123456");
		buyerManager = fromPersonalCentre(main, R.id.btn_sale_book_order_manage_buyer);
		buyerManager.findViewById(R.id.layout_sale_book_order_take_receive).performClick();
		Activity toReceive = startNext(buyerManager);
		assertEquals(1, groups(toReceive));
		Activity receive = openFirst(toReceive);
		receive.findViewById(R.id.btn_take_receive).performClick();
		assertTrue(idleUntil(receive::isFinishing));
		assertEquals(12, orderStatus());
		comment(buyerManager, "书品很好，发货及时");
		assertEquals(12, orderStatus());
		assertEquals("书品很好，发货及时", order().getAsJsonObject("comment").get("commentContent").getAsString());
		buyerManager.findViewById(R.id.layout_sale_book_order_comment).performClick();
		assertEquals(0, groups(startNext(buyerManager)));

		// the seller comments on the buyer, which completes the order
		loginAs(main, "1000002", "654321");
		comment(fromPersonalCentre(main, R.id.btn_sale_book_order_manage), "付款爽快");
		assertEquals(13, orderStatus());
		assertEquals("付款爽快", order().getAsJsonObject("sellerComment").get("commentContent").getAsString());
	}
}
