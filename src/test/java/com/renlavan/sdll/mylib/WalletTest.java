package com.renlavan.sdll.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.renlavan.sdll.mylib.activity.BookDetailActivity;
import com.renlavan.sdll.mylib.activity.CurrentBalanceActivity;
import com.renlavan.sdll.mylib.activity.MainActivity;
import com.renlavan.sdll.mylib.activity.prepay.DepositInActivity;
import com.renlavan.sdll.mylib.data.Book;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet: points, balance, deposit and their details, paying fines, the deposit a borrow needs. */
public class WalletTest extends AppTest {

	/** Opens the screen that a row of from leads to and waits until it shows text. */
	private static Activity open(Activity from, int row, String text) {
		from.findViewById(row).performClick();
		Activity next = startNext(from);
		// The failure message lists every text on the next screen, so a failed wait shows what
		// appeared instead.
		assertTrue(text + " in " + texts(next), idleUntil(() -> texts(next).contains(text)));
		return next;
	}

	/** The fines screen of the personal centre (欠费查询), once it shows the reader's debt. */
	private static CurrentBalanceActivity fines(MainActivity main, String debt) {
		personal(main).getView().findViewById(R.id.btn_current_balance).performClick();
		CurrentBalanceActivity fines = startNext(main);
		// Waiting on the debt field, not the whole screen, keeps callers from asserting before the
		// debt request has answered.
		assertTrue(idleUntil(() -> texts(fines.findViewById(R.id.text_current_debt)).contains(debt)));
		return fines;
	}

	/** Pays the fines with the given button of the screen's pay-way dialog. */
	private static void payWith(CurrentBalanceActivity fines, int button) {
		fines.findViewById(R.id.btn_recharge).performClick();
		// Robolectric keeps only the latest dialog, so this must follow the recharge click
		// directly.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
	}

	@Test
	public void walletShowsPointsBalanceDepositAndTheirDetails() {
		// The rate is set on the store before startMain, so the app sees 10 points per yuan, and
		// the later purchase of 40 points costs 4.00.
		server.store().seedValue("metadata").getAsJsonObject().addProperty("integralperunit", 10);
		MainActivity main = startMain();
		loginAs(main, "1000001", "123456");
		personal(main).getView().findViewById(R.id.btn_my_wallet).performClick();
		Activity wallet = startNext(main);
		assertTrue(idleUntil(() -> texts(wallet).contains("120分")));
		assertEquals("50.00元", texts(wallet.findViewById(R.id.text_remain_money)).get(0));
		assertEquals("100.00元", texts(wallet.findViewById(R.id.text_deposit)).get(0));

		Activity points = open(wallet, R.id.layout_integral, "借阅《呐喊》");
		assertTrue(texts(points).contains("开通个人借阅赠送积分"));
		assertTrue(texts(open(wallet, R.id.layout_remain_money, "余额：50.00")).contains("充值"));
		Activity deposit = open(wallet, R.id.layout_deposit, "余额：100.00");
		assertTrue(texts(deposit).contains("缴纳押金"));

		// paid from the balance: 20.00 more deposit, then 40 points at the rate the screen shows
		deposit.findViewById(R.id.btn_in).performClick();
		Activity in = startNext(deposit);
		((EditText) in.findViewById(R.id.edit_charge_money)).setText("20");
		// The balance is 50.00 before this payment; paying 20 into the deposit leaves 30.00, which
		// the next payment's label checks.
		payFromBalance(in, "50.00");
		JsonObject r = server.store().reader("1000001");
		// The deposit rises from the 100.00 shown above to 120.
		assertEquals(120.0, r.get("deposit").getAsDouble(), 0.001);
		points.findViewById(R.id.btn_recharge).performClick();
		Activity buy = startNext(points);
		assertTrue(texts(buy).contains("1元可购买10积分"));
		((EditText) buy.findViewById(R.id.edit_charge_money)).setText("40");
		assertTrue(texts(buy).contains("￥4.00"));
		// At 10 points per yuan, 40 points cost 4.00, so the balance goes from 30.00 to 26.00 and
		// the points from 120 to 160.
		payFromBalance(buy, "30.00");
		assertEquals(160, r.get("points").getAsInt());
		assertEquals(26.0, r.get("balance").getAsDouble(), 0.001);
	}

