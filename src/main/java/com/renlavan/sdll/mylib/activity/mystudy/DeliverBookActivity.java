/*
 * Lists the books that others have borrowed from the user's study and that are waiting to be
 * delivered; each row can confirm the delivery or refuse it with a reason. Pages are requested
 * through ApiHelper and arrive in onApiReturn under handle 210, which fills deliverList and the
 * adapter. The adapter calls back into confirmDeliver or refuseDeliver. A refusal first stores the
 * record's itemid, then opens a popup of reasons, and the chosen reason's code is sent with that
 * itemid. A successful confirm or refusal sets changed and reloads page 1, and back() then returns
 * RESULT_OK.
 */
package com.renlavan.sdll.mylib.activity.mystudy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.DeliverBookAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.BookList;
import com.renlavan.sdll.mylib.data.Deliver;
import com.renlavan.sdll.mylib.data.RefuseDeliverReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 待投递图书：别人向我的书房借的书，逐本确认投递或选择原因拒绝投递。
 */
public class DeliverBookActivity extends MyActivity implements View.OnClickListener,
		DeliverBookAdapter.DeliverListener {

	private ImageView btnBack;
	private TextView textTitle;
	private TextView textDeliverBook;
	private ProgressBar progress;
	private PullToRefreshListView pullListView;
	private ListView listDeliver;
	private DeliverBookAdapter adapter;
	private ApiHelper apihelper;

	private List<Deliver> deliverList = new ArrayList<Deliver>();
	private int pageNo = 1;
	private int pageSize = 10;
	/** 拒绝投递的借阅记录 */
	private String itemid;
	/**
	 * Maps each reason description shown in the popup to its numeric code; it is rebuilt every
	 * time the popup opens.
	 */
	private Map<String, Integer> refuseDeliverMap = new HashMap<String, Integer>();
	/** 确认或拒绝过投递，返回书房时刷新 */
	private boolean changed = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_deliver;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textDeliverBook = (TextView) findViewById(R.id.text_deliver_books);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		pullListView = (PullToRefreshListView) findViewById(R.id.list_deliver);
		// The inner ListView receives the adapter and item clicks, while the pull wrapper handles
		// refresh.
		listDeliver = pullListView.getRefreshableView();
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("待投递图书");
		apihelper = new ApiHelper(this, this, progress);
		adapter = new DeliverBookAdapter(this, this);
		listDeliver.setAdapter(adapter);
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		requestDeliverBooks();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				requestDeliverBooks();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo++;
				requestDeliverBooks();
			}
		});
		listDeliver.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows count toward the click position, so they are subtracted before
				// indexing deliverList.
				int index = position - listDeliver.getHeaderViewsCount();
				if (index < 0 || index >= deliverList.size()) {
					return;
				}
				Intent intent = new Intent(DeliverBookActivity.this,
						ShowBookDetailsActivity.class);
				// The details screen expects a BookList, so one is built from the delivery
				// record's JSON.
				intent.putExtra("bookList", new BookList(deliverList.get(index).buildJSON()));
				// Request code 12 is the one onActivityResult checks to reload after details.
				startActivityForResult(intent, 12);
			}
		});
	}

	private void requestDeliverBooks() {
		try {
			apihelper.requestBooksNeedDeliver(AppUtility.getMyStudyMo().getLibid(), pageNo, pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			back();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		if (changed) {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK return from details triggers a reload, from page 1.
		if (requestCode == 12 && resultCode == RESULT_OK) {
			changed = true;
			pageNo = 1;
			requestDeliverBooks();
		}
	}

	@Override
	public void confirmDeliver(Deliver deliver) {
		try {
			// The delivery is identified by barcode, borrower id and the user's own library id.
			apihelper.confirmBooksDeliver(deliver.getBarcode(), deliver.getUserid(),
					AppUtility.getMyStudyMo().getLibid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refuseDeliver(Deliver deliver) {
		// The id must be stored before the popup opens, because the popup reports the choice
		// asynchronously.
		this.itemid = deliver.getItemid();
		showRefusePopView();
	}

	/**
	 * 选择拒绝投递的原因
	 */
	private void showRefusePopView() {
		final View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_pop_refuse_deliver, null);
		// The popup is 270 dp square, converted to pixels; at a density of 2.0 that is 540 × 540.
		float scale = getResources().getDisplayMetrics().density;
		final PopupWindow popupWindow = new PopupWindow(view, (int) (270 * scale), (int) (270 * scale));
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_background));
		// Focusable lets the popup take touches and keys while it is shown.
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(pullListView, Gravity.CENTER, 0, 0);
		ImageView imageDelete = (ImageView) view.findViewById(R.id.image_delete);
		imageDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		ListView refuseReasonList = (ListView) view.findViewById(R.id.list);
		// The reasons are parsed from the metadata config before the list is read.
		AppUtility.getMetadataConfig().parseRefuseDeliverReason();
		List<RefuseDeliverReason> reasons = AppUtility.getRefuseDeliverReasonList().getItem();
		final List<String> data = new ArrayList<String>();
		refuseDeliverMap.clear();
		for (RefuseDeliverReason reason : reasons) {
			data.add(reason.getDescription());
			// If two reasons share a description, the later code replaces the earlier one in the
			// map.
			refuseDeliverMap.put(reason.getDescription(), reason.getValue());
		}
		ArrayAdapter<String> reasonAdapter = new ArrayAdapter<String>(this, R.layout.simple_list_item,
				R.id.text_refuse_deliver_description, data);
		refuseReasonList.setAdapter(reasonAdapter);
		refuseReasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				// The position indexes data, whose descriptions were all put in the map, so the
				// lookup finds the code that belongs to the tapped text.
				String reasoncode = String.valueOf(refuseDeliverMap.get(data.get(position)));
				try {
					apihelper.cancelDeliver(itemid, reasoncode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		switch (handle) {
		case 210:
			// The refresh indicator is stopped whether the request succeeded or not.
			pullListView.onRefreshComplete();
			if (success == 1) {
				List<Deliver> delivers = AppUtility.getDeliverBookList().getDeliverList();
				// Page 1 replaces the list, and later pages are appended; a page of exactly 10
				// enables pull-up.
				if (pageNo == 1) {
					deliverList.clear();
				}
				if (delivers != null) {
					deliverList.addAll(delivers);
					if (delivers.size() == pageSize) {
						pullListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
				// The header shows the server's total count, not the number of rows loaded so far.
				textDeliverBook.setText("待投递图书(共" + AppUtility.getDeliverBookList().getTotalnum() + "本)");
				adapter.setData(deliverList);
				adapter.notifyDataSetChanged();
			}
			break;
		case 211:
		// Confirm and refuse results share one path: show the server message and, on success, mark
		// changed and reload page 1.
		case 212:
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			if (success == 1) {
				changed = true;
				pageNo = 1;
				requestDeliverBooks();
			}
			break;
		default:
			break;
		}
	}
}
