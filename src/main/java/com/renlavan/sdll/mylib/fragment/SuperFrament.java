/*
 * Base class for this app's fragments: subclasses supply findView, initData and setListener, which
 * the subclasses here call in that order from onActivityCreated. Each fragment is also a click
 * listener and an ApiHelper callback. Its onApiReturn turns result codes 100 and 110 into a
 * session-out dialog that logs the user out and returns to MainActivity. mActivity holds the host
 * activity only between onAttach and onDetach.
 */
package com.renlavan.sdll.mylib.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.mylib.util.LogUtil;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.MainActivity;

public abstract class SuperFrament extends Fragment implements View.OnClickListener, ApiHelper.OnApiCallback
{
	public ImageView btnBack;
	public TextView textTitle;
	public ImageView btnRight;
	public Activity mActivity;


	public abstract void findView();

	public abstract void initData();

	public abstract void setListener();

	/**
	 * Looks up the shared title-bar views by id, so it only works with a layout that contains
	 * them.
	 */
	public void initActionBar(View rootView)
	{
		btnBack = (ImageView)rootView.findViewById(R.id.btn_menu_left);
		textTitle = (TextView)rootView.findViewById(R.id.text_title);
		btnRight = (ImageView)rootView.findViewById(R.id.btn_menu_right);
	}

	/**
	 * Same two steps as performLogout, but private; handleSessionOut calls it right after showing
	 * the 110 dialog.
	 */
	private void performPureLogout()
	{
		AppUtility.logout(getActivity());
		AppUtility.clearAccountFlag();
	}

	public void performLogout()
	{
		AppUtility.logout(getActivity());
		AppUtility.clearAccountFlag();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Kept for subclasses; it is null after onDetach, so it can't be used once the fragment is
		// detached.
		mActivity = activity;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mActivity = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		LogUtil.e("onResume", this.getClass().getSimpleName());
	}

	@Override
	public void onApiReturn(int handle, int success, String message)
	{
		// Only result codes 100 and 110 act here; every other code is left to the subclass.
		if(success == 100 || success == 110)
		{
			handleSessionOut(success);
		}
	}

	// 110: account logged in elsewhere, 100: session expired
	public void handleSessionOut(int retCode)
	{
		if(retCode == 110)
		{
			new AlertDialog.Builder(getActivity(), R.style.alertdialog).setTitle("用户连接").setMessage("您的帐号已经在其他位置登录，您当前的连接已过期。").setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					performLogout();
					Intent intent = new Intent(getActivity(), MainActivity.class);
					// With CLEAR_TOP, an existing MainActivity in the task is brought forward and
					// the activities above it are finished.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

			}).show();
			// Logout happens as soon as the dialog is shown, not when it is confirmed; the button
			// then logs out again and opens MainActivity.
			performPureLogout();
		}
		else if(retCode == 100)
		{
			new AlertDialog.Builder(getActivity(), R.style.alertdialog).setTitle("用户连接").setMessage("您当前的连接已过期。请重新登录。").setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					performLogout();
					Intent intent = new Intent(getActivity(), MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}).show();
			// As with 110, logout runs at once, and the button repeats it before navigating.
			performLogout();
		}
	}
}
