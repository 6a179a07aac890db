/*
 * Lets the signed-in user pick borrowed books for home delivery, choose a delivery address, see
 * the postage and pay through the Alipay SDK. init runs findView, initData and setListener in that
 * order, because initData needs the views and creates the ApiHelper that every later request uses.
 * Replies handled here arrive in onApiReturn under a numeric handle. The book list fills the
 * ReturnBooksAdapter and the address list sets the current address. A successful 206 reply starts
 * prepayment through aliPay, and a successful 189 reply runs the payment on a worker thread whose
 * result comes back through mHandler. The selected ids, delivery mode and payMoney are fields
 * shared by the click, callback and payment steps.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renlavan.mylib.alipay.OrderUtils;
import com.renlavan.mylib.alipay.Result;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.TestUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.ReturnBooksAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.Address;
import com.renlavan.sdll.mylib.data.AlipayDebt;
import com.renlavan.sdll.mylib.data.BorrowInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the click listener for its own views and as the adapter's SelectListener, so each change
 * in the book selection calls select() to recompute the total.
 */
public class SendBookHomeActivity extends MyActivity implements View.OnClickListener, ReturnBooksAdapter.SelectListener {
	
	/**
	 * Both codes are handled the same way in mHandler, and only RQF_PAY is sent from this class.
	 */
	public static final int RQF_LOGIN = 200;
	public static final int RQF_PAY = 100;
	
	private ImageView btnBack,imageSendByBook,imageSendOnce;
	private TextView textTitle, textEdit, textPointName, textPointPhoneNumber,
			textPointAddress, textPointNameLabel, textLabelSendBook,
			textShowNoBook,textTotalMoney;
	private Button btnPay;
	private LinearLayout  layoutAddressInfo,
			layoutShowSelectBooks, layoutSendBookChoose,
			layoutSendByBook,layoutSendOnce,layoutHelp;
	private WebView webHint;
	private ProgressBar progress;
	private GridView selectBookGrid;// 选择可还的图书
	private ReturnBooksAdapter adapter;

	private ApiHelper apiHelper;
	/**
	 * Ids of the books chosen for delivery. Each pay click replaces this with the adapter's list,
	 * and a request-22 result resubmits whatever it holds at that time.
	 */
	private ArrayList<String> itemidLst = new ArrayList<String>();

