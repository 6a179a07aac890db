/*
 * Reads the order from the intent, shows its number, and collects one overall rating, star ratings
 * and a text. All of it goes out in one submitOrderComment call. Success on handle 232 returns
 * RESULT_OK and closes the screen. Subclasses can change the layout, the side sent (getType), the
 * name sent (getNickname) and which RatingBars are bound (findRatings). findView calls findRatings
 * last so the bars come from the subclass's own layout. A bar left unbound counts as zero stars.
 */
package com.renlavan.sdll.mylib.activity.salebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.KeyBoardUtils;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.SaleBookCartItem;
import com.renlavan.sdll.mylib.data.SaleBookOrderWithLibinfo;
import com.renlavan.sdll.mylib.push.StringUtils;

import java.util.List;

/**
 * 评价订单 (seller): the seller rates the buyer of a finished order ("orderInfo"): good, neutral
 * or bad overall, stars for how fast the buyer paid and confirmed receipt, and a text
 * (submitOrderComment, handle 232). SaleBookOrderCommentBuyerActivity is the buyer's side.
 */
public class SaleBookOrderCommentActivity extends MyActivity implements View.OnClickListener {

	/** Overall ratings sent as totalComment. */
	protected static final int COMMENT_GOOD = 1;
	/**
	 * Sent as totalComment; only one of the three is selected at a time.
	 */
	protected static final int COMMENT_COMMON = 2;
	protected static final int COMMENT_BAD = 3;

	protected ApiHelper apiHelper;
	/**
	 * Stays null when the intent has no "orderInfo" extra. initData then disables submitting, and
	 * submitComment relies on that because it reads the order without checking.
	 */
	protected SaleBookOrderWithLibinfo saleBookOrderWithLibinfo;

	private ImageView btnBack;
	private TextView textTitle;
	private TextView textOrderNo;
	private View layoutGood, layoutCommon, layoutBad;
	private TextView textGood, textCommon, textBad;
	private EditText editComment;
	private Button btnSubmit;
	private ProgressBar progressBar;
	/** The three star ratings sent as productQuality, deliveryOnTime and customerService. */
	protected RatingBar rating1, rating2, rating3;

	/**
	 * Good is the default; initData selects it again so the label colours match.
	 */
	private int totalComment = COMMENT_GOOD;

	@Override
	protected void init(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("orderInfo")) {
			saleBookOrderWithLibinfo = (SaleBookOrderWithLibinfo) intent.getSerializableExtra("orderInfo");
		}
		// getContainerView is overridable, so a subclass's layout is inflated before findView
		// binds ids from it.
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_sale_book_order_comment;
	}

	/** Order side sent with the comment: 2 is the seller. */
	protected int getType() {
		return 2;
	}

	/** Name shown with the comment: the seller's study nickname. */
	protected String getNickname() {
		return AppUtility.getMyStudyMo().getNickname();
	}

	/**
	 * Only two bars exist on the seller's layout, so rating3 stays null and is sent as 0 stars.
	 */
	protected void findRatings() {
		rating1 = (RatingBar) findViewById(R.id.rating_speed_pay);
		rating2 = (RatingBar) findViewById(R.id.rating_speed_take_receive);
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textOrderNo = (TextView) findViewById(R.id.text_order_orderno);
		layoutGood = findViewById(R.id.layout_good_comment);
		layoutCommon = findViewById(R.id.layout_common_comment);
		layoutBad = findViewById(R.id.layout_bad_comment);
		textGood = (TextView) findViewById(R.id.text_good_comment);
		textCommon = (TextView) findViewById(R.id.text_common_comment);
		textBad = (TextView) findViewById(R.id.text_bad_comment);
		editComment = (EditText) findViewById(R.id.edit_sale_book_comment);
		btnSubmit = (Button) findViewById(R.id.btn_submit_comment);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Bound after the shared views so an override can rely on the inflated layout.
		findRatings();
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("评价");
		apiHelper = new ApiHelper(this, this, progressBar);
		if (saleBookOrderWithLibinfo != null) {
			textOrderNo.setText(saleBookOrderWithLibinfo.getOrderno());
		} else {
			// Without an order the submit button is disabled, so no request can be built.
			btnSubmit.setEnabled(false);
		}
		selectComment(COMMENT_GOOD);
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		layoutGood.setOnClickListener(this);
		layoutCommon.setOnClickListener(this);
		layoutBad.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	private void selectComment(int comment) {
		// Only this stored value is read by submitComment; the colours just mirror it.
		totalComment = comment;
		int on = getResources().getColor(R.color.color_19c972);
		int off = getResources().getColor(R.color.color_999999);
		textGood.setTextColor(comment == COMMENT_GOOD ? on : off);
		textCommon.setTextColor(comment == COMMENT_COMMON ? on : off);
		textBad.setTextColor(comment == COMMENT_BAD ? on : off);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		case R.id.layout_good_comment:
			selectComment(COMMENT_GOOD);
			break;
		case R.id.layout_common_comment:
			selectComment(COMMENT_COMMON);
			break;
		case R.id.layout_bad_comment:
			selectComment(COMMENT_BAD);
			break;
		case R.id.btn_submit_comment:
			submitComment();
			break;
		default:
			break;
		}
	}

	private static int stars(RatingBar ratingBar) {
		// Stars are rounded to whole numbers: 3.5 gives 4 and 2.4 gives 2. A null bar gives 0.
		return ratingBar == null ? 0 : Math.round(ratingBar.getRating());
	}

	private void submitComment() {
		// The keyboard is hidden first so the toast below is not covered.
		KeyBoardUtils.hideKeyboard(this);
		String content = editComment.getText().toString().trim();
		// Only the text is required; the overall rating always has a value and stars of 0 are
		// accepted.
		if (StringUtils.isBlank(content)) {
			Toast.makeText(this, "请填写评价内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// The order's first book stands for the order.
		String holdingId = null;
		List<SaleBookCartItem> items = saleBookOrderWithLibinfo.getItems();
		// With no items, holdingId stays null and is sent as null.
		if (items != null && !items.isEmpty()) {
			holdingId = String.valueOf(items.get(0).getItemId());
		}
		try {
			// The arguments are the order's library id and number, the overall rating, the three
			// stars, the text, the name, the first book's id and the side.
			apiHelper.submitOrderComment(saleBookOrderWithLibinfo.getLibid(), saleBookOrderWithLibinfo.getOrderno(),
					totalComment, stars(rating1), stars(rating2), stars(rating3), content, getNickname(), holdingId,
					getType());
		} catch (Exception e) {
			// A request that throws is only printed; no reply comes and the screen stays open.
			e.printStackTrace();
		}
	}

	@Override
	public void onApiReturn(int handle, int result, String message) {
		super.onApiReturn(handle, result, message);
		// Only handle 232 is handled here. On success RESULT_OK lets the screen that started this
		// one know a comment was sent.
		if (handle == 232) {
			if (result == 1) {
				Toast.makeText(this, StringUtils.isBlank(message) ? "评价成功" : message, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			} else {
				// On failure the screen stays open so the comment can be sent again.
				Toast.makeText(this, StringUtils.isBlank(message) ? "评价失败" : message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
