/*
 * Lists home-delivery book orders requested with status 1 in a pull-to-refresh list, lets the user
 * cancel or pay each one, and reloads the list after either succeeds. Every server call goes
 * through apiHelper, and answers arrive in onApiReturn keyed by handle: 213 fills the list, 207
 * reports a cancel, and 189 delivers prepay data. The refresh listener, the reset paths and the
 * list callback all share the paging state in pageNo, tempList and pullUpPending. Payment takes
 * two steps: aliPay asks the server for prepay info, then handlerAipay runs the Alipay PayTask on
 * a worker thread and posts its result to mHandler, which reports the outcome.
 */
package com.renlavan.sdll.mylib.fragment;

import android.annotation.SuppressLint;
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

public class SendBookHomeOrderPayUndoneFragment extends SuperFrament implements SendBookHomeOrdersAdapter.OrderListener
{
	private View rootView;
	private PullToRefreshListView pullListView;
	private ProgressBar progress;

	/**
	 * Page size sent with every list request; refreshView also compares against it to decide
	 * whether another page may exist.
	 */
	private final int pageNum = 20;
	private int pageNo = 1;
	/**
	 * Status filter sent with every list request; the receive-pending fragment uses 3 instead.
	 */
	private final int status = 1;
	/**
	 * Orders from all pages loaded so far; it is cleared before any reload from page 1, and
	 * refreshView appends to it.
	 */
	private List<SendBookHomeOrder> tempList = new ArrayList<SendBookHomeOrder>();
	private SendBookHomeOrdersAdapter sendBookHomeAdapter;
	private ApiHelper apiHelper = null;
	/**
	 * Set only by a pull-up, so onApiReturn can tell a failed next-page load, which must undo
	 * pageNo++, from a failed reload.
	 */
	private boolean pullUpPending = false;

