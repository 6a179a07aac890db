/*
 * Loads the study's sale books page by page for the selected tab and shows them in a
 * pull-to-refresh list. Switching tabs, pulling down, and each successful add or book action all
 * go through reload. reload resets the page, empties the rows and sends a new request. onApiReturn
 * appends each returned page, sets whether pulling up may load more, and redraws. The list
 * request, its reply and the item dialog share type, pageNo and saleBookList. A reply is therefore
 * read against whatever tab and page are current when it arrives.
 */
package com.renlavan.sdll.mylib.activity.salebook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.BookSaleHoldingWithLibinfo;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的售书 (商品管理): the books the reader's study offers for sale (handle 218), on sale or taken
 * off the shelf, ten a page. Tapping a book puts it on or off the shelf or deletes it (handles
 * 234, 233, 235); the add button opens AddGoodsActivity.
 */
public class MySaleBookListActivity extends MyActivity implements View.OnClickListener {

	/** "type" of the list request: 1 the books on sale, 2 those taken off the shelf. */
	private static final int TYPE_ON_SALE = 1;
	private static final int TYPE_OFF_SHELF = 2;
	/**
	 * Request code for AddGoodsActivity; onActivityResult reloads only when this code comes back
	 * with RESULT_OK.
	 */
	private static final int REQUEST_ADD = 1;

	private ImageView btnBack;
	private TextView textTitle;
	private Button btnOnSale;
	private Button btnOffShelf;
	private Button btnAdd;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private TextView textNone;
	private ProgressBar progressBar;

	private ApiHelper apiHelper;
	private FindSaleBookAdapter adapter;
	/**
	 * Rows of every page loaded so far for the current type; reload empties it and each list reply
	 * appends to it before it is handed to the adapter.
	 */
	private List<BookSaleHoldingWithLibinfo> saleBookList = new ArrayList<BookSaleHoldingWithLibinfo>();

	/**
	 * Sent with every list request, and it also decides which shelf action the item dialog offers
	 * and sends.
	 */
	private int type = TYPE_ON_SALE;
	/**
	 * One-based page to request. Pull-up raises it before asking, and a failed list reply takes it
	 * back down.
	 */
	private int pageNo = 1;
	/**
	 * Page size sent with each request. A reply with exactly this many rows keeps pull-up loading
	 * enabled.
	 */
	private int pageNum = 10;

