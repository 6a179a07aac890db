/*
 * Shows the user's current pre-return books and drives return-point scanning and self-service
 * returns, sharing state through static fields of ReturnBookInAdvanceActivity. onCreateView builds
 * the AQuery handles and list adapter, then requests the book list when a user is logged in; that
 * reply (handle 155) refills the list. A scanned point code goes to getPreAddress, and a
 * successful reply (handle 153) records preCode and isLogin. A scanned book barcode goes to
 * returnBook with that stored preCode (handle 154), and either outcome reopens the camera for the
 * next book.
 */
package com.renlavan.sdll.mylib.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.androidquery.util.AQUtility;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.androidquery.AQuery;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.personalcenter.ReturnBookInAdvanceActivity;
import com.renlavan.sdll.mylib.data.CurPreReturnBook;
import com.renlavan.sdll.mylib.data.MyCurPreReturnBook;
import com.renlavan.sdll.mylib.data.PageAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;

public class FragmentPreLogistics extends Fragment implements ApiHelper.OnApiCallback {
	/**
	 * Three handles on one root view: aq for buttons, labels and row inflation, aq2 for rebinding
	 * recycled rows, aqL for the list.
	 */
	protected AQuery aq = null;
	protected AQuery aq2 = null;
	protected AQuery aqL = null;;

