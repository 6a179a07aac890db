package com.renlavan.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the library's server: the reader's wallet. Balance (money), deposit (saving)
 * and points (integral), their detail lists, paying from the balance (refused when it is
 * short), moving deposit to the balance, and the payment data for Alipay / WeChat. Payment
 * through those services never completes here: the app's PayTask stand-in answers unpaid.
 */
final class WalletApi {

	private WalletApi() {
	}

	/** Records a change of balance ("balance") or deposit ("deposit"); amount is signed. */
	static void record(Store st, JsonObject r, int kind, String title, double amount, String description) {
		String type = kind == 2 ? "deposit" : "balance";
		double after = Store.amount(r, kind == 2 ? "deposit" : "balance");
		st.list("moneyDetails").add(J.o("card", J.str(r, "cardNumber"), "id", st.nextId(), "type", type, "title", title,
				"money", J.money(amount), "balance", J.money(after), "description", description, "optime", Store.now()));
	}

	static boolean opened(Store st, JsonObject r) {
		return Store.amount(r, "deposit") >= J.dbl(BorrowApi.rule(st, r), "deposit", 0) && Store.amount(r, "deposit") > 0;
	}

	// POST /personal/walletInfo {userid}
	static Reply info(Req q) {
		JsonObject r = q.reader;
		return Reply.ok().data(J.o("integral", String.valueOf(J.num(r, "points", 0)), "money",
				J.money(Store.amount(r, "balance")), "saving", J.money(Store.amount(r, "deposit")), "status",
				opened(q.store, r) ? "1" : "0", "debt", J.money(Store.amount(r, "debt"))));
	}