	/** Pays what from asks for from the balance (ChoosePayWayActivity), once the balance shows. */
	private static void payFromBalance(Activity from, String balance) {
		from.findViewById(R.id.button_pay_ensure).performClick();
		Activity pay = startNext(from);
		// The pay screen loads the balance itself, and the expected label pins the exact amount
		// before the pay button is pressed.
		assertTrue(idleUntil(() -> texts(pay).contains("（余额 " + balance + " 元）")));
		pay.findViewById(R.id.btn_balance).performClick();
		// The pay screen finishes itself on success, and waiting for that before reading the toast
		// avoids catching an older toast.
		assertTrue(idleUntil(pay::isFinishing));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payAFineFromTheBalance() {
		MainActivity main = startMain();
		loginAs(main, "1000002", "654321");
		CurrentBalanceActivity fines = fines(main, "3.50");
		// 20.00 is reader 1000002's balance before paying, and 20.00 minus 3.50 gives the 16.50
		// checked below.
		assertTrue(texts(fines).contains("20.00"));
		payWith(fines, R.id.btn_balance);
		assertTrue(idleUntil(() -> texts(fines.findViewById(R.id.text_current_debt)).contains("0.00")));
		assertEquals("缴纳欠款3.50元成功", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(fines.findViewById(R.id.text_current_balance)).contains("16.50"));
		// the fine has left the list
		assertEquals(0, ((ListView) fines.findViewById(R.id.list_current_balance)).getAdapter().getCount());
		// The store must agree with the screen: the balance is lowered and no fine row is left for
		// the card.
		assertEquals(16.5, server.store().reader("1000002").get("balance").getAsDouble(), 0.001);
		assertTrue(server.store().where("fines", "card", "1000002").isEmpty());
	}

	@Test
	public void aBalanceTooSmallForTheFineIsRefused() {
		MainActivity main = startMain();
		loginAs(main, "1000004", "111111");
		CurrentBalanceActivity fines = fines(main, "5.00");
		payWith(fines, R.id.btn_balance);
		// Reader 1000004 owes 5.00 against a balance of 1.00, and the toast is awaited because the
		// refusal arrives after a server round trip.
		assertTrue(idleUntil(() -> "余额不足：欠款5.00元，余额1.00元，请先充值".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(texts(fines.findViewById(R.id.text_current_debt)).contains("5.00"));
		// Nothing is charged, and the single fine row stays.
		assertEquals(1.0, server.store().reader("1000004").get("balance").getAsDouble(), 0.001);
		assertEquals(1, server.store().where("fines", "card", "1000004").size());
	}

	@Test
	public void payingAFineThroughAlipayLeavesItUnpaid() {
		MainActivity main = startMain();
		loginAs(main, "1000002", "654321");
		personal(main).getView().findViewById(R.id.btn_my_wallet).performClick();
		Activity wallet = startNext(main);
		// Waiting for 3.50元 makes sure the wallet has loaded the debt before the debt row is
		// opened.
		assertTrue(idleUntil(() -> texts(wallet).contains("3.50元")));
		Activity debts = open(wallet, R.id.layout_debt, "3.50");
		ListView list = (ListView) debts.findViewById(R.id.list_debt_detail);
		assertEquals(1, list.getAdapter().getCount());
		debts.findViewById(R.id.btn_recharge).performClick();
		assertTrue(idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
		// The order string handed to Alipay carries the debt as total_fee.
		assertTrue(PayTask.lastOrderInfo.contains("total_fee=\"3.50\""));
		// the screen asks again: the fine is still there
		idleFor(500);
		// list was looked up before paying, so this checks the same view after the screen has
		// refreshed.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(debts.findViewById(R.id.text_current_debt)).contains("3.50"));
		assertEquals(3.5, server.store().reader("1000002").get("debt").getAsDouble(), 0.001);
	}

	@Test
	public void aBorrowRefusedForAShortDepositOpensTheDepositScreen() {
		MainActivity main = startMain();
		loginAs(main, "1000001", "123456");
		// the reader's deposit has dropped below the 100 yuan of the loan rule
		server.store().reader("1000001").addProperty("deposit", 50.0);
		// The order count before the attempt lets the last assertion show that the refused borrow
		// added no order.
		int orders = server.store().list("orders").size();
		main.findViewById(R.id.btn_menu_borrow).performClick();
		assertTrue(idleUntil(() -> main.findViewById(R.id.list_new_book_shelves) != null));
		ListView list = (ListView) main.findViewById(R.id.list_new_book_shelves);
		assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		ListAdapter a = list.getAdapter();
		int pos = -1;
		// Scans every row and keeps the position of the last one titled 骆驼祥子.
		for (int i = 0; i < a.getCount(); i++)
			if ("骆驼祥子".equals(((Book) a.getItem(i)).getTitle()))
				pos = i;
		list.performItemClick(null, pos, pos);
		BookDetailActivity book = startNext(main);
		idleFor(500);
		book.findViewById(R.id.btn_book_borrow).performClick();
		// The borrow click opens a confirm dialog, and its confirm button is what sends the
		// borrow.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confirm).performClick();
		// The refusal comes back from the server, so the test waits until the book screen has
		// queued the next activity before reading the toast.
		assertTrue(idleUntil(() -> shadowOf(book).peekNextStartedActivity() != null));
		assertEquals("押金不足，请转入押金", ShadowToast.getTextOfLatestToast());
		Activity deposit = startNext(book);
		assertTrue(deposit instanceof DepositInActivity);
		assertTrue(idleUntil(() -> texts(deposit).contains("当前押金：50.00 元")));
		// The 100 yuan the loan rule needs, minus the 50.00 held, leaves 50.00 still to pay in.
		assertTrue(texts(deposit).contains("借阅还需押金 50.00 元"));
		assertFalse(server.store().list("orders").size() > orders);
	}
}
