/*
 * Schedules a home pickup for returning borrowed books: it lists the user's returnable borrowed
 * books, takes a sender address, collects a date and a time range, and sends the user through a
 * payment screen before submitting the order. The init method runs findView, initData and
 * setListener in that order. initData starts the address and borrow requests through ApiHelper,
 * and their replies arrive in onApiReturn. The chosen address is kept in address and pos. These
 * are set either by the default-address scan when the address reply arrives or by the address
 * picker's result. A RESULT_OK for request code 22 from the payment screen triggers the submit,
 * which sends the orders that checkData last took from the adapter.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.DateUtils;
import com.renlavan.mylib.view.MyGridView;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.prepay.ChoosePayWayActivity;
import com.renlavan.sdll.mylib.adapter.ReturnBooksAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.Address;
import com.renlavan.sdll.mylib.data.BorrowInfo;
import com.renlavan.sdll.mylib.data.ReceiveBookOrderDTO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 上门还书
 *
 */
public class ReturnBookHomeActivity extends MyActivity implements View.OnClickListener{

	private ImageView btnBack;
	private TextView textTitle;
	private ProgressBar progress;
	private TextView textPointName;
	private TextView textPointPhoneNumber;
	private TextView textPointAddress;
	
	private Button btnPay;
	private LinearLayout layoutAddressInfo;
	
	/**
	 * Index of the chosen address in the cached address list; it is passed to the address picker
	 * and replaced by the index the picker returns.
	 */
	private int pos = 0;
	private TextView textPayAtATime;
	private TextView textPointNameLabel;
	private TextView textReturnDate;
	private TextView textStartTime;
	private TextView textEndTime;
	private TextView textLabelReturnBook;
	private MyGridView selectBookGrid;
	private TextView textShowNoBook;
	private LinearLayout layoutShowSelectBooks;
	private TextView textTotalLabel;
	private TextView textTotalMoney;


	public static final int OPEN_VIP = 1;
	public static final int SEND_BOOK_TO_HOME = 2;
	private String startTime;
	private String endTime;
	private String payMoneyAtATime;
	private String pointDate;
	private List<Address> addressList;
	private Address address;
	/**
	 * Read from AppUtility when the activity object is constructed; checkData replaces it with the
	 * adapter's selection, and that list is what receiveBookOrdersAdd submits after payment.
	 */
	private ArrayList<ReceiveBookOrderDTO> receiveBookOrderDTOList = AppUtility.getReceiveBookOrderDTOList().getItems();
	private ReturnBooksAdapter adapter;
	private ApiHelper apiHelper;

	/**
	 * Set to the current time only when the start picker opens; the end picker opens with these
	 * values, so before that they are both 0.
	 */
	private int startHour;
	private int startMinute;
	
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_send_return_book;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		textPointName = (TextView) findViewById(R.id.text_point_name);
		textPointPhoneNumber = (TextView) findViewById(R.id.text_point_phone_number);
		textPointAddress = (TextView) findViewById(R.id.text_point_address);
		btnPay = (Button) findViewById(R.id.button_pay);
		layoutAddressInfo = (LinearLayout) findViewById(R.id.layout_address_info);
		textPayAtATime = (TextView) findViewById(R.id.text_pay_at_a_time);
		textPointNameLabel = (TextView) findViewById(R.id.text_point_name_label);
		textReturnDate = (TextView) findViewById(R.id.text_return_date);
		textStartTime = (TextView) findViewById(R.id.text_start_time);
		textEndTime = (TextView) findViewById(R.id.text_end_time);
		textLabelReturnBook = (TextView) findViewById(R.id.text_label_send_or_return);
		selectBookGrid = (MyGridView) findViewById(R.id.select_return_book_grid);
		textShowNoBook = (TextView) findViewById(R.id.text_show_no_book);
		layoutShowSelectBooks = (LinearLayout) findViewById(R.id.layout_show_selct_books);
		textTotalLabel = (TextView) findViewById(R.id.text_total_label);
		textTotalMoney = (TextView) findViewById(R.id.text_total_money);
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("上门取书");
		// Both getAddressList and apiRefresh call through apiHelper, so it has to be created
		// before them; the progress bar is handed to it for the requests it runs.
		apiHelper = new ApiHelper(this, this, progress);
		getAddressList();
		// The fee is a flat amount per order from the metadata config; the same string is shown
		// here and later sent as the payment amount, whatever the number of books selected.
		payMoneyAtATime = String.valueOf(AppUtility.getMetadataConfig().getPostageBookFromHome());
		
		textLabelReturnBook.setText(getResources().getString(R.string.book_return_home));
		textPointNameLabel.setText("寄件人：");
		textPayAtATime.setVisibility(View.VISIBLE);
		textPayAtATime.setText("每单只需" + payMoneyAtATime + "元");
		adapter = new ReturnBooksAdapter(this);
		selectBookGrid.setAdapter(adapter);
		apiRefresh();
		textTotalLabel.setVisibility(android.view.View.GONE);
		textTotalMoney.setVisibility(android.view.View.GONE);
		