	private List<Address> addressList;
	private Address address;
	private List<BorrowInfo> sendHomeBookList;
	/**
	 * Index in addressList of the current address. It is sent to the address chooser and updated
	 * from the chooser's result or from the primary-address search.
	 */
	private int pos = 0;
	/**
	 * 1 charges one postage for each parcel of up to sendbooktohomeNum books (adapter
	 * setSendByOnce(true)); 2 charges one postage per book.
	 */
	private int sendBookType = 1;// 送货方式
	private int sendbooktohomeNum;//每份邮费可送的书本数
	/**
	 * Last computed total. It is sent with the delivery request and later passed to aliPay as the
	 * amount.
	 */
	private double payMoney=0;
	/**
	 * Kept as a String and parsed with Double.valueOf at every calculation.
	 */
	private String payMoneyAtATime;//每次的邮费价格
	@Override
	protected void init(Bundle savedInstanceState) {
		// The layout must be set before findView, or every findViewById call returns null.
		setContentView(getContainerView());
		sendHomeBookList = new ArrayList<BorrowInfo>();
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
		textEdit = (TextView) findViewById(R.id.text_edit);
		progress = (ProgressBar) findViewById(R.id.progressBar);

		textPointName = (TextView) findViewById(R.id.text_point_name);
		textPointPhoneNumber = (TextView) findViewById(R.id.text_point_phone_number);
		textPointAddress = (TextView) findViewById(R.id.text_point_address);
		btnPay = (Button) findViewById(R.id.button_pay);
		layoutAddressInfo = (LinearLayout) findViewById(R.id.layout_address_info);
		textPointNameLabel = (TextView) findViewById(R.id.text_point_name_label);

		selectBookGrid = (GridView) findViewById(R.id.select_return_book_grid);

		textLabelSendBook = (TextView) findViewById(R.id.text_label_send_or_return);
		textShowNoBook = (TextView) findViewById(R.id.text_show_no_book);
		layoutShowSelectBooks = (LinearLayout) findViewById(R.id.layout_show_selct_books);

		layoutSendBookChoose = (LinearLayout) findViewById(R.id.layout_send_book_choose);
		layoutSendByBook = (LinearLayout) findViewById(R.id.layout_send_book_by_book);
		imageSendByBook = (ImageView) findViewById(R.id.image_send_book_by_book);
		layoutSendOnce = (LinearLayout) findViewById(R.id.layout_send_book_once);
		imageSendOnce = (ImageView) findViewById(R.id.image_send_book_once);
		layoutHelp = (LinearLayout) findViewById(R.id.layout_help);
		textTotalMoney = (TextView) findViewById(R.id.text_total_money);
		webHint = (WebView) findViewById(R.id.web_hint);
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initData() {
		getActionBar().hide();
		apiHelper = new ApiHelper(this, this, progress);
		// Runs before the book list request. Its reply, under handle 201, sets the current
		// address.
		getAddressList();

		textTitle.setText("送书上门");
		textPointNameLabel.setText("收货人：");
		textEdit.setText("送书上门订单");
		textLabelSendBook
				.setText(getResources().getString(R.string.book_send_home));
		layoutSendBookChoose.setVisibility(View.VISIBLE);
		sendbooktohomeNum = AppUtility.getMetadataConfig().getPostageNumSendbooktohome();
		payMoneyAtATime = String.valueOf(AppUtility.getMetadataConfig().getPostageSendbooktohome());
		// Shows a single postage with no currency sign until the first recalculation adds the "￥"
		// prefix.
		textTotalMoney.setText(payMoneyAtATime);
		adapter = new ReturnBooksAdapter(this, this);
		selectBookGrid.setAdapter(adapter);
		// A null base URL makes the WebView render the configured hint string directly as HTML.
		webHint.loadDataWithBaseURL(
				null, AppUtility.getMetadataConfig().getSendBookToHomeHint(), "text/html", "UTF-8", null);
		// Requests the deliverable books; the reply comes back under handle 139.
		apiRefresh();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		layoutAddressInfo.setOnClickListener(this);
		btnPay.setOnClickListener(this);
		layoutSendByBook.setOnClickListener(this);
		layoutSendOnce.setOnClickListener(this);
		layoutHelp.setOnClickListener(this);
		textEdit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_pay:
			// An empty selection only shows a toast and sends nothing.
			itemidLst = adapter.getItemidLst();
			if (itemidLst.size() == 0) {
				Toast.makeText(SendBookHomeActivity.this, "请先选择借阅图书", Toast.LENGTH_LONG)
						.show();
			} else {
				updateToHomeBooks();
			}
			break;
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.text_edit:
			Intent intent1 = new Intent(SendBookHomeActivity.this,SendBookHomeOrderActivity.class);
			startActivity(intent1);
			break;
		case R.id.layout_address_info:
			Intent intent = new Intent(SendBookHomeActivity.this,ChooseAddressSendBookHomeActivity.class);
			intent.putExtra("pos", pos);
			// The result comes back under request code 29 in onActivityResult.
			startActivityForResult(intent, 29);
			break;
		case R.id.layout_send_book_once:
			imageSendOnce.setImageResource(R.drawable.icon_select_green);
			imageSendByBook.setImageResource(R.drawable.icon_select_grey);
			// The adapter is told the new mode and redrawn so the grid reflects it.
			sendBookType = 1;
			this.adapter.setSendByOnce(true);
			this.adapter.notifyDataSetChanged();
			break;
		case R.id.layout_send_book_by_book:
			imageSendOnce.setImageResource(R.drawable.icon_select_grey);
			imageSendByBook.setImageResource(R.drawable.icon_select_green);
			sendBookType = 2;
			this.adapter.setSendByOnce(false);
			this.adapter.notifyDataSetChanged();
			break;
		case R.id.layout_help:
			showSendHelp();
			break;
		default:
			break;
		}
	}

