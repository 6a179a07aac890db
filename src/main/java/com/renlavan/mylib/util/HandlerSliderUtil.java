/*
 * Routes a tapped slider entry to an activity. The slider type string is checked first: "DETAIL"
 * opens ExhibitionActivity and "URL" opens SlideUriDetailsActivity, each with the SliderMo
 * attached. For any other type, the numeric action chooses the target screen. Many actions need a
 * logged-in user, read from the shared AppUtility.user; when it is null, LoginActivity is started
 * instead, with loginType 1000 and the slider attached. A null slider, or an action not listed,
 * starts nothing.
 */
package com.renlavan.mylib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.BookDetailActivity;
import com.renlavan.sdll.mylib.activity.BookTypeListActivity;
import com.renlavan.sdll.mylib.activity.BorrowActivity;
import com.renlavan.sdll.mylib.activity.CurrentBalanceActivity;
import com.renlavan.sdll.mylib.activity.ExhibitionActivity;
import com.renlavan.sdll.mylib.activity.PackageActivity;
import com.renlavan.sdll.mylib.activity.RecommentActivity;
import com.renlavan.sdll.mylib.activity.SlideUriDetailsActivity;
import com.renlavan.sdll.mylib.activity.login.LoginActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.FeedBackActivity;
import com.renlavan.sdll.mylib.activity.personalcenter.MyPickBookAddressActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrePayBookMainActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrePayBookOnLineActivity;
import com.renlavan.sdll.mylib.activity.prepay.PrePayBookOnLineDetailsActivity;
import com.renlavan.sdll.mylib.activity.prepay.PreReturnBookActivity;
import com.renlavan.sdll.mylib.data.SliderMo;

