/*
 * Shows the wallet's points balance and hosts IntergralFragment in child_container. The recharge
 * button opens PrepayCreditActivity with request code 23. An OK result requests the wallet info
 * again and passes the result on to the fragment, and the balance text updates when onApiReturn
 * reports action 196 with result 1. The result code of the most recent recharge is kept and handed
 * back through setResult when the back button is pressed.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.activity.prepay.PrepayCreditActivity;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.fragment.IntergralFragment;

public class MyIntegralActivity extends MyActivity implements View.OnClickListener {

    private ImageView btnBack;// 返回按钮
    private TextView textTitle; // 标题
    private Button chargeButton;// 充值按钮
    private TextView textIntegralMoney;// 积分金额

    // 积分fragment
    private IntergralFragment intergralFragment;
    private ApiHelper apihelper;
    
    /**
     * Result code of the last recharge screen. It is 0 (RESULT_CANCELED) until one returns, and it
     * is what the back button reports to the caller.
     */
    private int finish_result = 0;
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_recharge:
            // 充值
        	Intent intent = new Intent(this,PrepayCreditActivity.class);
			// Request code 23 is the only case onActivityResult handles.
			startActivityForResult(intent, 23);
            break;
        case R.id.btn_menu_left: // 返回按钮
        	// With no recharge made this passes 0, which is RESULT_CANCELED.
        	setResult(finish_result);//用于刷新积分
            finish();
            break;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(getContainerView());
        findView();
        initData();
        setListener();
    }

    @Override
    protected int getContainerView() {
        return R.layout.activity_my_integral;
    }

    public void findView() {
        btnBack = (ImageView) findViewById(R.id.btn_menu_left);
        textTitle = (TextView) findViewById(R.id.text_title);
        textIntegralMoney = (TextView) findViewById(R.id.text_integral);
        chargeButton = (Button) findViewById(R.id.btn_recharge);
    }

    public void initData() {
        getActionBar().hide();
        textTitle.setText(getResources().getString(R.string.my_integral));
        // No progress bar is passed here, unlike the other screens.
        apihelper = new ApiHelper(this, this , null);
        // The first value comes from the cached wallet, so AppUtility.getWalletInfo() must already
        // hold data when this screen opens.
        textIntegralMoney.setText(AppUtility.getWalletInfo().getIntegral());
        
        intergralFragment = new IntergralFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.child_container, intergralFragment).commit();
    }

    public void setListener() {
        btnBack.setOnClickListener(this);
        chargeButton.setOnClickListener(this);
    }
    
    private void requestWalletInfo() {
    	try {
			apihelper.requestWalletInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 23: {
				// Stored for any result, so an OK recharge followed by a cancelled one leaves
				// finish_result at RESULT_CANCELED.
				finish_result = resultCode;
				if (resultCode == RESULT_OK) {
					requestWalletInfo();
					if (null != intergralFragment) {
						// The fragment is not told of the result by the framework here, so it is
						// forwarded with the same request code 23.
						intergralFragment.onActivityResult(requestCode, resultCode, data);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onApiReturn(int action, int result, String string) {
		super.onApiReturn(action, result, string);
		// Action 196 with result 1 is taken as the wallet reply, and the balance is read again
		// from the refreshed cache.
		if (action == 196 && result == 1) {
			textIntegralMoney.setText(AppUtility.getWalletInfo().getIntegral());
		}
	}
	
}
