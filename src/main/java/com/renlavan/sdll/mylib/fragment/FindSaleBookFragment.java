/*
 * Lists the second-hand books on sale page by page through ApiHelper, whose answers come back in
 * onApiReturn by handle number. reload resets to page 1 and empties saleBookList before asking. A
 * pull-up raises pageNo and asks again, so the next page is appended to what is shown. Handle 219
 * appends the page that AppUtility holds, and handle 221 answers a purchase started from the
 * confirmation dialog. The two sort buttons set order, recolour themselves and reload.
 */
package com.renlavan.sdll.mylib.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.FindSaleBookAdapter;
import com.renlavan.sdll.mylib.data.BookSaleHoldingWithLibinfo;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页二手书: the second-hand books on sale in all studies, newest first or by price, ten a page
 * (pull down reloads, pull up appends the next page). Tapping a book buys one copy of it.
 */
public class FindSaleBookFragment extends SuperFrament {

	/** Sort orders sent as "order": 0 by update time, 1 by price. */
	private static final int ORDER_NEWEST = 0;
	private static final int ORDER_PRICE = 1;

	private View rootView;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private ProgressBar progress;
	private TextView textNone;
	private Button btnNewest, btnPrice;

	private ApiHelper apiHelper;
	private FindSaleBookAdapter adapter;
	/**
	 * Growing list of every page loaded since the last reload; the adapter is handed this same
	 * list.
	 */
	private List<BookSaleHoldingWithLibinfo> saleBookList = new ArrayList<BookSaleHoldingWithLibinfo>();

	/**
	 * One-based page number; only reload sets it back to 1.
	 */
	private int pageNo = 1;
	/**
	 * Page size; it is also compared with each reply to decide whether a further page may exist.
	 */
	private int pageNum = 10;
	/** "flag" of the request: 0 asks for every book on sale. */
	private int flag = 0;
	/**
	 * Sent with every request; changing it needs a reload so that pages of two orders are not
	 * mixed.
	 */
	private int order = ORDER_NEWEST;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_find_sale_book, container, false);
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
	public void findView() {
		pullListView = (PullToRefreshListView) rootView.findViewById(R.id.list_find_sale_book);
		listView = pullListView.getRefreshableView();
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
		textNone = (TextView) rootView.findViewById(R.id.show_msg);
		btnNewest = (Button) rootView.findViewById(R.id.btn_book_lastest);
		btnPrice = (Button) rootView.findViewById(R.id.btn_price);
	}

	@Override
	public void initData() {
		apiHelper = new ApiHelper(this, getActivity(), progress);
		adapter = new FindSaleBookAdapter(getActivity());
		listView.setAdapter(adapter);
		// Colours the buttons for the default order before the first load.
		updateSortButtons();
		reload();
	}

	@Override
	public void setListener() {
		btnNewest.setOnClickListener(this);
		btnPrice.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh header takes the first row.
				int index = position - listView.getHeaderViewsCount();
				// Rejects rows outside the loaded books, such as footer rows.
				if (index >= 0 && index < saleBookList.size()) {
					confirmBuy(saleBookList.get(index));
				}
			}
		});
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				reload();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number is raised before the request; for example, after page 1 with 10
				// books, a pull-up asks for page 2 of size 10.
				pageNo++;
				requestSaleBooks();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_book_lastest:
			order = ORDER_NEWEST;
			updateSortButtons();
			reload();
			break;
		case R.id.btn_price:
			order = ORDER_PRICE;
			updateSortButtons();
			reload();
			break;
		default:
			break;
		}
	}

	private void updateSortButtons() {
		// The selected order's button is green and the other one grey.
		btnNewest.setTextColor(getResources().getColor(order == ORDER_NEWEST ? R.color.color_19c972 : R.color.color_999999));
		btnPrice.setTextColor(getResources().getColor(order == ORDER_PRICE ? R.color.color_19c972 : R.color.color_999999));
	}

	/** Buys one copy of the book straight away (handle 221): the order goes to the seller's study. */
	private void confirmBuy(final BookSaleHoldingWithLibinfo book) {
		// A purchase needs a logged-in user, so no dialog is shown without one.
		if (AppUtility.user == null) {
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(getActivity()).setTitle("购买二手书")
				.setMessage("确定购买《" + book.getTitle() + "》吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							JSONObject orderInfo = new JSONObject();
							// The order body is the listing id with a fixed quantity of one copy.
							orderInfo.put("id", book.getId());
							orderInfo.put("buyNum", 1);
							apiHelper.generateSaleDirectly(orderInfo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private void reload() {
		pageNo = 1;
		// Cleared before the request so that the first page's reply starts a fresh list.
		saleBookList.clear();
		requestSaleBooks();
	}

	private void requestSaleBooks() {
		try {
			apiHelper.findSaleBookList(pageNo, pageNum, flag, order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int handle, int result, String message) {
		super.onApiReturn(handle, result, message);
		if (handle == 221) {
			// The server's message is preferred; a blank one falls back to fixed success or
			// failure text.
			Toast.makeText(getActivity(), StringUtils.isBlank(message) ? (result == 1 ? "下单成功" : "下单失败") : message,
					Toast.LENGTH_SHORT).show();
			if (result == 1) {
				// After a successful purchase the list is read again from page 1, so it reflects
				// the sale.
				reload();
			}
		}
		// 219 is reported only for a successful reply.
		if (handle == 219) {
			// Ends the pull animation whatever the result.
			pullListView.onRefreshComplete();
			if (result == 1) {
				List<BookSaleHoldingWithLibinfo> page = AppUtility.getBookSaleHoldingWithLibinfoList().getBookLists();
				// The page AppUtility holds is appended, not copied over the list.
				saleBookList.addAll(page);
				adapter.setData(saleBookList);
				adapter.notifyDataSetChanged();
				// A full page may have more after it.
				if (page.size() == pageNum) {
					// With pageNum 10, a reply of exactly 10 books enables pull-up; if no more
					// books exist, the next reply is empty and the else branch disables it.
					pullListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					// A short page, for example 7 of 10, is the last one, so only pull-down reload
					// stays.
					pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				// The message shows only when no page has brought a book since the last reload.
				textNone.setVisibility(saleBookList.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FindSaleBookFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindSaleBookFragment");
	}
}
