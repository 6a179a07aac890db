/*
 * Shows the signed-in reader's borrowed items whose delivertype is "2" and lets each one be
 * cancelled. initData filters the list held by AppUtility.getMyBorrow into recbooks and hands it
 * to SendBookHomeAdapter. The adapter calls back onCancelBook, which stores the item id and sends
 * the cancel request through ApiHelper. When the reply reaches onApiReturn, that stored id picks
 * which row to drop before the adapter is refreshed.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.SendBookHomeAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.BorrowInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SendHomeBookListActivity extends MyActivity implements
		View.OnClickListener,SendBookHomeAdapter.CancelListener {

	private ImageView btnBack;
	private TextView textTitle;
	private ListView listSendHomeBook;
	private SendBookHomeAdapter sendBookHomeAdapter;
	private List<BorrowInfo> recbooks = new ArrayList<BorrowInfo>();
	private ApiHelper apiHelper = null;
	private ProgressBar progress;
	private String itemid;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_send_home_book_list;
	}

	public void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		listSendHomeBook = (ListView) findViewById(R.id.list_send_home_book_list);
	}

	public void initData() {
		getActionBar().hide();
		textTitle.setText("送书上门");

        apiHelper=new ApiHelper(this,this,progress);
        
		sendBookHomeAdapter = new SendBookHomeAdapter(this,this);
		listSendHomeBook.setAdapter(sendBookHomeAdapter);
		
		List<BorrowInfo> tempbooks = AppUtility.getMyBorrow().getItems();
			
		// Only matching items are copied into recbooks, so the adapter gets a subset while the
		// shared borrow list is left as it was.
		for(BorrowInfo borrowInfo:tempbooks){
			if(borrowInfo.getDelivertype().equals("2"))
				recbooks.add(borrowInfo);
		}
		
		if (recbooks != null && !recbooks.isEmpty()) {
			sendBookHomeAdapter.setData(recbooks);
			sendBookHomeAdapter.notifyDataSetChanged();
		}
	}

	public void setListener() {
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		}
	}
	
	@Override
	public void onCancelBook(String itemid) {
		// The id is kept in a field because the reply handled in onApiReturn carries no item id; a
		// second cancel sent before the first reply would overwrite it.
		this.itemid=itemid;
		cancelToHomeBooks(itemid);
	}
	
	/**
	 * 请求取消送书上门
	 */
	private void cancelToHomeBooks(String itemid){
		try {
			apiHelper.cancelToHomeBooks(itemid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onApiReturn(int handle, int result, String string) {
		super.onApiReturn(handle, result, string);
		if (handle == 207) {
			//取消成功
			if(result==1){
				//去掉当前item
				Iterator<BorrowInfo> iterator = recbooks.iterator();
				while(iterator.hasNext()){
					BorrowInfo borrowInfo = iterator.next();
					if(borrowInfo.getItemid().equals(itemid))
						iterator.remove();
				}
				
				if (recbooks != null) {
					sendBookHomeAdapter.setData(recbooks);
					sendBookHomeAdapter.notifyDataSetChanged();
				}
			}
		}
	
	}
}
