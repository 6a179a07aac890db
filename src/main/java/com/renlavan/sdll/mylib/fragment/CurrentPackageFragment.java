/*
 * Lists the user's current packages sorted by package id, and fetches a locker pickup password on
 * request. initData asks for the orders, and on a successful handle 104 reply refreshView reads
 * the cached packages from AppUtility, sorts them and shows them. getBoxPwd remembers the
 * package's appartment before it asks for the password. When handle 148 returns, setBoxPwd writes
 * the returned password into every order with that appartment. Adapter callbacks open the book
 * detail screen or the package status screen.
 */
package com.renlavan.sdll.mylib.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.BookDetailActivity;
import com.renlavan.sdll.mylib.activity.PackageStatusDetailActivity;
import com.renlavan.sdll.mylib.adapter.PackageAdapter;
import com.renlavan.sdll.mylib.data.Book;
import com.renlavan.sdll.mylib.data.BookOrder;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * 当前包裹
 */
@SuppressLint("ShowToast")
public class CurrentPackageFragment extends SuperFrament implements PackageAdapter.PackageListener{
	
	private View rootView;
	private PackageAdapter adapter;
	private ListView listPacakge;
	private ProgressBar progress;
	
	private ApiHelper apihelper = null;
	private List<BookOrder> orderList = null;
	/**
	 * Holds the appartment of the latest password request. setBoxPwd reads it when the 148 reply
	 * arrives.
	 */
	private String appartment = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only the first time, and later calls reuse the cached view.
		if ( rootView == null)
			rootView = inflater.inflate(R.layout.fragment_package, container, false);
		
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
		listPacakge = (ListView) rootView.findViewById(R.id.list_package);
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
	}

	@Override
	public void initData() {
		// Created before refreshApi on the following lines, which sends its request through it.
		apihelper = new ApiHelper(this,getActivity(),progress);
		adapter = new PackageAdapter(getActivity(), this);
		listPacakge.setAdapter(adapter);
		
		refreshApi();
	}

	@Override
	public void setListener() {

	}

	public void refreshApi() {
		if (AppUtility.user != null) {
			try {
				apihelper.startObtainOrderitem();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
	}
	
	@Override
	public void onApiReturn(int handle, int success, String string) {
		super.onApiReturn(handle, success, string);
		switch (handle) {
		case 104:  //获取当前包裹
			if (success == 1) {
				refreshView();
				
				// Uses the server message when it is not blank, and a default text otherwise. This
				// toast comes after any toast refreshView already showed.
				if (orderList == null || orderList.size() == 0){
					String toast = StringUtils.isBlank(string) ? "您还没有当前包裹哦~" : string;
					Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();
				}
			}
			break;
		case 148:  //获取提取密码
			if ( success == 1 ){
				// On success the reply string is the password itself, so it is stored and also
				// shown.
				setBoxPwd(string, appartment);
				
				Toast.makeText(getActivity(), string, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), string, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	private void setBoxPwd(String pwd, String appartment) {
		if ( orderList != null ) {
			for ( BookOrder order: orderList ) {
				// An order matches by equal appartment strings, so every order sharing that
				// appartment gets the password. A null appartment matches nothing.
				if ( appartment != null && appartment.equals(order.getAppartment()) ) {
					order.setBoxpwd(pwd);
				}
			}
			adapter.setData(orderList);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void refreshView() {
		orderList = AppUtility.getMyPackages().getItems();
		// An empty list is passed to the adapter as well.
		if(orderList.size() != 0){
			// The list is sorted only when it has items.
			Collections.sort(orderList, new YMDComparator());
		}else{
			Toast.makeText(getActivity(), "当前没有包裹", Toast.LENGTH_SHORT).show();
		}
		adapter.setData(orderList);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 根据包裹id进行升序排序
	 * */
	public class YMDComparator implements Comparator<BookOrder>{
		@Override
		public int compare(BookOrder b1, BookOrder b2) {
			// Ascending by the natural order of the package id's compareTo.
			return b1.getPackageid().compareTo(b2.getPackageid());
		}
	}

	@Override
	public void onBookDetail(Book book) {
		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		AppUtility.setCurrentBook(book);
		intent.putExtra("book", book);
		startActivity(intent);
	}

	@Override
	public void onPackageDetail(BookOrder order) {
		Intent intent = new Intent(getActivity(), PackageStatusDetailActivity.class);
		// The package id travels through AppUtility, and the order id travels as an extra.
		AppUtility.setPackageid(order.getPackageid());
		intent.putExtra("orderid", order.getOrderid());
		startActivity(intent);
	}
	
	@Override
	public void getBoxPwd(BookOrder order) {
		// The appartment is recorded even when no user is signed in, but then no request is sent.
		appartment = order.getAppartment();
		if (AppUtility.user != null) {
			try {
				apihelper.getBoxPwd(order.getOrderid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    	// Paired with onPageEnd in onPause under the same page name.
    	MobclickAgent.onPageStart("CurrentPackageFragment");
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("CurrentPackageFragment");	
    }
}