	@Override
	protected void init(Bundle savedInstanceState) {
		// findView must run before initData and setListener, which both use the views it binds.
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_manage_goods;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnOnSale = (Button) findViewById(R.id.btn_book_on_sale);
		btnOffShelf = (Button) findViewById(R.id.btn_sale_book_on_or_off_shelf);
		btnAdd = (Button) findViewById(R.id.btn_add_good_manage);
		pullListView = (PullToRefreshListView) findViewById(R.id.list_goods_manange);
		// The adapter and item clicks attach to the inner ListView, not to the pull-to-refresh
		// wrapper.
		listView = pullListView.getRefreshableView();
		textNone = (TextView) findViewById(R.id.show_msg);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText(getResources().getString(R.string.title_activity_my_sale_book_list));
		// Replies to requests made through this helper come back to this activity's onApiReturn.
		apiHelper = new ApiHelper(this, this, progressBar);
		adapter = new FindSaleBookAdapter(this);
		listView.setAdapter(adapter);
		// Colours the default tab before the first load of the on-sale list.
		updateTabs();
		reload();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnOnSale.setOnClickListener(this);
		btnOffShelf.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				reload();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the request. If page 2 fails, the reply sets pageNo
				// back to 1, so the next pull-up asks for page 2 again.
				pageNo++;
				requestSaleBooks();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh header takes the first row.
				int index = position - listView.getHeaderViewsCount();
				// The bounds check drops taps on header rows and on positions that saleBookList no
				// longer holds, for example after reload has just emptied it.
				if (index >= 0 && index < saleBookList.size()) {
					showActions(saleBookList.get(index));
				}
			}
		});
	}

	private void updateTabs() {
		int on = getResources().getColor(R.color.color_19c972);
		int off = getResources().getColor(R.color.color_999999);
		// Only the tab that matches type gets the highlight colour; the other is grey.
		btnOnSale.setTextColor(type == TYPE_ON_SALE ? on : off);
		btnOffShelf.setTextColor(type == TYPE_OFF_SHELF ? on : off);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_book_on_sale:
			// Tapping the tab already shown also reloads it from page one.
			type = TYPE_ON_SALE;
			updateTabs();
			reload();
			break;
		case R.id.btn_sale_book_on_or_off_shelf:
			type = TYPE_OFF_SHELF;
			updateTabs();
			reload();
			break;
		case R.id.btn_add_good_manage:
			startActivityForResult(new Intent(this, AddGoodsActivity.class), REQUEST_ADD);
			break;
		default:
			break;
		}
	}

	/** A book on sale can be taken off the shelf, one off the shelf put back; both can be deleted. */
	private void showActions(final BookSaleHoldingWithLibinfo book) {
		// In the dialog, item 0 is this shelf action and item 1 is delete. The label follows the
		// tab shown when the dialog opens.
		final String shelfAction = type == TYPE_ON_SALE ? "下架" : "上架";
		new AlertDialog.Builder(this).setTitle(book.getTitle())
				.setItems(new String[] { shelfAction, "删除" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						List<Long> ids = new ArrayList<Long>();
						try {
							// The book id is parsed to a long. An id that is not a number closes
							// the dialog and sends nothing.
							ids.add(Long.valueOf(book.getId()));
						} catch (NumberFormatException e) {
							return;
						}
						try {
							// which 1 deletes. Any other choice withdraws a book on the on-sale
							// tab, or puts it back on sale on the off-shelf tab.
							if (which == 1) {
								apiHelper.saleBookDelete(ids);
							} else if (type == TYPE_ON_SALE) {
								apiHelper.saleBookWithDraw(ids);
							} else {
								apiHelper.saleBookSaling(ids);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private void reload() {
		// The page is reset and the rows emptied before the request, so the reply for page one is
		// appended to an empty list rather than after old rows.
		pageNo = 1;
		saleBookList.clear();
		requestSaleBooks();
	}

	private void requestSaleBooks() {
		try {
			// type goes as the third argument, so the reply holds only books of the tab shown.
			apiHelper.getSaleBookOnLib(pageNo, pageNum, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int handle, int result, String message) {
		super.onApiReturn(handle, result, message);
		switch (handle) {
		case 218:
			// The refresh indicator is stopped on success and on failure alike.
			pullListView.onRefreshComplete();
			if (result != 1 && pageNo > 1) {
				pageNo--;
			}
			if (result == 1) {
				List<BookSaleHoldingWithLibinfo> page = AppUtility.getSaleBookHoldingList().getItems();
				saleBookList.addAll(page);
				// A full page may have more behind it, so pulling up stays on. With ten rows the
				// mode is BOTH; with seven it is PULL_FROM_START. If the total is exactly ten, the
				// next pull-up returns no rows, and only then is pull-up turned off.
				if (page.size() == pageNum) {
					pullListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else if (!StringUtils.isBlank(message)) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			// The adapter is redrawn on failure too, so a failed first load shows the empty
			// message.
			adapter.setData(saleBookList);
			adapter.notifyDataSetChanged();
			textNone.setVisibility(saleBookList.isEmpty() ? View.VISIBLE : View.GONE);
			break;
		// All three book actions share one path: show the server's message if any, and on success
		// reload the tab so the changed book moves out of it.
		case 233:
		case 234:
		case 235:
			if (!StringUtils.isBlank(message)) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			if (result == 1) {
				reload();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaving the add screen without RESULT_OK keeps the list and page as they are.
		if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
			reload();
		}
	}
}