	private static Reply details(Req q, String list, String type) {
		String card = q.card();
		List<JsonObject> l = new ArrayList<JsonObject>(q.store.find(list, d -> card.equals(J.str(d, "card"))
				&& (type == null || type.isEmpty() || type.equals(J.str(d, "type")))));
		l.sort((a, b) -> J.str(b, "optime").compareTo(J.str(a, "optime")));
		int size = q.pageSize();
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject d : Views.page(l, q.page(true), size)) {
			JsonObject o = J.copy(d);
			o.remove("card");
			out.add(o);
		}
		return Reply.ok().data(Store.array(out)).put("totalnum", l.size())
				.put("totalpage", Views.pages(l.size(), size));
	}

	// POST /personal/moneyDetailList {type ("balance" / "deposit"), pageNo, pageNum, userid}
	static Reply moneyDetails(Req q) {
		return details(q, "moneyDetails", q.s("type"));
	}

	// POST /integral/detailList {pageNo, pageNum, userid}
	static Reply pointDetails(Req q) {
		return details(q, "integralDetails", null);
	}

	// POST /payByAccount {money, model, userid, levelCode, orderno}: pays from the balance
	static Reply payByBalance(Req q) {
		JsonObject r = q.reader;
		double m = q.d("money", 0);
		if (m <= 0) return Reply.fail(0, "金额不正确");
		double bal = Store.amount(r, "balance");
		if (bal + 1e-9 < m) return Reply.fail(0, "余额不足：需支付" + J.money(m) + "元，余额" + J.money(bal) + "元");
		Store.setAmount(r, "balance", bal - m);
		String what = payFor(q.store, r, q.s("model"), q.s("orderno"), m, q.s("levelCode"));
		record(q.store, r, 1, what, -m, "余额支付");
		return Reply.ok("支付成功");
	}

	/**
	 * What a payment is for: an orderno pays a send-home order, model 18 (ChoosePayWayActivity's
	 * MODEL_DEPOSIT) tops up the deposit, model 19 (MODEL_INTEGRAL) buys the config's
	 * integralperunit points a yuan.
	 */
	static String payFor(Store st, JsonObject r, String model, String orderno, double m, String level) {
		if (!orderno.isEmpty()) {
			JsonObject o = st.one("sendHomeOrders", "orderno", orderno);
			if (o != null) {
				o.addProperty("status", 2);
				o.addProperty("statusDesc", "已支付，待配送");
				return "送书上门订单" + orderno;
			}
		}
		if ("18".equals(model)) {
			Store.setAmount(r, "deposit", Store.amount(r, "deposit") + m);
			if (!level.isEmpty()) r.addProperty("levelCode", level);
			record(st, r, 2, "缴纳押金", m, "余额转入押金");
			return "缴纳押金";
		}
		if ("19".equals(model)) {
			int pts = (int) Math.round(m * J.num(st.config("metadata"), "integralperunit", 20));
			r.addProperty("points", J.num(r, "points", 0) + pts);
			BorrowApi.points(st, r, pts, "余额兑换积分");
			return "兑换积分";
		}
		return "支付";
	}

	// POST /enchashmentToBalance {money, userid}: deposit back to the balance, when nothing is on loan
	static Reply depositToBalance(Req q) {
		JsonObject r = q.reader;
		double m = q.d("money", 0);
		if (m <= 0) return Reply.fail(0, "金额不正确");
		if (Store.amount(r, "deposit") + 1e-9 < m) return Reply.fail(0, "押金不足");
		if (!BorrowApi.loans(q.store, q.card()).isEmpty() || !BorrowApi.openOrders(q.store, q.card()).isEmpty())
			return Reply.fail(0, "您还有在借图书，不能退押金");
		Store.setAmount(r, "deposit", Store.amount(r, "deposit") - m);
		Store.setAmount(r, "balance", Store.amount(r, "balance") + m);
		record(q.store, r, 2, "押金转出", -m, "转入余额");
		record(q.store, r, 1, "押金转入", m, "押金转入余额");
		return Reply.ok("已转入余额");
	}

	/** The merchant's PKCS#8 RSA key (Base64) that the app signs Alipay orders with; made once. */
	private static String merchantKey;

	private static synchronized String merchantKey() {
		if (merchantKey == null) {
			try {
				java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
				g.initialize(1024);
				merchantKey = java.util.Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
			} catch (java.security.GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
		return merchantKey;
	}

	/** Alipay order data (AlipayDebt keys), AES-encrypted as the app expects. */
	private static String alipay(Store st, String what, double money, String orderno) {
		return Crypto.encrypt(J.o("partner", "2088000000000000", "seller", "pay@library.example", "out_trade_no",
				orderno.isEmpty() ? "SD" + st.nextId() : orderno, "product_name", what, "product_desc", what, "money",
				J.money(money), "notify_url", st.baseUrl() + "/cloudils/api/alipay/notify",
				"private_key", merchantKey()).toString());
	}

	// GET /getpayinfo/{card}: Alipay data for paying all debts
	static Reply alipayDebt(Req q) {
		double d = Store.amount(q.reader, "debt");
		if (d <= 0) return Reply.fail(0, "没有需要缴纳的欠款");
		return Reply.ok().data(alipay(q.store, "缴纳欠款", d, ""));
	}

	// POST /getPayInfo {model, money, userid, levelcode, orderno, donotAuth}
	static Reply prePayInfo(Req q) {
		double m = q.d("money", 0);
		if (m <= 0) return Reply.fail(0, "金额不正确");
		return Reply.ok().data(alipay(q.store, "书香园区支付", m, q.s("orderno")));
	}

	// POST /getPayWxInfo {model, money, levelcode, ip, orderno, donotAuth}
	static Reply weixinPayInfo(Req q) {
		double m = q.d("money", 0);
		if (m <= 0) return Reply.fail(0, "金额不正确");
		return Reply.ok().data(Crypto.encrypt(J.o("appid", "wx0000000000000000", "noncestr", Long.toHexString(q.store.nextId()),
				"package", "Sign=WXPay", "partnerid", "1900000000", "prepayid", "wx" + q.store.nextId(), "sign", "",
				"timestamp", String.valueOf(System.currentTimeMillis() / 1000)).toString()));
	}
}
