/*
 * Sets up the return-book screen: a title, a message text, a grid backed by a new
 * ReturnBooksAdapter, and three buttons. init sets the layout, looks up the views, fills them in
 * initData, then registers the listeners; each later step needs the views found before it. All
 * three buttons send clicks to onClick, but only the back button acts, closing the screen.
 */
package com.renlavan.sdll.mylib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.ReturnBooksAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;

public class ReturnBookActivity extends MyActivity implements View.OnClickListener {
	/** 返回按钮 **/
	private ImageView btnBack;
	/** 标题 **/
	private TextView textTitle;
	/** 提示说明文字 **/
	private TextView textReturnBookMsg;
	/** 显示待还图书列表 **/
	private GridView returnBookGrid;

	/** 返回首页 **/
	private Button btnHomeReturn;
	/** 还书 **/
	private Button btnReturnBook;

	/** 待还图书列表 **/
	private ReturnBooksAdapter adapter;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();
	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_return_book;
	}

	private void findView() {
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle = (TextView) findViewById(R.id.text_title);
		textReturnBookMsg = (TextView) findViewById(R.id.text_return_book_msg);
		returnBookGrid = (GridView) findViewById(R.id.return_book_grid);

		btnHomeReturn = (Button) findViewById(R.id.btn_home_return_book);
		btnReturnBook = (Button) findViewById(R.id.btn_return_book);
	}

	private void initData() {
		getActionBar().hide();
		textTitle.setText("还书");
		// The adapter gets no data here, so the grid shows whatever ReturnBooksAdapter holds on
		// its own.
		adapter = new ReturnBooksAdapter(this);
		returnBookGrid.setAdapter(adapter);
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnHomeReturn.setOnClickListener(this);
		btnReturnBook.setOnClickListener(this);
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
