/*
 * Lists home-delivery book orders of every status, 20 per page, with pull-to-refresh paging, and
 * lets adapter rows cancel or pay an order through OrderListener. Requests go through ApiHelper
 * and replies arrive in onApiReturn by handle. On success, 213 appends a page read from
 * AppUtility's shared order list, 207 reloads page 1, and 189 starts payment with AppUtility's
 * AlipayDebt. Payment runs the Alipay SDK on a worker thread whose result returns through
 * mHandler, and a success resets the list. pageNo counts the pages held in tempList and is stepped
 * back when a page load fails.
 */
package com.renlavan.sdll.mylib.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.alipay.OrderUtils;
import com.renlavan.mylib.alipay.Result;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.TestUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.SendBookHomeOrdersAdapter;
import com.renlavan.sdll.mylib.data.AlipayDebt;
import com.renlavan.sdll.mylib.data.SendBookHomeOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SendBookHomeOrderAllFragment extends SuperFrament implements
		SendBookHomeOrdersAdapter.OrderListener {
	private View rootView;
	private PullToRefreshListView pullListView;
	private ProgressBar progress;
	/**
	 * Page size; refreshView also compares against it to decide whether another page may exist.
	 */
	private final int pageNum = 20;
	private final int status = -1;// -1：所有
	private SendBookHomeOrdersAdapter sendBookHomeAdapter;
	private List<SendBookHomeOrder> tempList = new ArrayList<SendBookHomeOrder>();
	private ApiHelper apiHelper = null;
	/**
	 * Number of the last page requested; pull-up raises it before the request and a failed 213
	 * reply lowers it back.
	 */
	private int pageNo = 1;
	public static final int RQF_PAY = 100;
	public static final int RQF_LOGIN = 200;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_send_book_home,
					container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();
		initData();
		setListener();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void findView() {
		pullListView = (PullToRefreshListView) rootView
				.findViewById(R.id.list_send_book_home);
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
	}

	@Override
	public void initData() {
		apiHelper = new ApiHelper(this, getActivity(), progress);
		sendBookHomeAdapter = new SendBookHomeOrdersAdapter(getActivity(), this);
		sendBookHomeAdapter.setShowStatus(true);
		pullListView.setAdapter(sendBookHomeAdapter);
		reset();
	}

	/**
	 * Drops the held orders and reloads from page 1; also called after a successful payment.
	 */
	public void reset(){
		tempList.clear();
		pageNo = 1;
		apiRefresh();
	}
	@Override
	public void setListener() {
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						tempList.clear();
						pageNo = 1;
						apiRefresh();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageNo++;
						apiRefresh();

					}
				});

	}

	@Override
	public void onCancelOrder(final String itemid) {
		// The cancel request is only sent after the user confirms; the negative button just closes
		// the dialog.
		AlertDialog.Builder dialogBuiler = new AlertDialog.Builder(getActivity(),
				R.style.alertdialog);
		dialogBuiler
				.setTitle("取消订单")
				.setMessage("确认取消订单？此操作不可逆")
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								cancelToHomeBooks(itemid);
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	public void onPayOrder(SendBookHomeOrder order) {
		// The amount is the order's point price as text, with an empty level code and the order
		// number passed on to aliPay.
		aliPay("", String.valueOf(order.getPointPrice()),
				"26",
				order.getOrderno());
	}

	public void apiRefresh() {
		apiRefresh(pageNo, pageNum);
	}
	/**
	 * Fetches pNum orders starting at page pNo with this fragment's status filter; JSON build
	 * errors are only printed.
	 */
	public void apiRefresh(int pNo,int pNum){
		try {
			apiHelper.getSendHomeBookOrders(pNo, pNum, status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void cancelToHomeBooks(String orderno) {
		try {
			apiHelper.cancelToHomeBooks(orderno);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int handle, int result, String message) {
		super.onApiReturn(handle, result, message);
		switch (handle) {
		// On failure the counter steps back so the next pull-up retries the same page, e.g. pageNo
		// 3 becomes 2 and the next pull-up asks for 3 again; page 1 is never lowered.
		case 213:
			pullListView.onRefreshComplete();
			if (result == 1) {
				refreshView();
			} else if (pageNo > 1) {
				pageNo--;
			}
			break;
		// On success the list is rebuilt from page 1; either way the returned message is shown.
		case 207:
			if (result == 1) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
						.show();
				tempList.clear();
				pageNo = 1;
				apiRefresh();
			} else {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// On failure everything loaded so far is fetched again as one request from page 1 sized
		// pageNo * pageNum, e.g. pageNo 3 gives 60 orders, so the list is restored while pageNo
		// stays 3 for the next pull-up.
		case 189:
			if (result == 1) {
				AlipayDebt alipayDebt = AppUtility.getAlipayDebt();
				handlerAipay(alipayDebt);
			}
			else {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
						.show();
				tempList.clear();
				apiRefresh(1, pageNo*pageNum);
			}
			break;
		default:
			break;
		}

	}

	private void refreshView() {
		List<SendBookHomeOrder> orders = AppUtility.getSendBookHomeOrders()
				.getItems();		
		tempList.addAll(orders);
		// A full page means more may follow, so pull-up stays on; a short page leaves only
		// pull-down. After the 189 reload a result larger than pageNum also counts as full.
		if (orders.size() >= pageNum) {
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		// The notice appears only when nothing at all has been loaded, not when a later page is
		// empty.
		if (tempList.size() == 0) {
			Toast.makeText(getActivity(), "当前没有送书上门图书", Toast.LENGTH_SHORT)
					.show();
		}
		sendBookHomeAdapter.setData(tempList);
		sendBookHomeAdapter.notifyDataSetChanged();

	}

	public void aliPay(String levelcode, String money, String model,
			String orderno) {
		// In test-money mode every amount is forced to 0.01 before the request.
		if (TestUtils.getTestMoney())
			money = "0.01";
		// A null level code or order number is sent as an empty string.
		if (levelcode == null)
			levelcode = "";
		try {
			if (orderno == null)
				orderno = "";
			apiHelper.requestPrePayInfo(model, money, levelcode, orderno);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// alipay
	private Handler mHandler = new Handler() {
		// Runs on the Looper of the thread that created the fragment, so it can show Toasts and
		// call reset; both request codes are handled alike, and only the success status reloads
		// the orders.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY:
			case RQF_LOGIN: {
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.getResult();
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT)
							.show();
					reset();
				} else {
					// 判断resultStatus 为“8000”则代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(getActivity(), "支付结果确认中",
								Toast.LENGTH_SHORT).show();
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						Toast.makeText(getActivity(), "支付失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * call alipay.
	 * 
	 */
	private void handlerAipay(final AlipayDebt alipayDebt) {
		try {

			// PayTask.pay runs off the main thread and its result string is posted to mHandler as
			// RQF_PAY; the order info and its signature are built first from the same AlipayDebt.
			Thread payThread = new Thread() {
				public void run() {
					String orderInfo = OrderUtils.getOrderInfo(alipayDebt);
					String orderStr = OrderUtils.getSignOrder(orderInfo,
							alipayDebt);
					String result = new PayTask(getActivity()).pay(orderStr,
							true);
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};
			payThread.start();

		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(getActivity(), "Failure calling remote service",
					Toast.LENGTH_SHORT).show();
		}
	}
}
