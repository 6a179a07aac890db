package com.renlavan.sdll.mylib.activity.salebook;

import android.widget.RatingBar;

import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;

/**
 * 【买家】评价订单: the buyer rates the seller of a received order ("orderInfo"): good, neutral or
 * bad overall, stars for the books' quality, delivery on time and service, and a text.
 */
public class SaleBookOrderCommentBuyerActivity extends SaleBookOrderCommentActivity {

	@Override
	protected int getContainerView() {
		return R.layout.activity_sale_book_order_comment_buyer;
	}

	/** 1 is the buyer. */
	@Override
	protected int getType() {
		return 1;
	}

	@Override
	protected String getNickname() {
		return AppUtility.user == null ? "" : AppUtility.user.getUserDisplay();
	}

	@Override
	protected void findRatings() {
		rating1 = (RatingBar) findViewById(R.id.rating_product);
		rating2 = (RatingBar) findViewById(R.id.rating_delivery);
		rating3 = (RatingBar) findViewById(R.id.rating_service);
	}
}
