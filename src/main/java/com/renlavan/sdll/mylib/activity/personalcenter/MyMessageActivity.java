/*
 * Lists the user's notifications in a pull-to-refresh list, ten per page, with "read all",
 * select-all and removal of selected notifications. Tapping a row marks it read and shows its text
 * in a dialog. Each request goes through ApiHelper, and the reply reaches onApiReturn keyed by
 * action: 124 loads a page, 125 marks one item read, 126 marks all read, and 145 removes items.
 * Loaded pages pile up in items, and msgData points at the same list, which is the list handed to
 * MyMsgAdapter. The unread count on AppUtility.user and the launcher badge are lowered on read and
 * on removal.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.BadgeUtil;
import com.renlavan.mylib.util.CommonUtil;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.MyMsgAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.MyNotifications;
import com.renlavan.sdll.mylib.data.Notification;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MyMessageActivity extends MyActivity implements View.OnClickListener {
	private ImageView btnBack; // 返回按钮
	private TextView textTitle; // 标题
	private LinearLayout layoutSelectAll;
	private Button btnAll;// 全选
	private Button btnCancel;// 取消
	private PullToRefreshListView listMsg;
	private MyMsgAdapter adapter;
	/**
	 * Null until the first page arrives. After updateUI it is the same list object as items.
	 */
	private List<Notification>  msgData;
	/**
	 * Filled in deleteSelectMsg and walked again when the action 145 reply arrives, to find the
	 * removed rows.
	 */
	private List<Long> selectList;// 选择的删除的列表项
	private ProgressBar progress;
	private TextView btnDelete;
	ApiHelper apihelper = null;
	private int deletePos = -1;// 删除项的position
	private boolean isSelectAll = false;
	private boolean isEditDelete = false;
	/**
	 * Zero-based page number. Pull-down resets it to 0 and pull-up adds one.
	 */
	private int pageIndex = 0;
	private int pageCounts = 10;
	private List<Notification> items = new ArrayList<Notification>();
	/**
	 * Tells updateUI whether to scroll to the first row. Pull-down sets it to true and pull-up
	 * sets it to false.
	 */
	private boolean toTop = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_msg;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnDelete = (TextView) findViewById(R.id.btn_comment_submit);
		listMsg = (PullToRefreshListView) findViewById(R.id.list_msg);
		layoutSelectAll = (LinearLayout) findViewById(R.id.layout_selectall);
		btnAll = (Button) findViewById(R.id.all);
		btnCancel = (Button) findViewById(R.id.cancel);
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("我的消息");
		// This header button is reused as "read all": its click calls readAllNotification.
		btnDelete.setText("全部已读");
		btnDelete.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);
		apihelper = new ApiHelper(this, this, progress);
		// BOTH turns on pull-down to reload from page 0 and pull-up to load the next page.
		listMsg.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new MyMsgAdapter(this, this);
		listMsg.setAdapter(adapter);
		requestNotification();
	}
	
	/**
	 * 调用接口得到通知信息
	 */
	private void requestNotification() {
		if(AppUtility.user!=null)//用户不为空才调用该数据
		{
			try {
				apihelper.startObtainNotificationByindex(pageIndex, pageCounts);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnAll.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
			// 列表监听
		listMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 如果是未读的消息，点击整条都会标记已读
					if(msgData.get(position-1).getRead()==0){
						try {
							// The reply is action 125, whose message string carries the
							// notification id that onApiReturn parses to flag the item read.
							apihelper.readNotification(msgData.get(position-1).getNotiID());
						} catch (JSONException e) {							
						}
					}
					
					// The dialog is shown whether or not the item was already read.
					new AlertDialog.Builder(MyMessageActivity.this).setMessage(msgData.get(position-1).getNotiMsg()).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
		});
		listMsg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing before the request makes the page-0 reply replace the list instead of
				// adding to it.
				items.clear();
				pageIndex = 0;
				requestNotification();
				toTop = true;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The next page's reply is appended to items by updateUI.
				pageIndex++;
				requestNotification();
				toTop = false;
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.cancel: {

			// Leaving edit mode clears both selection collections, hides the select-all bar and
			// takes the adapter out of delete mode.
			doCancelAll();
			layoutSelectAll.setVisibility(View.GONE);
			btnDelete.setText("编辑");
			adapter.setDelete(false);
			isEditDelete = false;
			adapter.notifyDataSetChanged();
			break;
		}
		case R.id.all: {// 全选
			if (isSelectAll) {
				doCancelAll();
			} else {
				doSelectAll();
			}
			adapter.notifyDataSetChanged();
			break;
		}
		case R.id.btn_comment_submit: {
			readAllNotification();
			break;
		}
		}
	}

	private void doCancelAll() {
		adapter.getSelectView().clear();
		adapter.getDeleteList().clear();
		btnAll.setText(R.string.selectAll);
		isSelectAll = false;
	}

	private void doSelectAll() {
		// With no data loaded nothing is selected, but the button text and flag still switch to
		// the cancel state.
		if (CommonUtil.isNotEmpty(msgData)) {
			int count = adapter.getCount();
			int listSize = msgData.size();
			adapter.getSelectView().clear();
			adapter.getDeleteList().clear();

			// Caps the loop at the list size so msgData.get stays in range; for example, an
			// adapter count of 12 with 10 notifications selects indexes 0 to 9.
			if (count >= listSize) {
				count = listSize;
			}
			for (int i = 0; i < count; i++) {
				// The selection map is keyed by row index and the deletion list holds notification
				// ids, so both are filled in the same order.
				adapter.getSelectView().put(i, true);
				adapter.getDeleteList().add(msgData.get(i).getNotiID());
			}
		}
		btnAll.setText(R.string.cancelAll);
		isSelectAll = true;
	}

	/**
	 * true shows "select all" and clears isSelectAll; false shows "cancel all" and sets it.
	 */
	public void setBtnSelectAllText(boolean flag) {
		if (flag) {
			btnAll.setText(R.string.selectAll);
			isSelectAll = false;
		} else {
			btnAll.setText(R.string.cancelAll);
			isSelectAll = true;
		}
	}

	private void deleteSelectMsg() {
		selectList = adapter.getDeleteList();
		if (selectList != null && selectList.size() != 0) {
			try {
				apihelper.removeNotification(selectList);
				
			} catch (Exception e) {
			}
		} else {
			StringUtils.showMsg(MyMessageActivity.this, "请选择要删除的通知");
		}
	}

	@Override
	public void onApiReturn(int apiName, int success, String message) {
		super.onApiReturn(apiName, success, message);
		// Every reply ends the refresh indicator, whatever the action.
		listMsg.onRefreshComplete();
		if(apiName==125){
			if(success==1){
				MyNotifications myfavs = AppUtility.getNotis();
				if(myfavs!=null){
					List<Notification> tempList = myfavs.getItems();
					for (Notification element : items) {
						// The message is parsed as the read item's id, so a non-numeric message
						// throws NumberFormatException here. Only items is searched.
						if(element.getNotiID().longValue() == Long.parseLong(message)) {
							element.setRead(1);
							break;
						}
					}
				}
				updateRead();
				// Each read reply lowers the unread count by exactly one and pushes the new count
				// to the badge.
				AppUtility.user.setNotiCount(AppUtility.user.getNotiCount()-1);
				BadgeUtil.setBadgeCount(this.getApplicationContext(),AppUtility.user.getNotiCount() );
			}
		}else if(apiName ==124){
			if(success==1){
				updateUI();
			}
		}else if(apiName==145){
			if(success==1){
				MyNotifications myNots = AppUtility.getNotis();
				int num = AppUtility.user.getNotiCount();
				boolean isDelUnread = false;
				if(myNots!=null){
					// For each selected id, the first matching row is removed, and the unread
					// count drops if that row was unread. The break is needed because removing
					// from msgData and then carrying on with the for-each would throw
					// ConcurrentModificationException.
					for (Long id : selectList) {
						for (Notification item : msgData) {
							// == catches the same boxed Long, and equals compares by value for ids
							// outside the boxed cache.
							if(item.getNotiID() == id || (id != null && id.equals(item.getNotiID()))){
								if(item.getRead() !=1){
									//如果含有未读消息
									AppUtility.user.setNotiCount(--num);
									isDelUnread = true;
								}
								// msgData is the same list as items, so this also removes the row
								// from the paged data.
								msgData.remove(item);
								break;
							}
							
						}
					}
				}
				StringUtils.showMsg(this,"删除成功");
				doCancelAll();
				btnDelete.setText("编辑");
				layoutSelectAll.setVisibility(View.GONE);
				adapter.setDelete(false);
				adapter.setData(msgData);
				adapter.notifyDataSetChanged();
				// The badge is refreshed only when at least one removed item was unread.
				if(isDelUnread){
					BadgeUtil.setBadgeCount(this.getApplicationContext(),AppUtility.user.getNotiCount() );
				}
			}else{
				StringUtils.showMsg(this,message);
			}
		}else if(apiName==126){
			if(success==1){
				// After all are marked read, the list is reloaded from page 0 so every row shows
				// its new state. toTop keeps its last value.
				pageIndex = 0;
				items.clear();
				requestNotification();
			}else{
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void updateUI(){
		MyNotifications notis = AppUtility.getNotis();
		// Appends the new page to the rows already loaded. AppUtility.getNotis() must be non-null
		// here.
		items.addAll(notis.getItems());
		// msgData and items become one list, so later read flags and removals affect both.
		msgData = items;
		adapter.setData(msgData);
		adapter.notifyDataSetChanged();
		if(toTop){
			listMsg.getRefreshableView().setSelection(0);
		}
		
	}
	
	private void updateRead(){
		// The read flag was set on objects already in items, so re-binding the same list and
		// notifying the adapter redraws the changed row.
		msgData =  items;
		adapter.setData(msgData);
		adapter.notifyDataSetChanged();
	}
	private void readAllNotification() {
		try {
			apihelper.readAllNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