	private MyPreReturnBookAdapter returnBookAdapter = null;;
	private View myview = null;
	private Activity act = null;
	private ApiHelper apihelper = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_return_address,
				container, false);
		act = getActivity();
		aq = new AQuery(act, rootView);
		aq2 = new AQuery(act, rootView);
		aqL = new AQuery(act, rootView);
		// No progress bar is passed, so requests show none from here.
		apihelper = new ApiHelper(this, act, null);

		myview = rootView;
		initView();
		init();
		return rootView;
	}

	void initView() {
		// AQuery calls these handlers by name through reflection, so onSignin and onReturnBook
		// must stay public with a single View parameter.
		aq.id(R.id.btn_pre_logic).clicked(this, "onSignin");
		aq.id(R.id.btn_pre_return).clicked(this, "onReturnBook");

		initList();
		MyCurPreReturnBook myPreBook = AppUtility.getMyCurPreReturnBook();
		myPreBook.getItems();
		// The list is fetched only when a user is set; otherwise it stays empty.
		if (AppUtility.user != null) {
			try {
				apihelper.obtainMyCurPreReturnBook();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	void init() {
		// Both branches hide the two buttons and set the label. Only the label's visibility
		// differs: it is shown after a successful point scan. preaddress must be non-null in
		// either branch.
		if (ReturnBookInAdvanceActivity.isLogin) {
			aq.id(R.id.btn_pre_logic).visibility(View.GONE);
			aq.id(R.id.btn_pre_return).visibility(View.GONE);
			aq.id(R.id.preaddress_info).text("还入地点:"
					+ ReturnBookInAdvanceActivity.preaddress.getPreName());
			aq.id(R.id.preaddress_info).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.btn_pre_logic).visibility(View.GONE);
			aq.id(R.id.btn_pre_return).visibility(View.GONE);
			aq.id(R.id.preaddress_info).text("还入地点:"
					+ ReturnBookInAdvanceActivity.preaddress.getPreName());
			aq.id(R.id.preaddress_info).visibility(View.GONE);
		}
	}

	void initList() {
		returnBookAdapter = new MyPreReturnBookAdapter();
		aqL.id(R.id.returnbook_list);
		// scrolledBottom and itemClicked are also called by name, so they must stay public with
		// these signatures.
		aqL.adapter(returnBookAdapter).scrolledBottom(this,
				"scrolledBottom").itemClicked(this, "itemClicked");
	}

	public void onSignin(View v) {
		// Mode 0 is used for point scanning and mode 1 for book scanning.
		ReturnBookInAdvanceActivity.myact.openCamera(0);
	}

	public void onReturnBook(View v) {
		ReturnBookInAdvanceActivity.myact.openCamera(1);
	}

	public void refreshView() {
		MyCurPreReturnBook myPreBook = AppUtility.getMyCurPreReturnBook();
		List<CurPreReturnBook> recbooks = myPreBook.getItems();
		// When there are no items, the current rows are kept; otherwise the rows are replaced.
		if (recbooks != null) {
			returnBookAdapter.clear();
			returnBookAdapter.add(recbooks, "next");
		}
	}

	public void getPreAddress(String precode) {
		try {
			apihelper.getPreAddress(precode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onApiReturn(int handle, int success, String msg) {
		// Point-scan reply. On success, its code becomes the return point used by later book
		// returns.
		if (handle == 153) {
			if (success == 1) {
				ReturnBookInAdvanceActivity.preCode = ReturnBookInAdvanceActivity.preaddress
						.getPreCode();
				ReturnBookInAdvanceActivity.isLogin = true;
				init();
			} else {
				new AlertDialog.Builder(act)
						.setTitle("还书点扫描")
						.setMessage("还书点扫描失败，" + msg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}

		}
		if (handle == 155) {
			if (success == 1) {
				refreshView();
			} else {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
			}
		}
		// Return reply. The dialog on either outcome reopens the camera in book mode so the next
		// book can be scanned.
		if (handle == 154) {
			if (success == 1) {
				// 提示自助还书成功
				new AlertDialog.Builder(act)
						.setTitle("自助还书")
						.setMessage("自助还书成功")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										ReturnBookInAdvanceActivity.myact
												.openCamera(1);
									}
								}).show();
			} else {
				new AlertDialog.Builder(act)
						.setTitle("自助还书")
						.setMessage("自助还书失败，失败原因：" + msg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										ReturnBookInAdvanceActivity.myact
												.openCamera(1);
									}
								}).show();
			}

		}
	}

	public void setScanResult(String barcode) {
		getPreAddress(barcode);
	}

	public void setScanResultReturnBook(String barcode) {
		try {
			apihelper.returnBook(barcode, ReturnBookInAdvanceActivity.preCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onDestroyView() {
		// Each AQuery handle is dismissed before the view is torn down.
		aq.dismiss();
		aq2.dismiss();
		aqL.dismiss();
		super.onDestroyView();
		AQUtility.debug("QueryFragment", "onDestroyView");
	}

	public void onDestroy() {
		super.onDestroy();
		AQUtility.debug("QueryFragment", "onDestroy");

	}

	private class MyPreReturnBookAdapter extends PageAdapter<CurPreReturnBook> {
		public MyPreReturnBookAdapter() {
		}

		public View render(int position, View convertView, ViewGroup parent) {

			CurPreReturnBook returnbook = (CurPreReturnBook) getItem(position);
			// Missing items render the adapter's empty view instead of a row.
			if (returnbook == null) {
				return getEmptyView(parent);
			}

			if (convertView == null) {
				// Inflates only when no recycled view is offered; aq2.recycle then binds the
				// fields to this row.
				convertView = aq.inflate(convertView,
						R.layout.item_cur_pre_book, parent);
			}
			AQuery aq3 = aq2.recycle(convertView);
			aq3.id(R.id.title).text(returnbook.getTitle());
			aq3.id(R.id.barcode).text(returnbook.getBarcode());
			aq3.id(R.id.prestate).text(returnbook.getPrestatename());
			aq3.id(R.id.pretime).text(returnbook
					.getPrereturntime());
			aq3.id(R.id.prename).text(returnbook.getPrename());
			return convertView;
		}
	}

	public void scrolledBottom(AbsListView view, int scrollState) {

	}

	public void itemClicked(AdapterView<?> parent, View view, int pos, long id) {

	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FragmentPreLogistics"); // 统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentPreLogistics");
	}
}
