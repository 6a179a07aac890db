/*
 * Robolectric tests of the send-home flow: delivery address management, the area picker, and
 * placing and paying a send-home order and working through its order tabs. Tests log card 1000001
 * in and walk the screens by clicking views. startNext turns each started intent into an activity,
 * and returnResult passes a screen's result back when it was started for one. order places pick-up
 * orders straight through ApiHelper, payAgain checks the payment request an order sends, and
 * drawnText counts the dark pixels a wheel draws. Assertions compare the screens with the records
 * in the server store.
 */
package com.renlavan.sdll.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.activity.BorrowActivity;
import com.renlavan.sdll.mylib.activity.MainActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.SendBookHomeActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.SendBookHomeOrderActivity;
import com.renlavan.sdll.mylib.fragment.SendBookHomeOrderAllFragment;
import com.renlavan.sdll.mylib.fragment.SendBookHomeOrderCancelFragment;
import com.renlavan.sdll.mylib.fragment.SendBookHomeOrderPayUndoneFragment;
import com.renlavan.sdll.mylib.wheel.WheelView;


import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sending books home, fetching them from home, their orders and the delivery addresses. */
public class SendHomeTest extends AppTest {

	/** The intent of the activity that from last started for a result. */
	private static Intent started(Activity from) {
		// peek leaves the intent queued, so startNext can still start the same activity
		// afterwards.
		return shadowOf(from).peekNextStartedActivityForResult().intent;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Current loans, then the send-home screen of the borrow screen. */
	private static SendBookHomeActivity sendHome(MainActivity main) {
		// The current-loans button of the personal tab opens BorrowActivity, and its
		// send-or-return text opens the send-home screen.
		personal(main).getView().findViewById(R.id.btn_current_borrow).performClick();
		BorrowActivity borrow = startNext(main);
		borrow.findViewById(R.id.text_send_or_return_book).performClick();
		return startNext(borrow);
	}

	/** The address list a screen shows, as its texts. */
	private static String addresses(Activity a) {
		// Joins every text under the list with spaces, so one check can match a whole row: label,
		// name, phone and address.
		return String.join(" ", texts(a.findViewById(R.id.list)));
	}

	/** Long-presses an address row of the manage screen, which offers delete / default / modify. */
	private static void longPress(ListView list, int position) {
		// Calls the long-click listener directly with a null view; the views it brings up are
		// clicked next by the caller.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	/** Logs in 1000001 and opens the address management screen from send-home's address row. */
	private static Activity manageAddresses(MainActivity main) {
		loginAs(main, "1000001", "123456");
		SendBookHomeActivity send = sendHome(main);
		idleFor(500);
		// The address row opens a chooser screen, and that screen's edit text opens the management
		// screen that is returned.
		send.findViewById(R.id.layout_address_info).performClick();
		Activity choose = startNext(send);
		choose.findViewById(R.id.text_edit).performClick();
		return startNext(choose);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addEditDefaultAndDeleteAddresses() {
		MainActivity main = startMain();
		Activity manage = manageAddresses(main);
		ListView list = (ListView) manage.findViewById(R.id.list);
		// The seed gives card 1000001 one address to start with.
		assertEquals(1, list.getAdapter().getCount());

		// a new address, its region picked on the wheels: 山东省 / 青岛市 / 黄岛区
		manage.findViewById(R.id.btn_add_address).performClick();
		// Captured before startNext, so the add screen's result can later be returned against this
		// request.
		Intent addIntent = started(manage);
		Activity add = startNext(manage);
		type(add, R.id.edit_name, "张三");
		type(add, R.id.edit_phone_number, "13800000009");
		type(add, R.id.edit_postcode, "266000");
		add.findViewById(R.id.text_area_address).performClick();
		((WheelView) add.findViewById(R.id.id_province)).setCurrentItem(0);
		((WheelView) add.findViewById(R.id.id_city)).setCurrentItem(1);
		((WheelView) add.findViewById(R.id.id_area)).setCurrentItem(2);
		// Draws the city wheel after the selection and requires dark text pixels on it, so the
		// wheel really renders its item labels.
		assertTrue(drawnText((WheelView) add.findViewById(R.id.id_city)) > 0);
		add.findViewById(R.id.btn_select_area).performClick();
		// The picker writes province, city and area as one string into the area text.
		assertEquals("山东省青岛市黄岛区", ((TextView) add.findViewById(R.id.text_area_address)).getText().toString());
		type(add, R.id.edit_address, "长江路1号");
		add.findViewById(R.id.btn_save).performClick();
		assertTrue(idleUntil(add::isFinishing));
		// Hands the finished add screen's result to the management screen, which then reloads its
		// list.
		returnResult(add, manage, addIntent);
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 2));
		assertTrue(addresses(manage).contains("山东省青岛市黄岛区长江路1号"));

		// edit it, then make it the default
		shadowOf(list).performItemClick(1);
		Intent editIntent = started(manage);
		Activity edit = startNext(manage);
		edit.findViewById(R.id.text_edit).performClick();
		Intent infoIntent = started(edit);
		Activity info = startNext(edit);
		type(info, R.id.edit_address, "长江路2号");
		info.findViewById(R.id.btn_save).performClick();
		assertTrue(idleUntil(info::isFinishing));
		returnResult(info, edit, infoIntent);
		// The edited street shows on the edit screen once the info screen's result has been
		// returned to it.
		assertTrue(texts(edit).contains("长江路2号"));
		// Setting the default finishes the edit screen and shows a toast.
		edit.findViewById(R.id.btn_set_default).performClick();
		assertTrue(idleUntil(edit::isFinishing));
		assertEquals("已设为默认地址", ShadowToast.getTextOfLatestToast());
		returnResult(edit, manage, editIntent);
		// the default comes first
		assertTrue(idleUntil(() -> addresses(manage).startsWith("收货地址 张三 13800000009 山东省青岛市黄岛区长江路2号")));

		// delete the other one
		longPress(list, 1);
		manage.findViewById(R.id.text_delete_address).performClick();
		// The delete asks for confirmation; the positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1));
		// The server keeps a single address for the card: the edited one, with primaryAddr 1.
		assertEquals(1, server.store().where("addresses", "card", "1000001").size());
		assertEquals("长江路2号", server.store().where("addresses", "card", "1000001").get(0).get("pointAddr").getAsString());
		assertEquals(1, server.store().where("addresses", "card", "1000001").get(0).get("primaryAddr").getAsInt());
	}

	@Test
	public void closingTheAreaPickerShowsTheAreaThatIsSaved() {
		MainActivity main = startMain();
		Activity manage = manageAddresses(main);
		// Opens the seeded address, the only one the card has.
		shadowOf((ListView) manage.findViewById(R.id.list)).performItemClick(0);
		Activity edit = startNext(manage);
		edit.findViewById(R.id.text_edit).performClick();
		Activity info = startNext(edit);
		info.findViewById(R.id.text_area_address).performClick();
		((WheelView) info.findViewById(R.id.id_province)).setCurrentItem(0);
		((WheelView) info.findViewById(R.id.id_city)).setCurrentItem(1);
		((WheelView) info.findViewById(R.id.id_area)).setCurrentItem(2);
		// The picker is closed with its close button rather than the select button; the area shown
		// must then equal the province, city and region that saving stores.
		info.findViewById(R.id.btn_select_area_close).performClick();
		String shown = ((TextView) info.findViewById(R.id.text_area_address)).getText().toString();
		info.findViewById(R.id.btn_save).performClick();
		assertTrue(idleUntil(info::isFinishing));
		JsonObject saved = server.store().where("addresses", "card", "1000001").get(0);
		assertEquals(saved.get("province").getAsString() + saved.get("city").getAsString() + saved.get("region").getAsString(), shown);
	}

	/** Orders a book for delivery to the reader's pick-up point, as the book detail screen does. */
	private void order(Activity on, long bookid) {
		// Counted first, so the wait below can tell when this order has reached the server.
		int before = server.store().list("orders").size();
		// The callback ignores the answer; success is judged only from the store.
		ApiHelper api = new ApiHelper((handle, result, msg) -> {
		}, on, null);
		try {
			api.addOrderitem(bookid, "D01", "A0101", "SDLL", true);
		} catch (Exception e) {
			// A checked exception from the request becomes an AssertionError, so the test fails
			// with it.
			throw new AssertionError(e);
		}
		assertTrue(idleUntil(() -> server.store().list("orders").size() > before));
	}

	/** The order list of the tab that SendBookHomeOrderActivity shows, once it is that tab's. */
	private static ListView orderList(SendBookHomeOrderActivity orders, Class<? extends Fragment> tab) {
		// A tab click replaces the fragment asynchronously, so it waits for a fragment of the
		// wanted class whose view has been created.
		assertTrue(idleUntil(() -> tab.isInstance(orders.getSupportFragmentManager().findFragmentById(R.id.container))
				&& orders.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null));
		View v = orders.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		return ((PullToRefreshListView) v.findViewById(R.id.list_send_book_home)).getRefreshableView();
	}

	/** Pays the list's one order again: Alipay is asked for its 10 yuan (and answers unpaid). */
	private static void payAgain(ListView list, String orderno) {
		// A count of 3 is one order row plus the pull list's header and footer.
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 3 && texts(list).contains(orderno)));
		// Cleared so that the wait below only sees the request this click makes.
		PayTask.lastOrderInfo = null;
		// Position 1 is the order row after the header; a fresh view is built from the adapter and
		// its pay button clicked.
		View pay = list.getAdapter().getView(1, null, list).findViewById(R.id.btn_pay);
		assertEquals(View.VISIBLE, pay.getVisibility());
		pay.performClick();
		assertTrue(idleUntil(() -> PayTask.lastOrderInfo != null));
		// The payment request must carry total_fee 10.00, the price of the order.
		assertTrue(PayTask.lastOrderInfo.contains("total_fee=\"10.00\""));
	}

	/** Draws a wheel twice, as a redraw does, and counts the dark pixels of its item texts. */
	private static long drawnText(WheelView wheel) {
		// Waits for layout, as a bitmap cannot be created with zero width or height.
		assertTrue(idleUntil(() -> wheel.getHeight() > 0));
		Bitmap b = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
		wheel.draw(new Canvas(b));
		wheel.draw(new Canvas(b));
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// Counts pixels that are not fully transparent and have red below 0x40, dark text such as
		// black with red 0; white background pixels are left out.
		return IntStream.of(px).filter(p -> Color.alpha(p) > 0 && Color.red(p) < 0x40).count();
	}

	@Test
	public void sendTwoBooksHomeLeavesAnUnpaidOrderThenCancelIt() {
		MainActivity main = startMain();
		loginAs(main, "1000001", "123456");
		// Two pick-up orders, for books 3 and 4, so the send-home grid has two books to offer.
		order(main, 3);
		order(main, 4);
		SendBookHomeActivity send = sendHome(main);
		GridView grid = (GridView) send.findViewById(R.id.select_return_book_grid);
		assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 2));
		// default address, both books, sent at once: ceil(2 / 1 per parcel) x 5 yuan
		assertTrue(idleUntil(() -> texts(send).contains("江苏省示例市姑苏区文化路20号3单元501")));
		assertTrue(texts(send).contains("￥10.0"));
		// The payment answers unpaid, so a failure toast shows, yet the order stays on the server
		// with status 1, price 10 and both books.
		send.findViewById(R.id.button_pay).performClick();
		assertTrue(idleUntil(() -> shadowOf(send).peekNextStartedActivity() != null));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		JsonObject placed = server.store().one("sendHomeOrders", "card", "1000001");
		assertEquals(1, placed.get("status").getAsInt());
		assertEquals(10.0, placed.get("pointPrice").getAsDouble(), 0.001);
		assertEquals(2, placed.getAsJsonArray("itemList").size());

		// The screen started after the payment attempt is the order list.
		SendBookHomeOrderActivity orders = startNext(send);
		String no = placed.get("orderno").getAsString();
		// the unpaid order paid again from 全部 and from 待付款 (one order between the pull list's header and footer)
		payAgain(orderList(orders, SendBookHomeOrderAllFragment.class), no);
		orders.findViewById(R.id.btn_pay_undone).performClick();
		ListView undone = orderList(orders, SendBookHomeOrderPayUndoneFragment.class);
		payAgain(undone, no);
		// Cancels from the unpaid tab and confirms in the dialog.
		undone.getAdapter().getView(1, null, undone).findViewById(R.id.btn_cancel_order).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Afterwards the unpaid tab has no orders, leaving only header and footer (count 2), and
		// the stored order's status has become 0.
		assertTrue(idleUntil(() -> "当前没有待付款送书上门订单".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(2, undone.getAdapter().getCount());
		assertEquals(0, placed.get("status").getAsInt());

		orders.findViewById(R.id.btn_cancel).performClick();
		ListView cancelled = orderList(orders, SendBookHomeOrderCancelFragment.class);
		// The cancelled tab lists the order by its number.
		assertTrue(idleUntil(() -> texts(cancelled).contains(no)));

		// once the session has run out, the next tab's list asks the reader to log in again
		server.store().dropTokens("1000001");
		orders.findViewById(R.id.btn_pay_done).performClick();
		// After the tab's request with an expired session, AppUtility.user is null and a dialog
		// asks the reader to log in again.
		assertTrue(idleUntil(() -> AppUtility.user == null));
		assertEquals("您当前的连接已过期。请重新登录。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