		// Fills the grid at once from the cached borrow list; the reply to apiRefresh repeats the
		// same filtering with fresh data.
		List<BorrowInfo> borrowInfoList = AppUtility.getMyBorrow().getItems();
		List<BorrowInfo> returnHomeBookList = getReturnHomeBookList(borrowInfoList);
		if(returnHomeBookList.size() == 0){
			textShowNoBook.setVisibility(android.view.View.VISIBLE);
			layoutShowSelectBooks.setVisibility(android.view.View.GONE);
		}else{
			adapter.setData(returnHomeBookList);
		}
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		layoutAddressInfo.setOnClickListener(this);
		btnPay.setOnClickListener(this);
		textReturnDate.setOnClickListener(this);
		textStartTime.setOnClickListener(this);
		textEndTime.setOnClickListener(this);
	}

	/**
	 * 实现View.OnClickListener接口
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_pay:
			checkData();
			break;
			
		case R.id.text_start_time:
			// Each opening of the start picker resets startHour and startMinute to the current
			// time of day.
			final Calendar c = Calendar.getInstance();
			startHour = c.get(Calendar.HOUR_OF_DAY);
			startMinute = c.get(Calendar.MINUTE);
			TimePickerDialog ft = new TimePickerDialog(this, startTimeSetListener, startHour, startMinute, true);
			ft.show();
			break;
			
		case R.id.text_end_time:
			// Opens at the stored start values rather than the current time.
			TimePickerDialog es = new TimePickerDialog(this, endTimeSetListener, startHour, startMinute, true);
			es.show();
			break;
			
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.layout_address_info:
			Intent intent = new Intent(this,ChooseAddressSendBookHomeActivity.class);
			intent.putExtra("pos", pos);
			// Request code 29 is matched in onActivityResult, which reads the chosen index back
			// from the pos extra.
			startActivityForResult(intent, 29);
			break;
		case R.id.text_return_date:
			// Today's year, month and day are parsed back out of a yyyy-MM-dd string and used as
			// the picker's initial date.
			String date = DateUtils.getCurrentDate("yyyy-MM-dd");
			int iYear = DateUtils.getYear(date, "yyyy-MM-dd");
			int iMonth = DateUtils.getMonth(date, "yyyy-MM-dd");
			int iDay = DateUtils.getDay(date, "yyyy-MM-dd");
			DatePickerDialog dp = new DatePickerDialog(this, DatePickerListener, iYear, iMonth, iDay);
			dp.show();
			break;
		}
	}
	
	/**
	 * 获取地址列表
	 */
	private void getAddressList(){
		// Exceptions from starting the request are only printed; the list itself arrives later in
		// onApiReturn under handle 201.
		try {
			apiHelper.getAddressList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新地址
	 * @param addr
	 */
	private void updateAddress(Address addr){
		textPointName.setText(addr.getPointName());
		textPointPhoneNumber.setText(addr.getPointPhone());
		// Province, city, region and street are joined with no separator between them.
		textPointAddress.setText(addr.getProvince() + addr.getCity() +addr.getRegion() + addr.getPointAddr());
	}
	
	/**
	 * 检查输入，点击确定按钮上门还书
	 */
	private void checkData(){
		// Snapshot of the books ticked in the adapter; this snapshot, not the grid's later state,
		// is what gets submitted once payment succeeds.
		receiveBookOrderDTOList = adapter.getOrderLst();
		// Books are checked before the address, so with neither chosen only the book message
		// shows.
		if(receiveBookOrderDTOList.size() == 0){
			Toast.makeText(this, "请先选择借阅图书", Toast.LENGTH_LONG).show();
		}else if(address == null){
			Toast.makeText(this, "请先选择地址", Toast.LENGTH_LONG).show();
		}else{
			// Nothing is submitted yet; the order is sent only when ChoosePayWayActivity returns
			// RESULT_OK for request code 22.
			Intent intent = new Intent(this, ChoosePayWayActivity.class);
			intent.putExtra("money", payMoneyAtATime);
			intent.putExtra("model", "28");
			intent.putExtra("balancePay", true);//是否余额支付
			startActivityForResult(intent, 22);
		}
	}
	private void receiveBookOrdersAdd(){
		List<JSONObject> orderLst = new ArrayList<JSONObject>();
		// Each selected order becomes one JSON object, and all of them go in a single request
		// together with the chosen address.
		for(ReceiveBookOrderDTO receiveBookOrderDTO : receiveBookOrderDTOList){
			orderLst.add(receiveBookOrderDTO.buildJSON());
		}
		try {
			apiHelper.receiveBookOrdersAdd(address, orderLst, "10");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//选择一个地址后返回
		if(requestCode == 29 && resultCode == RESULT_OK){
			// The list is re-read from AppUtility and the returned pos indexes into it; if the
			// result has no pos extra, the previous address stays.
			addressList = AppUtility.getAddressList().getList();
			if(addressList.size() != 0){
				if(data.hasExtra("pos")){
					pos = data.getIntExtra("pos", 0);
					address = addressList.get(pos);
					updateAddress(address);
				}
			}else{
				//地址为空
				textPointName.setText("");
				textPointPhoneNumber.setText("");
				textPointAddress.setText("");
				showDialog();
			}
		}
		//支付完成后提交上门还书订单
		if(requestCode == 22 && resultCode == RESULT_OK){
			receiveBookOrdersAdd();
		}
		
		//调用添加地址后返回
		if(requestCode == 31 && resultCode == RESULT_OK){
			// Re-fetching after an address is added lets the handle 201 branch pick the default
			// address.
			getAddressList();
		}
	}

	@Override
	public void onApiReturn(int handle, int result, String string) {
		super.onApiReturn(handle, result, string);
		switch (handle) {
		case 208://提交上门还书订单
			if(result == 1){
				Toast.makeText(this, "设置上门取书成功", Toast.LENGTH_LONG).show();
				finish();
			}
			break;
		case 201://在线获取地址
			if(result == 1){
				addressList = AppUtility.getAddressList().getList();
				if(addressList.size() == 0){
					//都没有地址，显示弹出框
					showDialog();
				}else{
					for(Address addr : addressList){
						// Every address flagged primary is taken in turn, so with several flagged
						// the last one wins; with none flagged, address keeps its previous value
						// and checkData asks for one.
						if(1 == addr.getPrimaryAddr()){//取默认地址
							pos = addressList.indexOf(addr);
							address = addr;
							updateAddress(addr);
						}
					}
					
				}
			}
			break;
			
		case 139://我的借阅
			if(result == 1){
				// Same filtering as in initData, now applied to the refreshed borrow list.
				List<BorrowInfo> borrowInfoList = AppUtility.getMyBorrow().getItems();
				List<BorrowInfo> returnHomeBookList = getReturnHomeBookList(borrowInfoList);
				if(returnHomeBookList.size() == 0){
					textShowNoBook.setVisibility(android.view.View.VISIBLE);
					layoutShowSelectBooks.setVisibility(android.view.View.GONE);
				}else{
					adapter.setData(returnHomeBookList);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 当前没有地址显示弹出框
	 */
	private void showDialog(){
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("您还没有设置地址，请点击设置")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Request code 31 returns through onActivityResult, which reloads the address
				// list.
				Intent addBookAddressIntent = new Intent(ReturnBookHomeActivity.this, NewBookToHomeAddressActivity.class);
			    startActivityForResult(addBookAddressIntent, 31);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining to set an address closes the whole screen, since checkData refuses an
				// order without one.
				dialog.dismiss();
				finish();
			}
		}).show();
	}
	
	/**
	 * 开始时间
	 */
	private TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener(){

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Built as hour:minute, so hour 14 and minute 30 give "14:30".
			startTime = hourOfDay + ":" + minute;
			textStartTime.setText(startTime);
		}
		
	};
	/**
	 * 结束时间
	 */
	private TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener(){

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			endTime = hourOfDay + ":" + minute;
			textEndTime.setText(endTime);
		}
		
	};
	
	/**
	 * 日期
	 */
	private DatePickerDialog.OnDateSetListener DatePickerListener = 
		new DatePickerDialog.OnDateSetListener(){

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			
			// DatePicker months count from 0, so a monthOfYear of 2 is written as 3; month and day
			// are not zero-padded.
			pointDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			textReturnDate.setText(pointDate);
		}
		
	};
	/**
	 * 取出我的借阅中状态为逾期和当前借阅，且可参与上门取书的书
	 * @param borrowInfoList
	 */
	private List<BorrowInfo> getReturnHomeBookList(List<BorrowInfo> borrowInfoList){
		List<BorrowInfo> returnHomeBookList = new ArrayList<BorrowInfo>();
		for(BorrowInfo borrowInfo : borrowInfoList){
			int state = borrowInfo.getState();
			//当前借阅是1，逾期是3
			if(state == 1 || state == 3 ){
				// Writing "3".equals tolerates a null delivertype. For example, a book with state
				// 3, bookType 2 and delivertype "1" is kept, while the same book with delivertype
				// "3" is skipped.
				if(borrowInfo.getBookType() == 4 || "3".equals(borrowInfo.getDelivertype())){//这些书不参与上门取书
					continue;
				}else{
					returnHomeBookList.add(borrowInfo);
				}
			}
		}
		return returnHomeBookList;
	}
	
	
	public void apiRefresh() {
		// Without a logged-in user no borrow request is sent, and the grid keeps what initData
		// loaded from the cache.
		if(AppUtility.user != null)
			try {
				apiHelper.obtainMyBorrowGlobal();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
	}
}
