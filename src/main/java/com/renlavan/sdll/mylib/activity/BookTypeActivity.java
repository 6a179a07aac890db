/*
 * Lists book categories and opens BookTypeListActivity for the one tapped. requestData uses
 * AppUtility's stored categories when they are marked as checked. Otherwise it asks ApiHelper to
 * fetch them, and onApiReturn redraws the list once the reply succeeds. recbooks holds the list
 * the adapter shows, so a tap's position indexes it directly.
 */
package com.renlavan.sdll.mylib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavan.mylib.util.ApiHelper;
import com.renlavan.mylib.util.AppUtility;
import com.renlavan.sdll.mylib.R;
import com.renlavan.sdll.mylib.adapter.BookTypeAdapter;
import com.renlavan.sdll.mylib.base.MyActivity;
import com.renlavan.sdll.mylib.data.MyCategories;
import com.renlavan.sdll.mylib.data.Preferences;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

public class BookTypeActivity extends MyActivity implements View.OnClickListener {

	private ImageView btnBack;
	private TextView textTitle;
	private ListView listBookType;
	private BookTypeAdapter adapter;
	private List<Preferences> recbooks;
	private ProgressBar progress;
	
	private ApiHelper apihelper=null;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(getContainerView());
		findView();
		initData();
		setListener();

	}

	@Override
	protected int getContainerView() {
		return R.layout.activity_book_type;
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
	public void findView() {
		
		btnBack = (ImageView) findViewById(R.id.btn_menu_left);
		textTitle=(TextView) findViewById(R.id.text_title);
		listBookType=(ListView) findViewById(R.id.list_book_type);
		progress=(ProgressBar) findViewById(R.id.progressBar);
	}
	
	public void initData() {

		getActionBar().hide();
		textTitle.setText("图书分类");
		apihelper=new ApiHelper(this, this, progress);
		adapter=new BookTypeAdapter(this);
		listBookType.setAdapter(adapter);
		// The fetch is started only after apihelper and the adapter exist, because either branch
		// of requestData may use them.
		requestData();
	}
	private void requestData(){
		MyCategories category=AppUtility.getCategories();
		// isChecked decides whether the stored categories can be shown at once or must first be
		// fetched.
		if(category.isChecked()){
			refreshView();
		}else{
			try {
				 apihelper.startObtainCategory();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void refreshView(){
		recbooks=AppUtility.getCategories().getItems();
		adapter.setData(recbooks);
		adapter.notifyDataSetChanged();
	}
	public void setListener() {
		btnBack.setOnClickListener(this);
		listBookType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(BookTypeActivity.this,BookTypeListActivity.class);
				
				// The category object itself goes to BookTypeListActivity as a Serializable extra
				// under "type".
				intent.putExtra("type", (Serializable)recbooks.get(position));
				startActivity(intent);
			}
			
		});
	}
	@Override
	public void onApiReturn(int handle, int success, String string) {
		super.onApiReturn(handle, success, string);
		// Any successful reply redraws from AppUtility's categories, whatever its handle; failures
		// leave the list as it was.
		if(success==1){
			refreshView();
		}
	}
	
}
