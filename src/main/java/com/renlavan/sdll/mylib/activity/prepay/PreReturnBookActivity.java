/*
 * Runs a two-step self-service book return on top of a barcode capture screen. The first decoded
 * code is sent as a return-point lookup. When onApiReturn reports success for handle 153, the
 * screen switches to book mode: isScanTerminal becomes false, manual input is shown, and the hint
 * HTML changes to "hint2". After that, scanned or typed book barcodes are sent as return requests
 * along with the stored return-point code. Handle 154 results open either a success dialog, which
 * can restart return-point scanning, or an error dialog. The help button opens a web page in a
 * sized dialog whose WebView is destroyed when it closes.
 */
package com.renlavan.sdll.mylib.activity.prepay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.personalcenter.ReturnBookInAdvanceActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zxing.camera.CameraManager;
import com.zxing.camera.CaptureActivity;

import org.json.JSONException;

public class PreReturnBookActivity extends CaptureActivity implements OnClickListener {

	private ImageView btnBack;

	private TextView textRight;
	private TextView textTitle;
	private LinearLayout layoutPrePayBook;
	private LinearLayout layoutReturnBook;
	public  TextView textScanTitle;
	private ApiHelper apihelper = null;
	private AlertDialog dialog;
	/**
	 * Routing flag read by handleDecode. It is true while a return-point code is expected, set
	 * false after a successful 153 result, and set back to true only by the success dialog's back
	 * button.
	 */
	private boolean isScanTerminal = true;
	private Button btnCancel;
	private LinearLayout layoutPrePayBookButton;
	private TextView textTerminalResult;
	android.app.AlertDialog.Builder builder;
	private Button btnCancelScan;
	private LinearLayout layoutFlash;
	private LinearLayout layoutInput;
	private Button btnInput;
	private Button btnFlash;
	private EditText editIsbn;
	private String isbn;
	/**
	 * HTML shown in webHint. It is swapped between the "hint1" and "hint2" config entries and then
	 * reloaded through refreshWebHint; TipThread also reads it.
	 */
	private String hintHtml ="";
	private WebView webHint,webHelp;
	private LinearLayout layoutHelp;
	private Button btnHelp;
	private AlertDialog helpAlertDialog,helpAlertDialogGuide;
	/**
	 * Receives the Spanned built by TipThread on a worker thread and sets it on textScanTitle. The
	 * no-argument Handler binds to the looper of the thread that creates the activity, so the view
	 * update runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Spanned sp = (Spanned) msg.obj;
			textScanTitle.setText(sp);

		};
	};
	android.app.AlertDialog.Builder  builderHelp;
	private ProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because setListener attaches listeners to the views that
		// initView looks up.
		initView();
		setListener();
	}

	private void initView() {
		getActionBar().hide();
		apihelper = new ApiHelper(this, this, null);
		
		layoutPrePayBook = (LinearLayout) findViewById(R.id.layout_pre_pay_book);
		layoutReturnBook = (LinearLayout) findViewById(R.id.layout_pre_return_book);
		layoutPrePayBookButton = (LinearLayout) findViewById(R.id.layout_pre_pay_book_button);
		textRight = (TextView) findViewById(R.id.text_select_image);
		textRight.setText("还书查询");
		
		// Starts in return mode: the pre-pay layout is hidden, and the cancel button inside the
		// return layout is hidden too.
		layoutPrePayBook.setVisibility(View.GONE);
		layoutPrePayBookButton.setVisibility(View.VISIBLE);
		layoutReturnBook.setVisibility(View.VISIBLE);
		btnCancel = (Button) findViewById(R.id.btn_return_cancel_scan);
		btnCancel.setVisibility(View.GONE);
		
		textTitle = (TextView) findViewById(R.id.text_title);
		textScanTitle = (TextView) findViewById(R.id.scan_title);
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTerminalResult = (TextView) findViewById(R.id.text_return_terminal_success);
		layoutFlash = (LinearLayout) findViewById(R.id.layout_flash);
		layoutFlash.setVisibility(View.VISIBLE);
		layoutInput = (LinearLayout) findViewById(R.id.layout_search);
		btnInput = (Button) findViewById(R.id.btn_search);
		btnFlash = (Button) findViewById(R.id.btn_flash);
		btnCancelScan = (Button) findViewById(R.id.btn_cancel_scan);
		layoutHelp = (LinearLayout) findViewById(R.id.layout_help);
		btnHelp = (Button) findViewById(R.id.btn_help);
		// Manual barcode entry stays hidden until a return point has been scanned; until then the
		// help button takes its place.
		layoutInput.setVisibility(View.GONE);
		layoutHelp.setVisibility(View.VISIBLE);
		textTerminalResult.setVisibility(View.VISIBLE);
		textTitle.setText("自助还书");
		hintHtml = AppUtility.getMetadataConfig().getSelfReturnHint().get("hint1");
		webHint =(WebView) findViewById(R.id.web_hint);
		
		webHint.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		
		WebSettings settings = webHint.getSettings();
		settings.setUseWideViewPort(false);
		settings.setSupportZoom(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//如果缓存中有数据则用缓存数据
		// The hint HTML is loaded with a null base URL, so it is rendered as inline data.
		webHint.loadDataWithBaseURL(null,hintHtml, "text/html", "UTF-8", null);
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnCancelScan.setOnClickListener(this);
		btnInput.setOnClickListener(this);
		btnFlash.setOnClickListener(this);
		textRight.setOnClickListener(this);
		btnHelp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			showInputDialog();
			break;
		case R.id.btn_cancel_scan:
			finish();
			break;
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.btn_flash:
			openOrCloseFlash();
			break;
		case R.id.btn_help:
			showHelpDialogGuide();
			break;
		// The label set to "还书查询" in initView opens ReturnBookInAdvanceActivity on top of the
		// scanner, without finishing this screen.
		case R.id.text_select_image: {
			Intent intent = new Intent(this, ReturnBookInAdvanceActivity.class);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the dialog shown after a successful return. Its view is inflated fresh on each call,
	 * and the result is kept in the dialog field so the button listeners can dismiss it.
	 */
	private void showDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		builder = new android.app.AlertDialog.Builder(this);