	@Override
	public void onClick(View v)
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated once and kept, so a recreated view returns the same tree; onActivityCreated
		// still rebinds the views and reloads each time.
		if(rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_send_book_home, container, false);
		}

		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Order matters: initData needs progress and pullListView from findView, and setListener
		// needs the list view.
		findView();
		initData();
		setListener();
	}

	@Override
	public void findView()
	{
		pullListView = (PullToRefreshListView)rootView.findViewById(R.id.list_send_book_home);
		progress = (ProgressBar)rootView.findViewById(R.id.progressBar);
	}

	@Override
	public void initData()
	{
		apiHelper = new ApiHelper(this, getActivity(), progress);
		sendBookHomeAdapter = new SendBookHomeOrdersAdapter(getActivity(), this);
		pullListView.setAdapter(sendBookHomeAdapter);
		// Starts the first load of page 1; the list stays empty until handle 213 comes back.
		reset();
	}

	@Override
	public void setListener()
	{
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				tempList.clear();
				pageNo = 1;
				apiRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Advances before the request; onApiReturn rolls it back if this page fails, e.g.
				// pageNo 2 becomes 3 and returns to 2 on failure.
				pageNo++;
				pullUpPending = true;
				apiRefresh();
			}
		});
	}

	public void reset()
	{
		tempList.clear();
		pageNo = 1;
		apiRefresh();
	}

	@Override
	public void onCancelOrder(final String itemid)
	{
		// Cancels only after the user confirms; the outcome arrives later as handle 207.
		new AlertDialog.Builder(getActivity(), R.style.alertdialog).setTitle("确认取消订单？").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				cancelToHomeBooks(itemid);
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).show();

	}

	@Override
	public void onPayOrder(SendBookHomeOrder order)
	{
		// Asks for prepay info at the order's point price under its order number; the reply comes
		// back as handle 189.
		aliPay("", String.valueOf(order.getPointPrice()), "26", order.getOrderno());
	}

	public void apiRefresh()
	{
		// Requests the current page at the default size; the two-argument form lets a caller ask
		// for one larger page.
		apiRefresh(pageNo, pageNum);
	}

	public void apiRefresh(int pageNo, int pageNum)
	{
		try
		{
			apiHelper.getSendHomeBookOrders(pageNo, pageNum, status);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

	}

	private void cancelToHomeBooks(String orderno)
	{
		try
		{
			apiHelper.cancelToHomeBooks(orderno);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int handle, int result, final String message)
	{
		// Runs first so that session-out codes 100 and 110 raise the base class dialog before any
		// handle-specific work.
		super.onApiReturn(handle, result, message);
		// 213: order list loaded
		if(handle == 213)
		{
			pullListView.onRefreshComplete();
			// Undoes the page advance only for a failed pull-up; a failed load of the first page
			// keeps pageNo at 1.
			if(result != 1 && pullUpPending && pageNo > 1)
			{
				pageNo--;
			}
			pullUpPending = false;
			if(result == 1)
			{
				refreshView();
			}
		}
		// 207: order cancelled
		if(handle == 207)
		{
			if(result == 1)
			{
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				// A successful cancel restarts paging from page 1, so the cancelled order drops
				// out of the list.
				tempList.clear();
				pageNo = 1;
				apiRefresh();
			}
			else
			{
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		}
		// 189: prepay info received
		if(handle == 189)
		{
			if(result == 1)
			{
				AlipayDebt alipayDebt = AppUtility.getAlipayDebt();
				handlerAipay(alipayDebt);
			}
			else
			{
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				tempList.clear();
				// Reloads everything shown so far in one request without changing pageNo: with
				// pageNo 3 it asks for page 1 with size 60, and the next pull-up asks for page 4
				// with size 20.
				apiRefresh(1, pageNo * pageNum);
			}
		}
	}

	private void refreshView()
	{
		List<SendBookHomeOrder> orders = AppUtility.getSendBookHomeOrders().getItems();
		// A full page means more may follow, so pull-up is enabled; e.g. 20 items gives BOTH and 7
		// gives pull-down only. The >= also covers the enlarged page requested after handle 189.
		if(orders.size() >= pageNum)
		{
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		else
		{
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		// Appends, so pages accumulate until one of the reset paths clears tempList.
		tempList.addAll(orders);
		// The toast shows only when nothing at all is loaded, not when a later page comes back
		// empty.
		if(tempList.size() == 0)
		{
			Toast.makeText(getActivity(), "当前没有待付款送书上门订单", Toast.LENGTH_SHORT).show();
		}

		sendBookHomeAdapter.setData(tempList);
		sendBookHomeAdapter.notifyDataSetChanged();

	}

	public void aliPay(String levelcode, String money, String model, String orderno)
	{
		// In test-money mode the amount is forced to 0.01 whatever the order price.
		if (TestUtils.getTestMoney())
			money = "0.01";
		// Null arguments become empty strings before the prepay request is sent.
		levelcode = levelcode == null ? "" : levelcode;
		try
		{
			orderno = orderno == null ? "" : orderno;
			apiHelper.requestPrePayInfo(model, money, levelcode, orderno);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	public static final int RQF_PAY = 100;
	public static final int RQF_LOGIN = 200;

	private void handlerAipay(final AlipayDebt alipayDebt)
	{
		try
		{
			// PayTask.pay blocks until the Alipay flow ends, so it runs off the main thread; the
			// raw result string goes back through mHandler as RQF_PAY.
			new Thread() {

				public void run()
				{
					// Builds and signs the order string from the prepay data fetched for handle
					// 189.
					String orderInfo = OrderUtils.getOrderInfo(alipayDebt);
					String orderStr = OrderUtils.getSignOrder(orderInfo, alipayDebt);
					PayTask alipay = new PayTask(getActivity());
					String result = alipay.pay(orderStr, true);
					Message message = new Message();
					message.what = RQF_PAY;
					message.obj = result;
					mHandler.sendMessage(message);
				}
			}.start();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Toast.makeText(getActivity(), "Failure calling remote service", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so it delivers on the looper of the thread
	 * that builds the fragment; RQF_PAY and RQF_LOGIN share one branch.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case RQF_PAY:
			case RQF_LOGIN:
			{
				Result resultObj = new Result((String)msg.obj);
				String resultStatus = resultObj.getResult();
				// Status 9000 counts as success and reloads from page 1; 8000 only reports that
				// the result is still being confirmed; any other status is reported as a failure
				// with no reload.
				if(TextUtils.equals(resultStatus, "9000"))
				{
					Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
					reset();
				}
				else if(TextUtils.equals(resultStatus, "8000"))
				{
					Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};

}