	private void getAddressList() {
		
		try {
			// On an exception the trace is printed and the screen keeps no address until the list
			// is loaded again.
			apiHelper.getAddressList();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 请求将书送到家
	 */
	private void updateToHomeBooks() {

		try {
			// Sends the current address, selected ids, total as a string, and mode. An exception
			// leaves the screen unchanged with no message.
			apiHelper.updateToHomeBooks(address, itemidLst, String.valueOf(payMoney), sendBookType);
		} catch (Exception e) {

		}
	}

	private void updateAddress(Address address) {
		textPointName.setText(address.getPointName());
		textPointPhoneNumber.setText(address.getPointPhone());
		textPointAddress.setText(address.getProvince() + address.getCity()
				+ address.getRegion() + address.getPointAddr());
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 29 && resultCode == RESULT_OK) {
			// The list is read again from AppUtility because the chooser may have changed it. An
			// empty list clears the address fields and prompts the user to add one.
			addressList = AppUtility.getAddressList().getList();
			if (addressList.size() == 0) {
				textPointName.setText("");
				textPointPhoneNumber.setText("");
				textPointAddress.setText("");
				showDialog();
			} else {
				// Without a "pos" extra the current address stays as it was.
				if (data.hasExtra("pos")) {
					pos = data.getIntExtra("pos", 0);
					address = addressList.get(pos);
					updateAddress(address);
				}
			}
		}
		if (requestCode == 22 && resultCode == RESULT_OK) {
			// Resubmits the delivery request using the current address, ids, total and mode.
			updateToHomeBooks();
		}
		if (requestCode == 31 && resultCode == RESULT_OK) {
			// Reloads addresses after one is added from showDialog; the reply lands in case 201.
			getAddressList();
		}
	}
	
	@Override
	public void onApiReturn(int handle, int result, String string) {
		super.onApiReturn(handle, result, string);
		switch (handle) {
		case 139:
			if (result == 1) {
				// Handle 139: an empty list shows the no-book label and hides the selection area.
				// The total is then recomputed from the ids the adapter reports as selected.
				sendHomeBookList = AppUtility.getMySendBookHome().getItems();
				if (sendHomeBookList.size() == 0) {
					textShowNoBook.setVisibility(View.VISIBLE);
					layoutShowSelectBooks.setVisibility(View.GONE);
				} else {
					adapter.setData(sendHomeBookList);
					adapter.notifyDataSetChanged();
				}
				if (sendBookType == 1){
					// Example: 4 selected books with 3 per parcel gives 4/3.0 = 1.33, ceil to 2,
					// and at a postage of 5.0 payMoney is 10.0. If the configured count is 0, the
					// division yields Infinity, or NaN when nothing is selected.
					double num = adapter.getItemidLst().size()/Double.valueOf(sendbooktohomeNum);
					double number = Math.ceil(num);
					payMoney = Double.valueOf(payMoneyAtATime)*number;
					textTotalMoney.setText("￥"+payMoney);
				}else{
					// Per-book mode: 4 books at 5.0 each gives 20.0.
					payMoney = Double.valueOf(payMoneyAtATime)*adapter.getItemidLst().size();
					textTotalMoney.setText("￥"+payMoney);
				}
			}
			break;
		case 206:
			if (result == 1) {
				// RESULT_OK is set before payment starts, so the caller sees OK whether or not the
				// payment later succeeds. The reply string is passed as the order number, with
				// model "26" and an empty level code.
				setResult(RESULT_OK);
				aliPay("", String.valueOf(payMoney), "26", string);
			} else {

				Toast.makeText(this, string, Toast.LENGTH_LONG).show();
			}
			break;
		case 201:
			if (result == 1) {
				addressList = AppUtility.getAddressList().getList();
				if (addressList.size() == 0) {
					showDialog();
				} else {
					// The loop has no break, so when several addresses are primary the last one
					// wins. indexOf returns the first element equal to it.
					for (Address address : addressList) {
						if (address.getPrimaryAddr() == 1) {
							pos = addressList.indexOf(address);
							this.address = address;
							updateAddress(address);
						}
					}
					// The first address is used only when no address is set yet, so an address
					// chosen earlier is kept.
					if (this.address == null) {
						pos = 0;
						this.address = addressList.get(0);
						updateAddress(this.address);
					}
				}
			}
			break;
		case 189:
			if (result == 1) {
				// Handle 189: payment data is read from AppUtility. On failure the message is
				// shown and the book list is requested again.
				AlipayDebt alipayDebt = AppUtility.getAlipayDebt();
				handlerAipay(alipayDebt);
			}else {
				
				Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
				apiRefresh();
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Shown when no address exists. Confirming opens the new-address screen under request 31;
	 * cancelling closes this screen.
	 */
	private void showDialog() {
		 new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您还没有设置地址，请点击设置")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent addBookAddressIntent = new Intent(
								SendBookHomeActivity.this,
								NewBookToHomeAddressActivity.class);
						startActivityForResult(addBookAddressIntent, 31);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).show();
	}


	/**
	 * Keeps entries whose book type is 1 or 4, whose state is 2, 5, 6 or 10, and whose delivery
	 * type is not "2". A non-numeric state throws NumberFormatException from Integer.valueOf.
	 */
	private List<BorrowInfo> getSendHomeBookList(List<BorrowInfo> borrowInfoList) {
		List<BorrowInfo> sendHomeBookList = new ArrayList<BorrowInfo>();
		for (BorrowInfo borrowInfo : borrowInfoList) {
			int state = Integer.valueOf(borrowInfo.getState());
			if (borrowInfo.getBookType() == 1 || borrowInfo.getBookType() == 4) {
				if (state == 2 || state == 5 || state == 6 || state == 10) {
					if(!"2".equals(borrowInfo.getDelivertype())){
						sendHomeBookList.add(borrowInfo);
					}
				}
			}
		}
		return sendHomeBookList;
	}

	public void apiRefresh() {
		// With no signed-in user, no request is sent and the grid stays empty.
		if (AppUtility.user != null) {
			try {
				apiHelper.obtainMySendbookHomeGlobal();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Displays the configured help text in a single-button dialog.
	 */
	private void showSendHelp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.alertdialog);
		builder.setTitle("送书上门规则");
		builder.setMessage(AppUtility.getMetadataConfig().getSendBookHelp());
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		}).show();
	}
	
	@Override
	public void select() {
		// Called by the adapter on each selection change, with the same formulas as case 139. For
		// example, 7 books, 3 per parcel and a postage of 5.0 in mode 1 give ceil(2.33) = 3
		// parcels, so the total is 15.0.
		if (sendBookType == 2){
			payMoney = Double.valueOf(payMoneyAtATime)*adapter.getItemidLst().size();
			textTotalMoney.setText("￥"+payMoney);
		}else {
			double num = adapter.getItemidLst().size()/Double.valueOf(sendbooktohomeNum);
			double number = Math.ceil(num);
			payMoney = Double.valueOf(payMoneyAtATime)*number;
			textTotalMoney.setText("￥"+payMoney);
		}
	}

	public void aliPay(String levelcode, String money, String model,String orderno) {
		// Null level code and order number are normalised to empty strings before the request.
		if (null == levelcode) {
			levelcode = "";
		}
		if (orderno == null) {
			orderno = "";
		}
		
		// When the test flag is on, the amount is replaced with "0.01" and the overload with the
		// extra argument 1 is used.
		if (TestUtils.getTestMoney()) {
			money = "0.01";
			try {
				apiHelper.requestPrePayInfo(model, money, levelcode, orderno, 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			try {
				apiHelper.requestPrePayInfo(model, money, levelcode, orderno);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	//支付宝支付
	private void handlerAipay(final AlipayDebt pay){
		try {
            new Thread() {
                @Override
                public void run() {
                    // Builds the order string from the AlipayDebt and then signs it through
                    // OrderUtils.
                    String orderInfo = OrderUtils.getOrderInfo(pay);
                    String orderStr = OrderUtils.getSignOrder(orderInfo, pay);
                    PayTask alipay = new PayTask(SendBookHomeActivity.this);
                    // PayTask.pay blocks until the payment flow ends, so it runs off the main
                    // thread and the raw result string is posted back to mHandler.
                    String result = alipay.pay(orderStr, true);

                    Message message = new Message();
                    message.what = RQF_PAY;
                    message.obj = result;
                    mHandler.sendMessage(message);
                }
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Failure calling remote service", Toast.LENGTH_SHORT).show();
        }
	}
	/**
	 * Created with no Looper argument during activity construction, so it is bound to the main
	 * thread and handleMessage can show toasts and start activities.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RQF_PAY:
                case RQF_LOGIN:
                {
                    // Result parses the raw payment string, and getResult gives the status code
                    // the branches below test.
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.getResult();

                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(SendBookHomeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SendBookHomeActivity.this, SendBookHomeOrderActivity.class);
                        startActivityForResult(intent, 126);
                        // On success the order list opens and this screen closes. Every other
                        // status also opens the order list but keeps this screen open.
                        finish();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(SendBookHomeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(SendBookHomeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                        Intent intent = new Intent(SendBookHomeActivity.this, SendBookHomeOrderActivity.class);
                        startActivityForResult(intent, 126);
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };
	
}
