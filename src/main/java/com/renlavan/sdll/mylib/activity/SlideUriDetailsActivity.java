/*
 * Shows a slider item's web page in a WebView and lets that page drive native screens. initData
 * loads the item's URL with query parameters from getParms and a jwt header. When the metadata
 * filter is on, links matching a configured prefix are decoded as JSON and passed to goAction,
 * which opens the matching activity. Actions outside a fixed public set need a signed-in user:
 * tryLogin stores the action in actionString, and onApiReturn replays it after a successful login.
 * The page can also request a photo through the JSHandler bridge, and onActivityResult hands the
 * image back to the page as Base64.
 */
package com.renlavan.sdll.mylib.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.Base64;
import com.renlavan.mylib.util.ImageUtils;
import com.renlavan.mylib.util.LogUtil;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.BorrowBookActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.ChangePhoneActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.FeedBackActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.MyFavActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.MyInfoActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.MyMessageActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.MyPickBookAddressActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.SendBookHomeActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.SendBookHomeOrderActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrePayBookMainActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrePayBookOnLineDetailsActivity;
import com.renlavan.sdll.mylib.activity.prepay.PreReturnBookActivity;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.SliderMo;
import com.renlavan.sdll.mylib.enums.Action;
import com.renlavan.sdll.mylib.push.AESUtil;
import com.renlavan.sdll.mylib.push.StringUtils;
import com.renlavan.sdll.mylib.push.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects a SliderMo under the Intent extra key "SliderMo". initData reads sliderObj without a
 * null check, so callers must always supply it.
 */