public class HandlerSliderUtil {
	/**
	 * Because the type test comes first, a slider of type "URL" with action 9 opens
	 * SlideUriDetailsActivity and skips the login check. Actions 1, 2 and anything above 18 fall
	 * through every branch and start nothing.
	 */
	public static void goSlideView(Context context,SliderMo slider){
		if(slider!=null){
			if("DETAIL".equals(slider.getSlidertype())){
				Intent intent = new Intent(context, ExhibitionActivity.class);
				intent.putExtra("SliderMo", slider);
				context.startActivity(intent);
			}else if("URL".equals(slider.getSlidertype())){
				Intent intent = new Intent(context, SlideUriDetailsActivity.class);
				intent.putExtra("SliderMo", slider);
				context.startActivity(intent);
			}else if(slider.getAction()==3){
				if(AppUtility.user==null){
					Intent login = new Intent(context,
							LoginActivity.class);
					// Every branch that needs login puts the same pair of extras on the intent:
					// loginType 1000 and the slider under "slider".
					login.putExtra("loginType", 1000);
					login.putExtra("slider",slider);
					context.startActivity(login);
				}else if(AppUtility.user.getLibcodes()==null||!AppUtility.user.getLibcodes().contains("ST")){
					showBuildingDialog(context);
				}else{
					Intent intent=new Intent(context, PrePayBookMainActivity.class);
					context.startActivity(intent);
				}
			}else if(slider.getAction()==4){
				if(AppUtility.user==null){
					Intent login = new Intent(context,
							LoginActivity.class);
					login.putExtra("loginType", 1000);
					login.putExtra("slider",slider);
					context.startActivity(login);
				}else {
					Intent intent=new Intent(context, PrePayBookOnLineActivity.class);
					context.startActivity(intent);
				}
			}else if(slider.getAction()==5){
				if(AppUtility.user==null){
					Intent login = new Intent(context,
							LoginActivity.class);
					login.putExtra("loginType", 1000);
					login.putExtra("slider",slider);
					context.startActivity(login);
				}else {
					Intent intent=new Intent(context,PrePayBookOnLineDetailsActivity.class);
					context.startActivity(intent);
				}
			}else if(slider.getAction()==6){
				// Actions 6, 16 and 17 all open BookDetailActivity with no extras and no login
				// check.
				Intent intent=new Intent(context, BookDetailActivity.class);
				context.startActivity(intent);
			}else if(slider.getAction()==7){
				// Actions 7 and 8 share RecommentActivity and differ only in the "type" extra:
				// "newBook" or "recommend".
				Intent intent=new Intent(context, RecommentActivity.class);
				intent.putExtra("type", "newBook");
				context.startActivity(intent);
			}else if(slider.getAction()==8){
				Intent intent=new Intent(context, RecommentActivity.class);
				intent.putExtra("type", "recommend");
				context.startActivity(intent);
			}else if(slider.getAction()==9){
				if (AppUtility.user != null) {//跳转至当前借阅展示
					// Actions 9 and 10 share BorrowActivity, told apart by the "type" extra:
					// "currentBorrow" or "historyBorrow".
					Intent currentBorrowIntent = new Intent(context,

							BorrowActivity.class);

					currentBorrowIntent.putExtra("type", "currentBorrow");
					context.startActivity(currentBorrowIntent);

				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("loginType", 1000);
					intent.putExtra("slider", slider);
					context.startActivity(intent);
				}
			}else if(slider.getAction()==10){
				if (AppUtility.user != null) {//跳转至历史借阅展示
					Intent historyBorrowIntent = new Intent(context,

							BorrowActivity.class);

					historyBorrowIntent.putExtra("type", "historyBorrow");
					context.startActivity(historyBorrowIntent);
				} else {// 未登录跳转登录页面
					Intent intent = new Intent(context, LoginActivity.class);

					intent.putExtra("loginType", 1000);
					intent.putExtra("slider", slider);

					context.startActivity(intent);
				}
			}else if(slider.getAction()==11){
				if (AppUtility.user != null) {//跳转当前余额
					Intent curretnBalanceIntent = new Intent(context,

							CurrentBalanceActivity.class);

					context.startActivity(curretnBalanceIntent);
				} else {// 未登录跳转登录页面
					Intent intent = new Intent(context, LoginActivity.class);

					intent.putExtra("loginType", 1000);
					intent.putExtra("slider", slider);

					context.startActivity(intent);
				}
			}else if(slider.getAction()==12){
				if (AppUtility.user != null) {//跳转 预约还书页面
					Intent preReturnIntent = new Intent(context,

							PreReturnBookActivity.class);

					context.startActivity(preReturnIntent);
				} else {// 未登录跳转登录页面
					Intent intent = new Intent(context, LoginActivity.class);

					intent.putExtra("loginType", 1000);
					intent.putExtra("slider", slider);

					context.startActivity(intent);
				}
			}else if(slider.getAction()==13){
				if (AppUtility.user != null) {//跳转 意见反馈页面
					Intent intent = new Intent(context, FeedBackActivity.class);
					context.startActivity(intent);
				} else {// 未登录跳转登录页面
					Intent intent = new Intent(context, LoginActivity.class);

					intent.putExtra("loginType", 1000);
					intent.putExtra("slider", slider);

					context.startActivity(intent);
				}
			}else if(slider.getAction()==14){
				// Action 14 opens the book category list without needing a user.
				Intent intent = new Intent(context, BookTypeListActivity.class);
				context.startActivity(intent);
			}else if(slider.getAction()==15){
				if (AppUtility.user != null) {//跳转 我的包裹页面
					Intent myOrderIntent = new Intent(context,

							PackageActivity.class);

					context.startActivity(myOrderIntent);
				} else {// 未登录跳转登录页面
					Intent intent = new Intent(context, LoginActivity.class);

					intent.putExtra("loginType", 1000);
					intent.putExtra("slider", slider);

					context.startActivity(intent);
				}
			}else if(slider.getAction()==16){
				Intent intent = new Intent(context, BookDetailActivity.class);
				context.startActivity(intent);
			}else if(slider.getAction()==17){
				Intent intent = new Intent(context, BookDetailActivity.class);
				context.startActivity(intent);
			}else if(slider.getAction()==18){
				if (AppUtility.user != null) {//跳转 常用送书地址列表页面
					Intent pickIntent = new Intent(context,

							MyPickBookAddressActivity.class);

					context.startActivity(pickIntent);
				} else {// 未登录跳转登录页面
					Intent intent = new Intent(context, LoginActivity.class);

					intent.putExtra("loginType", 1000);
					intent.putExtra("slider", slider);

					context.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Shows a title-only notice styled with R.style.alertdialog. The positive button's listener
	 * does nothing, so tapping it just dismisses the dialog through AlertDialog's default
	 * behaviour.
	 */
	private static void showBuildingDialog(final Context context) {
		new AlertDialog.Builder(context,R.style.alertdialog)

				.setTitle("正在创建中，敬请期待")

				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}

				}).show();

	}
	
}
