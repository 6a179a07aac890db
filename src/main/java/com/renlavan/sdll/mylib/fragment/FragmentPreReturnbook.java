/*
 * Shows the reader's current pre-returned books and the return point that
 * ReturnBookInAdvanceActivity holds in a static field. onCreateView builds two AQuery helpers over
 * the view, the ApiHelper and the adapter, and then asks for the list at once. A successful reply
 * under handle 155 calls refreshView, which rebuilds the adapter from AppUtility and toggles the
 * empty message. aq binds the page's fixed views and inflates rows, while aq2 is rebound to each
 * row in the inner adapter.
 */
package com.renlavan.sdll.mylib.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.util.AQUtility;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.androidquery.AQuery;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.personalcenter.ReturnBookInAdvanceActivity;
import com.renlavan.sdll.mylib.data.CurPreReturnBook;
import com.renlavan.sdll.mylib.data.PageAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;

/**
 * Second page of 还书查询 (ReturnBookInAdvanceActivity.doSwitch): the reader's current
 * pre-returned books with their state, under the return point chosen on the first page. Like
 * FragmentPreLogistics it is a framework Fragment; the list comes under handle 155.
 */
public class FragmentPreReturnbook extends Fragment implements ApiHelper.OnApiCallback {
	protected AQuery aq = null;
	protected AQuery aq2 = null;

	private PreReturnBookAdapter returnBookAdapter = null;
	private Activity act = null;
	private ApiHelper apihelper = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated anew on every call, so each view creation starts with an empty list and a new
		// request.
		View rootView = inflater.inflate(R.layout.fragment_pre_return_book_confirmed, container, false);
		act = getActivity();
		aq = new AQuery(act, rootView);
		aq2 = new AQuery(act, rootView);
		// The page's progress bar is handed to ApiHelper to show while the request runs.
		apihelper = new ApiHelper(this, act, rootView.findViewById(R.id.progressBar));

		initView();
		requestBooks();
		return rootView;
	}

	void initView() {
		returnBookAdapter = new PreReturnBookAdapter();
		aq.id(R.id.returnbook_list).adapter(returnBookAdapter);
		// The return point scanned on the first page, when there is one.
		if (ReturnBookInAdvanceActivity.preaddress != null
				&& ReturnBookInAdvanceActivity.preaddress.getPreName() != null) {
			aq.id(R.id.preaddress_info).text("还入地点:"
					+ ReturnBookInAdvanceActivity.preaddress.getPreName());
			aq.id(R.id.preaddress_info).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.preaddress_info).visibility(View.GONE);
		}
	}

	private void requestBooks() {
		// Without a user no request is sent, so refreshView never runs and show_msg keeps its
		// layout visibility.
		if (AppUtility.user == null) {
			Toast.makeText(act, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			apihelper.obtainMyCurPreReturnBook();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void refreshView() {
		List<CurPreReturnBook> recbooks = AppUtility.getMyCurPreReturnBook().getItems();
		// Cleared first so that each reply replaces the rows instead of adding to them.
		returnBookAdapter.clear();
		// A null list leaves the adapter empty, its count is 0 and the empty message shows.
		if (recbooks != null) {
			returnBookAdapter.add(recbooks, "next");
		}
		aq.id(R.id.show_msg).visibility(returnBookAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	public void onApiReturn(int handle, int success, String msg) {
		if (handle == 155) {
			if (success == 1) {
				refreshView();
			} else if (act != null) {
				Toast.makeText(act, msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	public void onDestroyView() {
		// Both AQuery helpers are released before the view goes away.
		aq.dismiss();
		aq2.dismiss();
		super.onDestroyView();
		AQUtility.debug("FragmentPreReturnbook", "onDestroyView");
	}

	private class PreReturnBookAdapter extends PageAdapter<CurPreReturnBook> {

		public View render(int position, View convertView, ViewGroup parent) {
			CurPreReturnBook returnbook = (CurPreReturnBook) getItem(position);
			// A missing item gets the adapter's empty view instead of a row.
			if (returnbook == null) {
				return getEmptyView(parent);
			}
			if (convertView == null) {
				// Inflates only when there is no recycled row to reuse.
				convertView = aq.inflate(convertView, R.layout.item_cur_pre_book, parent);
			}
			// Points aq2 at this row so the ids below resolve inside it.
			AQuery aq3 = aq2.recycle(convertView);
			aq3.id(R.id.title).text(returnbook.getTitle());
			aq3.id(R.id.barcode).text(returnbook.getBarcode());
			aq3.id(R.id.prestate).text(returnbook.getPrestatename());
			aq3.id(R.id.pretime).text(returnbook.getPrereturntime());
			aq3.id(R.id.prename).text(returnbook.getPrename());
			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FragmentPreReturnbook");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentPreReturnbook");
	}
}