public class SlideUriDetailsActivity extends MyActivity implements
	View.OnClickListener {

    /**
     * Request codes matched in onActivityResult; request code 1 is used separately for the login
     * screen, and SHOW_GET_PHONE is the Handler message that reveals the photo-source panel.
     */
    private final static int IMAGE_REQUEST_CODE = 11;
    private final static int CAMERA_REQUEST_CODE = 12;
    private final static int SHOW_GET_PHONE = 10;
    private WebView webview;
    private ImageView btnBack;
    private TextView textTitle;
    private TextView textEdit;
    private ProgressBar progressBar;
    private SliderMo sliderObj;
    private ApiHelper apiHelper;
    private String contentUrl;
    private String loginUrl;
    private String actionString;
    private String shareTitle;
    private String shareUrl;
    private String params;
    private Button btnPhotograph;
    private Button btnGallery;
    private Button btnCancle;
    private LinearLayout takeImageLayout;
    /**
     * photoByte and pic hold the last picked image as raw compressed bytes and as Base64;
     * onActivityResult resets both on every result.
     */
    private byte[] photoByte;
    /**
     * MediaStore row created before the camera starts; it is the fallback image location when the
     * camera result Intent carries no data URI.
     */
    private Uri photoUri;
    private String pic;
    /**
     * JavaScript interface methods run on a WebView background thread, so JSHandler posts here and
     * the panel's visibility is changed on the thread that created this Handler.
     */
    private Handler mHandler = new Handler() {
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case SHOW_GET_PHONE:
		takeImageLayout.setVisibility(View.VISIBLE);
		break;

	    default:
		break;
	    }
	}
    };

    /**
     * Must run before initData and setListener, which both dereference these views; init calls
     * them in that order.
     */
    public void findViewId() {
	btnBack = (ImageView) findViewById(R.id.btn_menu_left);
	textTitle = (TextView) findViewById(R.id.text_title);
	textEdit = (TextView) findViewById(R.id.text_edit);
	webview = (WebView) findViewById(R.id.url_webview);
	progressBar = (ProgressBar) findViewById(R.id.url_progress);
	takeImageLayout = (LinearLayout) findViewById(R.id.layout_get_photo);
	btnPhotograph = (Button) findViewById(R.id.btn_take_photo);
	btnGallery = (Button) findViewById(R.id.btn_gallery);
	btnCancle = (Button) findViewById(R.id.btn_cancle);

    }

    public void setListener() {
	btnBack.setOnClickListener(this);
	textEdit.setOnClickListener(this);
	btnPhotograph.setOnClickListener(this);
	btnGallery.setOnClickListener(this);
	btnCancle.setOnClickListener(this);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    public void initData() {
	getActionBar().hide();

	apiHelper = new ApiHelper(this, this, progressBar);
	contentUrl = sliderObj.getWeburl();
	textTitle.setText(sliderObj.getTitle());
	textEdit.setText(getResources().getString(R.string.share));
	webview.getSettings().setSupportZoom(true);
	webview.getSettings().setDomStorageEnabled(true);
	webview.requestFocus();
	webview.getSettings().setUseWideViewPort(true);
	webview.getSettings().setLoadWithOverviewMode(true);
	webview.getSettings().setAllowFileAccess(true);
	webview.getSettings().setJavaScriptEnabled(true);
	Map<String, String> extraHeaders = new HashMap<String, String>();
	// These extra headers go only with this initial loadUrl; later navigations reloaded through
	// view.loadUrl(url) are sent without them.
	extraHeaders.put("jwt", AppUtility.getJwt());
	String UserAgent = "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile jiatu_android_sdll/"
		+ AppUtility.getVersionName(this);
	extraHeaders.put("User-Agent", UserAgent);
	// Registered before the first load so the page can call JIATUBridge.openChooseFile from its
	// first script.
	webview.addJavascriptInterface(new JSHandler(), "JIATUBridge");
	if (contentUrl.startsWith("http")) {
	    if (contentUrl.contains("?")) {
		webview.loadUrl(contentUrl + "&" + getParms(), extraHeaders);
	    } else {
		webview.loadUrl(contentUrl + "?" + getParms(), extraHeaders);
	    }

	} else {
	    if (contentUrl.contains("?")) {
		webview.loadUrl("http://" + contentUrl + "&" + getParms(),
			extraHeaders);
	    } else {
		webview.loadUrl("http://" + contentUrl + "?" + getParms(),
			extraHeaders);
	    }

	}

	// The share button is shown only when extra2 is exactly "1"; INVISIBLE keeps its layout space
	// so the title does not shift.
	if ("1".equals(sliderObj.getExtra2())) {
	    textEdit.setVisibility(View.VISIBLE);
	} else {
	    textEdit.setVisibility(View.INVISIBLE);
	}
	webview.setWebViewClient(new WebViewClient() {
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		progressBar.setVisibility(View.VISIBLE);
	    }

	    // With filter value 1, a URL starting with a configured prefix is consumed (returns true)
	    // and run as an action; every other URL is loaded in this same WebView and false is
	    // returned. Example: "prefix?req=%7B%22action%22%3A%22close%22%7D" is cut after the first
	    // '=', decoded to {"action":"close"}, and goAction calls onClose.
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (AppUtility.getMetadataConfig().getWebviewFilter() == 1) {
		    if (urlPrefix(url)) {
			// bridge URL: the URL-encoded JSON action follows the first '='
			String u = url.substring(url.indexOf("=") + 1);
			try {
			    // Malformed percent escapes, invalid JSON or an action name unknown to Action all
			    // throw inside this try; the error is only printed and the URL is still consumed.
			    byte[] temp = URLUtil.decode(u.getBytes("utf-8"));
			    String requestString = new String(temp, "utf-8");
			    JSONObject jo = new JSONObject(requestString);
			    goAction(jo);
			} catch (Exception e) {
			    e.printStackTrace();
			}
		    } else {
			view.loadUrl(url);
			return false;
		    }
		} else {
		    view.loadUrl(url);
		    return false;
		}
		return true;
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {

		super.onPageFinished(view, url);
		// Hidden on both finish and error so the bar does not stay visible after a failed load.
		progressBar.setVisibility(View.GONE);

	    }

	    @Override
	    public void onReceivedError(WebView view, int errorCode,
		    String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		progressBar.setVisibility(View.GONE);
	    }
	});
	// Only download URLs ending in ".apk" are passed to an external ACTION_VIEW handler; any other
	// download is logged and ignored.
	webview.setDownloadListener(new DownloadListener() {

	    @Override
	    public void onDownloadStart(String url, String userAgent,
		    String contentDisposition, String mimetype,
		    long contentLength) {
		LogUtil.i("SlideUriDownload", url);
		if (url.endsWith(".apk")) {
		    Uri uri = Uri.parse(url);
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    startActivity(intent);
		}
		return;
	    }
	});

    }

    /**
     * Case-sensitive linear scan that returns true on the first matching prefix; an empty prefix
     * list means no URL is treated as an action.
     */
    public boolean urlPrefix(String url) {
	for (String pre : AppUtility.getMetadataConfig().getUrlPrefixs()) {
	    if (url.startsWith(pre)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * The slider object is read before findViewId and initData because initData uses both the
     * views and sliderObj.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
	setContentView(getContainerView());
	if (getIntent().hasExtra("SliderMo")) {
	    sliderObj = (SliderMo) getIntent().getSerializableExtra("SliderMo");
	}
	findViewId();
	initData();
	setListener();

    }

    @Override
    protected int getContainerView() {
	return R.layout.activity_slide_uri_details;

    }

    /**
     * Dispatches the back button, share button and the three buttons of the photo-source panel.
     */
    @Override
    public void onClick(View view) {
	switch (view.getId()) {
	case R.id.btn_menu_left:
	    finish();
	    break;
	case R.id.text_edit:
	    // Falls back to the slider's title when no dedicated share title is set.
	    if (StringUtils.isEmpty(sliderObj.getShareTitle())) {
		shareTitle = sliderObj.getTitle();
	    } else {
		shareTitle = sliderObj.getShareTitle();
	    }

	    // Without a configured share URL, the current page URL is used as-is if it already has a
	    // query, which it does after initData's load; otherwise getParms is added after '?'. A
	    // configured share URL always gets getParms, joined with '&' or '?'.
	    if (StringUtils.isEmpty(sliderObj.getShareUrl())) {
		if (webview.getUrl().contains("?")) {
		    shareUrl = webview.getUrl();
		} else {
		    shareUrl = webview.getUrl() + "?" + getParms();
		}
	    } else {
		if (sliderObj.getShareUrl().contains("?")) {
		    shareUrl = sliderObj.getShareUrl() + "&" + getParms();
		} else {
		    shareUrl = sliderObj.getShareUrl() + "?" + getParms();
		}
	    }
	    // Without a thumbnail, sharing uses the sharelogo drawable and no bitmap. With one, the
	    // image is fetched first, and both the success and failure callbacks set the share
	    // content, so sharing still happens if the image fails. A cancelled load sets nothing.
	    if (StringUtils.isEmpty(sliderObj.getShareThumbnail())) {
		setShareContent(this, shareTitle + "\n" + shareUrl, shareUrl,
			null, R.drawable.sharelogo, sliderObj.getTitle());
		addCustomPlatforms();
	    } else {
		// The base URL becomes part of the format pattern, so any '%' inside it is read as a
		// format specifier.
		String imgUrl = String.format(AppUtility.getMetadataConfig()
			.getBaseImageUrl() + "%s", sliderObj.getShareThumbnail());
		ImageLoader.getInstance().loadImage(imgUrl,
			new ImageLoadingListener() {
			    @Override
			    public void onLoadingStarted(String imageUri,
				    View view) {
			    }

			    @Override
			    public void onLoadingFailed(String imageUri,
				    View view, FailReason failReason) {
				setShareContent(
					SlideUriDetailsActivity.this,
					shareTitle + "\n" + shareUrl,
					shareUrl,
					null,
					R.drawable.sharelogo
						, sliderObj
							.getTitle());
				addCustomPlatforms();
			    }

			    @Override
			    public void onLoadingComplete(String imageUri,
				    View view, Bitmap loadedImage) {
				setShareContent(SlideUriDetailsActivity.this,
					shareTitle + "\n" + shareUrl,
					shareUrl, loadedImage,
					R.drawable.sharelogo,
					sliderObj.getTitle());
				addCustomPlatforms();
			    }

			    @Override
			    public void onLoadingCancelled(String imageUri,
				    View view) {
			    }
			});
	    }

	    break;
	case R.id.btn_take_photo:
	    Utils.hideKeyboard(this);
	    try {
		// Hidden before launching so the panel does not reappear when the activity resumes. The
		// timestamped MediaStore row is passed as EXTRA_OUTPUT so the camera writes the full-size
		// image there. Any failure is swallowed and no result is delivered.
		takeImageLayout.setVisibility(View.GONE);
		Intent intentFromCapture = new Intent(
			MediaStore.ACTION_IMAGE_CAPTURE);
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
			"yyyy_MM_dd_HH_mm_ss");
		String filename = timeStampFormat.format(new Date());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, filename);
		photoUri = this.getContentResolver().insert(
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	    } catch (Exception e1) {

	    }

	    break;
	case R.id.btn_gallery:
	    Utils.hideKeyboard(this);
	    try {
		// Picks an existing image from the shared image collection; the result arrives under
		// IMAGE_REQUEST_CODE.
		takeImageLayout.setVisibility(View.GONE);
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
	    } catch (Exception e1) {

	    }

	    break;
	case R.id.btn_cancle:
	    takeImageLayout.setVisibility(View.GONE);
	    break;
	default:
	    break;
	}
    }

    /**
     * The eight listed actions run for anyone. Any other action with no signed-in user goes to
     * tryLogin, which saves its name for replay. A missing "action" key yields "", which is not in
     * the list. Action.valueOf throws IllegalArgumentException for a name not in Action, and the
     * exception propagates to the caller.
     */
    private void goAction(JSONObject jo) {
	String temp = jo.optString("action");
	if (!"getbookdetail".equals(temp) && !"login".equals(temp)
		&& !"close".equals(temp) && !"feedback".equals(temp)
		&& !"categoryMain".equals(temp) && !"category".equals(temp)
		&& !"appIndex".equals(temp) && !"search".equals(temp)) {
	    if (AppUtility.user == null) {
		tryLogin(temp);
	    } else {
		actionString = temp;
		Action action = Action.valueOf(temp);
		// Kept in a field because onApiReturn replays the same action after login and needs its
		// params again.
		params = jo.optString("params");
		switch (action) {
		case getbookdetail:
		    getBookdetail(params);
		    break;
		case login:
		    onLogin(params);
		    break;
		case close:
		    onClose();
		    break;
		case currentborrow:
		    onCurrentBorrow();
		    break;
		case historyborrow:
		    onHistoryBorrow(params);
		    break;
		case sendBookToHomeMain:
		    onSendBookHome();
		    break;
		case sendBookToHomeOrder:
		    onSendBookHomeOrder();
		    break;
		case pickAddress:
		    onPickAddress();
		    break;
		case currentPackage:
		    onCurrentPackage();
		    break;
		case historyPackage:
		    onHistoryPackage(params);
		    break;
		case pay4u:
		    onPay4U();
		    break;
		case feedback:
		    onFeedBack(params);
		    break;
		case qianfei:
		    onFinManagement();
		    break;
		case categoryMain:
		    onCategoryMain();
		    break;
		case category:
		    onCategory(params);
		    break;
		case appIndex:
		    onAppIndex();
		    break;
		case search:
		    onSearch(params);
		    break;
		case selfreturn:
		    onReturnBookInAdvance();
		    break;
		case selftake:
		    onGetBook();
		    break;
		case messages:
		    onNotification();
		    break;
		case favorites:
		    onFavorite();
		    break;
		case myinfo:
		    onMyInfo();
		    break;
		case changemobile:
		    onChangeMob();
		    break;
		default:
		    break;
		}
	    }
	} else {
	    // Public actions dispatch without any login check; the switch is the same as in the
	    // signed-in branch.
	    actionString = temp;
	    Action action = Action.valueOf(temp);
	    params = jo.optString("params");
	    switch (action) {
	    case getbookdetail:
		getBookdetail(params);
		break;
	    case login:
		onLogin(params);
		break;
	    case close:
		onClose();
		break;
	    case currentborrow:
		onCurrentBorrow();
		break;
	    case historyborrow:
		onHistoryBorrow(params);
		break;
	    case sendBookToHomeMain:
		onSendBookHome();
		break;
	    case sendBookToHomeOrder:
		onSendBookHomeOrder();
		break;
	    case pickAddress:
		onPickAddress();
		break;
	    case currentPackage:
		onCurrentPackage();
		break;
	    case historyPackage:
		onHistoryPackage(params);
		break;
	    case pay4u:
		onPay4U();
		break;
	    case feedback:
		onFeedBack(params);
		break;
	    case qianfei:
		onFinManagement();
		break;
	    case categoryMain:
		onCategoryMain();
		break;
	    case category:
		onCategory(params);
		break;
	    case appIndex:
		onAppIndex();
		break;
	    case search:
		onSearch(params);
		break;
	    case selfreturn:
		onReturnBookInAdvance();
		break;
	    case selftake:
		onGetBook();
		break;
	    case messages:
		onNotification();
		break;
	    case favorites:
		onFavorite();
		break;
	    case myinfo:
		onMyInfo();
		break;
	    case changemobile:
		onChangeMob();
		break;
	    default:
		break;
	    }
	}
    }

    /**
     * Empty params does nothing. bookrecno is parsed as a Long before booktype is checked, so a
     * non-numeric value throws NumberFormatException for every type, and the catch means no screen
     * opens. Type "4" passes bookrecno on as its original string.
     */
    public void getBookdetail(String params) {
	try {
	    if (!StringUtils.isEmpty(params)) {
		JSONObject json = new JSONObject(params);
		Long bookrecno = Long.valueOf(json.optString("bookrecno"));
		String libcode = json.optString("libcode");
		String bookid = json.optString("bookid");
		String booktype = json.optString("booktype");
		if (!"4".equals(booktype)) {
		    Intent intent = new Intent(this, BookDetailActivity.class);
		    intent.putExtra("bookrecno", bookrecno);
		    intent.putExtra("libcode", libcode);
		    intent.putExtra("bookid", bookid);
		    startActivity(intent);
		} else {
		    Intent intent = new Intent(this,
			    PrePayBookOnLineDetailsActivity.class);
		    intent.putExtra("bookrecno",
			    json.optString("bookrecno"));
		    startActivity(intent);
		}

	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * The "url" in params becomes the page reloaded when the login screen returns with request
     * code 1. If params is not JSON, loginUrl keeps its previous value and the login screen still
     * opens.
     */
    public void onLogin(String params) {
	Intent intent = new Intent(this, LoginActivity.class);
	try {
	    loginUrl = new JSONObject(params).optString("url");
	} catch (Exception e) {
	    e.printStackTrace();
	}
	startActivityForResult(intent, 1);
    }

    /**
     * Only starts the logout request; the confirmation message is shown in onApiReturn for handle
     * 100.
     */
    public void onClose() {
	try {
	    apiHelper.startLogout();
	} catch (JSONException e) {
	    e.printStackTrace();
	}
    }

    public void onSendBookHome() {
	Intent intent = new Intent(this, SendBookHomeActivity.class);
	startActivity(intent);
    }

    public void onChangeMob() {
	Intent intent = new Intent(this, ChangePhoneActivity.class);
	startActivity(intent);
    }

    /**
     * Current and history borrowing share one activity, told apart by the "type" extra; only the
     * history variant forwards the raw params string.
     */
    public void onCurrentBorrow() {
	Intent currentBorrowIntent = new Intent(this, BorrowActivity.class);
	currentBorrowIntent.putExtra("type", "currentBorrow");
	startActivity(currentBorrowIntent);
    }

    public void onHistoryBorrow(String params) {
	Intent historyBorrowIntent = new Intent(this, BorrowActivity.class);
	historyBorrowIntent.putExtra("type", "historyBorrow");
	historyBorrowIntent.putExtra("params", params);
	startActivity(historyBorrowIntent);
    }

    public void onPickAddress() {
	Intent intent = new Intent(this, MyPickBookAddressActivity.class);
	startActivity(intent);

    }

    /**
     * onActivityResult has no branch for 116 or 118, so returning from this screen or from
     * onMyInfo only clears photoByte and pic.
     */
    public void onFinManagement() {
	Intent intent = new Intent(this, CurrentBalanceActivity.class);
	intent.putExtra("request.code", 116);
	startActivityForResult(intent, 116);
    }

    public void onCategoryMain() {
	Intent intent = new Intent(this, BookTypeActivity.class);
	startActivity(intent);
    }

    /**
     * All four fields are forwarded as strings, and a missing key becomes "". Invalid JSON opens
     * nothing.
     */
    public void onCategory(String params) {
	try {
	    Intent intent = new Intent(this, BookTypeListActivity.class);
	    JSONObject js = new JSONObject(params);
	    String classNum = js.optString("classNum");
	    String pageIndex = js.optString("pageIndex");
	    String pageCounts = js.optString("pageCounts");
	    String classTitle = js.optString("classTitle");
	    intent.putExtra("classNum", classNum);
	    intent.putExtra("pageIndex", pageIndex);
	    intent.putExtra("pageCounts", pageCounts);
	    intent.putExtra("classTitle", classTitle);
	    startActivity(intent);
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    private void onMyInfo() {
	Intent intent = new Intent(this, MyInfoActivity.class);
	intent.putExtra("request.code", 118);
	startActivityForResult(intent, 118);

    }

    public void onSendBookHomeOrder() {
	Intent intent = new Intent(this, SendBookHomeOrderActivity.class);
	startActivity(intent);
    }

    public void onFavorite() {
	Intent intent = new Intent(this, MyFavActivity.class);
	startActivity(intent);
    }

    public void onAppIndex() {
	Intent intent = new Intent(this, MainActivity.class);
	startActivity(intent);
    }

    public void onGetBook() {
	Intent intent = new Intent(this, BorrowBookActivity.class);
	startActivity(intent);
    }

    public void onReturnBookInAdvance() {
	Intent intent = new Intent(this, PreReturnBookActivity.class);
	startActivity(intent);
    }

    public void onNotification() {
	Intent intent = new Intent(this, MyMessageActivity.class);
	startActivity(intent);
    }

    /**
     * Opens the prepay screen only for a signed-in user whose libcodes contain "ST"; everyone else
     * sees the placeholder dialog.
     */
    public void onPay4U() {

	if (AppUtility.user != null && AppUtility.user.getLibcodes() != null
		&& AppUtility.user.getLibcodes().contains("ST")) {
	    Intent intent = new Intent(this, PrePayBookMainActivity.class);
	    startActivity(intent);
	} else {
	    showBuildingDialog();
	}
    }

    /**
     * Uses the same "type" values as the borrow screens to pick the current or history list.
     */
    public void onCurrentPackage() {
	Intent intent = new Intent(this, PackageActivity.class);
	intent.putExtra("type", "currentBorrow");
	startActivity(intent);

    }

    public void onHistoryPackage(String params) {
	Intent intent = new Intent(this, PackageActivity.class);
	intent.putExtra("type", "historyBorrow");
	intent.putExtra("params", params);
	startActivity(intent);
    }

    /**
     * The "tab" value is forwarded under the "type" extra; the screen is not started if params is
     * not valid JSON.
     */
    public void onFeedBack(String params) {
	Intent intent = new Intent(this, FeedBackActivity.class);
	try {
	    String tab = new JSONObject(params).optString("tab");
	    intent.putExtra("type", tab);
	    startActivity(intent);
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    /**
     * keyword and paging values are forwarded as strings, with "" for missing keys.
     */
    public void onSearch(String params) {
	try {
	    JSONObject js = new JSONObject(params);
	    String keyword = js.optString("keyword");
	    String pageIndex = js.optString("pageIndex");
	    String pageCounts = js.optString("pageCounts");
	    Intent intent = new Intent(this, SearchActivity.class);
	    intent.putExtra("keyword", keyword);
	    intent.putExtra("pageIndex", pageIndex);
	    intent.putExtra("pageCounts", pageCounts);
	    startActivity(intent);

	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    /**
     * Builds the query string added to page and share URLs. For a signed-in user the card number
     * is AES-encrypted to Base64 and then URL-encoded; otherwise ucardno is "0". Example:
     * "ucardno=0&platform=ANDROID&version=<v>&versionCode=<c>&clientSource=SDLL". If a step
     * throws, only the text appended so far is returned, which may be empty.
     */
    private String getParms() {
	StringBuffer parms = new StringBuffer();
	try {
	    if (AppUtility.user != null) {
		String ucardno = AppUtility.user.getCardNumber();
		String requestString = URLEncoder.encode(
			AESUtil.getInstance("AES_KEY_PLACEHOLDER").encryptBase64(
				ucardno), "utf-8");
		parms.append("ucardno=").append(requestString);
	    } else {
		parms.append("ucardno=").append("0");
	    }
	    parms.append("&platform=ANDROID")
		    .append("&version=")
		    .append(AppUtility.getAppVersion())
		    .append("&versionCode=")
		    .append(AppUtility.getVersionCode(this))
		    .append("&clientSource=SDLL");
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return parms.toString();
    }

    /**
     * The button's listener does nothing, so pressing it just lets the dialog dismiss itself.
     */
    private void showBuildingDialog() {
	new AlertDialog.Builder(this, R.style.alertdialog)
		.setTitle("正在创建中，敬请期待")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    }
		}).show();
    }

    /**
     * Handle 100 shows a logout message. Handle 101 with success 1 or 104 replays the action saved
     * in actionString with the saved params. Only login-gated actions are listed, and an unknown
     * name returns silently.
     */
    @Override
    public void onApiReturn(int handle, int success, String string) {
	super.onApiReturn(handle, success, string);
	if (handle == 100) {
	    StringUtils.showMsg(this, "登出成功");
	}
	if (handle == 101) {
	    if (success == 1 || success == 104) {
		Action action;
		try {
		    action = Action.valueOf(actionString);
		} catch (IllegalArgumentException e) {
		    return;
		}
		switch (action) {

		case currentborrow:
		    onCurrentBorrow();
		    break;
		case historyborrow:
		    onHistoryBorrow(params);
		    break;
		case sendBookToHomeMain:
		    onSendBookHome();
		    break;
		case sendBookToHomeOrder:
		    onSendBookHomeOrder();
		    break;
		case pickAddress:
		    onPickAddress();
		    break;
		case currentPackage:
		    onCurrentPackage();
		    break;
		case historyPackage:
		    onHistoryPackage(params);
		    break;
		case pay4u:
		    onPay4U();
		    break;
		case feedback:
		    onFeedBack(params);
		    break;
		case qianfei:
		    onFinManagement();
		    break;
		case selfreturn:
		    onReturnBookInAdvance();
		    break;
		case selftake:
		    onGetBook();
		    break;
		case messages:
		    onNotification();
		    break;
		case favorites:
		    onFavorite();
		    break;
		case myinfo:
		    onMyInfo();
		    break;
		case changemobile:
		    onChangeMob();
		    break;
		default:
		    break;
		}
	    }
	}

    }

    /**
     * Hides and clears the WebView and releases it before the superclass teardown. The null
     * assignment is what the webview != null check in onActivityResult guards against.
     */
    @Override
    public void onDestroy() {
	webview.setVisibility(View.GONE);
	webview.removeAllViews();
	webview.clearHistory();
	webview.clearCache(true);
	webview.clearView();
	webview.destroy();
	webview = null;
	super.onDestroy();
    }

    /**
     * The action name is stored before either path so it can be replayed after sign-in. With a
     * saved account it signs in through the API with the stored credentials; otherwise it opens
     * the login screen.
     */
    private void tryLogin(String code) {
	actionString = code;
	if (AppUtility.checkMyAccount()) {
	    try {
		apiHelper.startLoginApi(AppUtility.getAccountName(),
			AppUtility.getAccountPwd());
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	} else {
	    doLogin();
	}
    }

    /**
     * Remembers the current page so it is reloaded when the login screen returns.
     */
    private void doLogin() {
	loginUrl = webview.getUrl();
	Intent intent = new Intent(this, LoginActivity.class);
	startActivityForResult(intent, 1);
    }

    /**
     * Request code 1 reloads loginUrl whatever the result code. For both pickers the returned data
     * URI is preferred and photoUri is the fallback. A cancelled pick leaves photoByte null, so
     * pic is "" and the page's chooseResult still gets called, with an empty string.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	photoByte = null;
	switch (requestCode) {
	case 1:
	    webview.loadUrl(loginUrl);
	    break;
	case IMAGE_REQUEST_CODE:
	    if (resultCode == RESULT_OK) {
		Uri uri;
		if (data != null && data.getData() != null) {
		    uri = data.getData();
		} else {
		    uri = photoUri;
		}
		String path = ImageUtils.getAbsoluteImagePath(this, uri);
		photoByte = ImageUtils.compressBitmapToBytes(path);
	    }
	    break;
	case CAMERA_REQUEST_CODE:
	    if (resultCode == RESULT_OK) {
		Uri uri;
		if (data != null && data.getData() != null) {
		    uri = data.getData();
		} else {
		    uri = photoUri;
		}
		String path = ImageUtils.getAbsoluteImagePath(this, uri);
		photoByte = ImageUtils.compressBitmapToBytes(path);
	    }
	    break;

	}
	if (photoByte != null) {
	    pic = Base64.encodeBytes(photoByte);
	} else {
	    pic = "";
	}
	// Only picker results are reported back to the page, and only while the WebView still exists.
	if (webview != null && (requestCode == IMAGE_REQUEST_CODE
		|| requestCode == CAMERA_REQUEST_CODE)) {
	    webview.loadUrl("javascript:chooseResult('" + pic + "');");
	}
    }

    class JSHandler {
	@JavascriptInterface
	public void openChooseFile() {
	    Message message = new Message();
	    message.what = SHOW_GET_PHONE;
	    mHandler.sendMessage(message);
	}
    }

    /**
     * Downloads a URL to download/mylibsdll.apk under external storage, overwriting any earlier
     * file. It does nothing unless external storage is mounted.
     */
    private class DownloadApkInBackgroundThread extends Thread {
	private String downLoadUrl;
	private Context context;

	public DownloadApkInBackgroundThread(String downLoadUrl, Context context) {
	    this.downLoadUrl = downLoadUrl;
	    this.context = context;
	}

	public void run() {
	    try {
		if (Environment.getExternalStorageState().equals(
			Environment.MEDIA_MOUNTED)) {
		    String sdpath = Environment.getExternalStorageDirectory()
			    + "/";
		    String mSavePath = sdpath + "download";
		    URL url = new URL(downLoadUrl);
		    HttpURLConnection conn = (HttpURLConnection) url
			    .openConnection();
		    conn.connect();
		    conn.getContentLength();
		    InputStream is = conn.getInputStream();
		    File file = new File(mSavePath);
		    // mkdir creates only the last directory, which is enough here because the storage root
		    // already exists when mounted.
		    if (!file.exists()) {
			file.mkdir();
		    }
		    File apkFile = new File(mSavePath, "mylibsdll.apk");
		    FileOutputStream fos = new FileOutputStream(apkFile);
		    int count = 0;
		    byte buf[] = new byte[1024];
		    boolean cancelUpdate = false;
		    // Copies in 1024-byte chunks until read returns -1 at end of stream; the <= 0 check
		    // also stops on a zero-length read.
		    do {
			int numread = is.read(buf);
			count += numread;
			if (numread <= 0) {
			    break;
			}
			fos.write(buf, 0, numread);
		    } while (!cancelUpdate);
		    fos.close();
		    is.close();

		}
	    } catch (MalformedURLException e) {
		e.printStackTrace();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

}