		View view = inflater.inflate(R.layout.fragment_pre_return_book_success,
				null);
		Button btnBack = (Button) view.findViewById(R.id.btn_dialog_back);
		Button btnReturn = (Button) view
				.findViewById(R.id.btn_dialog_return_book);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// "Back" resets the whole flow to return-point mode: hint1 is restored, the flag
				// returns to true, input is hidden and help is shown, then scanning resumes.
				dialog.dismiss();
				hintHtml = AppUtility.getMetadataConfig().getSelfReturnHint().get("hint1");
				refreshWebHint();
				isScanTerminal = true;
				initScanner();
				layoutInput.setVisibility(View.GONE);
				layoutHelp.setVisibility(View.VISIBLE);
			}
		});
		btnReturn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// "Return another" keeps the current return point and book mode and only resumes
				// scanning.
				dialog.dismiss();
				initScanner();
			}
		});
		builder.setView(view);
		// Closing with back or an outside touch also calls initScanner, so scanning resumes
		// however the dialog is closed.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				initScanner();
			}
		});

		dialog = builder.create();
		dialog.show();
	}

	/**
	 * 处理扫描出来的数据
	 */
	@Override
	public void handleDecode(Result result, Bitmap barcode) {
		Log.e("handleDecode", result.getText());
		try {
			// In return-point mode every decoded text goes to getPreAddress. In book mode only
			// non-QR codes are sent to returnBook. For example, a QR code decoded in book mode
			// makes no request and simply restarts the scanner.
			if (isScanTerminal == true) {
				apihelper.getPreAddress(result.getText());
			} else if (com.google.zxing.BarcodeFormat.QR_CODE != result
					.getBarcodeFormat()) {
				apihelper.returnBook(result.getText(), AppUtility
						.getPreAddress().getPreCode());
			} else {
				initScanner();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int handle, int success, String message) {
		super.onApiReturn(handle, success, message);
		// Handle 153 is treated as the return-point lookup. On success the name from
		// AppUtility.getPreAddress is shown, the view switches to book mode, and scanning restarts
		// only when OK is pressed in the confirmation dialog.
		if (handle == 153) {
			if (success == 1) {
				textTerminalResult.setText(AppUtility.getPreAddress()
						.getPreName());//预借地点名称
				textTerminalResult.setVisibility(View.VISIBLE);
				layoutInput.setVisibility(View.VISIBLE);
				layoutHelp.setVisibility(View.GONE);
				hintHtml = AppUtility.getMetadataConfig().getSelfReturnHint().get("hint2");
				refreshWebHint();
				isScanTerminal = false;
				new AlertDialog.Builder(this)
						.setTitle("自助还书")
						.setMessage("扫描成功,请扫描图书上的条码号")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										initScanner();
										dialog.dismiss();
									}

								}).show();
			} else {
				// On failure the server message is appended to the text and isScanTerminal stays
				// true, so the next scan is again treated as a return point.
				new AlertDialog.Builder(this)
						.setTitle("自助还书")
						.setMessage("自助还书点扫描失败，" + message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										initScanner();
									}

								}).show();
			}
		}
		// Handle 154 is treated as the book return result. Success opens showDialog; failure shows
		// the message, stays in book mode, and restarts scanning when OK is pressed.
		if (handle == 154) {
			if (success == 1) {
				showDialog();
			} else {
				new AlertDialog.Builder(this)
						.setTitle("自助还书")
						.setMessage("自助还书失败，" + message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										initScanner();
									}

								}).show();
			}
		}
	}

	/**
	 * 显示帮助对话框
	 */
	private void showHelpDialog() {
		// Inflates the static help layout with the alertdialog style. The dialog is shown first,
		// and its confirm button is then wired to dismiss it.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_return_book_help, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertdialog);
		Button cancelButton = (Button) view.findViewById(R.id.button_confirm);
		helpAlertDialog = builder.setView(view).show();
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				helpAlertDialog.dismiss();
			}
		});
	}
	
	/**
	 * 显示帮助指南对话框
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void showHelpDialogGuide() {
		// Each call inflates a new WebView into webHelp, so the field always points at the page of
		// the latest dialog.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_return_book_help_webview, null);
		webHelp = (WebView) view.findViewById(R.id.url_webview);//帮助指南的网页view进度
		progressBar =(ProgressBar) view.findViewById(R.id.url_progress);//自定义进度条
		webHelp.getSettings().setSupportZoom(true);//可以缩放
    	webHelp.getSettings().setDomStorageEnabled(true);//DOM存储API是否启用
		webHelp.requestFocus();
		webHelp.getSettings().setUseWideViewPort(true);
		webHelp.getSettings().setLoadWithOverviewMode(true);
		webHelp.getSettings().setAllowFileAccess(true);//是否可访问文件
		webHelp.getSettings().setJavaScriptEnabled(true);//设置JS可用
		webHelp.getSettings().setDisplayZoomControls(false);//是否显示缩放按钮
		webHelp.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		// The page address comes from the "helpUrl" entry of the same config map that supplies the
		// hints.
		webHelp.loadUrl(AppUtility.getMetadataConfig().getSelfReturnHint().get("helpUrl"));
		webHelp.setWebViewClient(new WebViewClient(){
			
			/**
			 * 开始加载网页
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The progress bar is shown when a page starts loading and hidden again on finish
				// or on error.
				progressBar.setVisibility(View.VISIBLE);
			}

			/**
			 *   在点击请求的是超链接时会调用，返回true表示拦截，不加载该链接.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from following any link, so the dialog only
				// ever shows the configured help page.
				return true;
			}
			
			/**
			 * 网页加载结束
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}
			
			/**
			 * 加载失败错误
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);
			}
		});		
		builderHelp = new AlertDialog.Builder(this, R.style.alertdialog);
		// On cancel, the WebView is destroyed and the field is cleared. The null check skips this
		// when webHelp is already null.
		builderHelp.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				if (webHelp != null) {
					webHelp.removeAllViews();
					webHelp.destroy();
					webHelp = null;
				}
			}
		});
		helpAlertDialogGuide = builderHelp.setView(view).show();
		
		//设置对话框宽度、高度
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	// The size is set after show() and scales the screen metrics. For example, a 1080×1920
    	// display gives a dialog of 972×1632 pixels.
    	helpAlertDialogGuide.getWindow().setLayout((int)(dm.widthPixels* 0.9), (int)(dm.heightPixels*0.85));
    	
		ImageView cancelButton = (ImageView) view.findViewById(R.id.button_confirm);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The close button clears the WebView's views, history and cache, destroys it and
				// nulls the field before dismissing, so the page does not outlive the dialog.
				webHelp.removeAllViews();
				webHelp.clearHistory();
				webHelp.clearCache(true);
				webHelp.clearView();
				webHelp.destroy();
				webHelp=null;
				helpAlertDialogGuide.dismiss();
			}
		});
	}

	/**
	 * 打开或关闭闪光灯功能
	 */
	private void openOrCloseFlash() {
		// The flash is toggled only when CameraManager.get() returns an instance. Any exception
		// from flashHandler is logged rather than thrown.
		if (CameraManager.get() != null) {
			try {
				CameraManager.get().flashHandler();
			} catch (Exception e) {
				Log.e("PreReturnBook", e.getMessage(), e);
			}
		}
	}

	/**
	 * 展示还书输入对话框
	 */
	private void showInputDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_prereturn_book_input, null);
		editIsbn = (EditText) view.findViewById(R.id.edit_isbn);

		builder.setView(view);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Input is upper-cased before sending; for example, "abc123" becomes "ABC123".
				// Empty input is still passed to returnBook.
				isbn = editIsbn.getText().toString().toUpperCase();
				returnBook(isbn);// 还书
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * 手动输入还书
	 * 
	 * @param isbn
	 *            :条码号
	 */
	private void returnBook(String isbn) {
		try {
			// Uses the return-point code stored by the earlier successful lookup. The call's
			// result arrives through onApiReturn as handle 154, and exceptions are only printed.
			apihelper.returnBook(isbn, AppUtility.getPreAddress().getPreCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 刷新网页
	 */
	private void refreshWebHint() {
		// Reloads the current hintHtml in the same way initView does, so it is called right after
		// hintHtml changes.
		webHint.loadDataWithBaseURL(null,hintHtml, "text/html", "UTF-8", null);
	}
	
	/**
	 * Converts hintHtml to a Spanned off the main thread, because MyImageGetter loads images
	 * synchronously. The result is then handed to mHandler.
	 */
	class TipThread extends Thread {
		public void run() {
			Spanned sp = Html.fromHtml(hintHtml, new MyImageGetter(),null);
			Message msg = new Message();
			msg.obj = sp;
			mHandler.sendMessage(msg);
		}
	}

	class MyImageGetter implements Html.ImageGetter {

		@SuppressWarnings("deprecation")
		@Override
		public Drawable getDrawable(String source) {
			// Returns null if loading the image fails. On success the drawable's bounds are set to
			// the bitmap's intrinsic width and height.
			Drawable mDrawable = null;
			try {
				mDrawable = new BitmapDrawable(getResources(),ImageLoader.getInstance().loadImageSync(source));
				mDrawable.setBounds(0,0, mDrawable.getIntrinsicWidth(),mDrawable.getIntrinsicHeight());
			} catch (Exception e) {
				Log.e("htmlFromHtml", e.getMessage());
			}
			return mDrawable;
		}

	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Calls the push library's resume and pause hooks from the matching lifecycle methods,
	    // after the superclass has run.
	    JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    JPushInterface.onPause(this);
	}
}
