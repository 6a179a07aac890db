/*
 * Shows one pending order passed in by a list screen and lets the seller record its shipment. init
 * reads the order from the orderInfo extra, then fills prices, order number, pickup point and book
 * rows from it. The delivery button opens a dialog where a courier is picked from a fixed list and
 * a tracking number is typed or scanned. Confirming sends company, number and the order id through
 * ApiHelper, and the reply arrives in onApiReturn with handle 229. On success the screen returns
 * RESULT_OK, which makes the seller list screen reload.
 */
package com.renlavan.sdll.mylib.activity.salebook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.view.MyListView;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.CommonScanActivity;
import com.renlavan.sdll.mylib.adapter.SaleBookInfoAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.SaleBookOrderWithLibinfo;
import com.renlavan.sdll.mylib.push.StringUtils;

/**待发货详情Activity*/
public class SaleBookOrderPredeliveryDetailActivity extends MyActivity implements View.OnClickListener{
	/**
	 * Filled only from the orderInfo extra in init; every displayed value and the send request
	 * read from it, so the screen expects that extra to be present.
	 */
	private SaleBookOrderWithLibinfo saleBookOrderWithLibinfo;
	private ImageView btnBack;
	private TextView textTitle;
	private TextView textTotalPrice;
	private TextView textPointPrice;
	private TextView textOrderNo;
	private TextView textPointAddress;
	private TextView textPointName;
	private TextView textPointPhoneNumber;
	private TextView textDiscountPrice;
	private MyListView myListView;
	private SaleBookInfoAdapter saleBookInfoAdapter;
	private Button btnDelivery;
	private ProgressBar progressBar;
	
	/**
	 * These dialog views are reassigned each time the delivery dialog is built, so they always
	 * point at the most recently opened dialog.
	 */
	private TextView textBuyerName;
	private TextView textBuyerNumber;
	private TextView textBuyerAddress;
	private LinearLayout layoutDeliveryCompany;
	private EditText editDeliveryCompany;
	private EditText editDeliveryNo;
	private ImageView imageScan;
	private Button btnDeliveryOrderConfirm;
	private Button btnDeliveryOrderCancel;
	
	private AlertDialog deliveryDialog;
	
