/*
 * Shows the borrowing history in a grid with sticky section headers, backed by a
 * HistoryBorrowAdapter that is built from this activity alone. This class never passes data to the
 * adapter and makes no request. The only interaction is the back button, which finishes the
 * screen.
 */
package com.renlavan.sdll.mylib.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.HistoryBorrowAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class HistoryBorrowActivity extends MyActivity implements View.OnClickListener{

	private ImageView btnBack;
	private TextView textTitle;

	private StickyGridHeadersGridView historyGrid;
	private HistoryBorrowAdapter adapter;
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}
	
	@Override
	protected int getContainerView() {
		return R.layout.activity_history_borrow;
	}

	private void findView(){
		this.btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		this.textTitle = (TextView) findViewById(R.id.text_title);
		this.historyGrid = (StickyGridHeadersGridView) findViewById(R.id.history_borrow_grid);
	
	}
	
	private void initData(){
		getActionBar().hide();
		this.textTitle.setText("历史借阅");
		// The adapter is attached once here and never replaced, so any later refresh has to happen
		// inside the adapter itself.
		adapter = new HistoryBorrowAdapter(this);
		this.historyGrid.setAdapter(adapter);
	}
	
	private void setListener(){
		this.btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu_left:
			finish();
			break;
		default:
			break;
		}
	}
}