	/**
	 * Shown as is in the courier picker; the picked string itself is what gets sent as the company
	 * name.
	 */
	private String deliveryCompanyList[]={"顺丰","圆通","申通"};
	private ApiHelper apiHelper;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		Intent intent=getIntent();
		// Read before setContentView so the order is ready when initData fills the views.
		if(intent!=null && intent.hasExtra("orderInfo")){
			saleBookOrderWithLibinfo=(SaleBookOrderWithLibinfo) intent.getSerializableExtra("orderInfo");
		}
		setContentView(getContainerView());
		this.findView();
		this.initData();
		this.setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_sale_book_order_predelivery_detail;
	}
	
	private void findView(){
		btnBack=(ImageView)findViewById(R.id.btn_menu_left);
		
		
		textTitle = (TextView) findViewById(R.id.text_title);
		textTotalPrice=(TextView)findViewById(R.id.text_order_total_price);
		textPointPrice=(TextView)findViewById(R.id.text_order_point_price);
		textOrderNo=(TextView)findViewById(R.id.text_order_orderno);
		textPointAddress=(TextView)findViewById(R.id.text_order_address);
		textPointName=(TextView)findViewById(R.id.text_order_point_name);
		textPointPhoneNumber=(TextView)findViewById(R.id.text_order_point_phone_number);
		textDiscountPrice=(TextView)findViewById(R.id.text_discount_price);
		myListView=(MyListView)findViewById(R.id.listView);
		btnDelivery=(Button)findViewById(R.id.btn_delivery);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	private void initData(){
		getActionBar().hide();
		apiHelper = new ApiHelper(this, this, progressBar);
		textTitle.setText("待发货");
		// Each price is the getter's value joined to a ￥ prefix with no further formatting.
		textTotalPrice.setText("￥"+saleBookOrderWithLibinfo.getTotalPrice());
		textDiscountPrice.setText("￥"+saleBookOrderWithLibinfo.getDiscountPrice());
		textPointPrice.setText("￥"+saleBookOrderWithLibinfo.getPointPrice());
		textOrderNo.setText(saleBookOrderWithLibinfo.getOrderno());
		// The four address parts are joined with no separator, so province A, city B, region C and
		// address D show as ABCD.
		textPointAddress.setText(saleBookOrderWithLibinfo.getProvince()+saleBookOrderWithLibinfo.getCity()+saleBookOrderWithLibinfo.getRegion()+saleBookOrderWithLibinfo.getPointAddr());
		textPointName.setText(saleBookOrderWithLibinfo.getPointName());
		textPointPhoneNumber.setText(saleBookOrderWithLibinfo.getPointPhone());
		
		saleBookInfoAdapter=new SaleBookInfoAdapter(this);
		myListView.setAdapter(saleBookInfoAdapter);
		// Book rows are set only when the order has items; with null items the adapter is left
		// without data.
		if(saleBookOrderWithLibinfo.getItems()!=null){
			saleBookInfoAdapter.setData(saleBookOrderWithLibinfo.getItems());
			saleBookInfoAdapter.notifyDataSetChanged();
		}
		
	}
	
	private void setListener(){
		btnBack.setOnClickListener(this);
		btnDelivery.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_delivery:
			showDeliveryDialog();
			break;
		}
	}
	
	private void showDeliveryDialog(){
		AlertDialog.Builder deliveryDialogBuilder=new AlertDialog.Builder(this);
		// A fresh layout is inflated on every tap, so values typed in an earlier dialog are not
		// kept.
		View layout=getLayoutInflater().inflate(R.layout.layout_delivery_sale_book_order, null);
		textBuyerName=(TextView)layout.findViewById(R.id.text_buyer_name);
		textBuyerNumber=(TextView)layout.findViewById(R.id.text_buyer_number);
		textBuyerAddress=(TextView)layout.findViewById(R.id.text_buyer_address);
		layoutDeliveryCompany=(LinearLayout)layout.findViewById(R.id.layout_delivery_company);
		editDeliveryCompany=(EditText)layout.findViewById(R.id.edit_delivery_company);
		editDeliveryNo=(EditText)layout.findViewById(R.id.edit_delivery_no);
		imageScan=(ImageView)layout.findViewById(R.id.image_scan);
		btnDeliveryOrderConfirm=(Button)layout.findViewById(R.id.btn_delivery_order_confirm);
		btnDeliveryOrderCancel=(Button)layout.findViewById(R.id.btn_delivery_order_cancel);
		
		// The recipient shown is the order's pickup point name, phone and street address;
		// province, city and region are left out here.
		textBuyerName.setText(saleBookOrderWithLibinfo.getPointName());
		textBuyerNumber.setText(saleBookOrderWithLibinfo.getPointPhone());
		textBuyerAddress.setText(saleBookOrderWithLibinfo.getPointAddr());
		
		imageScan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SaleBookOrderPredeliveryDetailActivity.this, CommonScanActivity.class);
				// Request code 33 ties the scan result back to onActivityResult, which writes it
				// into the tracking number field.
				startActivityForResult(intent, 33);
			}
		});
		
		layoutDeliveryCompany.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(SaleBookOrderPredeliveryDetailActivity.this);
				builder.setItems(deliveryCompanyList, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int pos) {
						// pos indexes deliveryCompanyList directly, so pos 1 fills in the second
						// entry.
						editDeliveryCompany.setText(deliveryCompanyList[pos]);
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});
		btnDeliveryOrderCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deliveryDialog.dismiss();
			}
		});
		
		btnDeliveryOrderConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Company is checked before number, so when both are empty only the company
				// message shows; the dialog stays open until both pass.
				if(StringUtils.isEmpty(editDeliveryCompany.getText().toString())){
					Toast.makeText(SaleBookOrderPredeliveryDetailActivity.this, "投递公司不能为空", Toast.LENGTH_SHORT).show();
				}else if(StringUtils.isEmpty(editDeliveryNo.getText().toString())){
					Toast.makeText(SaleBookOrderPredeliveryDetailActivity.this, "投递单号不能为空", Toast.LENGTH_SHORT).show();
				}else{
					sendBook(editDeliveryCompany.getText().toString(), editDeliveryNo.getText().toString());
					// The dialog closes as soon as the request is sent, before any reply; the
					// outcome is reported by the toast in onApiReturn.
					deliveryDialog.dismiss();
				}
			}
		});
		// deliveryDialog is assigned only here, after the button listeners are set; they read the
		// field when clicked, and by then it holds this dialog.
		deliveryDialog=deliveryDialogBuilder.setView(layout).show();
		// Outside taps no longer dismiss it, so an entered number is not lost by a stray touch;
		// the cancel button closes it.
		deliveryDialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 33:
			// Only a completed scan that carries a result extra fills the field; a cancelled scan
			// leaves the typed number unchanged.
			if(resultCode==RESULT_OK && data!=null && data.hasExtra("result")){
				editDeliveryNo.setText(data.getStringExtra("result"));
			}
			break;
		default:
			break;
		}
	}
	
	private void sendBook(String deliveryName,String deliveryOrderno){
		try {
			// The order is identified by its id; any exception while issuing the request is only
			// printed, with no message to the user.
			apiHelper.sendBook(deliveryName, deliveryOrderno, saleBookOrderWithLibinfo.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public void onApiReturn(int handle, int result, String string) {
        super.onApiReturn(handle, result, string);
        switch (handle) {
        case 229:
        	// The reply string is toasted for every result, so a failure shows its message and the
        	// screen stays open.
        	Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
            if (result == 1) {
            	// RESULT_OK tells the seller list screen to request its list again.
            	setResult(RESULT_OK);
            	finish();
            }
            break;
        default:
            break;
        }
    }

}
